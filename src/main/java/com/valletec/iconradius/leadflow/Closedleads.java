/*
 * Loads the closed-leads list from the server once, when the screen is created, and shows each
 * lead as a row. Tapping a row opens LeadView with that lead's number. onCreate binds the views,
 * opens the session preferences and prepares the alert builder, then starts webService with the
 * action code and the stored key. The task's postData sends a GET built from session values off
 * the main thread, and onPostExecute parses the JSON reply on the UI thread, either filling the
 * list or showing an alert. The inner task shares the activity's fields, so these must be set
 * before execute is called.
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

public class Closedleads extends AppCompatActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener{
    final Context context = this;
    /**
     * Sent as the acode request value and passed to AppHelper.getBaseUrl when the request URL is
     * built.
     */
    String acode= "closed_leads";
    BootstrapButton serch;
    TextView msg;
    EditText ser;
    ListView serchlist;

    /**
     * Rebuilt on every successful reply and handed to the adapter, so it holds only the rows
     * parsed from the latest response.
     */
    ArrayList<not> val;
    Serchadapterforlead conadapter;

    SharedPreferences ratePrefs;
    SharedPreferences.Editor edit;
    AlertDialog.Builder popAlert;
    ProgressDialog progDialog;

    RadioGroup typ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.addleadsearchlist);
        serchlist=(ListView)findViewById(R.id.serchlst);
        serchlist.setOnItemClickListener(this);
        typ=(RadioGroup)findViewById(R.id.rgrp);

        msg=(TextView)findViewById(R.id.msg);


        // Every session value read here comes from this private preferences file: username, key,
        // url, code, cid and empid. A missing entry reads as an empty string.
        ratePrefs = getSharedPreferences("com.zestwings.inetradius.SessionFile", Context.MODE_PRIVATE);
        edit = ratePrefs.edit();

        ser=(EditText)findViewById(R.id.ser);

        serch=(BootstrapButton)findViewById(R.id.serch);
        getSupportActionBar().setTitle("Welcome, " + ratePrefs.getString("username", ""));
        progDialog = new ProgressDialog(context);
        popAlert = new AlertDialog.Builder(context);
        // The builder is set up once with the Ok button. Each error path only swaps the title and
        // message and then calls create().show(), so every alert shares this button.
        popAlert
                .setCancelable(true).setNeutralButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                });
        // The request starts only after the views, preferences and dialogs above exist, because
        // the task reads ratePrefs in the background and uses msg, serchlist, progDialog and
        // popAlert when it finishes.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("acode", acode);
        params.put("key", ratePrefs.getString("key", ""));
        new webService().execute(params);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a progress dialog that is still showing keeps Android from reporting a leaked
        // window when the screen closes during a request.
        if (progDialog != null && progDialog.isShowing()) progDialog.dismiss();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        TextView timeView=(TextView)view.findViewById(R.id.gtime);
        TextView leadNoView=(TextView)view.findViewById(R.id.uname);
        TextView tv =(TextView)view.findViewById(R.id.name);
        Intent intent=new Intent(this,LeadView.class);
        // The lead number comes from the row's uname text view, so the adapter's row layout must
        // put lead_no there for LeadView to receive it.
        intent.putExtra("lead_no",leadNoView.getText().toString());
        startActivity(intent);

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
        // Only the notifi and hm items are handled here; any other id falls through to the default
        // handling.
        if(id == R.id.notifi) {
            Intent intent=new Intent(this, Notificationlists.class);
            startActivity(intent);
            return true;
        } else if(id == R.id.hm) {
            Intent intent=new Intent(this, Home.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * Each instance runs one request: doInBackground calls postData off the UI thread, and
     * onPostExecute updates the screen with the reply string.
     */
    private class webService extends AsyncTask<Map, Integer, String> {

        @Override
        protected String doInBackground(Map... params) {

            return postData(params[0]);

        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces the dialog made in onCreate. Because it cannot be cancelled, the user waits
            // until onPostExecute dismisses it.
            progDialog = ProgressDialog.show(context,
                    "Requesting Our Server", "Fetching Data..", true);
            progDialog.setProgress(0);
            progDialog.setCancelable(false);
        }

        /*
         * Update on ProgressDialog
         * @see android.os.AsyncTask#onProgressUpdate(Progress[])
         */
        protected void onProgressUpdate(Integer... progress) {
            progDialog.setProgress(progress[0]);
        }

        protected void onPostExecute(String response) {

            // Dismissed before parsing so that any alert shown below is not hidden behind it.
            progDialog.dismiss();

            JSONArray result;

            try {
                // The response must be a JSON array, and only its first element is read. Any other
                // shape throws, and the outer catch shows the technical-error alert.
                result = new JSONArray(response);
                // Any status other than "error" counts as success. A missing status key throws into
                // the same alert.
                if (result.getJSONObject(0).getString("status").equals("error") == false) {

                    if (serchlist.getVisibility() == View.GONE) {
                        serchlist.setVisibility(View.VISIBLE);
                    }

                    msg.setVisibility(View.VISIBLE);

                    JSONArray valarray;

                    try {
                        val = new ArrayList<>();
                        // lead_obj is read as text and parsed again as an array. If that fails,
                        // the inner catch only logs, so no alert appears and no rows are shown.
                        valarray=new JSONArray(result.getJSONObject(0).getString("lead_obj"));

                           if (valarray.length() > 0) {
                               for (int i = 0; i < valarray.length(); i++) {
                                   Log.d("Error", String.valueOf(i));
                                   msg.setText("Closed Leads");
                                   try {

                                        // Each row needs all five keys, and a missing key skips
                                        // only that row. For example, with three leads where the
                                        // second lacks mobile, val ends with two entries.
                                        val.add(new not(valarray.getJSONObject(i).getString("customername"), valarray.getJSONObject(i).getString("area"),
                                                valarray.getJSONObject(i).getString("mobile"), valarray.getJSONObject(i).getString("lead_no"), valarray.getJSONObject(i).getString("address")));

                                    } catch (Exception e) {
                                        Log.d("Error", e.toString());
                                    }
                               }

                               try {
                                   // The adapter is built once after the loop, so the list shows
                                   // every row that parsed.
                                   conadapter = new Serchadapterforlead(context, val);
                                   Log.d("Error",val.toString());
                                   serchlist.setAdapter(conadapter);

                               } catch (Exception e) {
                                   Log.d("Error", e.toString());
                               }
                           }else{
                               // An empty lead_obj array hides the list and shows the no-data text
                               // in its place.
                               if(msg.getVisibility() == View.GONE){
                                   msg.setVisibility(View.VISIBLE);
                               }
                               serchlist.setVisibility(View.GONE);
                               msg.setText("No Data Found...!");
                           }
                    } catch (JSONException ex) {
                        Log.e("JSON", "There was an error parsing the JSON", ex);

                    }


                } else if (result.getJSONObject(0).getString("status").equals("error")) {
                    // Only codes 200 to 204 produce an alert. For example, "202" shows the
                    // session-expired message, while any other code shows nothing. A missing
                    // error_code throws into the outer catch.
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
                    }else if (result.getJSONObject(0).getString("error_code").equals("204")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Permission denied.Please contact your administrator.");
                        popAlert.create().show();
                    }
                }

            } catch (Exception e) {
                // Reached when the reply is not a JSON array, the array is empty, or its first
                // element has no status. It shows the same message as code 200.
                popAlert.setTitle("Oops! Errors Found");
                popAlert.setMessage("Unkown technical error.Please contact admin.");
                popAlert.create().show();
            }

        }

        public String postData(Map data) {

            // After a request failure this error array with code 200 is returned, so
            // onPostExecute shows its technical-error alert.
            String responseString = "[{\"status\":\"error\",\"error_code\":\"200\"}]";

            try {

                // Built from the stored url and code plus the acode and key from the map. Through
                // String.valueOf, a missing map entry would become the text "null".
                String url = AppHelper.getBaseUrl(ratePrefs.getString("url", ""), ratePrefs.getString("code", ""), String.valueOf(data.get("acode")), String.valueOf(data.get("key")));

                // The session code, cid and empid are appended as extra query values. If the GET
                // or body() throws, responseString keeps the default error array.
                responseString = HttpRequest.get(url +"&psessid="+ ratePrefs.getString("code", "")+
                        "&cid="+ratePrefs.getString("cid","")+"&empid="+ratePrefs.getString("empid","")).body();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return responseString;
        }
    }
}
