/*
 * Lets the user file a complaint for an account by choosing a main type, a sub type, a priority,
 * an SMS number and a comment, then sending them to the server. onCreate starts webService, whose
 * reply fills the main-type spinner. Choosing a main type starts webServiceSubPlans, whose reply
 * fills the sub-type spinner, and choosing a sub type records its id. The submit button hands the
 * form to webService1, which opens Tickets on success. The chosen ids travel through the fields
 * mid and sid and through comma-separated id lists kept in the preferences under mainarrayvals and
 * subarrayvals. Each request is an AsyncTask: postData builds a GET URL off the main thread, and
 * onPostExecute parses a JSON array reply back on it.
 */
package com.valletec.iconradius;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.valletec.iconradius.Notifications.Notificationlists;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the form views and the selection state shared by the four request tasks. The spinner lists
 * and their listeners are installed only when the list replies arrive, not in onCreate.
 */
public class AddComplaintUserviews extends AppCompatActivity implements View.OnClickListener {
    final Context context = this;
    BootstrapButton nav4;
    AlertDialog.Builder popAlert;
    ProgressDialog progDialog;
    /**
     * All session values read here (code, key, url, cid, empid, username, selecteduser, pickupid)
     * come from this preferences object, and the same file also stores the id lists written
     * through edit.
     */
    SharedPreferences ratePrefs;
    SharedPreferences.Editor edit;
    /**
     * acode names the action of the first request. mid and sid hold the server ids of the chosen
     * main type and sub type. They stay null until a choice is made and are appended to the submit
     * URL as they are.
     */
    String acode = "add_complaint_userview", selectedusername, username, mid, sid;
    /**
     * Extras of the launching intent: uname fills the user field and the first request, and id1
     * goes out on submit. Calling getString on a null Bundle throws, so this screen needs these
     * extras.
     */
    Bundle b;
    int i;

    EditText bank, unamee, receipt, cheque, amt, chequedate, cmt, smsno, tid1;
    TextView tid, exp, rene, usr, bnk, pack, spack, stat, sel, cstat, cdate, disc, sdis, spldisc, spladdchrg, srvtax, totalpay, chq,
            prevbal, prevpaym, pkgamt, cname, achrgs, accno, msg, ip;
    Spinner sub, ptype, spinner_main;
    /**
     * maintype and subtype map a spinner position (1..n, since position 0 is the prompt) to the
     * server id, and each is rebuilt from every list reply.
     */
    Map<Integer, String> maintype = null;
    Map<Integer, String> subtype = null;
    private DatePickerDialog fromDatePickerDialog;
    private SimpleDateFormat dateFormatter;
    private DatePickerDialog toDatePickerDialog;
    TableLayout tbl;

