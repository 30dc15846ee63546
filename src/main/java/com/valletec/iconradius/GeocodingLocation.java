package com.valletec.iconradius;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.List;
import java.util.Locale;

/**
 * Turns a typed place into coordinates for the location screens.
 */
public class GeocodingLocation {

    private static final String TAG = "GeocodingLocation";

    /**
     * Looks the place up on a background thread. When it is found, the handler gets a message
     * with what == 1 whose data holds "address" = "latitude longitude" (one space, latitude
     * first). The screens' handlers can only read such a message, so when nothing is found, or
     * the lookup fails, no message is sent and the coordinate fields stay as they were.
     */
    public static void getAddressFromLocation(final String locationAddress,
                                              final Context context, final Handler handler) {
        // Geocoder lookups block on the network, so they must not run on the caller's thread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                String result = null;
                try {
                    // Only the single best match is requested.
                    List<Address> addressList = geocoder.getFromLocationName(locationAddress, 1);
                    if (addressList != null && addressList.size() > 0) {
                        Address address = addressList.get(0);
                        // Latitude first, joined by one space. For example, 12.5 and 77.25 give
                        // "12.5 77.25".
                        result = address.getLatitude() + " " + address.getLongitude();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Unable to connect to Geocoder", e);
                }
                if (result != null) {
                    Message message = Message.obtain();
                    // The message is handled on the handler's own thread, not on this worker
                    // thread.
                    message.setTarget(handler);
                    message.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putString("address", result);
                    message.setData(bundle);
                    message.sendToTarget();
                } else {
                    Log.d(TAG, "No coordinates found for " + locationAddress);
                }
            }
        };
        thread.start();
    }
}
