// Stand-in for Google Maps (com.google.android.gms:play-services-maps), whose served builds need
// Google Play services on the device and AndroidX: a plain map model with only the members the
// app calls; it draws nothing and keeps what the app put on the map.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The map view. getMapAsync hands its one GoogleMap to the callback from the main looper, after
 * the calling code has returned, as the real view does once the map is loaded.
 */
public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    /** The map this view shows (the same one getMapAsync hands over). */
    public GoogleMap getMap() {
        return map;
    }

    /**
     * Lifecycle calls do nothing here; the real view must receive them to show the map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }
}
