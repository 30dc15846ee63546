/*
 * Requests the lead list under action code my_leads as soon as the screen is created, shows it in
 * a list and opens LeadView with the tapped row's lead number. onCreate builds a two-entry map and
 * starts the inner webService task. Its postData sends a GET built from stored session
 * preferences, and its onPostExecute fills the list through Serchadapterforlead or shows an alert.
 * The task and the activity share the progDialog and popAlert fields, and onDestroy closes any
 * progress dialog still open.
 */
package com.valletec.iconradius;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.valletec.iconradius.Notifications.Notificationlists;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class AdSerchLead extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    final Context context = this;
    ProgressDialog progDialog;
    /**
     * Action code passed to AppHelper.getBaseUrl; the request built in postData carries no search
     * terms.
     */
    String acode ="my_leads";

    AlertDialog.Builder popAlert;
    SharedPreferences.Editor edit;
    SharedPreferences ratePrefs;
    ArrayList<not> val;
    EditText ser;
    TextView msg;
    ListView serchlist;
    BootstrapButton serch;
    Serchadapterforlead conadapter;

    RadioGroup typ;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addleadsearchlist);
        serchlist = (ListView) findViewById(R.id.serchlst);
        serchlist.setOnItemClickListener(this);
        typ = (RadioGroup) findViewById(R.id.rgrp);
        msg = (TextView) findViewById(R.id.msg);
        // Session store opened under the same file name as the search screen; postData reads url,
        // code, cid and empid from it.
        ratePrefs = getSharedPreferences("com.zestwings.inetradius.SessionFile", MODE_PRIVATE);
        edit = ratePrefs.edit();
        ser = (EditText) findViewById(R.id.ser);

        serch = (BootstrapButton) findViewById(R.id.serch);
        getSupportActionBar().setTitle("Welcome, "+ratePrefs.getString("username", ""));


        progDialog = new ProgressDialog(context);
        popAlert = new AlertDialog.Builder(context);
        popAlert.setCancelable(true)
                .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });


        // Only acode and key go in the map; postData takes every other value straight from
        // preferences.
        Map<String, String> params = new LinkedHashMap<>();

        params.put("acode", acode);
        params.put("key", ratePrefs.getString("key", ""));

        // This runs on every onCreate, including recreation after a configuration change, so the
        // list is fetched again each time.
        new webService().execute(params);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the progress dialog from outliving the activity when it is closed
        // while a request is running.
        if (progDialog != null && progDialog.isShowing()) progDialog.dismiss();
    }


    /**
     * Only the lead number, read from the row's uname view, is passed on as lead_no.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        TextView tview = (TextView) view.findViewById(R.id.gtime);
        TextView leadNo = (TextView) view.findViewById(R.id.uname);
        TextView tviewname = (TextView) view.findViewById(R.id.name);
        Intent i = new Intent(this, LeadView.class);
        i.putExtra("lead_no", leadNo.getText().toString());
        startActivity(i);
    }

    @Override
    public void onClick(View v)
    {
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.hme, menu);
        return true;
    }

    /**
     * The two handled items return true so the event stops here; any other item goes to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if (id == R.id.notifi) {
            Intent i = new Intent(this, Notificationlists.class);
            startActivity(i);
        } else if (id == R.id.hm) {
            Intent i = new Intent(this, Home.class);
            startActivity(i);
        }
        else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Fetches the lead list once per instance: postData on a worker thread, then onPostExecute
     * updates the screen on the main thread.
     */
    private class webService extends AsyncTask<Map, Integer, String> {

        protected String doInBackground(Map... params) {

            return postData(params[0]);
        }

        /*taks to do before post executing */
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate and not cancelable; kept in progDialog so onPostExecute and onDestroy
            // can dismiss it.
            progDialog = ProgressDialog.show(context,
                    "Requesting Our Server", "Fetching Data..", true);
            progDialog.setProgress(0);
            progDialog.setCancelable(false);
        }

        // taks to value return from doInBackground
        protected void onPostExecute(String result) {


            progDialog.dismiss();
            try {
                // Only the first element is read. A reply that is not a JSON array throws here, and
                // the outer catch shows the technical-error alert.
                JSONArray jsonarry = new JSONArray(result);
                // Any status other than error counts as success; a missing status field throws and
                // lands in the outer catch.
                if (!jsonarry.getJSONObject(0).getString("status").equals("error")) {
                    if (serchlist.getVisibility() == View.GONE) {
                        serchlist.setVisibility(View.VISIBLE);
                    }
                    msg.setVisibility(View.VISIBLE);
                    try {
                        val = new ArrayList<not>();
                        // lead_obj is read with getString and parsed again, so a nested array and
                        // an array encoded as a string both work.
                        JSONArray valarray = new JSONArray(jsonarry.getJSONObject(0).getString("lead_obj"));
                        if (valarray.length() > 0) {
                            for (int i = 0; i < valarray.length(); i++) {
                                Log.d("Error", String.valueOf(i));
                                msg.setText("Leads List");
                                try {

                                    // The five-argument not constructor takes customer name, area,
                                    // mobile, lead number and address; a row lacking any of them
                                    // is logged and dropped.
                                    val.add(new not(valarray.getJSONObject(i).getString("customername"), valarray.getJSONObject(i).getString("area"), valarray.getJSONObject(i).getString("mobile"),
                                    		valarray.getJSONObject(i).getString("lead_no"),valarray.getJSONObject(i).getString("address")));
                                } catch (Exception e) {
                                    Log.d("Error", e.toString());
                                }
                            }
                            try {
                                conadapter = new Serchadapterforlead(context, val);
                                Log.d("Error", val.toString());
                                serchlist.setAdapter(conadapter);
                            } catch (Exception e) {
                                Log.d("Error", e.toString());
                            }
                        } else {
                            // An empty array hides the list and shows the message in its place.
                            if (msg.getVisibility() == View.GONE) {
                                msg.setVisibility(View.VISIBLE);
                            }
                            serchlist.setVisibility(View.GONE);
                            msg.setText("No Data Found...!");
                        }
                    } catch (JSONException e) {
                        Log.e("JSON", "There was an error parsing the JSON", e);
                    }
                } else if (jsonarry.getJSONObject(0).getString("status").equals("error")) {
                    // Error codes other than 200 to 204 close the dialog and show no alert.
                    if (jsonarry.getJSONObject(0).getString("error_code").equals("200")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Unkown technical error.Please contact admin.");
                        popAlert.create().show();
                    } else if (jsonarry.getJSONObject(0).getString("error_code").equals("201")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("No Data Found.");
                        popAlert.create().show();
                    } else if (jsonarry.getJSONObject(0).getString("error_code").equals("202")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Session expired please login again.");
                        popAlert.create().show();
                    } else if (jsonarry.getJSONObject(0).getString("error_code").equals("203")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Technical error.Please try again.");
                        popAlert.create().show();
                    } else if (jsonarry.getJSONObject(0).getString("error_code").equals("204")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Permission denied.Please contact your administrator.");
                        popAlert.create().show();
                    }
                }
            } catch (Exception e) {
                popAlert.setTitle("Oops! Errors Found");
                popAlert.setMessage("Unkown technical error.Please contact admin.");
                popAlert.create().show();
            }


        }

        // invokes on calling of publishProgress (update UI) of AsyncTask.
        protected void onProgressUpdate(Integer... progress) {
            progDialog.setProgress(progress[0]);
        }

        // for get data

        public String postData(Map data) {
            // This error array with code 200 is returned when building or sending the request
            // throws, so onPostExecute shows its technical-error alert.
            String result = "[{\"status\":\"error\",\"error_code\":\"200\"}]";
            try {
            	// The session code comes from preferences here, not from the map as on the search
            	// screen.
            	String baseurl = AppHelper.getBaseUrl(ratePrefs.getString("url", ""),
                        ratePrefs.getString("code", ""),
                        String.valueOf(data.get("acode")),
                        String.valueOf(data.get("key")));
                // The body of this GET becomes the result; if get or body throws, the default
                // error array set above is returned.
                result = HttpRequest.get(baseurl +
                        "&psessid=" + ratePrefs.getString("code", "")+
                        "&cid=" + ratePrefs.getString("cid", "")+
                        "&empid=" + ratePrefs.getString("empid", "")).body();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

    }

}
