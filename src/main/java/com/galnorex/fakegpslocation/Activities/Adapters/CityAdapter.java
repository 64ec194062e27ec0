/*
 * Lists city names and turns a tapped city into a map place. A tap geocodes "city, country" with
 * the Android Geocoder, taking the country from the CityFragment passed in. It then appends a
 * Place to the shared list on App and opens MapActivity. filterList swaps in a new list and
 * redraws every row.
 */
package com.galnorex.fakegpslocation.Activities.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.galnorex.fakegpslocation.Activities.App;
import com.galnorex.fakegpslocation.Activities.Fragments.CityFragment;
import com.galnorex.fakegpslocation.Activities.MapActivity;
import com.galnorex.fakegpslocation.Activities.Models.City;
import com.galnorex.fakegpslocation.Activities.Models.Place;
import com.galnorex.fakegpslocation.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityViewHolder> {


/**
 * May be null. onBindViewHolder and getItemCount both check for null before reading it.
 */
ArrayList<City> CityArrayList;
Activity activity;
    /**
     * One field shared by all holders. Each new holder overwrites it with whatever view had focus
     * when that holder was built, and a tap hides the keyboard through that view.
     */
    private View focusView;
CityFragment fragment;
public CityAdapter(Activity a, ArrayList<City> cityArrayList, CityFragment cityFragment){
    activity = a;
    CityArrayList = cityArrayList;
    fragment = cityFragment;
}

    @Override
    public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with a null parent drops the layout's own params, so full width and wrapped
        // height are set by hand below.
        View v = LayoutInflater.from(activity).inflate(R.layout.recycler_item, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        v.setLayoutParams(lp);

        return new CityViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CityViewHolder holder, int position) {
        if(CityArrayList != null) {
            String city_name = CityArrayList.get(position).cityName;

            holder.txtCityItem.setText(city_name);
}

    }

    @Override
    public int getItemCount() {
        if (CityArrayList == null){
            return 0;
        }else {
            return CityArrayList.size();
        }
    }

    public class CityViewHolder extends RecyclerView.ViewHolder {
        TextView txtCityItem;
        ImageView imgRvItem;
        LatLng latLng;

        public CityViewHolder(View view) {
            super(view);
            txtCityItem=(TextView)view.findViewById(R.id.txtItemName);
            imgRvItem=(ImageView)view.findViewById(R.id.imgRvItem);
            // The layout is shared with CountryAdapter, which puts flags in this image, so city
            // rows hide it.
            imgRvItem.setVisibility(View.GONE);
            focusView = activity.getCurrentFocus();
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (((App) activity.getApplication()).arrayPlace != null) {
                            Intent intent = new Intent(activity, MapActivity.class);
                            // A null result from the geocoder makes the latitude read below throw.
                            // The catch then shows the no-location toast, and no Place is added.
                            // The city is looked up with its country, so a name shared with a city
                            // in another country is placed in the chosen one.
                            latLng = getLocationFromAddress(activity, txtCityItem.getText().toString() + ", " + fragment.country_name);
                            // SINGLE_TOP reuses MapActivity through onNewIntent when it is already
                            // on top of the stack, instead of stacking a second copy.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                            ((App) activity.getApplication()).addMapPlace(new Place(txtCityItem.getText().toString() + ", " + fragment.country_name,
                                    latLng.latitude, latLng.longitude));
                            activity.startActivity(intent);

                            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE
                            );
                            // The keyboard is hidden only when a focused view was captured; with
                            // no focus there is no window token to pass.
                            if (imm != null && focusView != null) {
                                imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Reached on geocoder I/O failure or on a null result. In both cases no
                        // Place is added and the map is not opened.
                        Toast.makeText(activity, activity.getString(R.string.no_location_found), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Keeps the given list itself, with no copy, and rebinds every row. Later taps read from this
     * list.
     */
    public void filterList(ArrayList<City> filterList ) {
    CityArrayList = filterList;
    notifyDataSetChanged();
}

    /**
     * Asks for up to 5 matches and uses only the first. It returns null when the geocoder gives a
     * null or empty list, and also after an IOException, because p1 is still null then.
     */
    public LatLng getLocationFromAddress(Context context, String strAddress) {
        Geocoder coder = new Geocoder(context);
        List<Address> address;
        LatLng p1 = null;
        try {
            address = coder.getFromLocationName(strAddress, 5);
            if (address == null || address.size() == 0) {
                return null;
            }
            Address location = address.get(0);
            p1 = new LatLng(location.getLatitude(), location.getLongitude());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return p1;
    }
}
