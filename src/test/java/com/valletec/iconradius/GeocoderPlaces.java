/*
 * Replaces Geocoder's name lookup under Robolectric with a static table. add() registers a place
 * under its lower-cased name, and getFromLocationName() finds it in any casing or with surrounding
 * spaces. The table is static, so added places persist for later tests.
 */
package com.valletec.iconradius;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device's geocoder under Robolectric: it knows the places the launcher or a test gives it. */
@Implements(Geocoder.class)
public class GeocoderPlaces {
    private static final Map<String, Address> PLACES = new LinkedHashMap<>();

    public static void add(String name, double lat, double lon) {
        Address address = new Address(Locale.getDefault());
        address.setFeatureName(name);
        address.setLatitude(lat);
        address.setLongitude(lon);
        PLACES.put(name.toLowerCase(Locale.ROOT), address);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> found = new ArrayList<>();
        Address address = PLACES.get(name.trim().toLowerCase(Locale.ROOT));
        if (address != null) {
            found.add(address);
        }
        return found;
    }
}
