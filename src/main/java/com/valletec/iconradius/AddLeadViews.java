/*
 * Collects four lead fields, checks them and sends them as one GET request from a background task.
 * The Save click trims the fields, stops at the first failed check (name, then mobile, then
 * network) and fills a parameter map. webService then shows a blocking progress dialog and has
 * postData build the URL from AppHelper.getBaseUrl, the encoded fields and values from the stored
 * session. It parses the reply on the main thread. The one popAlert builder serves every error
 * dialog, so its title and message are set again before each show.
 */
package com.valletec.iconradius;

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
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valletec.iconradius.Notifications.Notificationlists;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Form for a new lead (customer name, mobile, area, address). Save sends "add_lead"; on success
 * the screen returns to MyLeads, where the lead then shows in my leads.
 */
public class AddLeadViews extends AppCompatActivity {

    final Context context = this;
    EditText customername, mobile, area, address;
    Button save;
    SharedPreferences ratePrefs;
    SharedPreferences.Editor edit;
    ProgressDialog progDialog;
    AlertDialog.Builder popAlert;
    /**
     * Action code that picks the server operation; postData passes it to AppHelper.getBaseUrl,
     * which puts it in the acode parameter.
     */
    String acode = "add_lead";
    Bundle b;
    String type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addleadview);

        // MyLeads passes type "3"; it is kept but not sent.
        b = getIntent().getExtras();
        type = b != null ? b.getString("type") : null;

        // Session store shared with the other screens; this class reads username, key, code, url,
        // empid and cid from it, for the title and the request.
        ratePrefs = getSharedPreferences("com.zestwings.inetradius.SessionFile", MODE_PRIVATE);
        edit = ratePrefs.edit();
        getSupportActionBar().setTitle("Welcome , " + ratePrefs.getString("username", ""));

        customername = (EditText) findViewById(R.id.customername);
        mobile = (EditText) findViewById(R.id.mobile);
        area = (EditText) findViewById(R.id.area);
        address = (EditText) findViewById(R.id.address);
        save = (Button) findViewById(R.id.save);

        progDialog = new ProgressDialog(context);
        popAlert = new AlertDialog.Builder(context);
        // Configured once: every later alert reuses this builder, so the Ok button and cancelable
        // flag set here apply to all of them, while title and message are overwritten before each
        // show.
        popAlert.setCancelable(true)
                .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null Editable counts as an empty field, so the checks below see "" instead of
                // throwing; trimming makes a field of only spaces count as empty too.
                String name = customername.getText() != null ? customername.getText().toString().trim() : "";
                String mbl = mobile.getText() != null ? mobile.getText().toString().trim() : "";
                String ar = area.getText() != null ? area.getText().toString().trim() : "";
                String addr = address.getText() != null ? address.getText().toString().trim() : "";

                // Checks run in this order and only the first failure is shown; area and address
                // may be left empty and are still sent, as empty values.
                if (name.length() == 0) {
                    popAlert.setTitle("Oops! Errors Found");
                    popAlert.setMessage("*Please Enter Customer Name.");
                    popAlert.create().show();
                } else if (mbl.length() == 0) {
                    popAlert.setTitle("Oops! Errors Found");
                    popAlert.setMessage("*Please Enter Mobile No.");
                    popAlert.create().show();
                } else if (!haveNetworkConnection()) {
                    popAlert.setTitle("Connectivity Issues");
                    popAlert.setMessage("Please make sure that you are connected to an Active Internet connection!");
                    popAlert.create().show();
                } else {
                    // postData reads the entries by key, so their order does not matter; key and
                    // psessid come from the stored session, with "" when absent.
                    Map<String, String> params = new LinkedHashMap<>();
                    params.put("customername", name);
                    params.put("mobile", mbl);
                    params.put("area", ar);
                    params.put("address", addr);
                    params.put("key", ratePrefs.getString("key", ""));
                    params.put("acode", acode);
                    params.put("psessid", ratePrefs.getString("code", ""));
                    new webService().execute(params);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.hme, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.notifi) {
            Intent i = new Intent(this, Notificationlists.class);
            startActivity(i);
            return true;
        }
        if (id == R.id.hm) {
            Intent i = new Intent(this, Home.class);
            startActivity(i);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Does not call super, so this screen is not finished; a new MyLeads screen is started above
     * it instead.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, MyLeads.class);
        startActivity(i);
    }

    /**
     * Returns true as soon as any network reports CONNECTED.
     */
    private boolean haveNetworkConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // A missing service or a null list both end in false, the same result as when no
            // network is connected.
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

    private void showError(String title, String message) {
        popAlert.setTitle(title);
        popAlert.setMessage(message);
        popAlert.create().show();
    }

    /**
     * Runs postData off the main thread; onPreExecute and onPostExecute run on the main thread, so
     * only they touch the dialogs and start activities.
     */
    private class webService extends AsyncTask<Map, Integer, String> {

        protected String doInBackground(Map... params) {
            return postData(params[0]);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces the dialog made in onCreate with a shown, non-cancelable one, which blocks
            // the form until onPostExecute dismisses it, whatever the reply.
            progDialog = ProgressDialog.show(context, "Requesting Our Server", "Saving Lead..", true);
            progDialog.setCancelable(false);
        }

        protected void onPostExecute(String response) {
            progDialog.dismiss();
            Log.d("txt", String.valueOf(response));
            try {
                // The reply must be a JSON array whose first element is an object with a status
                // field; an empty array, a missing status or a body that is not JSON throws and
                // lands in the catch.
                JSONObject result = new JSONArray(response).getJSONObject(0);

                // Any status other than "error" counts as success: the toast is shown, MyLeads is
                // started and this screen is finished, so back does not return to the filled form.
                if (!result.getString("status").equals("error")) {
                    Toast.makeText(getApplicationContext(), "Lead Added Sucessfully", Toast.LENGTH_LONG).show();
                    Intent i = new Intent(AddLeadViews.this, MyLeads.class);
                    startActivity(i);
                    finish();
                } else {
                    // optString gives "" when error_code is missing, which reaches the last,
                    // generic branch; for example {"status":"error","error_code":"202"} shows the
                    // session-expired text.
                    String code = result.optString("error_code", "");
                    if (code.equals("200")) {
                        showError("Oops! Errors Found", "Unkown technical error.Please contact admin.");
                    } else if (code.equals("201")) {
                        showError("Oops!", "Data Not Found.!");
                    } else if (code.equals("202")) {
                        showError("Oops! Errors Found", "Session expired please login again.");
                    } else if (code.equals("203")) {
                        showError("Oops! Errors Found", "Technical error.Please try again.");
                    } else if (code.equals("204")) {
                        showError("Oops! Errors Found", "Permission denied.Please contact your administrator.");
                    } else {
                        showError("Oops! Errors Found", "Lead could not be saved.");
                    }
                }
            } catch (Exception ex) {
                // Also the fallback reply of a failed request, which is not an array.
                Log.d("Error", ex.toString());
                showError("Oops! Errors Found", "Unkown technical error.Please contact admin.");
            }
        }

        public String postData(Map data) {
            // Returned unchanged if building the URL or sending the request throws, so the caller
            // always gets a string to parse.
            String res = "{\"result\":\"failed\",\"error_code\":\"200\"}";
            try {
                String baseUrl = AppHelper.getBaseUrl(ratePrefs.getString("url", ""), String.valueOf(data.get("psessid")), String.valueOf(data.get("acode")), String.valueOf(data.get("key")));
                // Field values are URL-encoded as UTF-8, so "Ann Lee" is sent as Ann+Lee; empid,
                // psessid and cid are appended as stored, and HttpRequest.get then turns any space
                // left in the whole URL into %20.
                res = HttpRequest.get(baseUrl
                        + "&customername=" + URLEncoder.encode(String.valueOf(data.get("customername")), "UTF-8")
                        + "&mobile=" + URLEncoder.encode(String.valueOf(data.get("mobile")), "UTF-8")
                        + "&area=" + URLEncoder.encode(String.valueOf(data.get("area")), "UTF-8")
                        + "&address=" + URLEncoder.encode(String.valueOf(data.get("address")), "UTF-8")
                        + "&empid=" + ratePrefs.getString("empid", "")
                        + "&psessid=" + data.get("psessid")
                        + "&cid=" + ratePrefs.getString("cid", "")).body();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }
    }
}
