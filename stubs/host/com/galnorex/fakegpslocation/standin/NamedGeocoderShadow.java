// Stand-in for the device's geocoding service, which can't be had here: a Robolectric shadow of
// android.location.Geocoder that answers name lookups from the addresses a test or run gives it,
// matched by the exact name. Robolectric's own ShadowGeocoder does not answer the synchronous
// getFromLocationName on SDK 35.
package com.galnorex.fakegpslocation.standin;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@Implements(Geocoder.class)
public class NamedGeocoderShadow {
    private static final Map<String, Address> ADDRESSES = new HashMap<>();

    public static void addAddress(String name, double latitude, double longitude) {
        Address address = new Address(Locale.getDefault());
        address.setFeatureName(name);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        ADDRESSES.put(name, address);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation(minSdk = 33)
    protected void getFromLocationName(String locationName, int maxResults, double lowerLeftLatitude,
            double lowerLeftLongitude, double upperRightLatitude, double upperRightLongitude,
            Geocoder.GeocodeListener listener) {
        List<Address> found = new ArrayList<>();
        if (ADDRESSES.containsKey(locationName) && maxResults > 0) {
            found.add(ADDRESSES.get(locationName));
        }
        listener.onGeocode(found);
    }

    @Resetter
    public static void reset() {
        ADDRESSES.clear();
    }
}
