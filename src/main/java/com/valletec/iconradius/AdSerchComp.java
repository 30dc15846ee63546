/*
 * Lets the user search on the server by one of four radio-button types, free text and an optional
 * from/to expiry date range, then lists the matches and opens AddComplaintUserviews for a tapped
 * row. The search button's listener collects the inputs into an ordered map and hands it to the
 * inner webService task. That task's postData builds a GET URL from stored session preferences off
 * the main thread, and its onPostExecute parses the JSON reply into the list or an error alert.
 * The date fields and the search share one SharedPreferences editor and store, and the task reuses
 * the activity's progDialog and popAlert fields.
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.valletec.iconradius.Notifications.Notificationlists;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class AdSerchComp extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    final Context context = this;
    ProgressDialog progDialog;
    /**
     * Action code sent with every search, both as the acode entry and, through postData, to
     * AppHelper.getBaseUrl.
     */
    String acode ="search_user";

    AlertDialog.Builder popAlert;
    SharedPreferences.Editor edit;
    /**
     * Session store opened under a fixed file name; the search reads code, key, url and empid from
     * it, and the date fields write key through edit.
     */
    SharedPreferences ratePrefs;
    /**
     * Rows from the latest successful reply; a new list is built on each response, so earlier
     * results are not kept.
     */
    ArrayList<not> val;
    EditText ser;
    TextView msg;
    ListView serchlist;
    BootstrapButton serch;
    Serchadapterforcomplaint conadapter;
    private RadioButton radioval;
    RadioGroup typ;

    private EditText fromDateEtxt;
    private EditText toDateEtxt;
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    private SimpleDateFormat dateFormatter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.serch);
        fromDateEtxt = (EditText) findViewById(R.id.frmdt);
        toDateEtxt = (EditText) findViewById(R.id.todt);
        // Locale.US keeps the digits ASCII whatever the device language; month index 2 with day 5
        // formats as a value ending in -03-05.
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        serchlist = (ListView) findViewById(R.id.serchlst);
        serchlist.setOnItemClickListener(this);
        typ = (RadioGroup) findViewById(R.id.rgrp);
        msg = (TextView) findViewById(R.id.msg);
        ratePrefs = getSharedPreferences("com.zestwings.inetradius.SessionFile", MODE_PRIVATE);
        edit = ratePrefs.edit();
        ser = (EditText) findViewById(R.id.ser);

        serch = (BootstrapButton) findViewById(R.id.serch);
        getSupportActionBar().setTitle("Welcome, "+ratePrefs.getString("username", ""));

        toDateEtxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {


                // This stores npick under key, the same preference the search later sends as its
                // key parameter, so tapping the field changes what the next search sends.
                edit.putString("key", "npick");
                edit.commit();
                // The first tap builds and shows the picker and makes this activity the field's
                // click listener. Later taps go to onClick, which shows the picker again.
                setDateTimeField("to");
            }

        });

        fromDateEtxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {


                // Same preference as the to field, here set to dt.
                edit.putString("key", "dt");
                edit.commit();
                setDateTimeField("from");
            }

        });


        // Replaced by the dialog that onPreExecute shows for each request.
        progDialog = new ProgressDialog(context);
        // One builder serves every alert on this screen; each use sets title and message and then
        // creates a new dialog, so the Ok button set here appears on all of them.
        popAlert = new AlertDialog.Builder(context);
        popAlert.setCancelable(true)
                .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });


        serch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                try {
                    // With no button checked the id is -1, which the > 0 test below rejects before
                    // radioval is used.
                    int selectedId = typ.getCheckedRadioButtonId();
                    radioval = (RadioButton) findViewById(selectedId);
                } catch (Exception e) {
                }
                Log.d("webService", String.valueOf(typ.getCheckedRadioButtonId()));
                if (typ.getCheckedRadioButtonId() > 0) {
                    if (haveNetworkConnection()) {
                        Map<String, String> params = new LinkedHashMap<>();
                        String va = radioval.getText().toString();
                        // Each of the four labels maps to one atype value; a label matching none
                        // of them leaves atype out of the map.
                        if (va.equals("All")) {
                            params.put("atype", "all");
                        }

                        if (va.equals("Username")) {
                            params.put("atype", "uname");
                        }
                        if (va.equals("Mobileno")) {
                            params.put("atype", "mobile");
                        }
                        if (va.equals("Acc no")) {
                            params.put("atype", "acno");
                        }

                        // The session id comes from the code preference and goes to postData
                        // through the map as psessid.
                        params.put("acode", acode);
                        params.put("psessid", ratePrefs.getString("code", ""));
                        params.put("key", ratePrefs.getString("key", ""));
                        params.put("qsearch", ser.getText().toString());
                        // An empty field sends an empty string as expfrom or expto, so the date
                        // range is optional.
                        String fdt="";
                        if (fromDateEtxt.getText().length()>0) {
                            fdt = fromDateEtxt.getText().toString();
                        }
                        String  edt="";
                        if (toDateEtxt.getText().length()>0) {
                            edt = toDateEtxt.getText().toString();
                        }
                        params.put("expfrom", fdt);
                        params.put("expto", edt);
                        // Each tap starts a new task, because an AsyncTask instance can run only
                        // once.
                        new webService().execute(params);

                    } else {
                        // Reached when no network reports CONNECTED; no request is made.
                        popAlert.setTitle("Connectivity Issues");
                        popAlert.setMessage("Please make sure that you are connected to an Active Internet connection to Login!");
                        popAlert.create().show();
                    }
                } else {
                    popAlert.setTitle("Oops! Errors Found");
                    popAlert.setMessage("Please any one Radio Button.");
                    popAlert.create().show();
                }
            }
        });
    }

    /**
     * This runs for the date fields only after setDateTimeField has registered it. Each field
     * shows its own picker.
     */
    @Override
    public void onClick(View view)
    {
        if(view == fromDateEtxt) {
            fromDatePickerDialog.show();
        } else if(view == toDateEtxt) {
            toDatePickerDialog.show();
        }
    }


    /**
     * Values come from the tapped row's views, not from val: the eligible view's text goes out as
     * the uname extra and the uname view's text as id1.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        TextView tview = (TextView) view.findViewById(R.id.gtime);
        TextView uname = (TextView) view.findViewById(R.id.eligible);
        TextView tviewuname = (TextView) view.findViewById(R.id.uname);
        Intent i = new Intent(this, AddComplaintUserviews.class);
        i.putExtra("uname", uname.getText().toString());
        i.putExtra("id1", tviewuname.getText().toString());
        startActivity(i);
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
        }
        else if (id == R.id.hm) {
            Intent i = new Intent(this, Home.class);
            startActivity(i);
        }
        else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Runs one search: postData on a worker thread, then onPostExecute updates the list or shows
     * an alert on the main thread.
     */
    private class webService extends AsyncTask<Map, Integer, String> {

        protected String doInBackground(Map... params) {

            return postData(params[0]);
        }

        /*taks to do before post executing */
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate and not cancelable, so the user waits for the reply; it is kept in
            // progDialog so onPostExecute can dismiss it.
            progDialog = ProgressDialog.show(context,
                    "Requesting Our Server", "Fetching Data..", true);
            progDialog.setProgress(0);
            progDialog.setCancelable(false);
        }

        // taks to value return from doInBackground
        protected void onPostExecute(String result) {


            progDialog.dismiss();
            try {
                // Only the first element of the array is read. A reply that is not an array throws
                // here and the outer catch swallows it, so the user sees only the dialog close.
                JSONArray jsonarry = new JSONArray(result);

                // Any status text other than error counts as success; a reply without a status
                // field throws and lands in the outer catch.
                if (!jsonarry.getJSONObject(0).getString("status").equals("error")) {
                    if (serchlist.getVisibility() == View.GONE) {
                        serchlist.setVisibility(View.VISIBLE);
                    }
                    msg.setVisibility(View.VISIBLE);
                    try {
                        val = new ArrayList<not>();
                        // users_list is read with getString and parsed again, so it works whether
                        // the server sends a nested array or an array encoded as a string.
                        JSONArray valarray = new JSONArray(jsonarry.getJSONObject(0).getString("users_list"));
                        if (valarray.length() > 0) {
                            for (int i = 0; i < valarray.length(); i++) {
                                Log.d("Error", String.valueOf(i));
                                msg.setText("Search List");
                                try {

                                    // Each row needs username, exp, mobile and id; a row missing
                                    // one is logged and skipped while the rest still load.
                                    val.add(new not(valarray.getJSONObject(i).getString("username"), valarray.getJSONObject(i).getString("exp"), valarray.getJSONObject(i).getString("mobile"),valarray.getJSONObject(i).getString("id")));
                                } catch (Exception e) {
                                    Log.d("Error", e.toString());
                                }
                            }
                            try {
                                // A new adapter over the new list replaces whatever the list
                                // showed before.
                                conadapter = new Serchadapterforcomplaint(context, val);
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
                        popAlert.setTitle("Oops!");
                        popAlert.setMessage("Data Not Found");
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
                // AppHelper.getBaseUrl receives the stored server url with session id, action code
                // and key; the search parameters and empid are appended after it.
                String baseurl = AppHelper.getBaseUrl(ratePrefs.getString("url", ""),
                        String.valueOf(data.get("psessid")),
                        String.valueOf(data.get("acode")),
                        String.valueOf(data.get("key")));
                String url = baseurl +
                        "&atype=" + data.get("atype") +
                        "&psessid=" + data.get("psessid") +
                        "&qsearch=" + data.get("qsearch") +
                        "&expfrom=" + data.get("expfrom") +
                        "&expto=" + data.get("expto") +

                        "&empid=" + ratePrefs.getString("empid", "");
                // Each run of whitespace becomes a single %20, so a query typed as ab  cd is sent
                // as ab%20cd.
                String requestUrl = url.replaceAll("\\s+", "%20");

                result = HttpRequest.get(requestUrl).body();

                result = HttpRequest.get(requestUrl).body();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

    }

    /**
     * True as soon as any network reports CONNECTED; false when the service or its list is null or
     * none is connected.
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

    @Override
    public void onBackPressed() {
        // super is not called, so Back starts Tickets on top instead of closing this screen.
        Intent i = new Intent(AdSerchComp.this, Tickets.class);
        startActivity(i);

    }

    /**
     * Builds and shows a picker for "from" or "to" that opens on today's date; any other
     * argument does nothing. The picker's month is zero-based, like Calendar.set, so it is passed through
     * unchanged.
     */
    private void setDateTimeField(String from) {

        if (from.equals("from")) {
            fromDateEtxt.setOnClickListener(this);

            // Calendar.getInstance gives the current date in the device time zone, which is where
            // the picker opens.
            Calendar newCalendar = Calendar.getInstance();
            fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
            {

                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    // set leaves the current time of day in place; the date-only format drops it.
                    newDate.set(year, monthOfYear, dayOfMonth);
                    fromDateEtxt.setText(dateFormatter.format(newDate.getTime()));
                }

            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
            fromDatePickerDialog.show();
        } else if (from.equals("to")) {

            toDateEtxt.setOnClickListener(this);
            Calendar newCalendar = Calendar.getInstance();
            toDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
            {

                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    // Same conversion as the from picker, written to the to field.
                    newDate.set(year, monthOfYear, dayOfMonth);
                    toDateEtxt.setText(dateFormatter.format(newDate.getTime()));
                }

            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
            toDatePickerDialog.show();
        }

    }
}
