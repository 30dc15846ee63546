/*
 * Lets the user pick a node and then a pop from lists sent by the server, fetch that pop's stored
 * coordinates, and open them on a map screen. Loading starts in onCreate with a node-list request.
 * Choosing a node triggers a pop-list request for it, choosing a pop records its id in pid, and
 * the current-location button sends a track request whose reply fills late and longe. The map
 * button passes those two strings to MonitersInMap once all three steps have succeeded. Each
 * request is an AsyncTask that builds a GET URL from session preferences, shows a blocking
 * progress dialog and parses a JSON array reply on the UI thread.
 */
package com.valletec.iconradius.GoogleMaps;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.valletec.iconradius.AppHelper;
import com.valletec.iconradius.GPSTracker;
import com.valletec.iconradius.GeocodingLocation;
import com.valletec.iconradius.Home;
import com.valletec.iconradius.HttpRequest;
import com.valletec.iconradius.Notifications.Notificationlists;
import com.valletec.iconradius.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state that the listeners and tasks below share: the chosen node id in aid, the chosen
 * pop id in pid, the fetched coordinates in late and longe, and the request map in params, which
 * each caller replaces before starting a task.
 */
public class TrackPop extends AppCompatActivity implements View.OnClickListener
{
    TextView sdis,sel,exp,rene,bnk,pkgamt,disc,spladdchrg,spldisc,totalpay,prevpaym,msg,chq,achrgs,srvtax,cstat,cname,address,accno,spack,list,stat,usr,pack;
    EditText cmt,tid1,amt,bank,cheque,chequedate,smsno,receipt;
    String pid;
    String bid;
    Spinner pop__spinner,ptype,spinner_main,lead_spinner,lead_source_spinner;
    TableLayout tbl;
    BootstrapButton nav4;
    EditText location,latitude,lonngitude;
    Button get,getcurrent;
    /**
     * Rebuilt as a fresh LinkedHashMap before each request, so a task that is already running
     * keeps the map it was handed even after this field is reassigned.
     */
    Map<String, String> params;
    /**
     * Holds whichever progress dialog a task showed last. Each task dismisses this field rather
     * than a dialog it kept itself, so overlapping requests share one reference.
     */
    ProgressDialog progDialog;
    final Context context = this;
    Map<Integer,String> branchid	= null;
    /**
     * Maps spinner positions, counted from 1 after the placeholder, to node ids. It is rebuilt on
     * each node-list reply, while the selection listener reads ids from preferences instead.
     */
    Map<Integer,String> nodeid		= null;
    /**
     * Same position-to-id scheme as nodeid, for the pop list, and replaced on every pop-list
     * reply.
     */
    Map<Integer,String> popid		= null;
    SharedPreferences ratePrefs;
    RadioGroup radioGroup;
    int i;
    /**
     * late and longe stay null until a track reply arrives and are reset on each new pop pick. The
     * map button reads late to decide whether a location is available.
     */
    String lat,lon,username,aid,late,longe;
    GPSTracker gps;
    Bundle b;
    String selectedusername;
    SharedPreferences.Editor edit;
    AlertDialog.Builder popAlert;
    TextView tid,loctext;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trackpop);


        // Every request parameter (url, key, session code, cid, empid) and both comma-joined id
        // lists live in this one preferences file, so values stored here affect all three
        // requests.
        ratePrefs	= getSharedPreferences("com.zestwings.inetradius.SessionFile", MODE_PRIVATE);
        edit =ratePrefs.edit();
        progDialog = new ProgressDialog(context);

        // One builder serves every alert on this screen. Each use sets the title and message again
        // before create(), replacing whatever was set last, and the Ok button only closes the
        // dialog.
        popAlert	=	new AlertDialog.Builder(context);
        popAlert.setCancelable(true).setNeutralButton("Ok", new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog,int id)
            {
                dialog.cancel();
            }
        });


        spinner_main		=	(Spinner) findViewById(R.id.col);
        
        pop__spinner    	=	(Spinner) findViewById(R.id.pop);
        get		=	(Button) findViewById(R.id.get);


        nav4		=(BootstrapButton) findViewById(R.id.nav4);

        latitude		=(EditText)findViewById(R.id.lat);
        lonngitude      =(EditText)findViewById(R.id.lon);
        location	=(EditText)findViewById(R.id.loc);
        loctext=(TextView) findViewById(R.id.loctext);
