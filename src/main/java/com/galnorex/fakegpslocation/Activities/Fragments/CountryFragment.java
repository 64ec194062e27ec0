/*
 * Hosts two panes in one layout, toggled by two bottom tabs. One is a searchable country list read
 * synchronously from MyDatabase. The other is a settings pane with rating, sharing, help, privacy
 * and purchase actions. The fragment is also the callback handler for a BillingProcessor built
 * from a key string resource. It starts the "removead" purchase, and the library reports back
 * through onProductPurchased, onPurchaseHistoryRestored and onBillingError, which update
 * HomeActivity's ad-free state and the purchase button. onActivityResult forwards results to the
 * processor so purchase flows can finish, and onDestroy releases it.
 */
package com.galnorex.fakegpslocation.Activities.Fragments;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.galnorex.fakegpslocation.Activities.Adapters.CountryAdapter;
import com.galnorex.fakegpslocation.Activities.Database.MyDatabase;
import com.galnorex.fakegpslocation.Activities.HomeActivity;
import com.galnorex.fakegpslocation.Activities.HowToUseActivity;
import com.galnorex.fakegpslocation.Activities.Models.Country;
import com.galnorex.fakegpslocation.R;

import java.util.ArrayList;

public class CountryFragment extends Fragment implements BillingProcessor.IBillingHandler {
    /**
     * Read from a string resource in onCreateView before bp is constructed, since the processor
     * takes it as an argument.
     */
    public String Base64Key;
    RecyclerView rvCountry;
    TextView edtSearch;
    EditText edtSearchSec;
    ImageView imgClear;
    View view;
    RelativeLayout rlSearch;
    RelativeLayout rlSearchsec;
    SharedPreferences preferences;

    LinearLayout linearFakeGps, linearSeting;
    ImageView imgfakeGps, imgSetting;
    TextView txtFakeGps, txtSetting;
    TextView txtRateReview, txtTellFrnd, txtHowToUse, txtRestorePurchase, txtAdsFree,txtPrivacyPolicy;
    /**
     * The settings and country panes, only one of which is visible at a time.
     */
    RelativeLayout rlsettingMain, rlCountryMain;

