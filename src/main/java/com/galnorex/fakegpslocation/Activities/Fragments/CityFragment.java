/*
 * Shows the cities of one country and lets the user narrow the list by typing. The caller's bundle
 * supplies "name", which becomes the toolbar title, and "id", which cityList uses to query
 * MyDatabase on a background AsyncTask. onPostExecute builds the adapter from cityArrayList, and
 * filter later reads that same list and pushes matches to the adapter. Until loading finishes the
 * list is empty, so typing changes nothing. The toolbar back arrow swaps this fragment for the
 * country list.
 */
package com.galnorex.fakegpslocation.Activities.Fragments;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnorex.fakegpslocation.Activities.Adapters.CityAdapter;
import com.galnorex.fakegpslocation.Activities.Database.MyDatabase;
import com.galnorex.fakegpslocation.Activities.HomeActivity;
import com.galnorex.fakegpslocation.Activities.Models.City;
import com.galnorex.fakegpslocation.R;

import java.util.ArrayList;

public class CityFragment extends Fragment {

    RecyclerView rvCity;
    TextView edtSearch;
    EditText edtSearchSec;
    ImageView imgClear;
    RelativeLayout rlSearch;
    RelativeLayout rlSearchsec;
    TextView txtNodataFound;

    View view;

    MyDatabase myDatabase;
    CityAdapter cAdapter;
    /**
     * Starts out empty, and the background load replaces it with a new list rather than adding to
     * it.
     */
    ArrayList<City> cityArrayList = new ArrayList<>();
    public String country_name;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.city_fragment, container, false);
        // getArguments() must be non-null and carry "name", or this line fails.
        country_name = getArguments().getString("name");
        ((HomeActivity) getActivity()).txtToolbar.setText(country_name);

        ((HomeActivity) getActivity()).imgBackToolbar.setVisibility(View.VISIBLE);
        ((HomeActivity) getActivity()).imgMapToolbar.setVisibility(View.INVISIBLE);

        initIds();

        // Tapping the collapsed search bar hides it, shows the editable bar and puts focus on its
        // field.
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

        ((HomeActivity)getActivity()).imgBackToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back builds a fresh country list and replaces whatever fills
                // frameContainer.
                CountryFragment cf = new CountryFragment();
                getFragmentManager().beginTransaction().replace(R.id.frameContainer,cf).commit();
            }
        });

        edtSearchSec.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The clear icon appears as soon as any edit begins.
                imgClear.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters against the full current text on every edit.
                filter(s.toString());
            }
        });

        imgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires afterTextChanged with "", which every non-null name contains, so
                // the full list comes back.
                edtSearchSec.getText().clear();
                imgClear.setVisibility(View.GONE);
            }
        });


        cityList();



        return view;
    }


    /**
     * Must run after view is inflated, because every lookup goes through it. The city list reuses
     * the recyclerCountry id from its layout.
     */
    public void initIds() {
        rvCity = view.findViewById(R.id.recyclerCountry);
        edtSearch = (TextView) view.findViewById(R.id.edtSearch);
        edtSearchSec = (EditText) view.findViewById(R.id.edtSearchSec);
        rlSearch = (RelativeLayout) view.findViewById(R.id.search_rel);
        rlSearchsec = (RelativeLayout) view.findViewById(R.id.search_relSec);
        imgClear = (ImageView) view.findViewById(R.id.imgClear);
        txtNodataFound = view.findViewById(R.id.txtNodataFound);

    }
    /**
     * Case-insensitive substring match over the whole loaded list, skipping null names. For
     * example, "ro" matches "Rome" and "ROUEN". When nothing matches, the adapter is not updated,
     * so the previous result stays on screen.
     */
    private void filter(String text) {
        ArrayList<City> filteredList = new ArrayList<>();

        for (City cityItem : cityArrayList) {
            if (cityItem.cityName != null && cityItem.cityName.toLowerCase().contains(text.toLowerCase())) {
                filteredList.add(cityItem);
            }
        }
        Log.e("Filterd array name", String.valueOf(filteredList.size()));
        if(filteredList.size() >0){
            cAdapter.filterList(filteredList);
        }

    }

       public  void cityList(){

        // If "id" is absent this falls back to "", and the query then runs with an empty country
        // id.
        final String cityId = getArguments().getString("id","");
        final AsyncTask<Void,Void,Void>task=   new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

            if(cityId != null) {
                // The database is opened, queried and closed entirely on the worker thread.
                myDatabase = new MyDatabase(getActivity());
                cityArrayList = myDatabase.getCity(cityId, "");
                myDatabase.close();
            }


                return null;

            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // onPostExecute runs on the main thread, which is why the adapter and views are
                // set up here and not in doInBackground.
                cAdapter = new CityAdapter(getActivity(),cityArrayList,CityFragment.this);

                // A country with no cities shows the no-data message instead of an empty list.
                if (cAdapter != null && cityArrayList != null && !cityArrayList.isEmpty()) {
                    LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getActivity());
                    rvCity.setLayoutManager(linearLayoutManager);
                    rvCity.setAdapter(cAdapter);
                }
                else
                {
                    txtNodataFound.setVisibility(View.VISIBLE);
                }
                super.onPostExecute(aVoid);
            }
        };
        // Starts the load, whose result arrives only after onCreateView has already returned the
        // view.
        task.execute();

    }

}