    /**
     * The main-type request starts before spinner_main, sub and ptype are looked up. This works
     * because its onPostExecute runs on the main thread only after onCreate has returned.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addcompsearchview);
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        ratePrefs = getSharedPreferences(
                "com.zestwings.inetradius.SessionFile", MODE_PRIVATE);
        edit = ratePrefs.edit();
        progDialog = new ProgressDialog(context);
        popAlert = new AlertDialog.Builder(context);
        // One builder serves every alert on this screen, so each caller sets both title and
        // message before create().show(). The neutral Ok button only closes the dialog.
        popAlert.setCancelable(true).setNeutralButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        b = getIntent().getExtras();

        cmt = (EditText) findViewById(R.id.cmt);
        smsno = (EditText) findViewById(R.id.smsno);
        amt = (EditText) findViewById(R.id.amt);
        receipt = (EditText) findViewById(R.id.receipt);
        unamee = (EditText) findViewById(R.id.unamee);
        tid1 = (EditText) findViewById(R.id.tid1);
        nav4 = (BootstrapButton) findViewById(R.id.nav4);
        // Submit handler: it validates the form as described below, then sends the complaint
        // through webService1.
        nav4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("txt", "came 2 click");
                // Checks run in a fixed order (main type, sub type, SMS number), and only the
                // first failure is reported. The comment field may be empty. A spinner whose list
                // has not loaded selects nothing, which counts as not selected.
                if (spinner_main.getSelectedItem() == null || spinner_main.getSelectedItem().toString().equals("Select Main-Type")) {

                    popAlert.setTitle("Connectivity Issues");
                    popAlert.setMessage("Please select Main-Type.");
                    popAlert.create().show();

                } else if (sub.getSelectedItem() == null || sub.getSelectedItem().equals("Select Sub-Type")) {

                    popAlert.setTitle("Connectivity Issues");
                    popAlert.setMessage("Please select Sub-Type.");
                    popAlert.create().show();

                } else if (smsno.getText().toString().length() == 0) {


                    smsno.setError("SMS Mobile no cannot be empty...!");

                } else {
                    // The network check comes after validation, so a form error is reported even
                    // when offline.
                    if (!haveNetworkConnection()) {

                        popAlert.setTitle("Connectivity Issues");
                        popAlert.setMessage("Please make sure that you are connected to an Active Internet connection.");
                        popAlert.create().show();
                    } else {

                        Map<String, String> params = new LinkedHashMap<String, String>();
                        params.put("acode", "save_complaint");
                        // The session code and key fall back to empty strings when they are not
                        // stored.
                        params.put("psessid", ratePrefs.getString("code", ""));
                        // Under uname this map carries the id1 extra, but postData sends the user
                        // field text as uname and id1 as uid.
                        params.put("uname", b.getString("id1"));
                        // sid and mid are filled by the sub-type and main-type listeners installed
                        // once the lists load.
                        params.put("subplan_id", sid);
                        params.put("plan_id", mid);
                        params.put("key", ratePrefs.getString("key", ""));
                        // priority first receives the label and is then overwritten by its rank:
                        // High gives 3, Medium 2, Low 1. ptype holds only those three labels, so
                        // the priority sent is always a digit.
                        params.put("priority", ptype.getSelectedItem().toString());
                        System.out.println(":::::::Position" + ptype.getSelectedItem().toString());
                        params.put("payment_type", ptype.getSelectedItem().toString());
                        if (ptype.getSelectedItem().toString().equals("High"))
                            params.put("priority", "3");
                        if (ptype.getSelectedItem().toString().equals("Medium"))
                            params.put("priority", "2");
                        if (ptype.getSelectedItem().toString().equals("Low"))
                            params.put("priority", "1");
                        // The SMS number is sent as typed; the only check made is that it is not
                        // empty.
                        params.put("smsmobile", smsno.getText().toString());
                        params.put("comment", cmt.getText().toString());
                        new webService1().execute(params);
                    }
                }
            }
        });


        // Kept for onBackPressed, which passes it back to the search screen.
        selectedusername = ratePrefs.getString("selecteduser", "");
        // username must be present, because the first request calls toString on it.
        username = b.getString("uname");
        unamee.setText(username);

        if (haveNetworkConnection()) {

            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("acode", acode);
            params.put("psessid", ratePrefs.getString("code", ""));
            params.put("key", ratePrefs.getString("key", ""));
            params.put("uname", username.toString());
            // pickupid is sent even when it is not stored, because getString then returns the
            // empty default.
            String pickupid = ratePrefs.getString("pickupid", "");
            if (pickupid != null) {
                params.put("pickupid", pickupid.toString());
            }
            // The reply fills spinner_main; see webService.onPostExecute.
            new webService()
                    .execute(params);
        } else {

            popAlert.setTitle("Connectivity Issues");
            popAlert.setMessage("Please make sure that you are connected to an Active Internet connection to Login!");
            popAlert.create().show();
        }

        // The title greets the logged-in user name stored in the session.
        getSupportActionBar().setTitle("Welcome, " + ratePrefs.getString("username", ""));


        tid = (TextView) findViewById(R.id.tid);
        ptype = (Spinner) findViewById(R.id.ptype);
        // Fixed priority labels. The first, High, is selected by default, so ptype always has a
        // selection at submit time.
        String[] items1 = {"High", "Medium", "Low"};
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple, items1);
        ptype.setAdapter(adapter1);
        ptype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (ptype.getSelectedItem().toString().equals("High")) {

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Both type spinners start without an adapter; the list replies supply their items.
        sub = (Spinner) findViewById(R.id.sub);
        spinner_main = (Spinner) findViewById(R.id.spinner_main);

        // Initial sub-type listener, which asks for invoice_info using the displayed names of both
        // selections. webServiceSubPlans installs its own listener on sub right after setting the
        // adapter, replacing this one.
        sub.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (!sub.getSelectedItem().toString().equals("Select Sub-Type")) {

                    System.out.println(" after selecting item......" + sub.getSelectedItem().toString() + " && getSelectedItemPosition : " + sub.getSelectedItemPosition() + " && getSelectedItemPosition : " + sub.getSelectedItemId());

                    if (haveNetworkConnection()) {

                        Map<String, String> params = new LinkedHashMap<String, String>();
                        params.put("acode", "invoice_info");
                        params.put("psessid", ratePrefs.getString("code", ""));
                        params.put("key", ratePrefs.getString("key", ""));
                        // p_id and s_id here are the visible item texts, not ids. postData sends
                        // the first one as p_name.
                        params.put("p_id", spinner_main.getSelectedItem().toString());
                        params.put("s_id", sub.getSelectedItem().toString());
                        params.put("uname", ratePrefs.getString("selecteduser", ""));

                        new webServiceLoadInvoiceData()
                                .execute(params);
                    } else {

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

    }

    @Override
    public void onClick(View view) {

        if (view == chequedate) {
            toDatePickerDialog.show();
        }
    }

    /**
     * Returns true as soon as any network reported by ConnectivityManager is in the CONNECTED
     * state. A missing service or a null list gives false.
     */
    private boolean haveNetworkConnection() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Opens the search screen with the previously selected user name instead of calling super, so
     * this activity is not finished and stays in the back stack.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(AddComplaintUserviews.this,
                AdSerchComp.class);
        i.putExtra("uname", selectedusername);
        startActivity(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.hme, menu);
        return true;
    }

    /**
     * notifi opens Notificationlists and hm opens Home, and both return true as handled. Any other
     * item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.notifi) {
            Intent i = new Intent(AddComplaintUserviews.this, Notificationlists.class);
            startActivity(i);

        } else if (id == R.id.hm) {
            Intent i = new Intent(AddComplaintUserviews.this, Home.class);
            startActivity(i);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void setDateTimeField() {
        chequedate.setOnClickListener(this);


        Calendar newCalendar = Calendar.getInstance();


        toDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                chequedate.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));


    }

    /**
     * Sends the finished complaint (action save_complaint) and reacts to the reply.
     */
    private class webService1 extends
            AsyncTask<Map, Integer, String> {

        @Override
        protected String doInBackground(Map... params) {
            return postData(params[0]);
        }

        /**
         * Shows a non-cancelable, indeterminate dialog and stores it in the shared progDialog
         * field, which onPostExecute dismisses.
         */
        protected void onPreExecute() {
            super.onPreExecute();

            progDialog = ProgressDialog.show(context,
                    "Requesting Our Server", "Fetching data.....",
                    true);
            progDialog.setProgress(0);
            progDialog.setCancelable(false);
        }

        protected void onPostExecute(String response) {
            // Dismissing first means the dialog closes even when the reply cannot be parsed. The
            // other tasks do the same.
            progDialog.dismiss();

            Log.d("webService", "HTTP Request Result: " + response);

            try {

                // The reply must be a JSON array whose first object has a status. An error status
                // shows nothing, and any other status shows the toast and opens Tickets. The
                // default reply from postData is a JSON object, so new JSONArray throws on it and
                // the failure is only logged.
                JSONArray result1 = new JSONArray(response);
                Log.d("webService",
                        "HTTP Request Result: 1" + result1.toString());
                if (result1.getJSONObject(0).getString("status").equals("error")) {

                } else {

                    Toast.makeText(getApplicationContext(),
                            "Complaint Added Sucessfully", 3000).show();

                    Intent i = new Intent(AddComplaintUserviews.this,
                            Tickets.class);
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
         * AppHelper.getBaseUrl receives the stored url, session code, action code and key, and the
         * form values are appended as query parameters. uname is read from the user field at send
         * time and uid from the id1 extra. cid and empid come straight from the preferences.
         */
        public String postData(Map data) {


            // Returned unchanged if building the URL or the request throws.
            String response = "{\"result\":\"failed\",\"error_code\":\"200\"}";
            Log.d("txt", data.toString());
            try {

                String url = AppHelper.getBaseUrl(
                        ratePrefs.getString("url", ""), String.valueOf(data.get("psessid")),
                        String.valueOf(data.get("acode")),
                        String.valueOf(data
                                .get("key")));
                String urlnew = url
                        + "&psessid="
                        + data.get("psessid")
                        + "&priority="
                        + data.get("priority")
                        + "&uname="
                        + unamee.getText().toString()
                        + "&uid="
                        + b.getString("id1")
                        + "&sub_plan_id="
                        + data.get("subplan_id")
                        + "&plan_id="
                        + data.get("plan_id")
                        + "&smsmobile="
                        + data.get("smsmobile")
                        + "&comment="
                        + URLEncoder.encode(String.valueOf(data.get("comment")), "UTF-8")
                        + "&cid="
                        + ratePrefs.getString("cid", "")
                        + "&empid="
                        + ratePrefs.getString("empid", "");

                // The comment is URL-encoded above. Elsewhere every run of whitespace becomes a
                // single %20, for example "late  payment" becomes "late%20payment", and no other
                // characters are encoded.
                String urlnew1 = urlnew.replaceAll("\\s+", "%20");
                System.out.println("Url -:" + urlnew1);
                // Runs on the background thread. Its text replaces the default reply only when the
                // call returns normally.
                response = HttpRequest.get(urlnew1).body();
                System.out.println("this is outghoiing@@" + urlnew1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }
    }

    /**
     * Requests invoice_info for the chosen main-type and sub-type names, then shows either the
     * amounts or a coded error.
     */
    private class webServiceLoadInvoiceData extends
            AsyncTask<Map, Integer, String> {

        @Override
        protected String doInBackground(Map... params) {
            return postData(params[0]);
        }

        protected void onPreExecute() {
            super.onPreExecute();

            progDialog = ProgressDialog.show(context,
                    "Requesting Our Server", "Fetching data.....",
                    true);
            progDialog.setProgress(0);
            progDialog.setCancelable(false);
        }

        protected void onPostExecute(String response) {
            progDialog.dismiss();

            Log.d("webService", "HTTP Request Result new: " + response);

            try {

                JSONArray result1 = new JSONArray(response);
                Log.d("webService",
                        "HTTP Request Result: 1" + result1.toString());


                // The outer status picks the branch, but the error details come from my_invoice, a
                // JSON object sent as a string and parsed first. If my_invoice is missing,
                // getString throws and the exception is only logged.
                JSONObject result = result1.getJSONObject(0);
                JSONObject result2 = new JSONObject(result.getString("my_invoice"));
                if (result.getString("status").equals("error")) {

                    if (result2.getString("status").equals("error")) {

                        // Codes 200 to 204 each have their own message; any other code shows
                        // nothing.
                        if (result2.getString("error_code").equals("200")) {
                            popAlert.setTitle("Oops!");
                            popAlert.setMessage("Unkown technical error.Please contact admin.");
                            popAlert.create().show();

                        } else if (result2.getString("error_code").equals("201")) {
                            popAlert.setTitle("Oops!");
                            popAlert.setMessage("Data Not Found");
                            popAlert.create().show();


                        } else if (result2.getString("error_code").equals("202")) {
                            popAlert.setTitle("Oops! Errors Found");
                            popAlert.setMessage("Session expired please login again.");
                            popAlert.create().show();


                        } else if (result2.getString("error_code").equals("203")) {
                            popAlert.setTitle("Oops! Errors Found");
                            popAlert.setMessage("Technical error.Please try again.");
                            popAlert.create().show();


                        } else if (result2.getString("error_code").equals("204")) {
                            popAlert.setTitle("Oops! Errors Found");
                            popAlert.setMessage("Permission denied.Please contact your administrator.");
                            popAlert.create().show();

                        }
                    }


                } else {

                    try {
                        amt.setText(result2.getString("final_amt") != null ? result2.getString("final_amt") : "0");
                        prevbal.setText(result2.getString("prev_bal") != null ? "Rs. " + result2.getString("prev_bal") : "Rs. 0");
                        prevpaym.setText(result2.getString("prev_payments") != null ? "Rs. " + result2.getString("prev_payments") : "Rs. 0");
                        pkgamt.setText(result2.getString("pkg_amt") != null ? "Rs. " + result2.getString("pkg_amt") : "Rs. 0");
                        disc.setText(result2.getString("gnrl_disc") != null ? "Rs. " + result2.getString("gnrl_disc") : "Rs. 0");
                        spldisc.setText(result2.getString("spl_disc") != null ? "Rs. " + result2.getString("spl_disc") : "Rs. 0");
                        spladdchrg.setText(result2.getString("spladdchrg") != null ? "Rs. " + result2.getString("spladdchrg") : "Rs. 0");
                        srvtax.setText(result2.getString("total_service_tax") != null ? "Rs. " + result2.getString("total_service_tax") : "Rs. 0");
                        totalpay.setText(result2.getString("final_amt") != null ? "Rs. " + result2.getString("final_amt") : "Rs. 0");
                    } catch (JSONException jo) {
                        Log.d("webService", jo.toString());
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

        /**
         * Sends the main-type name as p_name, the sub-type name as s_id and the uname from the
         * map, with empid taken from the preferences. Names can contain spaces, so each whitespace
         * run becomes %20; for example, "Home Plan" goes out as "Home%20Plan".
         */
        public String postData(Map data) {


            // Returned if the request throws. Because it is a JSON object, onPostExecute's array
            // parse fails on it and the failure is only logged.
            String response = "{\"result\":\"failed\"}";
            Log.d("txt", data.toString());
            try {

                String url = AppHelper.getBaseUrl(
                        ratePrefs.getString("url", ""), String.valueOf(data.get("psessid")),
                        String.valueOf(data.get("acode")),
                        String.valueOf(data
                                .get("key")));
                String urlnew = url
                        + "&psessid="
                        + data.get("psessid")
                        + "&p_name="
                        + data.get("p_id").toString()
                        + "&s_id="
                        + data.get("s_id").toString()
                        + "&empid="
                        + ratePrefs.getString("empid", "")
                        + "&uname="
                        + data.get("uname").toString();

                String urlnew1 = urlnew.replaceAll("\\s+", "%20");
                System.out.println("Url -:" + urlnew1);
                response = HttpRequest.get(urlnew1).body();
                System.out.println("this is outghoiing@@" + urlnew1);
                response = HttpRequest.get(urlnew1).body();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }
    }

    /**
     * Loads the sub types for the chosen main type and rebuilds the sub spinner with a listener
     * that turns the picked position into sid.
     */
    private class webServiceSubPlans extends
            AsyncTask<Map, Integer, String> {

        @Override
        protected String doInBackground(Map... params) {
            return postData(params[0]);
        }

        protected void onPreExecute() {
            super.onPreExecute();

            progDialog = ProgressDialog.show(context,
                    "Requesting Our Server", "Fetching data.....",
                    true);
            progDialog.setProgress(0);
            progDialog.setCancelable(false);
        }

        protected void onPostExecute(String response) {
            progDialog.dismiss();

            Log.d("webService", "HTTP Request Result new: " + response);

            try {
                // A fresh map is started for each reply, so entries from an earlier main type do
                // not remain.
                subtype = new HashMap<>();

                JSONArray result1 = new JSONArray(response);
                Log.d("webService",
                        "HTTP Request Result: 1 :: " + result1.toString());
                JSONObject result = result1.getJSONObject(0);
                // Error replies map codes 200 to 204 to alerts. Other codes show nothing, and the
                // sub spinner keeps its previous list.
                if (result.getString("status").equals("error")) {

                    if (result.getString("error_code").equals("200")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Unkown technical error.Please contact admin.");
                        popAlert.create().show();

                    } else if (result.getString("error_code").equals("201")) {
                        popAlert.setTitle("Oops!");
                        popAlert.setMessage("No Data Found...!");
                        popAlert.create().show();

                    } else if (result.getString("error_code").equals("202")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Session expired please login again.");
                        popAlert.create().show();

                    } else if (result.getString("error_code").equals("203")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Technical error.Please try again.");
                        popAlert.create().show();

                    } else if (result.getString("error_code").equals("204")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Permission denied.Please contact your administrator.");
                        popAlert.create().show();
                    }

                } else {

                    try {
                        String[] resarray;

                        System.out.println("Sublist : " + result.getString("subplan_list"));
                        // subplan_list is a JSON array encoded as a string inside the reply, hence
                        // the second parse.
                        JSONArray pak = new JSONArray(result.getString("subplan_list"));
                        String value = "";
                        // Slot 0 holds the prompt, and item i of the list lands in slot i+1. For
                        // two sub plans with ids 7 and 9, this gives the prompt followed by their
                        // two names, and value becomes "7,9,".
                        resarray = new String[pak.length() + 1];
                        resarray[0] = "Select Sub-Type";
                        for (int i = 0; i < pak.length(); i++) {
                            JSONObject c = pak.getJSONObject(i);
                            resarray[i+1] = c.getString("name");
                            subtype.put(i + 1, c.getString("id"));

                            if (value.length() == 0) {
                                value = c.getString("id") + ",";
                            } else {
                                value += c.getString("id") + ",";
                            }

                        }
                        // commit writes synchronously, so the listener below can read subarrayvals
                        // as soon as a choice is made.
                        edit.putString("subarrayvals", value);
                        edit.commit();

                        ArrayAdapter<String> cAdapter = new ArrayAdapter<String>(context, R.layout.simple,
                                resarray);
                        sub.setAdapter(cAdapter);

                        // Replaces the listener set in onCreate. Choosing the prompt at position 0
                        // does nothing.
                        sub.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                if (!sub.getSelectedItem().toString().equals("Select Sub-Type")) {

                                    System.out.println(" after selecting item......" + sub.getSelectedItem().toString() + " && getSelectedItemPosition : " + sub.getSelectedItemPosition() + " && getSelectedItemPosition : " + sub.getSelectedItemId());


                                    if (haveNetworkConnection()) {


                                        // String.split drops trailing empty strings, so "7,9,"
                                        // gives ["7","9"]. Choosing position 2 takes index 1 and
                                        // sets sid to 9. sid is updated only while a network is
                                        // present; offline, the choice stays on screen but sid
                                        // keeps its earlier value.
                                        String[] subtypeIds = ratePrefs.getString("subarrayvals", "").split(",");

                                        sid = subtypeIds[sub.getSelectedItemPosition() - 1];
                                        System.out.println("this is sub name######"+sid);

                                    } else {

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
                    } catch (JSONException jo) {
                        Log.d("webService", jo.toString());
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

        /**
         * The main-type id goes out under p_name together with cid and empid. No whitespace
         * replacement is done in this request.
         */
        public String postData(Map data) {


            // If the request throws, this error array with code 200 is returned, so
            // onPostExecute shows its technical-error alert.
            String response = "[{\"status\":\"error\",\"error_code\":\"200\"}]";
            Log.d("txt", data.toString());
            try {

                String url = AppHelper.getBaseUrl(
                        ratePrefs.getString("url", ""), String.valueOf(data.get("psessid")),
                        String.valueOf(data.get("acode")),
                        String.valueOf(data
                                .get("key")));
                String urlnew = url
                        + "&psessid="
                        + data.get("psessid")
                        + "&cid="
                        + ratePrefs.getString("cid", "")
                        + "&p_name="
                        + data.get("p_id")
                        + "&empid="
                        + ratePrefs.getString("empid", "");
                // Replaces the default error array only when the call returns normally.
                response = HttpRequest.get(urlnew).body();
                System.out.println("testurll"+url+"&psessid="+data.get("psessid")+"&cid="
                        +ratePrefs.getString("cid", "")+"&p_name="+data.get("p_id")+"&empid="
                        +ratePrefs.getString("empid", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }
    }

    /**
     * Loads the main-type list when the screen opens and installs the listener that drives the
     * sub-type request.
     */
    private class webService extends
            AsyncTask<Map, Integer, String> {

        @Override
        protected String doInBackground(Map... params) {
            return postData(params[0]);
        }

        protected void onPreExecute() {
            super.onPreExecute();

            progDialog = ProgressDialog.show(context,
                    "Requesting Our Server", "Fetching data.....",
                    true);
            progDialog.setProgress(0);
            progDialog.setCancelable(false);
        }

        protected void onPostExecute(String response) {
            progDialog.dismiss();


            try {

                JSONArray result1 = new JSONArray(response);
                Log.d("webService",
                        "HTTP Request Result: 1" + result1.toString());
                JSONObject result = result1.getJSONObject(0);

                // An error status shows the alert for codes 200 to 204, which includes the default
                // reply from postData.
                if (result.getString("status").equals("error")) {

                    if (result.getString("error_code").equals("200")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Unkown technical error.Please contact admin.");
                        popAlert.create().show();

                    } else if (result.getString("error_code").equals("201")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Data Not Found");
                        popAlert.create().show();

                    } else if (result.getString("error_code").equals("202")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Session expired please login again.");
                        popAlert.create().show();

                    } else if (result.getString("error_code").equals("203")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Technical error.Please try again.");
                        popAlert.create().show();

                    } else if (result.getString("error_code").equals("204")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Permission denied.Please contact your administrator.");
                        popAlert.create().show();
                    }

                } else {
                    try {
                        // maintype is built afresh with each reply.
                        maintype = new HashMap<>();
                        String[] resarray;
                        System.out.println("main_plan_list : " + result.getString("cat_obj"));
                        // cat_obj is a string holding a JSON array of objects, each with a name
                        // and an id.
                        JSONArray pak = new JSONArray(result.getString("cat_obj"));
                        String value = "";
                        resarray = new String[pak.length() + 1];
                        resarray[0] = "Select Main-Type";
                        for (int i = 0; i < pak.length(); i++) {
                            JSONObject c = pak.getJSONObject(i);
                            resarray[i + 1] = c.getString("name");
                            maintype.put(i + 1, c.getString("id"));

                            if (value.length() == 0) {
                                value = c.getString("id") + ",";
                            } else {
                                value += c.getString("id") + ",";
                            }

                        }
                        // The ids are stored in spinner order, for example "4,5," for two types,
                        // so the listener can map a position back to an id after commit.
                        edit.putString("mainarrayvals", value);
                        edit.commit();

                        ArrayAdapter<String> cAdapter = new ArrayAdapter<String>(context, R.layout.simple,
                                resarray);
                        spinner_main.setAdapter(cAdapter);

                        spinner_main.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                // The prompt at position 0 is ignored; any other choice sets mid
                                // and asks for that type's sub types.
                                if (!spinner_main.getSelectedItem().toString().equals("Select Main-Type")) {

                                    System.out.println(" after selecting item......" + spinner_main.getSelectedItem().toString() + " && getSelectedItemPosition : " + spinner_main.getSelectedItemPosition() + " && getSelectedItemPosition : " + spinner_main.getSelectedItemId());

                                    if (haveNetworkConnection()) {


                                        String[] maintypeIds = ratePrefs.getString("mainarrayvals", "").split(",");

                                        // Position p maps to index p-1, so with "4,5," choosing
                                        // position 1 sets mid to 4.
                                        mid = maintypeIds[spinner_main.getSelectedItemPosition() - 1];

                                        Map<String, String> params = new LinkedHashMap<String, String>();
                                        // The reply goes to webServiceSubPlans, which replaces the
                                        // sub spinner's list and listener. sid keeps any earlier
                                        // value until a new sub type is picked.
                                        params.put("acode", "complaint_subtype_plan");
                                        params.put("psessid", ratePrefs.getString("code", ""));

                                        params.put("p_id", mid);

                                        params.put("key", ratePrefs.getString("key", ""));

                                        new webServiceSubPlans()
                                                .execute(params);


                                    } else {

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
                    } catch (JSONException er) {
                        er.printStackTrace();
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

        /**
         * Builds the first request from the session values and the uname taken from the extras.
         * Values are appended without URL encoding or whitespace replacement.
         */
        public String postData(Map data) {


            // If the request throws, this error array with code 200 is returned, so
            // onPostExecute shows its technical-error alert.
            String result = "[{\"status\":\"error\",\"error_code\":\"200\"}]";
            Log.d("txt", data.toString());
            try {

                String url = AppHelper.getBaseUrl(
                        ratePrefs.getString("url", ""), String.valueOf(data.get("psessid")),
                        String.valueOf(data.get("acode")),
                        String.valueOf(data
                                .get("key")));
                System.out.println("testurll" + url);
                String urlnew = url
                        + "&psessid="
                        + data.get("psessid")
                        + "&uname="
                        + data.get("uname")
                        + "&cid="
                        + ratePrefs.getString("cid", "")
                        + "&empid="
                        + ratePrefs.getString("empid", "");
                result = HttpRequest.get(urlnew).body();
                System.out.println(url
                        + "&psessid="
                        + data.get("psessid")
                        + "&uname="
                        + b.getString("id1")
                        + "&cid="
                        + ratePrefs.getString("cid", "")
                        + "&empid="
                        + ratePrefs.getString("empid", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }
    }
}
