/*
 * Application subclass that holds lists shared across the whole process: city names, coordinates,
 * nearby places, map markers and chosen places. Activities and adapters reach it through
 * getApplication() or getInstance(). For example, CityAdapter appends to arrayPlace. onCreate
 * stores the singleton and starts OneSignal.
 */
package com.galnorex.fakegpslocation.Activities;

import android.app.Application;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.onesignal.OneSignal;
import com.galnorex.fakegpslocation.Activities.Models.Place;

import java.util.ArrayList;

public class App extends Application {

    public ArrayList<String> cityArray = new ArrayList<>();

    public ArrayList<LatLng> cityLatlngArray = new ArrayList<>();

    /**
     * Raw list that holds the strings given to addArrayNearbyPlaces(String).
     */
    public ArrayList arrayNearbyPlaces = new ArrayList();
    public ArrayList<Marker> arrayMarker = new ArrayList<>();
    public ArrayList<Place> arrayPlace = new ArrayList<>();
    public ArrayList<Place> arrayNearbyPlace = new ArrayList<>();
    /**
     * Null until onCreate has run.
     */
    public static App getInstance() {
        return singleton;
    }

    private static App singleton;


    @Override
    public void onCreate() {
        super.onCreate();
        singleton = this;
        // Notifications that arrive while the app is in front are shown as notifications. The
        // device unsubscribes when the user turns notifications off.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
    }

    /**
     * Ignores null and allows duplicates. It returns the live list, not a copy, so callers that
     * change the result change the shared state.
     */
    public ArrayList<String> addCity(String cityName) {
        if (cityName != null) {
            cityArray.add(cityName);
        }
        return cityArray;
    }

    public ArrayList<LatLng> addCityLatLng(LatLng latLng) {
        if (latLng != null) {
            cityLatlngArray.add(latLng);
        }
        return cityLatlngArray;
    }

    public ArrayList addArrayNearbyPlaces(String nearByPlace) {
        if (nearByPlace != null) {
            arrayNearbyPlaces.add(nearByPlace);
        }
        return arrayNearbyPlaces;
    }

    /**
     * This overload fills arrayNearbyPlace, a separate list from the one the String overload
     * fills.
     */
    public ArrayList addArrayNearbyPlaces(Place place) {
        if (place != null) {
            arrayNearbyPlace.add(place);
        }
        return arrayNearbyPlace;
    }

    public ArrayList<Marker> addAllMarker(Marker marker) {
        if (marker != null) {
            arrayMarker.add(marker);
        }
        return arrayMarker;
    }

    /**
     * Unlike the other adders, it has no null check, so a null Place is stored.
     */
    public void addMapPlace(Place place) {
        arrayPlace.add(place);
    }
}
