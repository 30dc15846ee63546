/*
 * Loads a list of notifications for one date from the server and opens a related screen when a row
 * is tapped. On create, the activity reads session values from shared preferences and at once
 * requests today's notifications. The search button repeats the request with the date in the
 * from-date field. Each request runs on the nested AsyncTask, which calls the server in the
 * background and then, on the UI thread, fills the list adapter or shows an alert for the reply's
 * error code. The progress dialog, the alert builder and the preference editor are activity fields
 * shared by every request and tap handler.
 */
package com.valletec.iconradius.Notifications;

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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valletec.iconradius.AdSerchLead;
import com.valletec.iconradius.AppHelper;
import com.valletec.iconradius.Home;
import com.valletec.iconradius.HttpRequest;
import com.valletec.iconradius.R;
import com.valletec.iconradius.Renew;
import com.valletec.iconradius.SearchadapterforNotifi;
import com.valletec.iconradius.Unpaidview;
import com.valletec.iconradius.myticketsassigned;
import com.valletec.iconradius.not;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notificationlists extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    final Context context = this;
    /**
     * Action code sent with every request, both to AppHelper.getBaseUrl and again as the acode
     * query parameter.
     */
    String acode = "notification_list";
    private EditText fromDateEtxt;
    private EditText toDateEtxt;
    ListView serchlist;
    SharedPreferences ratePrefs;
    SharedPreferences.Editor edit;
    Button serch;
    /**
     * Rebuilt from scratch for each successful reply, so rows from an earlier date never mix with
     * new ones.
     */
    ArrayList<not> val;
    SearchadapterforNotifi conadapter;
    AlertDialog.Builder popAlert;
    ProgressDialog progDialog;
    TextView msg;
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    private SimpleDateFormat dateFormatter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notificationlist);
        fromDateEtxt = (EditText) findViewById(R.id.frmdt);
        // monthOfYear from the picker is zero-based, so month 2 and day 5 format here as -03-05,
        // the same pattern the first request uses for today's date.
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);



        serchlist = (ListView) findViewById(R.id.serchlst);

        serchlist.setOnItemClickListener(this);
        msg = (TextView) findViewById(R.id.msg);

        // Source of username, code (used as the session id), key, url, cid and empid; a missing
        // entry reads as an empty string and is sent that way.
        ratePrefs = getSharedPreferences("com.zestwings.inetradius.SessionFile", MODE_PRIVATE);
        edit = ratePrefs.edit();
        serch = (Button) findViewById(R.id.serch);

        getSupportActionBar().setTitle("Welcome, " + ratePrefs.getString("username", ""));

        progDialog = new ProgressDialog(context);
        // One builder serves every alert: each error case sets a new title and message, then
        // creates a fresh dialog whose Ok button only cancels it.
        popAlert = new AlertDialog.Builder(context);
        popAlert.setCancelable(true).setNeutralButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });



        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());
        // Today's date in the device's default locale; it is used only by the request that
        // onCreate sends.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = df.format(c.getTime());


        serch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new LinkedHashMap<>();
                params.put("acode", acode);
                params.put("psessid", ratePrefs.getString("code", ""));


                // An empty field sends an empty datefrom, so the URL ends with ndate= and no
                // value.
                String fdt = "";
                if (fromDateEtxt.getText().length() > 0) {
                    fdt = fromDateEtxt.getText().toString();
                }
                params.put("datefrom", fdt);

                params.put("key", ratePrefs.getString("key", ""));
                params.put("acode", acode);
                params.put("psessid", ratePrefs.getString("code", ""));
                // A new task is created on each tap because an AsyncTask instance can be executed
                // only once.
                new webService().execute(params);
            }
        });


        Map<String, String> params = new LinkedHashMap<>();


        // The first tap builds and shows the picker in setDateTimeField, which also swaps this
        // listener for the activity's onClick, so later taps open the same picker again.
        fromDateEtxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores keys=dt and commits synchronously before the picker opens.
                edit.putString("keys", "dt");
                edit.commit();
                setDateTimeField("from");
            }
        });


        params.put("key", ratePrefs.getString("key", ""));
        params.put("acode", acode);
        params.put("psessid", ratePrefs.getString("code", ""));
        params.put("datefrom", formattedDate);
        // Starts the first load before any user input, so the screen opens with today's
        // notifications.
        new webService().execute(params);
    }


    @Override
    public void onClick(View view) {
        // Each field opens its own picker, built by setDateTimeField.
        if (view == fromDateEtxt) {
            fromDatePickerDialog.show();

        } else if (view == toDateEtxt) {
            toDatePickerDialog.show();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // All values come from text views inside the tapped row, as filled by
        // SearchadapterforNotifi, not from the val list.
        TextView mobile1 = (TextView) view.findViewById(R.id.mbl);
        TextView payment_type = (TextView) view.findViewById(R.id.paymenttype);
        TextView accnum = (TextView) view.findViewById(R.id.accno);
        TextView accstaus = (TextView) view.findViewById(R.id.acc);
        TextView plantxt = (TextView) view.findViewById(R.id.date);
        TextView invno = (TextView) view.findViewById(R.id.invno);
        TextView puid = (TextView) view.findViewById(R.id.pickup_request_id);
        TextView username = (TextView) view.findViewById(R.id.username);
        TextView atypee = (TextView) view.findViewById(R.id.atype);
        TextView userid = (TextView) view.findViewById(R.id.userid);


        // The row's atype text picks the target screen; any value other than 1 to 4 leaves the tap
        // with no effect. For 1, the row's username is stored under selecteduser and committed
        // before Renew starts.
        if (atypee.getText().toString().equals("1")) {
            Intent i1 = new Intent(this, Renew.class);
            edit.putString("selecteduser", username.getText().toString());
            i1.putExtra("pickupid", "");

            edit.commit();
            startActivity(i1);

        }
        if (atypee.getText().toString().equals("2")) {
            // The invoice number from the row goes to Unpaidview as the invre extra.
            Intent i1 = new Intent(this, Unpaidview.class);
            i1.putExtra("invre", invno.getText().toString());

            i1.putExtra("pickupid", "");
            startActivity(i1);
        }

        if (atypee.getText().toString().equals("3")) {
            // For 3 the tickets screen opens with type 2; for 4 the lead search opens with no
            // extras.
            Intent i1 = new Intent(this, myticketsassigned.class);
            i1.putExtra("type", "2");

            startActivity(i1);
        }

        if (atypee.getText().toString().equals("4")) {
            Intent i1 = new Intent(this, AdSerchLead.class);
            startActivity(i1);
        }

    }

    @Override
    public void onBackPressed() {
        // Back starts Home as a new activity instead of the default finish.
        Intent i1 = new Intent(this, Home.class);
        startActivity(i1);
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
        boolean resp = true;

        int id = item.getItemId();
        if (id == R.id.notifi) {
            // Opens a fresh copy of this screen, which reloads today's notifications.
            Intent i = new Intent(this, Notificationlists.class);
            startActivity(i);
        } else if (id == R.id.hm) {
            Intent i = new Intent(this, Home.class);
            startActivity(i);
        } else {
            resp = super.onOptionsItemSelected(item);
        }
        return resp;
    }

    /**
     * Every request, whether the first load or a search, goes through this task. The only
     * parameter map used is the first one passed to execute.
     */
    private class webService extends AsyncTask<Map, Integer, String> {

        //following method will be executed in background
        @Override
        protected String doInBackground(Map... params) {
            return postData(params[0]);
        }

        //following method will be executed before sending the http request
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // The modal dialog is stored in the shared field and blocks taps until onPostExecute
            // dismisses it; setCancelable(false) stops Back from closing it.
            progDialog = ProgressDialog.show(context, "Requesting Our Server",
                    "Fetching Data..", true);

            progDialog.setProgress(0);
            progDialog.setCancelable(false);
        }

        //the server's response is passed here and shown in the list or as an error alert
        protected void onPostExecute(String result) {
            // Dismissed first so that every outcome below, success or alert, ends with the dialog
            // gone.
            progDialog.dismiss();
            try {

                Log.d("webService", "HTTP Request Result: " + result);

                JSONObject jObject = new JSONObject(result);
                // Any status other than "error" counts as success. A reply with no status key
                // throws here, and the outer catch shows the technical-error alert. This covers
                // the default reply built in postData, which carries "result" instead of "status",
                // so a failed request shows that alert too.
                if (!jObject.getString("status").equals("error")) {


                    // The list is shown again if it was hidden, and the heading view is made
                    // visible whether or not the reply has rows.
                    if (serchlist.getVisibility() == View.GONE) {
                        serchlist.setVisibility(View.VISIBLE);
                    }
                    msg.setVisibility(View.VISIBLE);

                    try {
                        val = new ArrayList<not>();


                        // getString returns the text form of the msgs value, which is then parsed
                        // again as an array; if it is not an array, the inner catch only logs it.
                        String data = jObject.getString("msgs");
                        JSONArray valarray = new JSONArray(data);
                        // The list is replaced by every reply; an empty array empties it, so no
                        // rows of an earlier date stay on screen.
                        if (valarray.length() > 0) {
                            for (int i = 0; i < valarray.length(); i++) {
                                Log.d("Error", String.valueOf(i));
                                // The heading text is set only when at least one row arrived, so
                                // an empty reply keeps the earlier text.
                                msg.setText("Notification List");
                                // Each entry needs all six keys: type, message, date_added,
                                // userid, uname and navigateid, passed to the not constructor in
                                // that order. An entry missing one is logged and skipped while the
                                // others are kept.
                                try {
                                    val.add(new not(
                                                    valarray.getJSONObject(i).getString("type"),
                                                    valarray.getJSONObject(i).getString("message"),
                                                    valarray.getJSONObject(i).getString("date_added"),
                                            valarray.getJSONObject(i).getString("userid"),
                                                    valarray.getJSONObject(i).getString("uname"),
                                                    valarray.getJSONObject(i).getString("navigateid")
                                            )
                                    );

                                } catch (Exception e) {Log.d("Error", e.toString()); }

                            }
                            try {
                                conadapter = new SearchadapterforNotifi(context, val);
                                Log.d("Error", val.toString());

                                serchlist.setAdapter(conadapter);

                            }
                            catch (Exception e ) {Log.d("Error", e.toString()); }

                        } else {
                            // An empty array still gets a new adapter, which clears the rows shown
                            // before.
                            conadapter = new SearchadapterforNotifi(context, val);
                            serchlist.setAdapter(conadapter);
                        }

                    } catch (JSONException e) {
                        Log.e("JSON", "There was an error parsing the JSON", e);
                    }


                } else {
                    if (jObject.getString("status").equals("error")) {

                        // Codes 200 to 204 each show their own alert. Any other code shows
                        // nothing, and a reply with no error_code throws into the outer catch.
                        if (jObject.getString("error_code").equals("200")) {
                            popAlert.setTitle("Oops! Errors Found");
                            popAlert.setMessage("Unkown technical error.Please contact admin.");
                            popAlert.create().show();
                        } else if (jObject.getString("error_code").equals("201")) {
                            popAlert.setTitle("Oops!");
                            popAlert.setMessage("No Data Found...!");
                            popAlert.create().show();

                        } else if (jObject.getString("error_code").equals("202")) {
                            popAlert.setTitle("Oops! Errors Found");
                            popAlert.setMessage("Session expired please login again.");
                            popAlert.create().show();
                        } else if (jObject.getString("error_code").equals("203")) {
                            popAlert.setTitle("Oops! Errors Found");
                            popAlert.setMessage("Technical error.Please try again.");
                            popAlert.create().show();
                        } else if (jObject.getString("error_code").equals("204")) {
                            popAlert.setTitle("Oops! Errors Found");
                            popAlert.setMessage("Permission denied.Please contact your administrator.");
                            popAlert.create().show();
                        }

                    }
                }

            } catch (Exception e) {
                // Reached for unparsable text, a missing status, or any exception above, including
                // the default reply from postData.
                popAlert.setTitle("Oops! Errors Found");
                popAlert.setMessage("Unkown technical error.Please contact admin.");
                popAlert.create().show();
            }

        }

        protected void onProgressUpdate(Integer... progress) {
            progDialog.setProgress(progress[0]);
        }

        public String postData(Map data) {
            // only the parameter names are logged, the session id and key stay out of the log
            Log.d("txt", String.valueOf(data.keySet()));
            // Returned unchanged when the request throws, so the UI thread always receives some
            // text.
            String sRtnStatus = "{\"result\":\"failed\",\"error_code\":\"#error|200\"}";


            try {


                // The base URL is built from the stored server url, session id, action code and
                // key. The action code, session id, cid, empid and date are then appended as query
                // parameters exactly as given.
                String url = AppHelper.getBaseUrl(ratePrefs.getString("url", ""), String.valueOf(data.get("psessid")), String.valueOf(data.get("acode")), String.valueOf(data.get("key")));
                sRtnStatus = (HttpRequest
                        .get(url + "&acode=" + data.get("acode") + "&psessid=" + data.get("psessid") + "&cid=" + ratePrefs.getString("cid", "") + "&empid=" + ratePrefs.getString("empid", "")

                                + "&ndate=" + data.get("datefrom")

                        )
                        .body());

                // Prints only the cid, empid and date part of the query, leaving the session id
                // and key out of standard output.
                System.out.println("timer" + "&cid=" + ratePrefs.getString("cid", "") + "&empid=" + ratePrefs.getString("empid", "")

                        + "&ndate=" + data.get("datefrom"));


            } catch (Exception e) {
                // The exception is only printed; the default reply above is what reaches
                // onPostExecute.
                e.printStackTrace();
            }

            return sRtnStatus;
        }

    }


    /**
     * Returns true as soon as any network reports CONNECTED. It returns false when no connectivity
     * service or no network info is available.
     */
    private boolean haveNetworkConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (cm != null) {

            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            if (netInfo != null) {
                for (NetworkInfo ni : netInfo) {
                    if (ni.getState() == NetworkInfo.State.CONNECTED)
                        return true;

                }
            }

        }
        return false;
    }


    /**
     * Builds a new picker on each call, set to today, and shows it at once. from selects which
     * field and dialog are used; any other value does nothing.
     */
    private void setDateTimeField(String from) {
        if (from.equals("from")) {

            // From now on, taps on the field reach the activity's onClick, which reopens this same
            // dialog instead of building another one.
            fromDateEtxt.setOnClickListener(this);
            Calendar newCalendar = Calendar.getInstance();
            fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    // Only the date part matters here: the time of day stays at the current time,
                    // and the formatter drops it.
                    newDate.set(year, monthOfYear, dayOfMonth);
                    fromDateEtxt.setText(dateFormatter.format(newDate.getTime()));
                }

            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
            fromDatePickerDialog.show();

        } else if (from.equals("to")) {
            // Mirrors the from branch for the to-date field and its own dialog.
            toDateEtxt.setOnClickListener(this);
            Calendar newCalendar = Calendar.getInstance();
            toDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);
                    toDateEtxt.setText(dateFormatter.format(newDate.getTime()));
                }

            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
            toDatePickerDialog.show();
        }
    }
}
