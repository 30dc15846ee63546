// Stand-in for Google Maps (com.google.android.gms:play-services-maps), whose served builds need
// Google Play services on the device and AndroidX: a plain map model with only the members the
// app calls; it draws nothing and keeps what the app put on the map.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /** Nothing to initialise here; returns 0, the real call's success code. */
    public static synchronized int initialize(Context context) {
        return 0;
    }
}
