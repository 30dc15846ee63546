/*
 * Shows a tracked user's position: the user's name comes from the launching intent's "uname"
 * extra, and a radio group switches between auto and manual mode. In auto mode, getcurrent sends a
 * track_location request through the webService1 AsyncTask. That task builds the URL from the
 * session preferences and the intent's "id" extra, then parses the JSON reply into late/longe and
 * the latitude/longitude fields. In manual mode, get passes the typed address to
 * GeocodingLocation, whose reply reaches GeocoderHandler and fills the same two fields. nav4 opens
 * MonitersInMap only once late holds a value from a server reply, so an auto fetch must come
 * first.
 */
package com.valletec.iconradius.GoogleMaps;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.valletec.iconradius.AppHelper;
import com.valletec.iconradius.GPSTracker;
import com.valletec.iconradius.GeocodingLocation;
import com.valletec.iconradius.Home;
import com.valletec.iconradius.HttpRequest;
import com.valletec.iconradius.Notifications.Notificationlists;
import com.valletec.iconradius.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UsertrackView extends AppCompatActivity  implements View.OnClickListener{

    EditText uname,location,loc;
    Button get,getcurrent;
    EditText latitude,lonngitude;
    RadioGroup radioGroup;
    TextView loctext;
    protected LocationManager locationManager;
    LocationManager mlocManager;

    TextView accno,achrgs,address,bnk,chq,cname,cstat,disc,exp,list,msg,pack,pkgamt,prevpaym,rene,sdis,sel,spack,spladdchrg,spldisc,srvtax,stat,tid,totalpay,usr;

    AlertDialog.Builder popAlert;

    String username;
    Map<String,String> params;
    ProgressDialog progDialog;

    /**
     * This activity itself, used for the alert builder and for ProgressDialog.show, which need an
     * activity context rather than the application context.
     */
    final Context context = this;
    int i;

    EditText amt,chequedate,receipt,smsno,tid1;
    Spinner lead_spinner,lead_source_spinner;


    SharedPreferences ratePrefs;
    SharedPreferences.Editor edit;
    Map<Integer,String> areaid = null;
    String cid,aid,selectedusername;

    Bundle extras;

    BootstrapButton nav4;
    GPSTracker gps;

    /**
     * Last latitude and longitude reported by the server, as strings; they stay null until a
     * track_location reply whose status is not "error" arrives, and only that path assigns them.
     */
    String late,longe;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usertrackview);
        // Session values read later (code, key, url, cid, empid, username) all come from this
        // private preferences file.
        ratePrefs = getSharedPreferences("com.zestwings.inetradius.SessionFile", MODE_PRIVATE);
        edit = ratePrefs.edit();
        progDialog = new ProgressDialog(this.context);
        popAlert = new AlertDialog.Builder(this.context);
        // One builder serves every alert; each use sets title and message before create(), so a
        // shown dialog carries only the latest text.
        popAlert.setCancelable(true).setNeutralButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        uname=(EditText) findViewById(R.id.username);
        uname.setEnabled(false);
        uname.setTextColor(ContextCompat.getColor(this, R.color.black));
        // The launching intent must carry extras holding "uname" for this field and "id" for the
        // track request URL.
        extras = getIntent().getExtras();
        uname.setText(extras.getString("uname"));
        get= (Button) findViewById(R.id.get);
        nav4 = (BootstrapButton)findViewById(R.id.nav4);
        latitude=(EditText)findViewById(R.id.lat);
        loctext=(TextView)findViewById(R.id.loctext);
        // location and loc both bind R.id.loc, so they are the same view: the radio handler
        // toggles it through location and the get button reads it through loc.
        location= (EditText) findViewById(R.id.loc);
        lonngitude=(EditText)findViewById(R.id.lon);
        loc= (EditText) findViewById(R.id.loc);
        get.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final String address = loc.getText().toString();

                System.out.println("this is locadress@@"+address);

                // The handler is created here on the main thread, so its handleMessage also runs
                // on the main thread and may touch the EditTexts.
                GeocodingLocation.getAddressFromLocation(address,

                        getApplicationContext(), new UsertrackView.GeocoderHandler());
            }
        });
        getcurrent= (Button) findViewById(R.id.getcurrent);
        radioGroup=(RadioGroup)findViewById(R.id.radiogroup);
        // Auto hides the address box, its label and get, and shows getcurrent; manual does the
        // reverse, so only one way of filling the coordinates is offered at a time.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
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
            public void onClick(View v) {
                // A fresh map on each click, so values from an earlier click never carry over;
                // LinkedHashMap keeps insertion order.
                params = new LinkedHashMap<String, String>();
                // With no connected network, the alert shows and no request is started.
                if(!haveNetworkConnection())
                {
                    popAlert.setTitle("Connectivity Issues");
                    popAlert.setMessage("Please make sure that you are connected to an Active Internet connection.");
                    popAlert.create().show();
                }
                else
                {
                    params.put("acode","track_location");
                    params.put("psessid", ratePrefs.getString("code",""));
                    params.put("key",ratePrefs.getString("key", ""));
                    new UsertrackView.webService1().execute(params);

                }

            }
        });
        nav4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The missing-position check runs before the connectivity check, so without a
                // prior fetch the user sees the position alert even when offline.
                if(late == null || late.isEmpty())
                {
                    popAlert.setTitle("Alert..!");
                    popAlert.setMessage("Please Get current location.");
                    popAlert.create().show();
                }
                else if(!haveNetworkConnection())
                {
                    popAlert.setTitle("Connectivity Issues");
                    popAlert.setMessage("Please make sure that you are connected to an Active Internet connection.");
                    popAlert.create().show();
                }
                else
                {
                    // late and longe come from this user's track_location reply; without them (not
                    // fetched, or the reply had none) the check above refuses.
                    Intent i=new Intent(UsertrackView.this,MonitersInMap.class);
                i.putExtra("lat",late);
                i.putExtra("longe",longe);
                i.putExtra("point","User location");
                startActivity(i);
            }
            }
        });



        getSupportActionBar().setTitle("Welcome, "+ratePrefs.getString("username",""));
    }

    /**
     * Returns true at the first interface in the CONNECTED state; a null manager, a null array or
     * no connected entry gives false.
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

    /**
     * The buttons use their own anonymous listeners, so this activity-level handler is never the
     * one that acts on them.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {

        // Instead of calling super, this starts LocationMoniter with selectedusername as "uname";
        // this activity is not finished and stays on the back stack.
        Intent i=new Intent(UsertrackView.this,LocationMoniter.class);
        i.putExtra("uname",selectedusername);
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
        // Notifications and home items are handled here and return true; any other item goes to
        // the superclass.
        int id = item.getItemId();

        if(id == R.id.notifi)
        {
            Intent i = new Intent(UsertrackView.this,Notificationlists.class);
            startActivity(i);
        }
        else if(id == R.id.hm)
        {
            Intent i = new Intent(UsertrackView.this,Home.class);
            startActivity(i);
        }
        else
            return super.onOptionsItemSelected(item);

        return true;
    }
    /**
     * postData runs off the main thread in doInBackground; onPreExecute and onPostExecute run on
     * the main thread, showing the dialog and then filling the fields.
     */
    private class webService1 extends AsyncTask<Map, Integer, String> {

        @Override
        protected String doInBackground(Map... params) {
            return postData(params[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces the dialog made in onCreate with a shown, non-cancelable one, so the screen
            // is blocked until onPostExecute dismisses it.
            progDialog = ProgressDialog.show(context, "Requesting Our Server", "Fetching data.....", true);
            progDialog.setProgress(0);
            progDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed before parsing, so the dialog closes even when parsing throws.
            progDialog.dismiss();
            Log.d("webService", "HTTP Request Result: " + result);
            try{
                // The expected reply is an array whose first object has "status" and "list", where
                // "list" is a string holding an object with "lat" and "long". Any other shape,
                // including postData's default object reply, throws into the catch and leaves the
                // fields unchanged.
                JSONArray jsonArray = new JSONArray(result);
                Log.d("webService", "HTTP Request Result: 1"+jsonArray.toString());
                JSONObject jsonObject1=jsonArray.getJSONObject(0);

                // Parsed before the status check, so an error reply without a "list" key throws
                // and never reaches the check.
                JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("list"));


                System.out.println(late+"ordeuuuuuuuuuuuuuuuuuuuuuu"+longe);

                if (!jsonObject1.getString("status").equals("error"))
                {
                    // optString returns "" for a missing key; nav4 refuses an empty position.
                    late=jsonObject2.optString("lat");
                    longe=jsonObject2.optString("long");
                    latitude.setText(late);
                    lonngitude.setText(longe);

                }
            }
            catch (Exception e) {
                Log.d("txt", e.toString());

            }
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            progDialog.setProgress(values[0]);
        }

        public String postData(Map params) {
            // Returned unchanged if building the URL or the request throws; onPostExecute then
            // fails to read it as an array and logs the error.
            String response = "{\"result\":\"failed\",\"error_code\":\"200\"}";
            // Session id and key are kept out of the log
            Log.d("txt", "acode=" + params.get("acode"));
            try {
                // AppHelper.getBaseUrl combines the stored url with the session id, acode and key.
                // The line after it appends psessid, track_id from the intent's "id", cid and
                // empid from preferences, and type=4.
                String baseUrl = AppHelper.getBaseUrl(ratePrefs.getString("url", ""), String.valueOf(params.get("psessid")), String.valueOf(params.get("acode")), String.valueOf(params.get("key")));
                baseUrl += "&psessid=" + params.get("psessid") + "&track_id=" + extras.getString("id") + "&cid=" + ratePrefs.getString("cid", "") + "&empid=" + ratePrefs.getString("empid", "")+"&type=4";
                // A blocking GET, acceptable here only because doInBackground calls this off the
                // main thread.
                response = HttpRequest.get(baseUrl).body();
                System.out.println("this is outghoiing@@" + params.get("acode"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }
    }
    /**
     * Receives GeocodingLocation's result: a message whose what is 1 carries the address in its
     * bundle. The text is split on spaces and the first two parts go to the fields, e.g. "12.97
     * 77.59" gives 12.97 and 77.59. late and longe are not touched, so nav4 still needs an auto
     * fetch.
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

            String[] separated = locationAddress.split(" ");
            String part1 = separated[0];
            String part2 = separated[1];
            System.out.println("this is locationAddress" + locationAddress);
            latitude.setText(part1);
            lonngitude.setText(part2);
        }
    }
}
