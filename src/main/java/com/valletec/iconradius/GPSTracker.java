package com.valletec.iconradius;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

/**
 * Gives the device position: the last known fix of the GPS or network provider, kept up to date
 * by listening to both while this object lives. Latitude and longitude stay 0.0 until a fix is
 * known.
 */
public class GPSTracker implements LocationListener {

    // The minimum distance to change updates in metres
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60;

    /**
     * Used for the system services, the permission check and the settings dialog.
     */
    private final Context mContext;

    /**
     * Set to true only once permission is granted and a provider is enabled. Nothing here sets it
     * back to false.
     */
    boolean canGetLocation = false;

    Location location;
    double latitude;
    double longitude;

    protected LocationManager locationManager;

    /**
     * The context must be an activity when showSettingsAlert is used, since it shows a dialog.
     */
    public GPSTracker(Context context) {
        this.mContext = context;
        // Registers for updates in the constructor, so listening starts as soon as the object
        // exists.
        getLocation();
    }

    private void getLocation() {
        try {
            locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            // Without the service, the tracker stays at 0.0 and canGetLocation stays false.
            if (locationManager == null) {
                return;
            }

            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // Without a location permission no provider can be read, as if both were off.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            if (!isGPSEnabled && !isNetworkEnabled) {
                // no provider is enabled
                return;
            }
            this.canGetLocation = true;

            // The network fix is read first; a GPS fix, when there is one, replaces it.
            if (isNetworkEnabled) {
                // Updates come at most once a minute and only after a 10 m move. Passing the main
                // looper delivers them there, whichever thread built the tracker.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
                // A null last fix leaves the earlier values in place.
                useLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
            }
            if (isGPSEnabled) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
                useLocation(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
            }
        } catch (Exception e) {
            // Any failure here, a SecurityException included, leaves the coordinates as they were.
            Log.d("GPSTracker", e.toString());
        }
    }

    /**
     * Null fixes are ignored, so a provider without a value never resets the coordinates to 0.0.
     */
    private void useLocation(Location loc) {
        if (loc != null) {
            location = loc;
            latitude = loc.getLatitude();
            longitude = loc.getLongitude();
        }
    }

    /**
     * Returns the latitude of the newest fix, or 0.0 when none is known.
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * Returns the longitude of the newest fix, or 0.0 when none is known.
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * True when the GPS or the network provider is enabled and may be read.
     */
    public boolean canGetLocation() {
        return this.canGetLocation;
    }

    /**
     * Asks the user to turn location on: Settings opens the system location settings, Cancel
     * closes the dialog.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);

        alertDialog.setTitle("GPS settings");
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");

        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Started from mContext; a context that is not an activity would need
                // FLAG_ACTIVITY_NEW_TASK.
                mContext.startActivity(intent);
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog.show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Updates from either provider overwrite the fix, so the newest one wins, whichever
        // provider sent it.
        useLocation(location);
    }

    /**
     * Provider changes are not tracked, so canGetLocation keeps the value set at construction.
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
