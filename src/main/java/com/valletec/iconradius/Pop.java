/*
 * Lets the user pick a node and then a pop from lists loaded from the server, fill in latitude and
 * longitude, and send them to the server as a saved location. onCreate asks for the node list at
 * once; picking a node requests that node's pop list, and picking a pop sets the id that the save
 * request sends. Coordinates come either from the device's last known fix or from geocoding a
 * typed address, which GeocoderHandler writes back into the same two fields. Every request reads
 * its session values (base url, key, code, cid, empid) from ratePrefs. The three request tasks all
 * assign the one progDialog field, and the id lists pass between steps as comma-separated strings
 * in ratePrefs.
 */
package com.valletec.iconradius;

import android.Manifest;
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.valletec.iconradius.Notifications.Notificationlists;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pop extends AppCompatActivity implements View.OnClickListener {
    /**
     * The activity itself, kept so that code in the anonymous listeners and inner tasks can build
     * dialogs and adapters, since `this` there means the listener or task.
     */
    final Context context = this;
    TextView usr, bnk, accno, chq, stat, sel, srvtax, spack, prevpaym, totalpay, spldisc, achrgs, disc, tid,
            list, pack, sdis, exp, rene, cstat, cname, msg,loctext, address, pkgamt, spladdchrg;
    EditText amt, tid1, cmt, receipt, chequedate, smsno, cheque, bank,latitude,lonngitude, location;
    String username, selectedusername, bid;
    Bundle b;
    Button get;
    ProgressDialog progDialog;
    AlertDialog.Builder popAlert;
    BootstrapButton nav4;
    /**
     * Session store. The requests read url, key, code, cid and empid from it, and the action bar
     * reads username. The list tasks also write the id strings of the loaded node and pop lists
     * into it.
     */
    SharedPreferences ratePrefs;
    SharedPreferences.Editor edit;
    RadioGroup radioGroup;
    /**
     * Replaced with a new map before each request. The map passed to execute is the one
     * doInBackground reads, so building a new map later does not change a request that is already
     * running.
     */
    Map<String, String> params;
    Spinner pop__spinner, spinner_main, ptype, lead_spinner, lead_source_spinner;
    /**
     * pid holds the id of the chosen pop and is sent as saveid by the save request. aid holds the
     * id of the chosen node and is sent as nodeid by the pop list request.
     */
    String pid, aid,lat,lon;
    int i;
    Button getcurrent;
    GPSTracker gps;
    protected LocationManager locationManager;
    TableLayout tbl;

    Map<Integer, String> branchid = null;
    /**
     * Keyed by spinner position starting at 1, because position 0 holds the prompt. The node and
     * pop tasks rebuild these maps on each reply. The selection listeners read ids from the
     * strings in ratePrefs, not from these maps.
     */
    Map<Integer, String> nodeid = null;
    Map<Integer, String> popid = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop);
        // Every session value the requests send comes from this private preferences file. A key
        // that is missing gives an empty string.
        ratePrefs = getSharedPreferences("com.zestwings.inetradius.SessionFile", MODE_PRIVATE);
        edit = ratePrefs.edit();
        // Each task's onPreExecute puts a new dialog from ProgressDialog.show into this field, so
        // this first instance is only a placeholder until a request starts.
        progDialog = new ProgressDialog(context);
        popAlert = new AlertDialog.Builder(context);
        // One builder serves every alert in the activity. Each use sets the title and message and
        // then calls create().show(), so text from an earlier alert never carries over.
        popAlert.setCancelable(true).setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        spinner_main = (Spinner) findViewById(R.id.col);
        pop__spinner = (Spinner) findViewById(R.id.pop);
        get = (Button) findViewById(R.id.get);
        nav4 = (BootstrapButton) findViewById(R.id.nav4);
        latitude =(EditText) findViewById(R.id.lat);
        lonngitude=(EditText) findViewById(R.id.lon);
        location=(EditText)findViewById(R.id.loc);
        loctext =(TextView) findViewById(R.id.loctext);
        // Manual mode. The typed address is passed to GeocodingLocation with a GeocoderHandler.
        // The handler is built here on the main thread, so the result it writes into the fields is
        // handled on that thread.
        get.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String address = location.getText().toString();
                GeocodingLocation.getAddressFromLocation(address,
                        getApplicationContext(), new GeocoderHandler());
            }
        });

        getcurrent=(Button)findViewById(R.id.getcurrent);
        radioGroup=(RadioGroup)findViewById(R.id.radiogroup);

        // Switches only what is visible. The latitude and longitude fields stay shown in both
        // modes and keep whatever an earlier lookup put in them.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Auto mode hides the address box and its geocode button and shows the
                // current-location button. Manual mode shows the opposite set.
                if(checkedId==R.id.auto)
                {
                    location.setVisibility(View.GONE);
                    get.setVisibility(View.GONE);
                    loctext.setVisibility(View.GONE);
                    getcurrent.setVisibility(View.VISIBLE);
                }
                else if(checkedId==R.id.manual)
                {
                    location.setVisibility(View.VISIBLE);
                    get.setVisibility(View.VISIBLE);
                    loctext.setVisibility(View.VISIBLE);
                    getcurrent.setVisibility(View.GONE);
                }

            }
        });
        getcurrent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only the GPS provider's enabled flag decides the branch. Once GPS is on,
                // getLocation also tries the network and passive providers.
                locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                    buildAlertMessageNoGps();
                }else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    getLocation();
                }
            }
        });

        // The node list is the first step of the flow and is requested as soon as the screen is
        // created. The pop spinner stays empty until a node is picked.
        params = new LinkedHashMap<String, String>();
        params.put("acode", "nodelist");
        params.put("key", ratePrefs.getString("key", ""));
        params.put("psessid", ratePrefs.getString("code", ""));
        new webServiceNode().execute(params);


        nav4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("txt", "came 2 click");
                params = new LinkedHashMap<String, String>();
                // The checks run in order: node chosen, then pop chosen, then network. Only the
                // first failing one shows an alert. A spinner with no list (its request failed)
                // has no selection and counts as not chosen.
                if (spinner_main.getSelectedItem() == null || spinner_main.getSelectedItem().equals("Please Select node")) {
                    popAlert.setTitle("Alert..!");
                    popAlert.setMessage("Please Select node.");
                    popAlert.create().show();
                } else if (pop__spinner.getSelectedItem() == null || pop__spinner.getSelectedItem().equals("Please Select Pop")) {
                    popAlert.setTitle("Alert..!");
                    popAlert.setMessage("Please Select Pop.");
                    popAlert.create().show();
                } else if (!haveNetworkConnection()) {
                    popAlert.setTitle("Connectivity Issues");
                    popAlert.setMessage("Please make sure that you are connected to an Active Internet connection.");
                    popAlert.create().show();
                } else {
                    // The pop id is not put in this map; the save task reads the pid field
                    // directly. lat and lon are sent as the text in the fields, so whatever the
                    // auto or geocode path last wrote there is what gets saved.
                    params.put("key", ratePrefs.getString("key", ""));
                    params.put("acode", "save_location");
                    params.put("psessid", ratePrefs.getString("code", ""));
                    params.put("lname", location.getText().toString());
                    params.put("lat", latitude.getText().toString());
                    params.put("lon", lonngitude.getText().toString());
                    new webService1().execute(params);
                }
            }
        });

        // Reads username from the session store; if it is missing the title is just "Welcome, ".
        getSupportActionBar().setTitle("Welcome, " + ratePrefs.getString("username", ""));

    }


    /**
     * Fills the latitude and longitude fields from a last known fix and never asks for a fresh
     * one, so the values can be old. If neither fine nor coarse location is granted, it only
     * requests fine location and returns without reading anything.
     */
    private void getLocation() {


        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)


        {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }
        else
        {

            // Providers are tried in this order: network, GPS, passive. The first non-null fix
            // wins. For example, if network returns null and GPS returns a fix, the GPS fix is
            // written with Double.toString at full precision.
            android.location.Location location1 = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            android.location.Location location2 = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            android.location.Location location3 = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

            if (location1 != null) {
                double latti = location1.getLatitude();
                double longi = location1.getLongitude();
                latitude.setText(Double.toString(latti));
                lonngitude.setText(Double.toString(longi));
            } else if (location2 != null) {
                double latti = location2.getLatitude();
                double longi = location2.getLongitude();
                latitude.setText(Double.toString(latti));
                lonngitude.setText(Double.toString(longi));

            } else if (location3 != null) {
                double latti = location3.getLatitude();
                double longi = location3.getLongitude();
                latitude.setText(Double.toString(latti));
                lonngitude.setText(Double.toString(longi));

            } else {

                // Reached only when all three providers return null, so the fields keep their
                // earlier text.
                Toast.makeText(Pop.this, "Unble to Trace your location", Toast.LENGTH_SHORT).show();

            }

        }
    }


    /**
     * Request code passed to requestPermissions, which a permission-result callback would use to
     * recognise this request.
     */
    final int REQUEST_LOCATION = 1;
    /**
     * The dialog cannot be closed by tapping outside it or pressing back. Yes opens the system
     * location settings. Nothing here fetches a location afterwards, so getcurrent must be tapped
     * again after GPS is on.
     */
    protected void buildAlertMessageNoGps() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Please Turn ON your GPS Connection")
                .setCancelable(false)
                .setPositiveButton("Yes", new  DialogInterface.OnClickListener(){
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Returns true as soon as any network reports CONNECTED, and returns false if the service or
     * its array is null. This checks only the device's own link state, not whether the server can
     * be reached.
     */
    private boolean haveNetworkConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] netInfoArr = cm.getAllNetworkInfo();
            if (netInfoArr != null) {
                for (int i = 0; i < netInfoArr.length; i++) {
                    if (netInfoArr[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Back opens Location instead of finishing, and super is not called, so this activity stays on
     * the back stack under the new one.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, Location.class);
        i.putExtra("uname", selectedusername);
        startActivity(i);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.hme, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toReturn = true;
        switch (item.getItemId()) {
            case R.id.notifi:
                Intent i1 = new Intent(this, Notificationlists.class);
                startActivity(i1);
                break;
            case R.id.hm:
                Intent i = new Intent(this, Home.class);
                startActivity(i);
                break;
            default:
                toReturn = super.onOptionsItemSelected(item);
                break;
        }
        return toReturn;
    }

    /**
     * Sends the chosen pop id and the coordinates with acode save_location. On a reply whose
     * status is not "error" it shows a toast and opens Location.
     */
    private class webService1 extends AsyncTask<Map, Integer, String> {
        @Override
        protected String doInBackground(Map... params) {
            return postData(params[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate and not cancelable, so the screen is blocked until onPostExecute
            // dismisses the dialog.
            progDialog = ProgressDialog.show(context, "Requesting Our Server", "Fetching data.....", true);
            progDialog.setProgress(0);
            progDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(String response) {
            progDialog.dismiss();
            Log.d("webService", "HTTP Request Result: " + response);
            try {
                // The reply must be a JSON array whose first object has a status. Any status other
                // than "error" counts as success. An error status shows no alert here, and a parse
                // failure is only logged.
                JSONArray result1 = new JSONArray(response);
                Log.d("webService", "HTTP Request Result: 1" + result1.toString());
                JSONObject reply = result1.getJSONObject(0);
                if (!reply.getString("status").equals("error")) {
                    Toast.makeText(getApplicationContext(),"Pop  Updated Sucessfully", 3000).show();
                    Intent i = new Intent(Pop.this, Location.class);
                    startActivity(i);
                }

            } catch (Exception e) {
                Log.d("txt", e.toString());
            }


        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            progDialog.setProgress(progress[0]);
        }

        /**
         * The URL is the base from AppHelper.getBaseUrl plus psessid, saveid taken from pid,
         * type=2, cid, empid, lat and lon. Unlike the list requests, whitespace is not rewritten
         * here.
         */
        public String postData(Map data) {
            String response = "{\"result\":\"failed\",\"error_code\":\"200\"}";
            Log.d("txt", String.valueOf(data.keySet()));
            try {

                String apiurl = AppHelper.getBaseUrl(ratePrefs.getString("url", ""), String.valueOf(data.get("psessid")), String.valueOf(data.get("acode")), String.valueOf(data.get("key")));
                String url = apiurl + "&psessid=" +
                        data.get("psessid") + "&saveid=" + pid + "&type=2" + "&cid=" + ratePrefs.getString("cid", "") + "&empid=" + ratePrefs.getString("empid", "")+ "&lat=" + data.get("lat")+ "&lon=" + data.get("lon");
                // Runs in doInBackground, off the main thread. The body replaces the fallback only
                // if no exception is thrown before that assignment.
                HttpRequest httpRequest = HttpRequest.get(url);
                response = httpRequest.body();
                System.out.println("this is outghoiing@@" + url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }
    }
    /**
     * Loads the pops of the node in aid into pop__spinner and stores their ids for the selection
     * listener.
     */
    private class webServicePop extends AsyncTask<Map, Integer, String> {
        @Override
        protected String doInBackground(Map... params) {
            return postData(params[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDialog = ProgressDialog.show(context, "Requesting Our Server", "Fetching data.....", true);
            progDialog.setProgress(0);
            progDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(String response) {
            progDialog.dismiss();
            Log.d("webService", "HTTP Request Result new: " + response);
            try {
                // A new map for each reply, so ids left from a previous node's list do not remain.
                popid = new HashMap<Integer, String>();
                JSONArray result1 = new JSONArray(response);
                Log.d("webService", "HTTP Request Result: 1 :: " + result1.toString());
                JSONObject reply = result1.getJSONObject(0);
                if (!reply.getString("status").equals("error")) {
                    try {
                        System.out.println("Sublist : " + reply.getString("pop_obj"));

                        JSONArray pak = new JSONArray(reply.getString("pop_obj"));
                        // comma-separated ids, looked up later by spinner position
                        String id = "";
                        // One slot longer than the list so that position 0 can hold the prompt.
                        // For example, pop_obj [{id 7, name A}, {id 9, name B}] gives ["Please
                        // Select Pop", "A", "B"], id string "7,9," and popid {1: 7, 2: 9}.
                        String[] resarray = new String[pak.length() + 1];
                        resarray[0] = "Please Select Pop";
                        for (int i = 0; i < pak.length(); i++) {
                            JSONObject c = pak.getJSONObject(i);
                            resarray[i + 1] = c.getString("name");
                            popid.put(i + 1, c.getString("id"));

                            // Both branches end the same way, with each id followed by a comma.
                            // split(",") drops the trailing empty piece, so "7,9," splits back
                            // into two ids.
                            if (id.length() == 0) {
                                id = c.getString("id") + ",";
                            } else {
                                id += c.getString("id") + ",";
                            }
                        }
                        // commit writes synchronously, so the string is stored before the new
                        // listener can read it.
                        edit.putString("areaarrayvals", id);
                        edit.commit();

                        ArrayAdapter<String> cAdapter = new ArrayAdapter<>(context, R.layout.simple, resarray);
                        pop__spinner.setAdapter(cAdapter);
                        // A spinner also reports position 0 when its adapter is first laid out.
                        // The prompt check turns that call into a no-op.
                        pop__spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                if (!pop__spinner.getSelectedItem().toString().equals("Please Select Pop")) {
                                    System.out.println(" after selecting item......" + pop__spinner.getSelectedItem().toString() + " && getSelectedItemPosition : ");

                                    String[] popIds = ratePrefs.getString("areaarrayvals", "").split(",");
                                    // Spinner position minus one indexes the stored ids. In the
                                    // example above, position 2 gives popIds[1], which is 9. This
                                    // works only because the string was built from the same list
                                    // in the same order as the adapter.
                                    pid= popIds[pop__spinner.getSelectedItemPosition()-1];
                                    System.out.println("this is aid"+popid);
                                    // The pick counts offline too; only what is sent needs a connection.
                                    if (!haveNetworkConnection()) {
                                        popAlert.setTitle("Connectivity Issues");
                                        popAlert.setMessage("Please make sure that you are connected to an Active Internet connection to Login!");
                                        popAlert.create().show();
                                    }
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });

                    } catch (JSONException e) {
                        Log.d("webService", e.toString());
                    }
                } else if (reply.getString("status").equals("error")) {
                    if (reply.getString("error_code").equals("200")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Unkown technical error.Please contact admin.");
                        popAlert.create().show();
                    } else if (reply.getString("error_code").equals("201")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Pop Not Found");
                        popAlert.create().show();
                    } else if (reply.getString("error_code").equals("202")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Session expired please login again.");
                        popAlert.create().show();
                    } else if (reply.getString("error_code").equals("203")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Technical error.Please try again.");
                        popAlert.create().show();
                    } else if (reply.getString("error_code").equals("204")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Permission denied.Please contact your administrator.");
                        popAlert.create().show();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.d("txt", e.toString());
            }


        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            progDialog.setProgress(progress[0]);
        }

        public String postData(Map data) {
            // This fallback is returned on any request failure. It is an error 200 reply, so the
            // pop list's own alert shows.
            String response = "[{\"status\":\"error\",\"error_code\":\"200\"}]";
            Log.d("txt", String.valueOf(data.keySet()));
            try {
                String apiurl = AppHelper.getBaseUrl(ratePrefs.getString("url", ""), String.valueOf(data.get("psessid")), String.valueOf(data.get("acode")), String.valueOf(data.get("key")));
                // Sends cid, type=2, locname, empid and the node id that the node listener put in
                // the map.
                String url = apiurl + "&cid=" +
                        ratePrefs.getString("cid", "") + "&type=2" + "&locname=" + data.get("location") + "&empid=" + ratePrefs.getString("empid", "") + "&nodeid=" + data.get("nodeid");
                // Each run of whitespace becomes one %20, for example "North  Zone" becomes
                // "North%20Zone". Other characters are sent as they are.
                url = url.replaceAll("\\s+", "%20");
                System.out.println("Url -:" + url);
                HttpRequest httpRequest = HttpRequest.get(url);
                response = httpRequest.body();
                System.out.println(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }
    }

    /**
     * Loads the node list into spinner_main. Its listener then starts webServicePop for whichever
     * node is picked.
     */
    private class webServiceNode extends AsyncTask<Map, Integer, String> {
        @Override
        protected String doInBackground(Map... params) {
            return postData(params[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDialog = ProgressDialog.show(context, "Requesting Our Server", "Fetching data.....", true);
            progDialog.setProgress(0);
            progDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(String response) {
            progDialog.dismiss();
            Log.d("webService", "HTTP Request Result new: " + response);
            try {
                // Rebuilt for each reply, like popid in the pop task.
                nodeid = new HashMap<Integer, String>();
                JSONArray result1 = new JSONArray(response);
                Log.d("webService", "HTTP Request Result: 1 :: " + result1.toString());
                JSONObject reply = result1.getJSONObject(0);
                if (!reply.getString("status").equals("error")) {
                    try {
                        System.out.println("Sublist : " + reply.getString("node_obj"));

                        JSONArray pak = new JSONArray(reply.getString("node_obj"));
                        // comma-separated ids, looked up later by spinner position
                        String id = "";
                        // Same layout as the pop list: the prompt at position 0 and node names
                        // from position 1 on.
                        String[] resarray = new String[pak.length() + 1];
                        resarray[0] = "Please Select node";
                        for (int i = 0; i < pak.length(); i++) {
                            JSONObject c = pak.getJSONObject(i);
                            resarray[i + 1] = c.getString("name");
                            nodeid.put(i + 1, c.getString("id"));

                            if (id.length() == 0) {
                                id = c.getString("id") + ",";
                            } else {
                                id += c.getString("id") + ",";
                            }
                        }
                        // The node ids go under the key poparrayvals. The pop task writes its ids
                        // under areaarrayvals, so the two lists never overwrite each other.
                        edit.putString("poparrayvals", id);
                        edit.commit();


                        ArrayAdapter<String> cAdapter = new ArrayAdapter<>(context, R.layout.simple, resarray);
                        spinner_main.setAdapter(cAdapter);
                        spinner_main.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Unlike the pop listener, this one needs a connection to act.
                                // With no network it only shows the alert, and aid and the pop
                                // list stay as they were.
                                if (!spinner_main.getSelectedItem().toString().equals("Please Select node")) {
                                    System.out.println(" after selecting item......" + spinner_main.getSelectedItem().toString() + " && getSelectedItemPosition : ");

                                    if (!haveNetworkConnection()) {
                                        popAlert.setTitle("Connectivity Issues");
                                        popAlert.setMessage("Please make sure that you are connected to an Active Internet connection to Login!");
                                        popAlert.create().show();
                                    } else {

                                        // For example, a stored string "3,5," with position 1
                                        // selected gives nodeIds[0], which is 3.
                                        String[] nodeIds = ratePrefs.getString("poparrayvals", "").split(",");
                                        aid = nodeIds[spinner_main.getSelectedItemPosition() - 1];

                                        System.out.println("this is aid" + aid);
                                        // Replaces the shared params field. The nav4 listener
                                        // builds its own map before it fills one, so this
                                        // assignment does not leak into a save.
                                        params = new LinkedHashMap<String, String>();
                                        params.put("acode", "poplist");
                                        params.put("key", ratePrefs.getString("key", ""));
                                        params.put("psessid", ratePrefs.getString("code", ""));
                                        params.put("nodeid", aid);
                                        // Every real node pick starts a new pop request. Setting
                                        // the new adapter puts the pop spinner back at the prompt,
                                        // so nav4 asks for a pop again before any save.
                                        new webServicePop().execute(params);
                                    }

                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });


                    } catch (JSONException e) {
                        Log.d("webService", e.toString());
                    }
                } else if (reply.getString("status").equals("error")) {
                    if (reply.getString("error_code").equals("200")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Unkown technical error.Please contact admin.");
                        popAlert.create().show();
                    } else if (reply.getString("error_code").equals("201")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Pop Not Found");
                        popAlert.create().show();
                    } else if (reply.getString("error_code").equals("202")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Session expired please login again.");
                        popAlert.create().show();
                    } else if (reply.getString("error_code").equals("203")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Technical error.Please try again.");
                        popAlert.create().show();
                    } else if (reply.getString("error_code").equals("204")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Permission denied.Please contact your administrator.");
                        popAlert.create().show();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.d("txt", e.toString());
            }


        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            progDialog.setProgress(progress[0]);
        }

        public String postData(Map data) {
            // Returned when the request throws: an error 200 reply, so the node list's own alert shows.
            String response = "[{\"status\":\"error\",\"error_code\":\"200\"}]";
            Log.d("txt", String.valueOf(data.keySet()));
            try {
                String apiurl = AppHelper.getBaseUrl(ratePrefs.getString("url", ""), String.valueOf(data.get("psessid")), String.valueOf(data.get("acode")), String.valueOf(data.get("key")));
                // Unlike the pop request there is no nodeid, and type is taken from the map
                // instead of being fixed.
                String url = apiurl + "&cid=" +
                        ratePrefs.getString("cid", "") + "&type=" + data.get("type") + "&locname=" + data.get("location") + "&empid=" + ratePrefs.getString("empid", "");
                url = url.replaceAll("\\s+", "%20");
                System.out.println("Url -:" + url);
                HttpRequest httpRequest = HttpRequest.get(url);
                response = httpRequest.body();
                System.out.println(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }
    }
    /**
     * Receives the geocoding result from GeocodingLocation on the main thread and writes it into
     * the coordinate fields.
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
            // The address text is split on single spaces. The first token goes to latitude and the
            // second to longitude, so "12.97 77.59" sets latitude to 12.97 and longitude to 77.59.
            String[] loc = locationAddress.split(" ");

            String lat1 = loc[0];
            String lon1=loc[1];
            System.out.println("this is locationAddress"+locationAddress);

            // Only the two coordinate fields change. The typed location name stays as it was, and
            // nothing is sent until nav4 is pressed.
            lonngitude.setText(lon1);
            latitude.setText(lat1);

        }
    }



}
