/*
 * Lists countries, each with its name and a bundled flag image. Tapping a row swaps the
 * frameContainer content for a CityFragment, which gets the country's id and name in its
 * arguments. filterList replaces the list that both display and taps read from.
 */
package com.galnorex.fakegpslocation.Activities.Adapters;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnorex.fakegpslocation.Activities.Fragments.CityFragment;
import com.galnorex.fakegpslocation.Activities.Models.Country;
import com.galnorex.fakegpslocation.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryViewHolder> {

    ArrayList<Country> countryArrayList;
    Activity activity;
    /**
     * Shared by every holder and overwritten as each is created. It holds the view focused at that
     * moment, used later to hide the keyboard.
     */
    private View focusedView;

    public CountryAdapter(Activity a, ArrayList<Country> arrayList) {
        activity = a;
        countryArrayList = arrayList;

    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // A null parent drops the layout's params, so width and height are set explicitly.
        View v = LayoutInflater.from(activity).inflate(R.layout.recycler_item, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        v.setLayoutParams(lp);

        return new CountryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CountryViewHolder holder, int position) {

        if (countryArrayList != null) {
            String countryName = countryArrayList.get(position).countryName;
            holder.txtCountryItem.setText(countryName);
                    // Flag images are bundled in assets, named by the lower-cased short country code
                    String Url =   "file:///android_asset/"+ countryArrayList.get(position).sortName.toLowerCase() +".png";
                     // Picasso scales the flag to 30 by 20 pixels before putting it in the row's
                     // image.
                     Picasso.get().load(Url).resize(30,20).into(holder.imgRvItem);

        }

    }

    @Override
    public int getItemCount() {
        // Both branches give the list size, so an empty list shows no rows.
        if (countryArrayList.size() == 0) {
            return 0;
        } else {
            return countryArrayList.size();
        }
    }

    /**
     * Stores the filtered list by reference and redraws all rows. Tap lookups use it from then on.
     */
    public void filterList(ArrayList<Country> filteredCountryList) {
        countryArrayList = filteredCountryList;
        notifyDataSetChanged();
    }


    public class CountryViewHolder extends RecyclerView.ViewHolder {
        TextView txtCountryItem;
        ImageView imgRvItem;

        public CountryViewHolder(View itemView) {
            super(itemView);
            txtCountryItem = (TextView) itemView.findViewById(R.id.txtItemName);
            imgRvItem = (ImageView) itemView.findViewById(R.id.imgRvItem);
            focusedView = activity.getCurrentFocus();
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No position while the list is being replaced; the tap is then dropped.
                    if (itemView != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        Fragment fragment = new CityFragment();
                        Bundle bundle = new Bundle();
                        // The entry is read at tap time by the current adapter position, so after
                        // filtering the tap maps to the filtered list.
                        bundle.putString("id", countryArrayList.get(getAdapterPosition()).CountryId);
                        bundle.putString("name", countryArrayList.get(getAdapterPosition()).countryName);
                        fragment.setArguments(bundle);
                        // Not added to the back stack. HomeActivity.onBackPressed instead replaces
                        // a CityFragment with a new CountryFragment.
                        activity.getFragmentManager()
                                .beginTransaction().replace(R.id.frameContainer, fragment)
                                .commit();
                        // Hides the soft keyboard tied to the view that had focus when this holder
                        // was built.
                        if (focusedView != null) {
                            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {

                                imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                            }
                        }
                    }
                }
            });
        }
    }

}
