/*
 * Polls a server for pending notifications while location fixes arrive. onStart registers one
 * listener with the network provider and, when fine permission is granted, with GPS. Each fix that
 * passes isBetterLocation, with the "is_track_enable" and "loggedin" preferences both "yes",
 * triggers at most one poll per minute on the lasttime schedule. The poll runs in webService:
 * postData builds a GET URL from preferences, and onPostExecute parses "msgs" as a JSON array,
 * raising a notification and a vibration for each entry and starting webServiceread to mark that
 * id read. The listener sets ratePrefs before any poll starts, and postData in both tasks reads
 * it.
 */
package com.valletec.iconradius.Notifications;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import com.valletec.iconradius.AppHelper;
import com.valletec.iconradius.HttpRequest;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Notificationservice extends Service {

    /**
     * Holds 60000 ms, one minute; both the staleness test in isBetterLocation and the polling
     * interval use this value.
     */
    private static final int ONE_MINUTE = 1000 * 60;

    /**
     * Action string of the Intent built in onCreate; that same Intent is broadcast on every poll.
     */
    public static final String BROADCAST_ACTION = "Hello World";
    Intent intent;
    NotificationHandler nHandler;

    /**
     * Reassigned by onLocationChanged and by webService.onPostExecute, then read by postData on
     * the worker thread of both tasks.
     */
    SharedPreferences ratePrefs;
    SharedPreferences.Editor edit;



    public MyLocationListener listener;

    /**
     * Reference fix handed to isBetterLocation; while it is null, every incoming fix counts as
     * better.
     */
    public Location previousBestLocation = null;
    public LocationManager locationManager;

    /**
     * Written by the webService constructor; when several non-loopback addresses exist, the last
     * one enumerated is kept.
     */
    String ipAddress = null;

    int counter=0;


    /**
     * Wall-clock time in ms when the next poll is due; 0 means no fix has qualified yet.
     */
    private long lasttime = 0;


    @Override
    public void onCreate() {
        super.onCreate();
        intent = new Intent(BROADCAST_ACTION);
    }


    @Override
    public void onStart(Intent intent, int startId) {

        // Runs on every start command: a new start removes the listener of the one before, so
        // only the latest is registered and onDestroy removes it.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        listener = new MyLocationListener();

        // If neither location permission is granted, no updates are requested and the service
        // stays idle without reporting it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // Both providers feed the same listener every 4000 ms with no minimum distance, so
            // fixes from network and GPS interleave. GPS needs the fine permission; with the
            // coarse one alone only the network provider is asked.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 4000, 0, listener);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 4000, 0, listener);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Ranks a fix first by age, then by accuracy. Example: the current fix has 20 m accuracy and
     * the new one is 30 s newer with 150 m accuracy. accuracyDelta is 130, so the new fix is less
     * accurate but not by more than 200 m, and it wins only if both fixes come from the same
     * provider.
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        boolean isBetter = false;
        if (currentBestLocation == null) {
            // A new location is always better than no location
            isBetter = true;
        } else {
            // Check whether the new location fix is newer or older
            long timeDelta = location.getTime() - currentBestLocation.getTime();
            // A delta of exactly 60000 ms is neither significantly newer nor older, so it falls
            // through to the accuracy checks.
            boolean isSignificantlyNewer = timeDelta > ONE_MINUTE;
            boolean isSignificantlyOlder = timeDelta < -ONE_MINUTE;
            boolean isNewer = timeDelta > 0;

            // If it's been more than a minute since the current location, use the new location
            if (isSignificantlyNewer) {
                isBetter = true;
                // If the new location is more than a minute older, it must be worse
            } else if (isSignificantlyOlder) {
                isBetter = false;
            } else {
                // Check whether the new location fix is more or less accurate
                int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
                boolean isLessAccurate = accuracyDelta > 0;
                boolean isMoreAccurate = accuracyDelta < 0;
                boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                // Check if the old and new location are from the same provider
                boolean isFromSameProvider = isSameProvider(location.getProvider(),
                        currentBestLocation.getProvider());

                // Determine location quality using a combination of timeliness and accuracy
                if (isMoreAccurate) {
                    isBetter = true;
                } else if (isNewer && !isLessAccurate) {
                    isBetter = true;
                } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                    isBetter = true;
                }
            }
        }
        return isBetter;
    }

    /**
     * Checks whether two providers are the same
     */
    private boolean isSameProvider(String provider1, String provider2) {
        // Null-safe comparison: two null providers count as the same, and a null paired with a
        // name does not.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    public class MyLocationListener implements LocationListener {
        public void onLocationChanged(final Location loc) {

            // Preferences are read again on every fix, so a change to the tracking or login flag
            // takes effect from the next fix.
            ratePrefs = getSharedPreferences("com.zestwings.inetradius.SessionFile", MODE_PRIVATE);
            edit = ratePrefs.edit();

            // Missing keys default to "", which fails the "yes" test, so polling needs both flags
            // to be stored explicitly.
            if(ratePrefs.getString("is_track_enable","") != null && ratePrefs.getString("is_track_enable","").equals("yes") && ratePrefs.getString("loggedin","") != null && ratePrefs.getString("loggedin","").equals("yes")){

                Calendar cal = Calendar.getInstance();

                // Starts the schedule at the first qualifying fix, so that fix polls at once
                // because currenttime equals lasttime.
                if(lasttime == 0){
                    lasttime = cal.getTimeInMillis();
                }

                long currenttime = cal.getTimeInMillis();

                if (isBetterLocation(loc, previousBestLocation)) {
                    double lat = loc.getLatitude();
                    double lng = loc.getLongitude();

                    // Poll the server at most once per interval
                    if (currenttime >= lasttime) {
                        sendBroadcast(intent);
                        System.out.println("empid  : " + ratePrefs.getString("empid",""));
                        System.out.println("Notification Service Reached Time and updating cron");
                        // Advances from the previous due time, not from now. With first fix T: T
                        // polls and sets T+60000; a fix at T+30000 is skipped; a fix at T+65000
                        // polls and sets T+120000. After a five-minute gap, consecutive fixes keep
                        // polling until lasttime catches up.
                        lasttime = lasttime + ONE_MINUTE;
                        Map<String,String> params = new LinkedHashMap<>();
                        params.put("key",ratePrefs.getString("key",""));
                        params.put("acode","notification_service");
                        params.put("psessid",ratePrefs.getString("code",""));
                        params.put("empid",ratePrefs.getString("empid",""));
                        // An AsyncTask instance can execute only once, so each poll needs a new
                        // task.
                        new webService().execute(params);
                    }

                }
            }
        }

        /**
         * Runs for whichever provider is disabled, network included, because the provider argument
         * is not checked.
         */
        public void onProviderDisabled(String provider) {
            Toast.makeText(getApplicationContext(), "Gps Disabled", Toast.LENGTH_SHORT).show();
        }

        public void onProviderEnabled(String provider) {
            Toast.makeText(getApplicationContext(), "Gps Enabled", Toast.LENGTH_SHORT).show();
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    }

    @Override
    public void onDestroy() {
        // Removes only the listener registered by the latest onStart, since onStart replaces the
        // earlier one.
        super.onDestroy();
        Log.v("STOP_SERVICE", "DONE");

        locationManager.removeUpdates(listener);
    }

    /**
     * Runs the runnable once on a new thread, then keeps that thread alive for one more minute;
     * any exception from either step is swallowed.
     */
    public static Thread performOnBackgroundThread(final Runnable runnable) {
        final Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    runnable.run();
                    sleep(1000 * 60);
                } catch (Exception e) {

                }
            }
        };
        t.start();
        return t;
    }

    private class webService extends AsyncTask<Map,Integer,String> {

        /**
         * Runs when the task is constructed, before execute, so the interface scan happens on the
         * thread that creates the task rather than in the background.
         */
        private webService() {
            // Remember the last non-loopback address of this device
            try {
                Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                while (en.hasMoreElements()) {
                    NetworkInterface intf = en.nextElement();
                    Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                    while (enumIpAddr.hasMoreElements()) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            ipAddress = inetAddress.getHostAddress();
                            Log.i("Here is the Address", ipAddress);
                        }
                    }
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Map... params) {

            // postData never throws; on failure it returns its fallback JSON.
            return postData(params[0]);
        }

        //Optional override methods for extensive features
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Expects an object with "status" and "msgs", where "msgs" is a string holding a JSON
         * array. The postData fallback has neither key, so a failed request throws at getString
         * and is silently caught below.
         */
        @Override
        protected void onPostExecute(String response)
        {
            try {
                Log.d("response",response.toString());

                JSONObject result = new JSONObject(response);
                Log.d("webService", "HTTP Request Result: 1" + result.toString());
                Log.d("webService", "HTTP Request Result: 1" + result.getString("msgs"));

                String msg = result.getString("msgs");

                ratePrefs = getSharedPreferences("com.zestwings.inetradius.SessionFile", MODE_PRIVATE);
                edit = ratePrefs.edit();
                if (result.getString("status").equals("error")) {


                } else {
                    // An empty "msgs" string means no pending notifications, so nothing is shown.
                    if (result.getString("msgs").equals("")) {

                    } else {
                        System.out.println("msgs : " + result.getString("msgs"));
                        JSONArray valarray = new JSONArray(msg);
                        for(int i=0; i<valarray.length(); i++) {

                            Log.d("Error", String.valueOf(i));
                            try {
                                // An entry without "id" throws inside the inner try; it is logged,
                                // and the loop continues with the next entry.
                                String id = valarray.getJSONObject(i).getString("id");

                                Map<String, String> params = new LinkedHashMap<>();
                                params.put("key",ratePrefs.getString("key", ""));
                                params.put("acode", "notification_mark_read");
                                params.put("psessid", ratePrefs.getString("code", ""));
                                params.put("notify_id", id);


                                // One notification, one 500 ms vibration and one mark-read request
                                // per entry: a reply with three ids gives three of each.
                                nHandler = NotificationHandler.getInstance(getApplicationContext());
                                nHandler.createSimpleNotification(getApplicationContext());

                                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                v.vibrate(500);
                                new webServiceread().execute(params);
                            } catch (Exception e) {
                                Log.d("Error", e.toString());

                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        // Extra methods
        public String postData(Map data) {

            Log.d("webService", String.valueOf(data.get("acode")));

            // Returned unchanged when building the URL or the HTTP request throws.
            String result = "{\"result\":\"failed\",\"error_code\":\"200\"}";

            try {
                String link = AppHelper.getBaseUrl(ratePrefs.getString("url",""), "", String.valueOf(data.get("acode")), String.valueOf(data.get("key")));
                result = HttpRequest.get(link + "&acode="+data.get("acode")+"&psessid="+data.get("psessid")+"&cid="+ratePrefs.getString("cid","")+"&empid="+ratePrefs.getString("empid", "")).body();
                System.out.println("timer" + "&cid="+ratePrefs.getString("cid","")+"&empid="+ratePrefs.getString("empid",""));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }
    }

    /**
     * Marks one notification read on the server; the reply is only logged.
     */
    private class webServiceread extends AsyncTask<Map,Integer,String> {

        @Override
        protected String doInBackground(Map... params) {

            return postData(params[0]);
        }

        //Optional override methods for extensive features
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String response)
        {
            try {
                Log.d("response", response.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        // Extra methods
        public String postData(Map data) {

            Log.d("webService", String.valueOf(data.get("acode")));

            String result = "{\"result\":\"failed\",\"error_code\":\"200\"}";

            try {
                String link = AppHelper.getBaseUrl(ratePrefs.getString("url", ""), "", String.valueOf(data.get("acode")), String.valueOf(data.get("key")));
                result = HttpRequest.get(link + "&psessid="+data.get("psessid")+"&notify_id="+data.get("notify_id")+"&cid="+ratePrefs.getString("cid","")+"&empid="+ratePrefs.getString("empid", "")).body();
                System.out.println("&cid="+ratePrefs.getString("cid","")+"&notify_id="+data.get("notify_id")+"&empid="+ratePrefs.getString("empid",""));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

    }
}
