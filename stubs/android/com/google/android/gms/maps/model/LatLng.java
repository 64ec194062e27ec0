// Stand-in for the Google Maps SDK (com.google.android.gms.maps): the real map needs the Google
// Play services renderer, which can't be had here. Only the members that the app calls.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
