package com.galnorex.fakegpslocation.Activities.NearbyPlacesUtils;

import android.os.AsyncTask;
import android.util.Log;

import com.galnorex.fakegpslocation.Activities.App;
import com.galnorex.fakegpslocation.Activities.Models.Place;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the Places nearby-search service and hands each result to App, in the answer's order: its
 * name to arrayNearbyPlaces and a Place to arrayNearbyPlace, so a row's index finds its Place.
 * Each search replaces the previous one's results; a failed request leaves both lists empty.
 * Index 0 of the arguments is the GoogleMap, index 1 the request URL; markers are added by
 * MapActivity when a row is tapped.
 */
public class GooglePlacesReadTask extends AsyncTask<Object, Integer, String> {

    @Override
    protected String doInBackground(Object... inputObj) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL((String) inputObj[1]).openConnection();
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            Log.e("GooglePlacesReadTask", "Nearby search failed", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        App app = App.getInstance();
        app.arrayNearbyPlaces.clear();
        app.arrayNearbyPlace.clear();
        if (result == null) {
            return;
        }
        try {
            JSONArray results = new JSONObject(result).optJSONArray("results");
            for (int i = 0; results != null && i < results.length(); i++) {
                JSONObject place = results.getJSONObject(i);
                JSONObject location = place.getJSONObject("geometry").getJSONObject("location");
                Place nearby = new Place(place.getString("name"), location.getDouble("lat"), location.getDouble("lng"));
                app.addArrayNearbyPlaces(nearby.namePlace);
                app.addArrayNearbyPlaces(nearby);
            }
        } catch (JSONException e) {
            Log.e("GooglePlacesReadTask", "Unreadable nearby search answer", e);
        }
    }
}
