/*
 * Lets the user attach a latitude and longitude to a record, either from the device's last known
 * position or by geocoding a typed address, and sends them to the server. onCreate wires a radio
 * group that switches between the automatic and manual controls. The getcurrent button checks that
 * GPS is on and then calls getLocation; the get button hands the typed address to
 * GeocodingLocation, whose reply arrives in GeocoderHandler. Both paths fill the latitude and
 * lonngitude fields, which nav4 reads into a parameter map that webService1 sends as a GET query
 * off the main thread. The launching intent must carry "uname" and "id" extras.
 */
package com.valletec.iconradius;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.valletec.iconradius.Notifications.Notificationlists;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;

public class UserUpdateView extends AppCompatActivity implements
        OnClickListener {
    TextView pkgamt, pack, prevpaym, spack, spldisc, totalpay, spladdchrg, sel,
            accno, stat, usr, bnk, cname, chq, list, achrgs, cstat, sdis, disc,
            exp, rene, tid, msg,address,srvtax;
    EditText receipt, amt;
    /**
     * Session preferences from which this screen reads code, key, url, cid, empid and username.
     */
    SharedPreferences ratePrefs;

    Map<String, String> params;
    /**
     * Created in onCreate, but replaced by ProgressDialog.show on every request in
     * webService1.onPreExecute.
     */
    ProgressDialog progDialog;

    SharedPreferences.Editor edit;
    LocationManager mlocManager;
    /**
     * Read in onCreate for "uname" and again in postData for "id", so the launching intent must
     * supply extras.
     */
    Bundle intentExtras;
    AlertDialog.Builder popAlert;
    String username;
    String cid;
    String aid;
    EditText location,chequedate,smsno,loc;
    Button get;

    Button getcurrent;
    RadioGroup radioGroup;
    BootstrapButton nav4;
    int index;
    /**
     * Shared state: filled by getLocation or GeocoderHandler and read by the nav4 click when
     * building the save request.
     */
    EditText latitude, lonngitude;
    final Context context = this;
    Spinner lead_spinner, lead_source_spinner;
    TextView loctext;
    Map<Integer, String> areaid = null;
    protected LocationManager locationManager;
    /**
     * Request code passed to requestPermissions in getLocation.
     */
    final int REQUEST_LOCATION = 1;
    EditText tid1,uname;
    String selectedusername;
    GPSTracker gps;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userupdateview);

        ratePrefs = getSharedPreferences("com.zestwings.inetradius.SessionFile",MODE_PRIVATE);
        edit = ratePrefs.edit();
        progDialog = new ProgressDialog(context);
        // A single builder is reused for the connectivity alert; its title and message are set
        // just before each show.
        popAlert = new AlertDialog.Builder(context);
        popAlert.setCancelable(true)
                .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });


        // Shows the passed-in user name and is disabled so it stays read-only.
        uname=(EditText)findViewById(R.id.username);
        uname.setEnabled(false);
        uname.setTextColor(ContextCompat.getColor(this, R.color.black));

        intentExtras =getIntent().getExtras();
        uname.setText(intentExtras.getString("uname"));
        get= (Button)findViewById(R.id.get);

        nav4 = (BootstrapButton) findViewById(R.id.nav4);


        latitude = (EditText) findViewById(R.id.lat);

        loctext=(TextView)findViewById(R.id.loctext);
        // location and loc refer to the same view: the radio group toggles it through location,
        // while the address is read through loc.
        location=(EditText)findViewById(R.id.loc);
        lonngitude = (EditText) findViewById(R.id.lon);
        loc = (EditText) findViewById(R.id.loc);



        get.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String address = loc.getText().toString();
                System.out.println("this is locadress@@" + address);
                // Geocoding is asynchronous. The result comes back as a Message to the new
                // GeocoderHandler, which is created here on the UI thread and so may touch the
                // views.
                GeocodingLocation.getAddressFromLocation(address,
                        getApplicationContext(), new GeocoderHandler());
            }
        });


        getcurrent = (Button) findViewById(R.id.getcurrent);


        radioGroup=(RadioGroup)findViewById(R.id.radiogroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // In auto mode only getcurrent is visible; manual mode shows the address field,
                // its label and the get button instead.
                if (checkedId == R.id.auto) {
                    location.setVisibility(View.GONE);
                    get.setVisibility(View.GONE);
                    loctext.setVisibility(View.GONE);

                    getcurrent.setVisibility(View.VISIBLE);
                }
                else if (checkedId == R.id.manual){
                    location.setVisibility(View.VISIBLE);
                    get.setVisibility(View.VISIBLE);
                    loctext.setVisibility(View.VISIBLE);

                    getcurrent.setVisibility(View.GONE);
                }
            }
        });

        getcurrent.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                locationManager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );

                // When the GPS provider is off, the user is offered the location settings. Even
                // when it is on, getLocation still tries the network provider first.
                if ( !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )) {
                    buildAlertMessageNoGps();

                }else if ( locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    getLocation();
                }
            }
        });


        nav4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {


                params = new LinkedHashMap<String, String>();
                // A fresh map is built on each click; without a connected network, only the alert
                // is shown and nothing is sent.
                if (!haveNetworkConnection()) {
                    popAlert.setTitle("Connectivity Issues");
                    popAlert.setMessage("Please make sure that you are connected to an Active Internet connection.");
                    popAlert.create().show();

                }else{

                    // acode, psessid and key feed AppHelper.getBaseUrl in postData; lat and lon
                    // are appended to the query from this map.
                    params.put("acode", "save_location");
                    params.put("psessid", ratePrefs.getString("code", ""));
                    params.put("lname",loc.getText().toString());
                    params.put("key",ratePrefs.getString("key", "") );
                    params.put("lat",latitude.getText().toString());
                    params.put("lon",lonngitude.getText().toString());
                    new webService1().execute(params);
                }}

        });
        getSupportActionBar().setTitle("Welcome, "+ratePrefs.getString("username", ""));

    }


    /**
     * If neither fine nor coarse permission is granted, fine access is requested and the method
     * returns without reading a position, so the user must tap again after granting. Otherwise the
     * first non-null last-known fix wins, in the order network, GPS, passive. For example, if
     * network is null and GPS holds 12.97, 77.59, the fields become "12.97" and "77.59".
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void getLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        } else {

            android.location.Location location =    locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            android.location.Location location1 =    locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER );
            android.location.Location location2 =     locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

            if (location != null) {
                double latti = location.getLatitude();
                double longi = location.getLongitude();
                latitude.setText(Double.toString(latti));
                lonngitude.setText(Double.toString(longi));

            } else if (location1 != null) {
                double latti = location1.getLatitude();
                double longi = location1.getLongitude();
                latitude.setText(Double.toString(latti));
                lonngitude.setText(Double.toString(longi));

            } else if (location2 != null) {
                double latti = location2.getLatitude();
                double longi = location2.getLongitude();
                latitude.setText(Double.toString(latti));
                lonngitude.setText(Double.toString(longi));



            } else {

                Toast.makeText(this,"Unble to Trace your location",Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * The dialog is not cancelable, so the user must pick Yes, which opens the system location
     * settings, or No, which closes it.
     */
    protected void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Please Turn ON your GPS Connection")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        dialog.cancel();
                    }
                });
        final android.app.AlertDialog alert = builder.create();
        alert.show();
    }



    /**
     * Required by the OnClickListener interface; each button in this screen registers its own
     * anonymous listener instead.
     */
    @Override
    public void onClick(View v) {
    }



    /**
     * doInBackground runs postData off the main thread; onPreExecute and onPostExecute run on the
     * UI thread and manage the dialog.
     */
    private class webService1 extends AsyncTask<Map, Integer, String> {
        @Override
        protected String doInBackground(Map... params) {
            return postData(params[0]);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // The indeterminate, non-cancelable dialog blocks input until the response arrives.
            progDialog = ProgressDialog.show(context, "Requesting Our Server",
                    "Fetching data.....", true);
            progDialog.setProgress(0);
            progDialog.setCancelable(false);

        }

        @Override
        protected void onPostExecute(String result) {

            progDialog.dismiss();
            Log.d("webService", "HTTP Request Result: " + result);
            try {
                // A JSON array whose first object has a "status" is expected. A body that is a
                // JSON object, such as the fallback from postData, makes the constructor throw;
                // the exception is only logged, so no message is shown.
                JSONArray result1 = new JSONArray(result);
                Log.d("webService", "HTTP Request Result: 1" + result1.toString());


                if (result1.getJSONObject(0).getString("status").equals("error")) {

                } else {

                    Toast.makeText(getApplicationContext(),"User Updated Sucessfully",3000).show();

                    // On any status other than "error", the Location screen opens with no extras.
                    Intent i =new Intent(UserUpdateView.this,Location.class);
                    startActivity(i);
                }

            } catch (Exception e) {
                Log.d("txt", e.toString());
            }

        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            progDialog.setProgress(values[0]);


        }

        /**
         * Starts from a fallback result so that any exception while building or sending still
         * returns a string. The URL is the base URL plus psessid, save_id from the intent, cid and
         * empid from preferences, type=4, and the coordinates. For example, lat "12.97" and lon
         * "77.59" end the query with "&type=4&lat=12.97&lon=77.59".
         */
        public String postData(Map params) {
            String result = "{\"result\":\"failed\",\"error_code\":\"200\"}";
            Log.d("txt", params.toString());
            try {
                String url = AppHelper.getBaseUrl(ratePrefs.getString("url", ""),String.valueOf(params.get("psessid")), String.valueOf(params.get("acode")), String.valueOf(params.get("key")));

                url += "&psessid=" + params.get("psessid")
                        + "&save_id=" + intentExtras.getString("id")
                        + "&cid="+ratePrefs.getString("cid", "")
                        + "&empid="+ratePrefs.getString("empid", "")
                        + "&type=4"
                        + "&lat=" + params.get("lat")
                        + "&lon=" + params.get("lon");

                // The response body replaces the fallback only if the request completes without
                // throwing.
                result = HttpRequest.get( url).body();
                System.out.println("this is outghoiing@@"  + url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;


        }
    }

    /**
     * Message code 1 carries the geocoded text under the "address" key in its bundle; any other
     * code sets locationAddress to null.
     */
    class GeocoderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            String locationAddress;
            switch (message.what) {
                case 1:
                    Bundle bundle = message.getData();
                    locationAddress = bundle.getString("address");
                    break;
                default:
                    locationAddress = null;
            }



            // The text is split on spaces, and the first two tokens are taken as latitude then
            // longitude. For example, "12.97 77.59" gives part1 "12.97" and part2 "77.59".
            String[] splited = locationAddress.split(" ");
            final String part1 = splited[0];
            final String part2 = splited[1];
            System.out.println("this is locationAddress"+locationAddress);
            latitude.setText(part1);
            lonngitude.setText(part2);

        }
    }

    /**
     * Returns true as soon as any network reports CONNECTED. It returns false when the manager or
     * the array is null, or when no network is connected.
     */
    private boolean haveNetworkConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            if (netInfo != null) {
                for (int i = 0; i < netInfo.length; i++) {
                    if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;

                    }
                }
            }
        }
        return false;
    }
    @Override
    public void onBackPressed() {
        // Back navigation opens the Location screen instead of finishing, passing selectedusername
        // as the "uname" extra.
        Intent i = new Intent(this, Location.class);
        i.putExtra("uname",selectedusername );
        startActivity(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.hme, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean result = true;
        // notifi opens the notification list and hm opens Home. Any other item falls back to the
        // default handling, whose result is returned.
        int id = item.getItemId();

        if (id == R.id.notifi) {
            Intent i = new Intent(this, Notificationlists.class);
            startActivity(i);
        }
        else if (id == R.id.hm) {
            Intent i = new Intent(this, Home.class);
            startActivity(i);
        }
        else{
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
