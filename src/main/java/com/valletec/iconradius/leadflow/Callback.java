/*
 * Shows the call-back lead list. onCreate binds the views and session preferences, then starts
 * webService with acode "call_back". That task shows a blocking progress dialog, fetches over
 * HTTP, and either fills the ListView with not records through Serchadapterforlead, shows "No Data
 * Found...!", or raises an alert chosen by the server's error_code. Tapping a row opens LeadView
 * with the lead number read from that row, and the action-bar menu opens the notification list or
 * Home.
 */
package com.valletec.iconradius.leadflow;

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
import com.valletec.iconradius.AppHelper;
import com.valletec.iconradius.Home;
import com.valletec.iconradius.HttpRequest;
import com.valletec.iconradius.LeadView;
import com.valletec.iconradius.Notifications.Notificationlists;
import com.valletec.iconradius.R;
import com.valletec.iconradius.Serchadapterforlead;
import com.valletec.iconradius.not;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class Callback extends AppCompatActivity implements AdapterView.OnItemClickListener,View.OnClickListener {

    /**
     * The activity itself, used as the Context for dialogs, the alert builder and the adapter.
     */
    final Context context = this;

    /**
     * Action code sent to the server through getBaseUrl to select the call-back list.
     */
    String acode = "call_back";

    ListView serchlist;

    SharedPreferences ratePrefs;
    SharedPreferences.Editor edit;

    ProgressDialog progDialog;
    AlertDialog.Builder popAlert;
    TextView msg;

    EditText ser;
    BootstrapButton serch;
    RadioGroup typ;


    Serchadapterforlead conadapter;

    /**
     * Rebuilt from scratch on each successful response before it reaches the adapter.
     */
    ArrayList<not> val;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.addleadsearchlist);

        serchlist = (ListView) findViewById(R.id.serchlst);
        serchlist.setOnItemClickListener(this);
        typ = (RadioGroup) findViewById(R.id.rgrp);
        msg = (TextView) findViewById(R.id.msg);
        ratePrefs = getSharedPreferences("com.zestwings.inetradius.SessionFile", MODE_PRIVATE);
        edit = ratePrefs.edit();

        ser = (EditText) findViewById(R.id.ser);
        serch = (BootstrapButton) findViewById(R.id.serch);

        getSupportActionBar().setTitle("Welcome, " + ratePrefs.getString("username", ""));

        progDialog = new ProgressDialog(context);

        // One builder is shared by every alert; each error path sets title and message before
        // create, so earlier text never carries over.
        popAlert = new AlertDialog.Builder(context);
        popAlert.setCancelable(true).setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // The map holds only acode and key; postData takes the session code, cid and empid from
        // preferences instead.
        Map<String,String> params = new LinkedHashMap<>();
        params.put("acode", acode);
        params.put("key",ratePrefs.getString("key", ""));
        new webService().execute(params);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog if the activity ends while the request is still running, so the
        // dialog's window does not outlive the activity.
        if (progDialog != null && progDialog.isShowing()) progDialog.dismiss();
    }




    private class webService extends AsyncTask<Map, Integer, String> {

        @Override
        protected String doInBackground(Map... params) {

            return postData(params[0]);
        }

        //Optional override methods for extensive features
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate and not cancelable, so the screen stays blocked until onPostExecute
            // dismisses it.
            progDialog = ProgressDialog.show(context, "Requesting Our Server", "Fetching Data..", true);

            progDialog.setProgress(0);

            progDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(String response) {

            progDialog.dismiss();

            try {
                // The response must be a JSON array whose first element carries "status". Any other
                // reply throws here, and the catch at the end shows the technical-error alert; the
                // fallback of postData is such an array with code 200.
                JSONArray result = new JSONArray(response);

                // Any status other than "error" counts as success; a missing "status" key throws
                // and ends in the generic alert below.
                if (!result.getJSONObject(0).getString("status").equals("error")) {
                    if(serchlist.getVisibility() == View.GONE){
                        serchlist.setVisibility(View.VISIBLE);
                    }
                    msg.setVisibility(View.VISIBLE);
                    try {
                        val = new ArrayList<not>();
                        // "lead_obj" is a string holding a JSON array of lead objects that is
                        // parsed a second time.
                        JSONArray valarray = new JSONArray(result.getJSONObject(0).getString("lead_obj"));
                        if(valarray.length()>0) {
                            for (int i = 0; i < valarray.length(); i++) {

                                Log.d("Error", String.valueOf(i));

                                msg.setText("Call Back list");

                                try {
                                    // Each entry needs customername, area, mobile, lead_no and
                                    // address. An entry missing any of them is logged and skipped,
                                    // so the list can be shorter than the array.
                                    val.add(new not(
                                            valarray.getJSONObject(i).getString("customername"),
                                            valarray.getJSONObject(i).getString("area"),
                                            valarray.getJSONObject(i).getString("mobile"),
                                            valarray.getJSONObject(i).getString("lead_no"),
                                            valarray.getJSONObject(i).getString("address")));
                                } catch (Exception e) {
                                    Log.d("Error", e.toString());
                                }
                            }
                            try {
                                // Set even when every entry was skipped, which leaves an empty
                                // list under the "Call Back list" heading.
                                conadapter = new Serchadapterforlead(context, val);
                                Log.d("Error", val.toString());
                                serchlist.setAdapter(conadapter);
                            } catch (Exception e) {
                                Log.d("Error", e.toString());
                            }
                        }else {
                            // An empty lead array hides the list and shows the message view in its
                            // place.
                            if (msg.getVisibility() == View.GONE) {
                                msg.setVisibility(View.VISIBLE);
                            }
                            serchlist.setVisibility(View.GONE);
                            msg.setText("No Data Found...!");
                        }
                    } catch (JSONException e) {
                        // When "lead_obj" fails to parse, the error is only logged; the message
                        // view stays visible with whatever text it already held.
                        Log.e("JSON", "There was an error parsing the JSON", e);
                    }
                } else {
                    if (result.getJSONObject(0).getString("status").equals("error")) {
                        // Codes 200 to 204 each map to one message; any other error code shows no
                        // alert.
                        if (result.getJSONObject(0).getString("error_code").equals("200")) {
                            popAlert.setTitle("Oops! Errors Found");
                            popAlert.setMessage("Unkown technical error.Please contact admin.");
                            popAlert.create().show();
                        } else if (result.getJSONObject(0).getString("error_code").equals("201")) {
                            popAlert.setTitle("Oops! Errors Found");
                            popAlert.setMessage("No Data Found.");
                            popAlert.create().show();
                        } else if (result.getJSONObject(0).getString("error_code").equals("202")) {
                            popAlert.setTitle("Oops! Errors Found");
                            popAlert.setMessage("Session expired please login again.");
                            popAlert.create().show();
                        } else if (result.getJSONObject(0).getString("error_code").equals("203")) {
                            popAlert.setTitle("Oops! Errors Found");
                            popAlert.setMessage("Technical error.Please try again.");
                            popAlert.create().show();
                        } else if (result.getJSONObject(0).getString("error_code").equals("204")) {
                            popAlert.setTitle("Oops! Errors Found");
                            popAlert.setMessage("Permission denied.Please contact your administrator.");
                            popAlert.create().show();
                        }
                    }
                }
            } catch (Exception e) {
                // Reached for any reply that is not a JSON array with a first object, including
                // empty or HTML bodies.
                popAlert.setTitle("Oops! Errors Found");
                popAlert.setMessage("Unkown technical error.Please contact admin.");
                popAlert.create().show();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            progDialog.setProgress(progress[0]);
        }

        // Extra methods
        public String postData(Map data) {
            // Fallback in the same array shape the caller parses, so a failed request shows the
            // code-200 alert.
            String result = "[{\"status\":\"error\",\"error_code\":\"200\"}]";
            try {
                // The map from onCreate has no "psessid", so the second argument is the string
                // "null"; the real session code is appended from preferences on the next line.
                String link = AppHelper.getBaseUrl(ratePrefs.getString("url", ""), String.valueOf(data.get("psessid")), String.valueOf(data.get("acode")), String.valueOf(data.get("key")));
                result = HttpRequest.get(link + "&psessid=" + ratePrefs.getString("code", "") + "&cid="+ratePrefs.getString("cid","")+"&empid="+ratePrefs.getString("empid", "")).body();
                System.out.println("&cid="+ratePrefs.getString("cid","")+"&empid="+ratePrefs.getString("empid",""));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The lead number comes from the clicked row's uname view, not from val by position, so it
        // relies on the adapter writing lead_no into that view.
        TextView view1 = (TextView) view.findViewById(R.id.gtime);
        TextView uname = (TextView) view.findViewById(R.id.uname);
        TextView view2 = (TextView) view.findViewById(R.id.name);

        Intent i = new Intent(this,LeadView.class);
        i.putExtra("lead_no",uname.getText().toString());
        startActivity(i);

    }

    @Override
    public void onClick(View v) {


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
        int id = item.getItemId();

       // R.id.notifi opens the notification list and R.id.hm opens Home; any other item goes to
       // the default handling.
       if (id == R.id.notifi) {

           Intent i = new Intent(this,Notificationlists.class);
           startActivity(i);
           return true;

        } else if (id == R.id.hm) {

           Intent i = new Intent(this,Home.class);
           startActivity(i);
           return true;

        }

        return super.onOptionsItemSelected(item);
    }

}