/*
         * If Set Location By Address Fetch its Corresponding lat & long
         * */
        get.setOnClickListener(new View.OnClickListener()
        {
            // Geocoding happens outside this listener and the result comes back through
            // GeocoderHandler. That handler writes only the two coordinate text fields, not late
            // and longe.
            public void onClick(View arg0)
            {

                String address = location.getText().toString();
                GeocodingLocation.getAddressFromLocation(address,
                        getApplicationContext(), new GeocoderHandler());

            }
        });
        getcurrent=(Button)findViewById(R.id.getcurrent);
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        // Switches between two input modes: auto shows only the current-location button, while
        // manual shows the address field, its label and the geocode button instead. Any other
        // checked id changes nothing.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {

            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId==R.id.auto) {
                    location.setVisibility(View.GONE);
                    get.setVisibility(View.GONE);
                    loctext.setVisibility(View.GONE);
                    getcurrent.setVisibility(View.VISIBLE);
                }
                else if(checkedId==R.id.manual) {
                    location.setVisibility(View.VISIBLE);
                    get.setVisibility(View.VISIBLE);
                    loctext.setVisibility(View.VISIBLE);
                    getcurrent.setVisibility(View.GONE);

                }


            }
        });
         // Checks run in order: node, then pop, then network. The first failure shows its alert
         // and stops the click; only when all pass is a track request sent.
         getcurrent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Log.d("txt", "came 2 click");
                params = new LinkedHashMap<String, String>();
                // The selected item is compared with the placeholder text, so this check depends
                // on the adapter's first entry being exactly "Please Select node". A spinner with no
                // list yet (not loaded, or its request failed) has no selection and is refused too.
                if(spinner_main.getSelectedItem() == null || spinner_main.getSelectedItem().equals("Please Select node")) {
                    popAlert.setTitle("Alert..!");
                    popAlert.setMessage("Please Select node.");
                    popAlert.create().show();
                }else if(pop__spinner.getSelectedItem() == null || pop__spinner.getSelectedItem().equals("Please Select Pop")) {
                    popAlert.setTitle("Alert..!");
                    popAlert.setMessage("Please Select Pop.");
                    popAlert.create().show();
                }else{
                    if(!haveNetworkConnection())
                    {
                        popAlert.setTitle("Connectivity Issues");
                        popAlert.setMessage("Please make sure that you are connected to an Active Internet connection.");
                        popAlert.create().show();
                    }
                    else
                    {
                        params.put("key", ratePrefs.getString("key", ""));
                        params.put("acode", "track_location");
                        params.put("psessid", ratePrefs.getString("code", ""));
                        params.put("lname", location.getText().toString());
                        // webService1 builds its URL from psessid, acode and key in this map plus
                        // the pid field. A non-placeholder pop selection, which the checks above
                        // require, is what sets pid.
                        new webService1().execute(params);
                    }
                }
            }
        });
        // The node list is requested once at startup. Every later request follows from a selection
        // in the spinner this reply fills.
        params = new LinkedHashMap<String, String>();
        params.put("acode", "nodelist");
        params.put("key", ratePrefs.getString("key", ""));
        params.put("psessid", ratePrefs.getString("code", ""));
        new webServiceNode().execute(params);


        // Requires a chosen node, a chosen pop and a non-empty late, checked in that order, before
        // it checks the network and opens the map.
        nav4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(spinner_main.getSelectedItem() == null || spinner_main.getSelectedItem().equals("Please Select node")) {
                    popAlert.setTitle("Alert..!");
                    popAlert.setMessage("Please Select node.");
                    popAlert.create().show();
                }else if(pop__spinner.getSelectedItem() == null || pop__spinner.getSelectedItem().equals("Please Select Pop")) {
                    popAlert.setTitle("Alert..!");
                    popAlert.setMessage("Please Select Pop.");
                    popAlert.create().show();
                }else if(late == null || late.isEmpty()) {
                    popAlert.setTitle("Alert..!");
                    popAlert.setMessage("Please Get current location.");
                    popAlert.create().show();
                }else{
                    if(!haveNetworkConnection())
                    {
                        popAlert.setTitle("Connectivity Issues");
                        popAlert.setMessage("Please make sure that you are connected to an Active Internet connection.");
                        popAlert.create().show();
                    }
                    else
                    {
                        // Passes the chosen pop's coordinates from its track request; without
                        // them (not fetched, or the reply had none) the check above refuses.
                        Intent i = new Intent(TrackPop.this, MonitersInMap.class);
                        i.putExtra("lat", late);
                        i.putExtra("longe", longe);
                        i.putExtra("point", "pope location");
                        startActivity(i);
                    }
                }
            }
        });
        // The title uses the stored username; with none saved, it reads just "Welcome, ".
        getSupportActionBar().setTitle("Welcome, "+ratePrefs.getString("username", ""));
    }

    /**
     * Returns true as soon as any network listed by getAllNetworkInfo is in the CONNECTED state. A
     * missing ConnectivityManager or a null array yields false. It checks only the link state, not
     * whether the server can be reached.
     */
    private boolean haveNetworkConnection() {
        boolean connected = false;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            if(netInfo != null)
            {
                for (int i = 0; i < netInfo.length; i++)
                {
                    if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        connected = true;
                        break;
                    }
                }
            }
        }
        return  connected;
    }

    public void onClick(View v) {
    }

    /**
     * Starts LocationMoniter without calling super, so Back does not finish this activity; it
     * stays in the task beneath the new screen.
     */
    @Override
    public void onBackPressed(){
        Intent i = new Intent(this,LocationMoniter.class);
        startActivity(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.hme, menu);
        return true;
    }

        /**
         * Two items open the notification list and the home screen and report the event as
         * handled. Any other id goes to the superclass, and its result is returned.
         */
        @Override
        public boolean onOptionsItemSelected(MenuItem item)
        {
            // Handle item selection
            int id = item.getItemId();
            boolean value=true;
            if(id == R.id.notifi)
            {
                Intent i = new Intent(this,Notificationlists.class);
                startActivity(i);
            }
            else if(id == R.id.hm)
            {
                Intent i=new Intent(this,Home.class);
                startActivity(i);
            }

            else
            {
                value = super.onOptionsItemSelected(item);
            }

            return value;
        }
        /**
         * Sends the track_location request for the pop held in pid. On a success reply it stores
         * that pop's coordinates in late and longe and copies them into the two text fields.
         */
        private class webService1 extends AsyncTask<Map,Integer,String>
        {

            @Override
            protected String doInBackground(Map... params)
            {
                return postData(params[0]);
            }

            /**
             * Shows an indeterminate dialog that cannot be cancelled and stores it in progDialog
             * so onPostExecute can dismiss it. The screen is blocked until the reply is handled.
             */
            protected void onPreExecute() {
                super.onPreExecute();
                progDialog = ProgressDialog.show(context, "Requesting Our Server", "Fetching data.....", true);
                progDialog.setProgress(0);
                progDialog.setCancelable(false);

            }

            protected void onPostExecute(final String response)
            {
                progDialog.dismiss();

                Log.d("webService", "HTTP Request Result: "+response);

                try
                {

                    // The reply must be a JSON array whose first object has status and a list
                    // field, which holds another JSON object as a string. Any parse failure,
                    // including a reply with no list, lands in the catch, is only logged, and
                    // leaves late and longe unchanged.
                    JSONArray result1 = new JSONArray(response);
                    Log.d("webService", "HTTP Request Result: 1" + result1.toString() );
                    JSONObject result2 = result1.getJSONObject(0);
                    JSONObject j1=new JSONObject(result2.getString("list"));
                    System.out.println(late+"ordeuuuuuuuuuuuuuuuuuuuuuu"+longe);
                    // Only a success reply gives the pop's position.
                    if(!result2.getString("status").equals("error"))
                    {
                        // For list {"lat":"12.5","long":"77.1"}, late becomes "12.5" and longe
                        // becomes "77.1". optString yields an empty string for a missing key
                        // rather than throwing.
                        late=j1.optString("lat");
                        longe=j1.optString("long");
                        latitude.setText(late);
                        lonngitude.setText(longe);
                    }



                }
                catch(Exception e)
                {
                    Log.d("txt", e.toString());
                }
            }

            protected void onProgressUpdate(Integer... progress)
            {
                progDialog.setProgress(progress[0]);
            }

            public String postData(Map data)
            {
                // Returned when the request throws. Because it is a JSON object and not an array,
                // the array parse in onPostExecute fails on it, so the failure is only logged and
                // no alert appears.
                String response="{\"result\":\"failed\",\"error_code\":\"200\"}";

                Log.d("txt", String.valueOf(data.get("acode")));
                try
                {
                    // getBaseUrl receives the stored server url with the session code, action code
                    // and key. The rest of the query is then appended with & separators.
                    String url = AppHelper.getBaseUrl(ratePrefs.getString("url", ""),String.valueOf(data.get("psessid")),String.valueOf(data.get("acode")),String.valueOf(data.get("key")));
                    // track_id is read from pid on the worker thread when the URL is built, and
                    // type is fixed at 2. Unlike the two list requests, whitespace in this URL is
                    // not replaced with %20.
                    String query="&psessid="+data.get("psessid")+"&track_id=" + pid+"&type=2"+"&cid="+ratePrefs.getString("cid", "")+"&empid="+ratePrefs.getString("empid", "");
                    url=url+query;
                    // HttpRequest.get and body() make a blocking GET on the worker thread. Any
                    // exception is printed and the default reply is returned.
                    HttpRequest request1 = HttpRequest.get(url);
                    response = request1.body();



                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                return response;


            }
        }
    /**
     * Loads the pops under the chosen node into the second spinner. It saves their ids in list
     * order as a comma-joined string in preferences, which the selection listener reads back.
     */
    private class webServicePop extends AsyncTask<Map,Integer,String>
    {

        @Override
        protected String doInBackground(Map... params)
        {
            return postData(params[0]);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Same blocking dialog as the track request. It replaces progDialog, which this task's
            // onPostExecute then dismisses.
            progDialog = ProgressDialog.show(context, "Requesting Our Server", "Fetching data.....", true);
            progDialog.setProgress(0);
            progDialog.setCancelable(false);

        }

        protected void onPostExecute(final String response)
        {
            progDialog.dismiss();

            Log.d("webService", "HTTP Request Result new: "+response);

            try
            {

                // Replaced before the reply is parsed, even when the reply turns out to be an
                // error or unreadable, so no positions from an earlier node's list survive.
                popid=new HashMap<Integer,String>();
                JSONArray result1 = new JSONArray(response);
                Log.d("webService", "HTTP Request Result: 1 :: " + result1.toString() );
                JSONObject result2 = result1.getJSONObject(0);
                if(!result2.getString("status").equals("error"))
                {
                    try
                    {
                        System.out.println("Sublist : "+result2.getString("pop_obj"));
                        // pop_obj arrives as a string that is itself a JSON array of objects, each
                        // with a name and an id.
                        JSONArray pak = new JSONArray(result2.getString("pop_obj"));
                        String id="";
                        // Index 0 holds the placeholder, so reply entry i lands at spinner
                        // position i+1. The id string and popid follow the same order.
                        String[] resarray = new String[pak.length()+1];
                        resarray[0] = "Please Select Pop";
                        for(int i=0;i<pak.length();i++)
                        {
                            JSONObject c = pak.getJSONObject(i);
                            resarray[i+1]=c.getString("name");
                            popid.put(i+1, c.getString("id"));
                            // For ids 7 and 9 this builds "7,9,". The trailing comma does no harm,
                            // because String.split drops trailing empty strings.
                            if(id.length()==0)
                            {
                                id=c.getString("id")+",";
                            }
                            else
                            {
                                id=id+c.getString("id")+",";
                            }
                        }
                        edit.putString("areaarrayvals", id);
                        // The list is stored before the adapter is attached, so the listener below
                        // reads this reply's ids and not those of a previous node.
                        edit.commit();

                        ArrayAdapter<String> cAdapter = new ArrayAdapter<String>(context, R.layout.simple, resarray);
                        pop__spinner.setAdapter(cAdapter);
                        // Setting an adapter makes the spinner select position 0, which fires this
                        // listener with the placeholder. That case is ignored, so nothing happens
                        // until the user picks a real pop.
                        pop__spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            public void onItemSelected(AdapterView<?> parent,
                                                       View view, int position, long id) {

                                if (!pop__spinner.getSelectedItem().toString().equals("Please Select Pop"))
                                {
                                    System.out.println(" after selecting item......" + pop__spinner.getSelectedItem().toString() + " && getSelectedItemPosition : ");

                                    String[] popIds = ratePrefs.getString("areaarrayvals", "").split(",");
                                    // Position minus one indexes the stored ids. With "7,9,", the
                                    // split gives ["7","9"], and position 2 picks index 1, id "9".
                                    pid = popIds[(pop__spinner.getSelectedItemPosition()) - 1];
                                    // Coordinates fetched for another pop are not this one's.
                                    late = null;
                                    longe = null;
                                    System.out.println("this is aid" + popid);
                                    // The pick counts offline too; only what is sent needs a connection.
                                    if (!haveNetworkConnection()) {
                                        popAlert.setTitle("Connectivity Issues");
                                        popAlert.setMessage("Please make sure that you are connected to an Active Internet connection to Login!");
                                        popAlert.create().show();
                                    }
                                }


                            }

                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });

                    }catch(JSONException e)
                    {
                        Log.d("webService", e.toString() );
                    }


                }
                else if(result2.getString("status").equals("error"))
                {
                    // Codes 200 to 204 each map to one message. Any other code on an error reply
                    // shows nothing and leaves the pop spinner as it was.
                    if(result2.getString("error_code").equals("200")){
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Unkown technical error.Please contact admin.");
                        popAlert.create().show();
                    }
                    else if(result2.getString("error_code").equals("201")){
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Pop Not Found");
                        popAlert.create().show();

                    }
                    else if(result2.getString("error_code").equals("202")){
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Session expired please login again.");
                        popAlert.create().show();
                    }
                    else if(result2.getString("error_code").equals("203")){
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Technical error.Please try again.");
                        popAlert.create().show();
                    }
                    else if(result2.getString("error_code").equals("204")){
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Permission denied.Please contact your administrator.");
                        popAlert.create().show();
                    }


                }



            }
            catch(Exception e)
            {
                e.printStackTrace();
                Log.d("txt", e.toString());
            }
        }

        protected void onProgressUpdate(Integer... progress)
        {
            progDialog.setProgress(progress[0]);
        }

        public String postData(Map data)
        {
            // Returned when the request throws: an error 200 reply, so this list's own alert shows.
            String response= "[{\"status\":\"error\",\"error_code\":\"200\"}]";


            Log.d("txt", String.valueOf(data.get("acode")));
            try
            {
                String url = AppHelper.getBaseUrl(ratePrefs.getString("url", ""),String.valueOf(data.get("psessid")),String.valueOf(data.get("acode")),String.valueOf(data.get("key")));
                // type is fixed at 2, cid and empid come from preferences, and nodeid is the id
                // the node spinner chose.
                String query="&cid="+ratePrefs.getString("cid", "")+"&type=2"+"&locname="+data.get("location")+"&empid="+ratePrefs.getString("empid", "")+"&nodeid="+data.get("nodeid");
                url=url+query;
                // Each run of whitespace becomes a single %20, so "a  b" becomes "a%20b". No other
                // characters are encoded.
                String urlstr = url.replaceAll("\\s+", "%20");
                HttpRequest request1 = HttpRequest.get(urlstr);
                response = request1.body();

            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            return response;
        }
    }
    /**
     * Fills the first spinner with the node list at startup. On each real node pick, it starts
     * webServicePop for that node.
     */
    private class webServiceNode extends AsyncTask<Map,Integer,String>
    {

        @Override
        protected String doInBackground(Map... params)
        {
            return postData(params[0]);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progDialog = ProgressDialog.show(context, "Requesting Our Server", "Fetching data.....", true);
            progDialog.setProgress(0);
            progDialog.setCancelable(false);

        }

        protected void onPostExecute(final String response)
        {
            progDialog.dismiss();

            Log.d("webService", "HTTP Request Result new: "+response);

            try
            {

                // Replaced on every reply before parsing, like popid in the pop task.
                nodeid=new HashMap<Integer,String>();
                JSONArray result1 = new JSONArray(response);
                Log.d("webService", "HTTP Request Result: 1 :: " + result1.toString() );
                JSONObject result2 = result1.getJSONObject(0);
                if(!result2.getString("status").equals("error"))
                {
                    try
                    {
                        System.out.println("Sublist : "+result2.getString("node_obj"));
                        // node_obj has the same shape as pop_obj: a string holding a JSON array of
                        // objects with name and id.
                        JSONArray pak = new JSONArray(result2.getString("node_obj"));
                        String id="";
                        String[] resarray = new String[pak.length()+1];
                        resarray[0] = "Please Select node";
                        for(int i=0;i<pak.length();i++)
                        {
                            JSONObject c = pak.getJSONObject(i);
                            resarray[i+1]=c.getString("name");
                            nodeid.put(i+1, c.getString("id"));
                            if(id.length()==0)
                            {
                                id=c.getString("id")+",";
                            }
                            else
                            {
                                id=id+c.getString("id")+",";
                            }
                        }
                        // Node ids go under poparrayvals, the key the node listener reads back
                        // below; pop ids use areaarrayvals. The two keys must stay paired with
                        // their listeners.
                        edit.putString("poparrayvals", id);
                        edit.commit();

                        ArrayAdapter<String> cAdapter = new ArrayAdapter<String>(context, R.layout.simple, resarray);
                        spinner_main.setAdapter(cAdapter);
                        // Unlike the pop listener, a pick made without a connection records
                        // nothing and sends no request. aid is set and the pop list requested only
                        // when a network is connected.
                        spinner_main.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            public void onItemSelected(AdapterView<?> parent,
                                                       View view, int position, long id) {

                            if (!spinner_main.getSelectedItem().toString().equals("Please Select node"))
                            {
                                System.out.println(" after selecting item......" + spinner_main.getSelectedItem().toString() + " && getSelectedItemPosition : ");

                                if (haveNetworkConnection())
                                {
                                    String[] nodeIds = ratePrefs.getString("poparrayvals", "").split(",");
                                    // Same position-minus-one lookup as for pops. aid then goes
                                    // into the poplist request as nodeid.
                                    aid = nodeIds[(spinner_main.getSelectedItemPosition()) - 1];
                                    System.out.println("this is aid" + aid);
                                    params = new LinkedHashMap<String, String>();
                                    params.put("acode", "poplist");
                                    params.put("key", ratePrefs.getString("key", ""));
                                    params.put("psessid", ratePrefs.getString("code", ""));
                                    params.put("nodeid", aid);
                                    // Until the user picks from the new pop list, pid still holds
                                    // the earlier pop's id. The placeholder selection shown after
                                    // the new adapter is set makes both buttons refuse.
                                    new webServicePop().execute(params);

                                } else {
                                    popAlert.setTitle("Connectivity Issues");
                                    popAlert.setMessage("Please make sure that you are connected to an Active Internet connection to Login!");
                                    popAlert.create().show();
                                }

                            }


                            }

                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });

                    }catch(JSONException e)
                    {
                        Log.d("webService", e.toString() );
                    }


                }
                else if(result2.getString("status").equals("error"))
                {
                    // Uses the same code-to-message table as the pop list, including the pop
                    // wording for 201.
                    if(result2.getString("error_code").equals("200")){
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Unkown technical error.Please contact admin.");
                        popAlert.create().show();
                    }
                    else if(result2.getString("error_code").equals("201")){
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Pop Not Found");
                        popAlert.create().show();

                    }
                    else if(result2.getString("error_code").equals("202")){
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Session expired please login again.");
                        popAlert.create().show();
                    }
                    else if(result2.getString("error_code").equals("203")){
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Technical error.Please try again.");
                        popAlert.create().show();
                    }
                    else if(result2.getString("error_code").equals("204")){
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Permission denied.Please contact your administrator.");
                        popAlert.create().show();
                    }


                }



            }
            catch(Exception e)
            {
                e.printStackTrace();
                Log.d("txt", e.toString());
            }
        }

        protected void onProgressUpdate(Integer... progress)
        {
            progDialog.setProgress(progress[0]);
        }

        public String postData(Map data)
        {
            // Returned when the request throws: an error 200 reply, so this list's own alert shows.
            String response= "[{\"status\":\"error\",\"error_code\":\"200\"}]";


            Log.d("txt", String.valueOf(data.get("acode")));
            try
            {
                // Built the same way as the pop-list URL: base from getBaseUrl, then cid and empid
                // from preferences, then whitespace turned into %20.
                String url = AppHelper.getBaseUrl(ratePrefs.getString("url", ""),String.valueOf(data.get("psessid")),String.valueOf(data.get("acode")),String.valueOf(data.get("key")));
                String query="&cid="+ratePrefs.getString("cid", "")+"&type="+data.get("type")+"&locname="+data.get("location")+"&empid="+ratePrefs.getString("empid", "");
                url=url+query;
                String urlstr = url.replaceAll("\\s+", "%20");
                HttpRequest request1 = HttpRequest.get(urlstr);
                response = request1.body();

            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            return response;
        }
    }
    /*
         * Address to Location Handler
         * Called Automtically When We Got the Locations From Address
         * Location Coordinates Be Set into edittext
         */
        class GeocoderHandler extends Handler
        {
            @Override
            public void handleMessage(Message message)
            {
                String locationAddress;
                switch (message.what)
                {
                    case 1:
                        Bundle bundle = message.getData();
                        locationAddress = bundle.getString("address");
                        break;
                    default:
                        locationAddress = null;
                }

                // Splitting on a single space means the text must contain one before parts[1] is
                // read. For "12.97 77.59", the latitude field gets "12.97" and the longitude field
                // gets "77.59", while late and longe are left untouched.
                String[] parts = locationAddress.split(" ");
                String part1 = parts[0];
                String part2 = parts[1];

                System.out.println("this is locationAddress" + locationAddress);
                lonngitude.setText(part2);
                latitude.setText(part1);


            }
        }

    }
