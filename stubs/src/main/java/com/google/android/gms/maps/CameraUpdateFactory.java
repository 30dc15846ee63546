// Stand-in for Google Maps (com.google.android.gms:play-services-maps), whose served builds need
// Google Play services on the device and AndroidX: a plain map model with only the members the
// app calls; it draws nothing and keeps what the app put on the map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        if (cameraPosition == null) {
            throw new NullPointerException("cameraPosition");
        }
        return new CameraUpdate(cameraPosition);
    }
}
