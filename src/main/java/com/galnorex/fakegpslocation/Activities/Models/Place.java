package com.galnorex.fakegpslocation.Activities.Models;

import com.google.android.gms.maps.model.Marker;

/**
 * A place shown on the map. MapActivity sets marker once the place's marker has been added.
 */
public class Place {
    public String namePlace;
    public double latitude;
    public double longitude;
    public Marker marker;

    public Place(String namePlace, double latitude, double longitude) {
        this.namePlace = namePlace;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
