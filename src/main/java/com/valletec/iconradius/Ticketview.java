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
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Opened from a ticket row (extras tickettype, ticketid, usernamee): asks the server for that
 * ticket's user with "ticket_view" and hands the reply to TicketAdapter as its "response" extra,
 * then finishes. A server error is shown as an alert, and closing it finishes this screen.
 */
public class Ticketview extends AppCompatActivity {

    final Context context = this;
    SharedPreferences ratePrefs;
    SharedPreferences.Editor edit;
    ProgressDialog progDialog;
    AlertDialog.Builder popAlert;
    String acode = "ticket_view";
    Bundle b;
    String tickettype, ticketid, usernamee;
    TextView msg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ticketview);

        b = getIntent().getExtras();
        tickettype = b != null ? b.getString("tickettype") : null;
        ticketid = b != null ? b.getString("ticketid") : null;
        usernamee = b != null ? b.getString("usernamee") : null;

        msg = (TextView) findViewById(R.id.msg);
        ratePrefs = getSharedPreferences("com.zestwings.inetradius.SessionFile", MODE_PRIVATE);
        edit = ratePrefs.edit();
        getSupportActionBar().setTitle("Welcome, " + ratePrefs.getString("username", ""));
        msg.setText("Ticket " + (ticketid != null ? ticketid : "") + " : loading..");

        progDialog = new ProgressDialog(context);
        popAlert = new AlertDialog.Builder(context);
        // Closing an error alert also closes this screen, which has nothing else to show.
        popAlert.setCancelable(true)
                .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });

        if (ticketid == null || ticketid.trim().length() == 0) {
            popAlert.setTitle("Oops! Errors Found");
            popAlert.setMessage("No Ticket Selected.");
            popAlert.create().show();
        } else if (!haveNetworkConnection()) {
            popAlert.setTitle("Connectivity Issues");
            popAlert.setMessage("Please make sure that you are connected to an Active Internet connection!");
            popAlert.create().show();
        } else {
            Map<String, String> params = new LinkedHashMap<>();
            params.put("ticketid", ticketid);
            params.put("uname", usernamee != null ? usernamee : "");
            params.put("key", ratePrefs.getString("key", ""));
            params.put("acode", acode);
            params.put("psessid", ratePrefs.getString("code", ""));
            new webService().execute(params);
        }
    }

    /**
     * Returns true as soon as any network reports CONNECTED.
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

    private void showError(String title, String message) {
        msg.setText(message);
        popAlert.setTitle(title);
        popAlert.setMessage(message);
        popAlert.create().show();
    }

    private class webService extends AsyncTask<Map, Integer, String> {

        protected String doInBackground(Map... params) {
            return postData(params[0]);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progDialog = ProgressDialog.show(context, "Requesting Our Server", "Fetching Data..", true);
            progDialog.setCancelable(false);
        }

        protected void onPostExecute(String response) {
            progDialog.dismiss();
            Log.d("txt", String.valueOf(response));
            try {
                JSONObject result = new JSONArray(response).getJSONObject(0);

                if (!result.getString("status").equals("error")) {
                    // TicketAdapter parses the whole reply itself ([0].user_object).
                    Intent i = new Intent(Ticketview.this, TicketAdapter.class);
                    i.putExtra("response", response);
                    startActivity(i);
                    finish();
                } else {
                    String code = result.optString("error_code", "");
                    if (code.equals("200")) {
                        showError("Oops! Errors Found", "Unkown technical error.Please contact admin.");
                    } else if (code.equals("201")) {
                        showError("Oops!", "No Data Found.!");
                    } else if (code.equals("202")) {
                        showError("Oops! Errors Found", "Session expired please login again.");
                    } else if (code.equals("203")) {
                        showError("Oops! Errors Found", "Technical error.Please try again.");
                    } else if (code.equals("204")) {
                        showError("Oops! Errors Found", "Permission denied.Please contact your administrator.");
                    } else {
                        showError("Oops! Errors Found", "Ticket details could not be loaded.");
                    }
                }
            } catch (Exception ex) {
                // Also the fallback reply of a failed request, which is not an array.
                Log.d("Error", ex.toString());
                showError("Oops! Errors Found", "Unkown technical error.Please contact admin.");
            }
        }

        public String postData(Map data) {
            String res = "{\"result\":\"failed\",\"error_code\":\"200\"}";
            try {
                String baseUrl = AppHelper.getBaseUrl(ratePrefs.getString("url", ""), String.valueOf(data.get("psessid")), String.valueOf(data.get("acode")), String.valueOf(data.get("key")));
                res = HttpRequest.get(baseUrl + "&ticketid=" + URLEncoder.encode(String.valueOf(data.get("ticketid")), "UTF-8")
                        + "&uname=" + URLEncoder.encode(String.valueOf(data.get("uname")), "UTF-8")
                        + "&empid=" + ratePrefs.getString("empid", "")
                        + "&psessid=" + data.get("psessid")).body();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }
    }
}
