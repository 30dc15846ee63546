/*
 * Lets the user look up unpaid invoices by search text, by a search type picked in a radio group,
 * and by an optional date range. It sends the query as an HTTP GET on a background AsyncTask and
 * lists the invoices that come back. Tapping a row stores that row's name and opens Unpaidview
 * with its invoice reference. A session SharedPreferences file supplies the session code, key,
 * base url and employee id for each request. The date fields also write into that file the "key"
 * value that every search sends.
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

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as the click listener for the result list, and for both date fields once setDateTimeField
 * has built their dialogs.
 */
public class Unpaidinvoice extends AppCompatActivity
        implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * The activity itself, used as the Context for dialogs and the list adapter.
     */
    final Context context = this;
    /**
     * Rows of the current result list, rebuilt from scratch on each successful response.
     */
    ArrayList<not> val;
    /**
     * Action code sent with every request, both in the map and to AppHelper.getBaseUrl.
     */
    String acode = "unpaid_invoice";
    SerchadapterforUnpaid conadapter;
    private RadioButton radioval;
    TextView msg;
    RadioGroup typ;
    ListView serchlist;
    /**
     * Session store read for username, code, key, url and empid; this class writes "key" and
     * "selecteduser" to it.
     */
    SharedPreferences ratePrefs;
    SharedPreferences.Editor edit;
    EditText ser;
    BootstrapButton serch;
    AlertDialog.Builder popAlert;
    ProgressDialog progDialog;
    private EditText fromDateEtxt;
    private EditText toDateEtxt;
    private DatePickerDialog toDatePickerDialog;
    private DatePickerDialog fromDatePickerDialog;
    /**
     * Formats picked dates as four-digit year, two-digit month and two-digit day joined by
     * hyphens, in the US locale so digits stay ASCII.
     */
    private SimpleDateFormat dateFormatter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.unpaid);
        fromDateEtxt = (EditText) findViewById(R.id.frmdt);
        toDateEtxt = (EditText) findViewById(R.id.todt);
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        serchlist = (ListView) findViewById(R.id.serchlst);
        serchlist.setOnItemClickListener(this);
        typ = (RadioGroup) findViewById(R.id.rgrp);

        msg = (TextView) findViewById(R.id.msg);

        // Opened in private mode; the same file name must be used wherever the session values are
        // written.
        ratePrefs = getSharedPreferences("com.zestwings.inetradius.SessionFile", MODE_PRIVATE);
        edit = ratePrefs.edit();
        ser = (EditText) findViewById(R.id.ser);

        serch = (BootstrapButton) findViewById(R.id.serch);
        getSupportActionBar().setTitle("Welcome, " + ratePrefs.getString("username", ""));

        // The first tap on a field writes "key" and builds its dialog. setDateTimeField then swaps
        // this listener for the activity's onClick, so later taps only reopen the dialog. Example:
        // tap from (key becomes dt), tap to (key becomes npick), tap from again: key stays npick.
        toDateEtxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edit.putString("key", "npick");
                edit.commit();
                setDateTimeField("to");
            }
        });
        fromDateEtxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edit.putString("key", "dt");
                edit.commit();
                setDateTimeField("from");
            }
        });


        progDialog = new ProgressDialog(context);
        // One builder serves every alert in this class. Each use sets its own title and message
        // before create().show(), so text from an earlier alert never carries over.
        popAlert = new AlertDialog.Builder(context);
        popAlert.setCancelable(true)
                .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        // Builds the request map from the checked radio button's label, the search box and the
        // date fields, then starts a webService task.
        serch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // get selected radio button from radioGroup
                    int selectedId = typ.getCheckedRadioButtonId();
                    // find the radiobutton by returned id
                    radioval = (RadioButton) findViewById(selectedId);
                } catch (Exception e) {
                }
                // The button's visible label text, not its id, decides which branch runs, so the
                // labels below must match the layout exactly.
                String va = radioval.getText().toString();
                // postData reads entries by name, so the insertion order kept here does not affect
                // the URL.
                Map<String, String> params = new LinkedHashMap<String, String>();

                // The All search may have empty search text and skips the network check. atype is
                // never put here, so postData's string concatenation writes the text null for it.
                if (va.equals("All")) {
                    params.put("acode", acode);
                    params.put("psessid", ratePrefs.getString("code", ""));

                    if (ser.getText().length() > 0) {

                        params.put("qsearch", ser.getText().toString());

                    } else {
                        params.put("qsearch", "");
                    }
                    String fdt;
                    String edt;
                    // An empty date field is sent as an empty string, which leaves that end of the
                    // range blank in the query.
                    if (fromDateEtxt.getText().length() > 0) {
                        fdt = fromDateEtxt.getText().toString();
                    } else {
                        fdt = "";
                    }
                    if (toDateEtxt.getText().length() > 0) {
                        edt = toDateEtxt.getText().toString();
                    } else {
                        edt = "";
                    }
                    params.put("datefrom", fdt);
                    params.put("dateto", edt);
                    params.put("key", ratePrefs.getString("key", ""));
                    new webService().execute(params);
                } else if (!va.equals("All")) {
                    if (ser.getText().length() > 0) {
                        if (haveNetworkConnection()) {
                            va = radioval.getText().toString();
                            // Maps the label to the server's atype code. A label matching none of
                            // these leaves atype unset, as in the All branch.
                            if (va.equals("Username")) {
                                params.put("atype", "uname");

                            } else if (va.equals("All")) {
                                params.put("atype", "");
                            } else if (va.equals("Invoice no")) {
                                params.put("atype", "invno");
                            } else if (va.equals("Acc No")) {
                                params.put("atype", "acno");
                            }
                            params.put("acode", acode);
                            params.put("psessid", ratePrefs.getString("code", ""));
                            params.put("key", ratePrefs.getString("key", ""));

                            params.put("qsearch", ser.getText().toString());

                            String fdt;
                            String edt;
                            if (fromDateEtxt.getText().length() > 0) {
                                fdt = fromDateEtxt.getText().toString();
                            } else {
                                fdt = "";
                            }
                            if (toDateEtxt.getText().length() > 0) {
                                edt = toDateEtxt.getText().toString();
                            } else {
                                edt = "";
                            }
                            params.put("key", ratePrefs.getString("key", ""));
                            params.put("datefrom", fdt);
                            params.put("dateto", edt);
                            new webService().execute(params);
                        } else {
                            popAlert.setTitle("Connectivity Issues");
                            popAlert.setMessage("Please make sure that you are connected to an Active Internet connection to Login!");
                            popAlert.create().show();
                        }
                    } else {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("*Please Enter Serach Value.");
                        popAlert.create().show();
                    }
                }
            }

        });

    }

    @Override
    public void onClick(View view) {
        // Each field shows its own dialog, built by its branch of setDateTimeField.
        if (view == fromDateEtxt) {
            fromDatePickerDialog.show();
        } else if (view == toDateEtxt) {
            toDatePickerDialog.show();
        }
    }

    /**
     * Reads the tapped row's own views. The text of R.id.eligible is saved as selecteduser, and
     * the text of R.id.mbl is passed as the "invre" extra. commit() runs before startActivity, so
     * the value is already stored when Unpaidview starts.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TextView mbl = (TextView) view.findViewById(R.id.mbl);
        TextView name = (TextView) view.findViewById(R.id.eligible);
        edit.putString("selecteduser", name.getText().toString());
        edit.commit();
        Intent i = new Intent(this, Unpaidview.class);
        i.putExtra("invre", mbl.getText().toString());
        startActivity(i);
    }

    @Override
    public void onBackPressed() {
        // Starts Collections without calling super, so this activity is not finished and stays on
        // the back stack.
        Intent i = new Intent(this, Collections.class);
        startActivity(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.hme, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Two menu ids open their screens here; any other item falls through to the superclass,
        // whose result is returned.
        boolean handled = true;
        int id = item.getItemId();


        if (id == R.id.notifi) {
            Intent i = new Intent(this, Notificationlists.class);
            startActivity(i);
        } else if (id == R.id.hm) {
            Intent i = new Intent(this, Home.class);
            startActivity(i);
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Returns true as soon as any network reported by the system is CONNECTED. A missing manager
     * or a null array gives false.
     */
    private boolean haveNetworkConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo netInfo[] = cm.getAllNetworkInfo();
            if (netInfo != null) {
                for (int ni = 0; ni < netInfo.length; ni++) {
                    if (netInfo[ni].getState() == NetworkInfo.State.CONNECTED)
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs postData off the main thread and handles the reply on it. A progress dialog covers the
     * screen from onPreExecute until onPostExecute dismisses it.
     */
    private class webService extends AsyncTask<Map, Integer, String> {

        @Override
        protected String doInBackground(Map... data) {
            // Only the first map passed to execute is used.
            return postData(data[0]);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // setup progress dialog
            progDialog = ProgressDialog.show(context,
                    "Requesting Our Server", "Fetching Data..", true);
            progDialog.setProgress(0);
            progDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(String result) {

            // Dismissed before parsing, so the dialog closes even when the reply cannot be read.
            progDialog.dismiss();
            try {
                // The reply must be a JSON array whose first object carries "status". A body that
                // is not such an array throws into the outer catch, and no message is shown.
                JSONArray resarray = new JSONArray(result);
                if (!resarray.getJSONObject(0).getString("status").equals("error")) {
                    if (serchlist.getVisibility() == View.GONE) {
                        serchlist.setVisibility(View.VISIBLE);
                    }
                    msg.setVisibility(View.VISIBLE);
                    try {
                        val = new ArrayList<not>();
                        // user_list is read as a string and parsed a second time, because the
                        // server sends the list as JSON text inside the field.
                        JSONArray valarray = new JSONArray(resarray.getJSONObject(0).getString("user_list"));
                        if (valarray.length() > 0) {


                            for (int i = 0; i < valarray.length(); i++) {

                                Log.d("Error", String.valueOf(i));


                                msg.setText("Invoice List");

                                try {
                                    // Each row takes five fields plus two empty strings. A row
                                    // missing any field is logged and skipped, so the list can be
                                    // shorter than the reply. Example: three entries, the second
                                    // without "sts", give two rows.
                                    val.add(new not(valarray.getJSONObject(i).getString("username"),
                                            valarray.getJSONObject(i).getString("inv_date"),
                                            valarray.getJSONObject(i).getString("invno"),
                                            valarray.getJSONObject(i).getString("finalamount"),
                                            valarray.getJSONObject(i).getString("sts"), "", "")
                                    );
                                } catch (Exception e) {
                                    Log.d("Error", e.toString());
                                }

                            }

                            try {
                                // A new adapter replaces the old one, so results from an earlier
                                // search never mix with these.
                                conadapter = new SerchadapterforUnpaid(context, val);
                                Log.d("Error", val.toString());

                                serchlist.setAdapter(
                                        conadapter
                                );
                            } catch (Exception e) {
                                Log.d("Error", e.toString());
                            }

                        } else {
                            // An empty list hides the ListView and shows the message line in its
                            // place.
                            if (msg.getVisibility() == View.GONE) {
                                msg.setVisibility(View.VISIBLE);
                            }
                            serchlist.setVisibility(View.GONE);
                            msg.setText("No Invoices Found...!");
                        }
                    } catch (JSONException e) {
                        Log.e("JSON", "There was an error parsing the JSON", e);
                    }
                } else if (resarray.getJSONObject(0).getString("status").equals("error")) {
                    // Codes 200 to 204 each get an alert. Any other error code shows nothing. Code
                    // 200 is also what postData returns when the request throws.
                    if (resarray.getJSONObject(0).getString("error_code").equals("200")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Unkown technical error.Please contact admin.");
                        popAlert.create().show();
                    } else if (resarray.getJSONObject(0).getString("error_code").equals("201")) {
                        popAlert.setTitle("Oops!");
                        popAlert.setMessage("Data Not Found.!");
                        popAlert.create().show();
                    } else if (resarray.getJSONObject(0).getString("error_code").equals("202")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Session expired please login again.");
                        popAlert.create().show();
                    } else if (resarray.getJSONObject(0).getString("error_code").equals("203")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Technical error.Please try again.");
                        popAlert.create().show();
                    } else if (resarray.getJSONObject(0).getString("error_code").equals("204")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Permission denied.Please contact your administrator.");
                        popAlert.create().show();
                    }
                }


            } catch (Exception ig) {
            }

        }

        protected void onProgressUpdate(Integer... progress) {
            // Moves the dialog's bar to the first published value.
            progDialog.setProgress(progress[0]);
        }

        public String postData(Map data) {
            // Returned when the request throws: the server's error reply for code 200, so
            // onPostExecute shows its technical-error alert.
            String response = "[{\"status\":\"error\",\"error_code\":\"200\"}]";
            try {
                // The base address comes from the stored url, session id, action code and key. The
                // remaining parameters are appended to it as query text.
                final String BASE_URL = AppHelper.getBaseUrl(ratePrefs.getString("url", ""), String.valueOf(data.get("psessid")), String.valueOf(data.get("acode")), String.valueOf(data.get("key")));

                String Url = BASE_URL + "&psessid="
                        + data.get("psessid") + "&atype=" + data.get("atype")
                        + "&qsearch=" + URLEncoder.encode(String.valueOf(data.get("qsearch")), "UTF-8")
                        + "&datefrom=" + data.get("datefrom")
                        + "&dateto=" + data.get("dateto")
                        + "&empid=" + ratePrefs.getString("empid", "");

                // qsearch is URL-encoded above. In the other values, runs of whitespace become a
                // single %20; no other characters are encoded.
                Url = Url.replaceAll("\\s+", "%20");

                // Sends the GET and reads the whole body as the response. If either step throws,
                // the default error reply above is returned.
                HttpRequest request = HttpRequest.get(Url);
                response = request.body();


                // Prints the raw reply to standard output for debugging.
                System.out.println("this is outghoiing@@" + response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

    }

    /**
     * Builds and shows a date dialog for the named field and points that field's click listener at
     * this activity's onClick, so later taps open the dialog again. The from field's dialog is
     * fromDatePickerDialog, the to field's toDatePickerDialog.
     */
    private void setDateTimeField(String from) {
        // Only "from" and "to" do anything; any other value builds no dialog. Both dialogs open on
        // the current day.
        if (from.equals("from")) {


            fromDateEtxt.setOnClickListener(this);
            Calendar newCalendar = Calendar.getInstance();
            fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    // monthOfYear is zero-based like Calendar.MONTH, so it is passed unchanged.
                    // Example: day 5 of month index 2 formats as year-03-05. The time of day kept
                    // from getInstance is dropped by the formatter.
                    newDate.set(year, monthOfYear, dayOfMonth);
                    fromDateEtxt.setText(dateFormatter.format(newDate.getTime()));
                }

            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
            fromDatePickerDialog.show();
        } else if (from.equals("to")) {


            toDateEtxt.setOnClickListener(this);
            Calendar newCalendar = Calendar.getInstance();
            toDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);
                    // Fills the to field the same way the from field is filled above.
                    toDateEtxt.setText(dateFormatter.format(newDate.getTime()));
                }

            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
            toDatePickerDialog.show();

        }
    }
}