    CountryAdapter cAdapter;
    Country country;
    ArrayList<Country> countryList;
    MyDatabase myDatabase;
    BillingProcessor bp;
    /**
     * Product id used by both the purchase and the restore check; onPurchaseHistoryRestored
     * compares against the same literal.
     */
    public final String SKU = "removead";
    boolean isAlreadyPurchased = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.country_fragment, container, false);
        Base64Key = getString(R.string.base_64_purchase_key);
        ((HomeActivity)getActivity()).txtToolbar.setText(R.string.select_location);
        ((HomeActivity)getActivity()).imgBackToolbar.setVisibility(View.INVISIBLE);
        ((HomeActivity)getActivity()).imgMapToolbar.setVisibility(View.INVISIBLE);
        initIds();

        // Opens on the location tab, using the same highlight and pane state that the
        // linearFakeGps handler applies.
        imgfakeGps.setImageResource(R.drawable.location_blue);
        txtFakeGps.setTextColor(getResources().getColor(R.color.colorAccent));
        rlsettingMain.setVisibility(View.GONE);
        rlCountryMain.setVisibility(View.VISIBLE);
        // Passing this as the handler routes billing events to the callbacks further down.
        bp =  new BillingProcessor(getActivity(), Base64Key, this);
        rlSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlSearch.setVisibility(View.GONE);
                if (rlSearch.getVisibility() == View.GONE) {
                    rlSearchsec.setVisibility(View.VISIBLE);
                    edtSearchSec.requestFocus();
                }
            }
        });
        // Location tab: accent colour here, grey on settings, country pane shown, and the title
        // restored.
        linearFakeGps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgfakeGps.setImageResource(R.drawable.location_blue);
                txtFakeGps.setTextColor(getResources().getColor(R.color.colorAccent));

                imgSetting.setImageResource(R.drawable.setting_grey);
                txtSetting.setTextColor(getResources().getColor(R.color.grey));

                rlsettingMain.setVisibility(View.GONE);
                rlCountryMain.setVisibility(View.VISIBLE);
                ((HomeActivity)getActivity()).txtToolbar.setText(R.string.select_location);

            }
        });
        // Settings tab: the mirror image of the location handler, and it also drops the keyboard.
        linearSeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                imgSetting.setImageResource(R.drawable.setting_blue);
                txtSetting.setTextColor(getResources().getColor(R.color.colorAccent));
                imgfakeGps.setImageResource(R.drawable.location_grey);
                txtFakeGps.setTextColor(getResources().getColor(R.color.grey));

                rlsettingMain.setVisibility(View.VISIBLE);
                rlCountryMain.setVisibility(View.GONE);
                ((HomeActivity)getActivity()).txtToolbar.setText(R.string.setting);

                // The search field may still hold focus, so the keyboard is hidden. This only
                // happens when a focused view exists, since hiding needs that view's window token.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && getActivity().getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
            }
        });
        edtSearchSec.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                imgClear.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
        imgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires afterTextChanged with "", which restores the full country list.
                edtSearchSec.getText().clear();
            }
        });

        country = new Country();
        // Countries load on the main thread during view creation, unlike the city list, and the
        // helper is closed as soon as the list is read.
        myDatabase = new MyDatabase(getActivity());
        countryList = myDatabase.getCountry();
        myDatabase.close();
        cAdapter = new CountryAdapter(getActivity(), countryList);

        if (countryList != null) {
            rvCountry.setHasFixedSize(true);
            rvCountry.setLayoutManager(new LinearLayoutManager(getActivity()));
            rvCountry.setAdapter(cAdapter);
        }

        txtRateReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries the store app through the market scheme first. The flags open it as a
                // separate task that leaves no history entry.
                Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                // israted is set only when the store app launched. If nothing handles the market
                // URI, the web store page opens instead and israted is left unchanged.
                try {
                    startActivity(goToMarket);
                    ((HomeActivity) getActivity()).israted = true;
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + getActivity().getPackageName())));
                }
            }
        });

        txtTellFrnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares a plain-text subject and body from resources through a system chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = getString(R.string.share_message);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.application_name_share));
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_via)));
            }
        });

        txtHowToUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HowToUseActivity.class);
                startActivity(intent);
            }
        });

        txtAdsFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

           // Starts the purchase flow. Its outcome returns through onActivityResult, and then
           // onProductPurchased or onBillingError.
           bp.purchase(getActivity(), SKU);
            }
        });

        txtRestorePurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows "already purchased" only when the processor already lists the SKU as owned
                // and the refresh from the store returns true. Every other combination reports
                // that there is no previous purchase.
                if(bp.isPurchased(SKU)){
                    if(bp.loadOwnedPurchasesFromGoogle()){
                        Toast.makeText(getActivity(), getString(R.string.already_purchased), Toast.LENGTH_SHORT).show();
                    }
                    else{
                        Toast.makeText(getActivity(), getString(R.string.no_previous_purchase), Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    Toast.makeText(getActivity(), getString(R.string.no_previous_purchase), Toast.LENGTH_SHORT).show();
                }
            }
        });
        txtPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_link)));
                startActivity(intent);
            }
        });
        // Ad-free users lose the purchase button, which stays INVISIBLE so its space is kept. The
        // restore button is visible in both branches.
        if (((HomeActivity) getActivity()).isAdFree()) {
            txtAdsFree.setVisibility(View.INVISIBLE);
            txtRestorePurchase.setVisibility(View.VISIBLE);
        }
        else {
            txtAdsFree.setVisibility(View.VISIBLE);
            txtRestorePurchase.setVisibility(View.VISIBLE);
        }
        return view;
    }


    /**
     * Case-insensitive substring match on countryName, so "ind" keeps "India" and "Indonesia". The
     * result is always pushed to the adapter, so no match shows an empty list. Every countryName
     * is assumed non-null.
     */
    private void filter(String text) {
        ArrayList<Country> filteredList = new ArrayList<>();
        for (Country item : countryList) {
            if (item.countryName.toLowerCase().contains(text.toLowerCase())) {
                filteredList.add(item);
            }
        }
        cAdapter.filterList(filteredList);
    }


    /**
     * Must follow the inflate in onCreateView, and each cast must match the view type in
     * country_fragment.
     */
    public void initIds() {
        rvCountry = (RecyclerView) view.findViewById(R.id.recyclerCountry);
        edtSearch = (TextView) view.findViewById(R.id.edtSearch);
        edtSearchSec = (EditText) view.findViewById(R.id.edtSearchSec);
        rlSearch = (RelativeLayout) view.findViewById(R.id.search_rel);
        rlSearchsec = (RelativeLayout) view.findViewById(R.id.search_relSec);
        imgClear = (ImageView) view.findViewById(R.id.imgClear);
        linearFakeGps = (LinearLayout) view.findViewById(R.id.linearFackLocation);
        linearSeting = (LinearLayout) view.findViewById(R.id.linearSetting);
        imgfakeGps = (ImageView) view.findViewById(R.id.imgFackLocation);
        imgSetting = (ImageView) view.findViewById(R.id.imgSetting);
        txtFakeGps = (TextView) view.findViewById(R.id.txtFakeGps);
        txtSetting = (TextView) view.findViewById(R.id.txtSetting);
        txtRateReview = (TextView) view.findViewById(R.id.txtRateReview);
        txtTellFrnd = (TextView) view.findViewById(R.id.txtTellfrnd);
        txtHowToUse =  view.findViewById(R.id.txtHowtoUse);
        txtRestorePurchase = (TextView) view.findViewById(R.id.txtRestorePurchase);
        txtAdsFree =  view.findViewById(R.id.txtAdFreeVersion);
        rlsettingMain = (RelativeLayout) view.findViewById(R.id.rlSerttingMain);
        rlCountryMain = (RelativeLayout) view.findViewById(R.id.rlLocatonMain);
        txtPrivacyPolicy = view.findViewById(R.id.txtPrivacyPolicy);
    }

    @Override
    public void onBillingInitialized() {

        /*
         * Called when BillingProcessor was initialized and it's ready to purchase
         */
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        /*
         * Called when requested Products purchased successfully
         */
        successDialog();
    }

    /**
     * Scans the owned products for the ad-removal id, ignoring case. A match makes HomeActivity
     * ad-free, refreshes its ad view and hides the purchase button. listOwnedProducts() is called
     * again on every iteration.
     */
    @Override
    public void onPurchaseHistoryRestored() {
        Log.e("Purchase history","Hostory restored");
        /*
         * Called when purchase history was restored and the list
         * of owned Products owned by the user
         */
        for(int i = 0;i<bp.listOwnedProducts().size();i++){
            // This literal repeats SKU, so both must change together.
            if(bp.listOwnedProducts().get(i).equalsIgnoreCase("removead")){
                ((HomeActivity)getActivity()).setAdFree(true);
                ((HomeActivity)getActivity()).showAddView();
                txtAdsFree.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Every error code gets the same failure dialog; errorCode and error are not inspected.
     */
    @Override
    public void onBillingError(int errorCode, Throwable error) {
        /*
         * Called when some error occurred.
         */
        errorDialog();
    }

    @Override
    public void onDestroy() {
        // The null check covers a fragment destroyed before onCreateView built the processor.
        if (bp != null)
            bp.release();

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The processor sees each result first, and only results it does not claim reach the
        // default handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The dialog and the HomeActivity updates are skipped when the fragment is detached, but the
     * purchase button is hidden in either case.
     */
    private void successDialog() {
        if (getActivity() != null) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.purchase_success)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            onStop();
                            dialog.dismiss();
                        }
                    })
                    .show();
            ((HomeActivity) getActivity()).setAdFree(true);
            ((HomeActivity) getActivity()).showAddView();
        }
        txtAdsFree.setVisibility(View.GONE);
    }

    private void errorDialog() {
        // No dialog is shown when detached, because the builder needs the activity as its context.
        if (getActivity() == null)
            return;
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.purchase_failed)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onStop();
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
