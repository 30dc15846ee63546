/*
 * Runs an invoice search screen. The user picks a search type from a radio group, types a search
 * value and optional from and to dates, and the search button sends these as a GET request on a
 * background task. The task turns the JSON reply into one list row per invoice plus a closing
 * totals row. Tapping a row stores that row's paid and balance texts in the shared preferences
 * file. A second task then fetches the invoice's details and opens one of two print screens,
 * chosen by the stored printer preference. Both tasks share the progress dialog field and the
 * alert builder, and read session values such as code, key, url and empid from the same
 * preferences.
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
import org.json.JSONObject;

/**
 * Acts as its own listener for list row taps and, once each date picker exists, for taps on the
 * date fields; the anonymous listeners set in onCreate handle the search button and the first tap
 * on each date field.
 */
public class Myinvoice extends AppCompatActivity implements AdapterView.OnItemClickListener,View.OnClickListener {
    private EditText fromDateEtxt;
    /**
     * Session preferences: read for username, code, key, url, empid and printer, and written
     * through edit for key, paidinmy, topaidinmy and selecteduser. Every write in this class is
     * followed by commit, so the value is already in the file when the next request or screen
     * reads it.
     */
    SharedPreferences ratePrefs;    SharedPreferences.Editor edit;
    /**
     * Both pickers stay null until the first tap on their field builds them in setDateTimeField.
     */
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    TextView msg;
    private EditText toDateEtxt;
    Invoiceadapter conadapter;
    EditText ser;    BootstrapButton serch;
    private RadioButton radioval;
    /**
     * The yyyy-MM-dd pattern with Locale.US gives the same digits and order whatever the device
     * locale, which is also the form the non-All search branch builds from slash-separated input.
     */
    private SimpleDateFormat dateFormatter;
    /**
     * Action code sent with every search; the row tap request sends invoice_object instead.
     */
    final Context context = this;    String acode = "my_invoice";
    RadioGroup typ;
    /**
     * Each task's onPreExecute stores a newly shown dialog in progDialog for its onPostExecute to
     * dismiss. popAlert is one builder reused for every alert, with title and message set again
     * before each show.
     */
    AlertDialog.Builder popAlert;    ProgressDialog progDialog;
    /**
     * Rebuilt on each search that returns invoices; it holds the rows the adapter shows, with the
     * totals row last.
     */
    ListView serchlist;    ArrayList<invoicegen> val;
    /**
     * Wires views, preferences and listeners only; no request is sent until the search button or a
     * list row is tapped.
     */
    @Override    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myinvoice);
        fromDateEtxt = (EditText) findViewById(R.id.frmdt);
        toDateEtxt = (EditText) findViewById(R.id.todt);
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        serchlist = (ListView) findViewById(R.id.serchlst);
        typ = (RadioGroup) findViewById(R.id.rgrp);
        msg = (TextView) findViewById(R.id.msg);
        // The session values read below, such as username, code and url, must already be in this
        // file; a missing one reads as an empty string.
        ratePrefs = getSharedPreferences(
                "com.zestwings.inetradius.SessionFile", MODE_PRIVATE);
        edit = ratePrefs.edit();
        ser = (EditText) findViewById(R.id.ser);
        serch = (BootstrapButton) findViewById(R.id.serch);
        serchlist = (ListView) findViewById(R.id.serchlst);
        serchlist.setOnItemClickListener(this);
        // The title shows the stored username, or just the greeting when none is stored.
        getSupportActionBar().setTitle("Welcome, " + ratePrefs.getString("username", ""));
        toDateEtxt.setOnClickListener(new View.OnClickListener() {
            @Override            public void onClick(View v) {
                // The key preference records which date field was opened: npick for this one, dt
                // for the from field. Its value is sent as key with the All search and with the
                // row request, and it stays in the file after this screen closes.
                edit.putString("key", "npick");
                edit.commit();
                // The first tap builds and shows the picker and also replaces this listener with
                // the activity's onClick. Later taps only reopen this field's dialog and no longer
                // update the key preference.
                setDateTimeField("to");            }
        });
        fromDateEtxt.setOnClickListener(new View.OnClickListener() {
            @Override            public void onClick(View v) {
                edit.putString("key", "dt");
                edit.commit();
                setDateTimeField("from");            }
        });
        progDialog = new ProgressDialog(context);
        popAlert = new AlertDialog.Builder(context);
        // Cancelable and the single Ok button are set once here, so every later alert built from
        // popAlert carries them.
        popAlert.setCancelable(true)
                .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) { dialog.cancel();
                    }});
        // Chooses the request from the checked radio button's label. All sends at once with
        // whatever fields are filled. Any other label first needs a search value and then a
        // connected network.
        serch.setOnClickListener(new View.OnClickListener() {
            @Override            public void onClick(View v) {
                try {
                    int selectedId = typ.getCheckedRadioButtonId();
                    radioval = (RadioButton) findViewById(selectedId);
                } catch (Exception e) {
                }
                // The branch is chosen by comparing the button's displayed text, so these strings
                // must match the layout's radio labels exactly.
                String va = radioval.getText().toString();
                Map<String, String> params = new LinkedHashMap();
                String fdt;
                String edt;
                // In this branch no atype is put, no network check is made, an empty search text
                // is sent as empty, and the dates go out exactly as typed, without the slash
                // conversion the other branch applies.
                if (va.equals("All")) {
                    params.put("acode", acode);
                    params.put("psessid", ratePrefs.getString("code", ""));
                    if (ser.getText().length() > 0) {
                        params.put("qsearch", ser.getText().toString());
                    } else {
                        params.put("qsearch", "");}
                    if (fromDateEtxt.getText().length() > 0) {
                        fdt = fromDateEtxt.getText().toString();
                    } else {
                        fdt = "";  }
                    if (toDateEtxt.getText().length() > 0) {
                        edt = toDateEtxt.getText().toString();
                    } else {
                        edt = "";}
                    // Only this branch adds the stored key preference to the map.
                    params.put("key", ratePrefs.getString("key", ""));
                    params.put("datefrom", fdt);
                    params.put("dateto", edt);
                    new webService().execute(params);
                } else if (!va.equals("All")) {
                    if (ser.getText().length() > 0) {
                        // Without any connected network the request is not sent, and the
                        // connectivity alert is shown instead.
                        if (haveNetworkConnection() == true) {
                            va = radioval.getText().toString();
                            if (va.equals("Username")) {
                                params.put("atype", "uname");
                            } else if (va.equals("All")) {
                                params.put("atype", "");
                            } else if (va.equals("Invoice no"))   {
                                params.put("atype", "invno" );
                            }
                            params.put("acode", acode);
                            params.put("psessid", ratePrefs.getString("code",
                                    ""));
                            params.put("qsearch", ser.getText().toString());

                            // dd/MM/yyyy input is turned into yyyy-MM-dd; the date picker already fills in yyyy-MM-dd
                            if (fromDateEtxt.getText().length() > 0) {
                                // Example: a typed value a/b/c splits into three parts and becomes
                                // c-b-a. A picker value has no slashes, so split gives one part
                                // and the text is sent unchanged. Any other number of parts is
                                // also sent as typed.
                                String[] fparts = fromDateEtxt.getText().toString().split("/");
                                if (fparts.length == 3) {
                                    fdt = fparts[2] + "-" + fparts[1] + "-" + fparts[0];
                                } else {
                                    fdt = fromDateEtxt.getText().toString();
                                }
                            } else {
                                fdt = "";
                            }
                            if (toDateEtxt.getText().length() > 0) {
                                String[] tparts = toDateEtxt.getText().toString().split("/");
                                if (tparts.length == 3) {
                                    edt = tparts[2] + "-" + tparts[1] + "-" + tparts[0];
                                } else {
                                    edt = toDateEtxt.getText().toString();
                                }
                            } else {
                                edt = "";
                            }
                            params.put("datefrom", fdt);
                            params.put("dateto", edt);
                            new webService().execute(params);
                        } else {
                            popAlert.setTitle("Connectivity Issues");
                            popAlert.setMessage("Please make sure that you are connected to an Active Internet connection to Login!");
                            popAlert.create().show();
                        }  } else {
                        // Reached when the label is not All and the search text is empty; nothing
                        // is sent.
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("*Please Enter Serach Value.");
                        popAlert.create().show();
                    }} }
    });}
    /**
     * This listener is only attached to a field after its picker has been built, so the dialog
     * is never null here. Each field shows its own dialog.
     */
    @Override    public void onClick(View view) {
        if(view==fromDateEtxt) {
            fromDatePickerDialog.show();        } else if(view==toDateEtxt) {
            toDatePickerDialog.show();        }}
    /**
     * Reads three texts from the tapped row. The acc view is sent as invno, the uname view is
     * stored as topaidinmy and the mbl view as paidinmy. Both stored values are committed before
     * the request starts, so the tpa and totpaid extras that webService1 later reads from
     * preferences match the tapped row.
     */
    @Override    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TextView invno=(TextView)view.findViewById(R.id.acc);
        TextView balance=(TextView)view.findViewById(R.id.uname);  TextView paid=(TextView)view.findViewById(R.id.mbl);
        Map<String,String> params=new LinkedHashMap();
        // The request carries the stored session code and key with the invoice_object action code.
        params.put("acode","invoice_object");        params.put("psessid",ratePrefs.getString("code",""));
        params.put("key",ratePrefs.getString("key",""));
        System.out.println("item clicked : "+invno.getText().toString());
        edit.putString("paidinmy",paid.getText().toString());        edit.putString("topaidinmy",balance.getText().toString());
        edit.commit();
        params.put("invno",invno.getText().toString());
        new webService1().execute(params);
    }
    /**
     * Opens Collections without calling super, so this activity is not finished and stays beneath
     * it in the back stack.
     */
    @Override    public void onBackPressed() {
        Intent i=new Intent(this, Collections.class);
        startActivity(i);    }
    @Override    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.hme, menu);
        return true;    }
    /**
     * The notification and home items start their screens and report the event as handled; any
     * other item goes to the superclass.
     */
    @Override    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag=false;
        int id = item.getItemId();
        if (id == R.id.notifi) {
            Intent i=new Intent(this,Notificationlists.class);
            startActivity(i);
            flag=true;
        }else if(id==R.id.hm){
            Intent i=new Intent(this,Home.class);
            startActivity(i);
            flag=true;
        }
        else {
            flag= super.onOptionsItemSelected(item);
        }
        return flag;    }
    /**
     * Returns true as soon as any network the manager lists is in the CONNECTED state. It returns
     * false when the manager or its list is null, or when none is connected.
     */
    private boolean haveNetworkConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();  if (netInfo != null) {for (int i = 0; i < netInfo.length; i++) {
                if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;}}}}
        return false;}
    /**
     * The "from" branch builds fromDatePickerDialog, writing to fromDateEtxt, and the "to" branch
     * builds toDatePickerDialog, writing to toDateEtxt. Each dialog opens on today's date and is
     * shown at once.
     */
    private void setDateTimeField(String from)
    {  if(from.equals("from")){
        // Since later taps reuse this dialog rather than building a new one, it reopens with the
        // picker state from its last showing, not on the current date.
        fromDateEtxt.setOnClickListener(this);
        Calendar newCalendar = Calendar.getInstance();
        fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based like Calendar's, so monthOfYear goes into set
                // unchanged. Only the date part is formatted, so the time fields left over from
                // getInstance do not matter.
                Calendar newDate = Calendar.getInstance();                newDate.set(year, monthOfYear, dayOfMonth);
                fromDateEtxt.setText(dateFormatter.format(newDate.getTime()));
            }    },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        fromDatePickerDialog.show();
    }else if(from.equals("to")){
        toDateEtxt.setOnClickListener(this);
        Calendar newCalendar = Calendar.getInstance();
        toDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();                newDate.set(year, monthOfYear, dayOfMonth);
                toDateEtxt.setText(dateFormatter.format(newDate.getTime()));
            }    },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        toDatePickerDialog.show();
    }  }
    /**
     * Runs the search request. doInBackground calls postData off the main thread, and
     * onPostExecute, back on the main thread, turns the reply into list rows or an alert.
     */
    private class webService extends AsyncTask<Map, Integer, String> {
        @Override        protected String doInBackground(Map... params) {
            return postData(params[0]);        }  @Override  protected void onPreExecute() {
        // The dialog is indeterminate and not cancelable, so the screen is blocked until
        // onPostExecute dismisses it.
        super.onPreExecute();  progDialog = ProgressDialog.show(context,
                "Requesting Our Server", "Fetching Data..", true);
        progDialog.setProgress(0);
        progDialog.setCancelable(false);
    }
        @Override
        protected void onPostExecute(String response) {
            // The dialog is dismissed before any parsing, so a failure further down still frees
            // the screen; the outer catch then ends the call silently, with no alert.
            Log.d("response", response);            progDialog.dismiss();
            double finalamt = 0;
            double paidamt = 0;            try {
                // The reply must be a JSON array whose first object carries status. Any status
                // other than error counts as success.
                JSONArray result = new JSONArray(response);
                if(!(result.getJSONObject(0).getString("status").equals("error"))) {
                    if(serchlist.getVisibility() == View.GONE){
                        serchlist.setVisibility(View.VISIBLE);
                    }
                    msg.setVisibility(View.VISIBLE);                    try {
                        // A fresh list per search means the rows of an earlier search are dropped
                        // when the new adapter is set.
                        val = new ArrayList<invoicegen>();
                        // On success, my_invoice may hold the array itself or its JSON text, since
                        // getString returns either as text, which is then parsed again here.
                        JSONArray valarray = new JSONArray(result.getJSONObject(0).getString("my_invoice"));
                        if (valarray.length() > 0) {
                            for (int i = 0; i < valarray.length(); i++) {
                                msg.setText("Invoice List");
                                try {
                                    // Each row is added before its amounts are parsed. A row with
                                    // a non-numeric amount is therefore still listed, even though
                                    // the parse throws and its amounts are left out of the totals,
                                    // or only partly counted in them.
                                    val.add(new invoicegen(valarray.getJSONObject(i).getString("uname"),
                                            valarray.getJSONObject(i).getString("invid"),
                                            valarray.getJSONObject(i).getString("paid_amt"),
                                            valarray.getJSONObject(i).getString("current_bal"),
                                            valarray.getJSONObject(i).getString("inv_date"),
                                            valarray.getJSONObject(i).getString("invid")));
                                    // Each invoice's payable amount is what was paid plus what is left.
                                    double paid = Double.parseDouble(valarray.getJSONObject(i).getString("paid_amt"));
                                    paidamt += paid;
                                    finalamt += paid + Double.parseDouble(valarray.getJSONObject(i).getString("current_bal"));
                                }catch (Exception e){                                    Log.d("Error",e.toString());
                                }}
                            // The balance works out to the sum of the current_bal values. For
                            // example, with rows paid 100 with 50 left and paid 20 with 30 left,
                            // finalamt is 150 + 50 = 200, paidamt is 120 and balance is 80.
                            double balance = finalamt - paidamt;                            try {
                                // The totals row is appended after the loop. Its figures are
                                // passed as text formatted to two decimals with Locale.US, so the
                                // decimal sign is a dot on every device.
                                val.add(new invoicegen("Grand Total", "Total Payable Amount= " + String.format(Locale.US, "%.2f", finalamt),
                                        ".", "Total Paid Amount= " + String.format(Locale.US, "%.2f", paidamt), "Balance Amount= " + String.format(Locale.US, "%.2f", balance)));
                                conadapter=new Invoiceadapter(context, val);
                                Log.d("Error", val.toString());
                                serchlist.setAdapter(conadapter);         } catch (Exception e) {Log.d("Error", e.toString());   }
                        }else{
                            // An empty invoice array hides the list and shows a not-found message
                            // in its place.
                            if(msg.getVisibility() == View.GONE){
                                msg.setVisibility(View.VISIBLE);
                            }
                            serchlist.setVisibility(View.GONE);
                            msg.setText("No Invoices Found...!");                }
                    } catch (JSONException e) {Log.e("JSON", "There was an error parsing the JSON", e);  }
                }else if(result.getJSONObject(0).getString("status").equals("error")){                    if(result.getJSONObject(0).getString("error_code").equals("200")){
                    // Codes 200 to 204 each get their own message; an error status with any other
                    // code shows nothing.
                    popAlert.setTitle("Oops! Errors Found");                        popAlert.setMessage("Unkown technical error.Please contact admin.");
                    popAlert.create().show();
                }else if(result.getJSONObject(0).getString("error_code").equals("201")){                        popAlert.setTitle("Oops! Errors Found");
                    popAlert.setMessage("No Data Found.");
                    popAlert.create().show();
                }else if(result.getJSONObject(0).getString("error_code").equals("202")){                        popAlert.setTitle("Oops! Errors Found");
                    popAlert.setMessage("Session expired please login again.");
                    popAlert.create().show();
                }else if(result.getJSONObject(0).getString("error_code").equals("203")){                        popAlert.setTitle("Oops! Errors Found");
                    popAlert.setMessage("Technical error.Please try again.");
                    popAlert.create().show();
                }else if(result.getJSONObject(0).getString("error_code").equals("204")){                        popAlert.setTitle("Oops! Errors Found");
                    popAlert.setMessage("Permission denied.Please contact your administrator.");
                    popAlert.create().show();                    }            }
            } catch (Exception e) {
            }
        }
        @Override        protected void onProgressUpdate(Integer... progress) {
            progDialog.setProgress(progress[0]);        }
        public String postData(Map data) {
            // This default is returned when the request throws: the server's error reply for code
            // 200, so onPostExecute shows its technical-error alert.
            String response = "[{\"status\":\"error\",\"error_code\":\"200\"}]";
            // getBaseUrl receives the stored url, session code, action code and key, and the
            // remaining values are appended to what it returns, each after an ampersand. psessid
            // therefore goes both into getBaseUrl and into the query.
            try {String url = AppHelper.getBaseUrl (ratePrefs.getString ("url", ""),
                    String.valueOf (data.get ("psessid") ), String.valueOf (data.get ("acode") ) ,String.valueOf (data.get ("key") ));
                // Only qsearch is URL-encoded; the other values are concatenated as they are. empid
                // always comes from preferences, not from the map.
                HttpRequest r=HttpRequest.get (url+"&atype="+data.get ("atype")+"&psessid="+data.get
                        ("psessid")+"&qsearch="+URLEncoder.encode (String.valueOf (data.get ("qsearch")), "UTF-8")+"&datefrom="+data.get
                        ("datefrom")+"&dateto="+data.get ("dateto")+"&empid="+ratePrefs.getString ("empid",
                        ""));
                response =r .body ();
            } catch (Exception e) {                e.printStackTrace();} return response;
        }
    }
    /**
     * Fetches one invoice's details for the tapped row. On success it opens a print screen with
     * those details as extras, then finishes this activity.
     */
    private class webService1 extends AsyncTask<Map,Integer,String> {
        @Override protected String doInBackground(Map... params) {
            return postData(params[0]);        }
        @Override protected void onPreExecute() {
            super.onPreExecute();
            progDialog = ProgressDialog.show(context, "Requesting Our Server", "Fetching data.....", true);
            progDialog.setProgress(0);   progDialog.setCancelable(false);   }   @Override
        protected void onPostExecute(String response) {
            progDialog.dismiss();   Log.d("webService", "HTTP Request Result: "+ response);
            JSONObject result1 = null;
            try {
                JSONArray result = new JSONArray(response);
                Log.d("webService", "HTTP Request Result: 1" +  result.toString());
                result1 = result.getJSONObject(0);
                // The invoice fields used below, such as acno, name, invno and finalamount, come
                // from this nested object, while print_obj is read from the outer result1.
                JSONObject invoice = new JSONObject(result1.getString("invoice_list"));
                if(!(result1.getString("status").equals("error"))) {
                    // Only "Dravivio" and "Others" launch a print screen. Any other printer value
                    // leaves the user on this screen after the dialog closes.
                    if (ratePrefs.getString("printer", "").equals("Dravivio")) {
                        System.out.println("printer" + ratePrefs.getString("printer", ""));
                        // Each extra is read in its own try, so a missing field only falls back to
                        // its default and the print screen still opens.
                        Intent i = new Intent(Myinvoice.this, PrintDravivio.class);
                        try {
                            // The username is not passed as an extra; it is committed to
                            // preferences as selecteduser before the print screen starts.
                            edit.putString("selecteduser",invoice.getString("username"));
                            edit.commit();
                        } catch (Exception e) {
                            i.putExtra("uname", "");
                        }try {
                            i.putExtra("acno", invoice.getString("acno"));
                        } catch (Exception e) {
                            i.putExtra("acno", "");
                        }try {
                            i.putExtra("cname", invoice.getString("name"));
                        } catch (Exception e) {
                            i.putExtra("cname", "");
                        }try {
                            i.putExtra("invno", invoice.getString("invno"));
                        } catch (Exception e) {
                            i.putExtra("invno", "");
                        }try {
                            i.putExtra("ref", invoice.getString("ref_no"));
                        } catch (Exception e) {
                            i.putExtra("recno", "");
                        }try {
                            i.putExtra("renew", invoice.getString("pkgid"));
                        } catch (Exception e) {
                            i.putExtra("renew", "");
                        }try {
                            i.putExtra("subplan", invoice.getString("subplanname"));} catch (Exception e) {
                            i.putExtra("subplan", "");
                        }try {
                            i.putExtra("nxt", invoice.getString("nextexpirationdate"));
                        } catch (Exception e) { i.putExtra("nxt", "");
                        }try {
                            i.putExtra("cbal", invoice.getString("current_balance"));
                        } catch (Exception e) {
                            i.putExtra("cbal", "");
                        }try {
                            i.putExtra("packamt", invoice.getString("finalamount"));
                        } catch (Exception e) {
                            i.putExtra("packamt", "");
                        }
                        try {
                            i.putExtra("pre", invoice.getString("previous_balance"));
                        } catch (Exception e) {
                            i.putExtra("pre", "");
                        }try { i.putExtra("prepay", invoice.getString("previous_payments"));
                        } catch (Exception e) {
                            i.putExtra("prepay", "");
                        }
                        try {
                            i.putExtra("stax", invoice.getString("servicetax"));
                        } catch (Exception e) {
                            i.putExtra("stax", "");
                        }
                        try {
                            i.putExtra("dis", invoice.getString("special_disc"));
                        } catch (Exception e) {
                            i.putExtra("dis", "");
                        }
                        try {
                            i.putExtra("ref", invoice.getString("ref_no"));
                        } catch (Exception e) {
                            i.putExtra("ref", "");
                        }
                        try {
                            // tpa and totpaid come from the row texts that onItemClick stored, not
                            // from the server reply.
                            i.putExtra("tpa", ratePrefs.getString("topaidinmy", ""));
                        } catch (Exception e) {
                            i.putExtra("tpa", "");
                        }
                        try {
                            i.putExtra("totpaid", ratePrefs.getString("paidinmy", ""));
                        } catch (Exception e) {
                            i.putExtra("totpaid", "");
                        }
                        try {
                            i.putExtra("bal", invoice.getString("current_bal"));
                        } catch (Exception e) {
                            i.putExtra("bal", "");
                        }
                        try {
                            // When the reply has no print_obj, the extra holds the text No Print
                            // format instead.
                            i.putExtra("print_format", result1.getString("print_obj"));
                        } catch (Exception e) {
                            i.putExtra("print_format", "No Print format.");
                        }
                        try {
                            i.putExtra("lastrenew", invoice.getString("lastrenew"));
                        } catch (Exception e) {
                            i.putExtra("lastrenew", "No Print format.");
                        }
                        // Finishing removes this screen, so leaving the print screen with back
                        // does not return here.
                        startActivity(i);         finish();
                    }
                    // This branch mirrors the Dravivio one with the same extras, but opens
                    // PrintActivity instead.
                    if (ratePrefs.getString("printer", "").equals("Others")) {
                        System.out.println("printer" + ratePrefs.getString("printer", ""));
                        Intent i = new Intent(Myinvoice.this, PrintActivity.class);
                        try {
                            edit.putString("selecteduser",invoice.getString("username"));
                            edit.commit();
                        } catch (Exception e) {
                            i.putExtra("uname", "");
                        }try {
                            i.putExtra("acno", invoice.getString("acno"));
                        } catch (Exception e) {
                            i.putExtra("acno", "");
                        }try {
                            i.putExtra("cname", invoice.getString("name"));
                        } catch (Exception e) {
                            i.putExtra("cname", "");
                        }try {
                            i.putExtra("invno", invoice.getString("invno"));
                        } catch (Exception e) {
                            i.putExtra("invno", "");
                        }try {
                            i.putExtra("ref", invoice.getString("ref_no"));
                        } catch (Exception e) {
                            i.putExtra("recno", "");
                        }try {
                            i.putExtra("renew", invoice.getString("pkgid"));
                        } catch (Exception e) {
                            i.putExtra("renew", "");
                        }try {
                            i.putExtra("subplan", invoice.getString("subplanname"));} catch (Exception e) {
                            i.putExtra("subplan", "");
                        }try {
                            i.putExtra("nxt", invoice.getString("nextexpirationdate"));
                        } catch (Exception e) { i.putExtra("nxt", "");
                        }try {
                            i.putExtra("cbal", invoice.getString("current_balance"));
                        } catch (Exception e) {
                            i.putExtra("cbal", "");
                        }try {
                            i.putExtra("packamt", invoice.getString("finalamount"));
                        } catch (Exception e) {
                            i.putExtra("packamt", "");
                        }
                        try {
                            i.putExtra("pre", invoice.getString("previous_balance"));
                        } catch (Exception e) {
                            i.putExtra("pre", "");
                        }try { i.putExtra("prepay", invoice.getString("previous_payments"));
                        } catch (Exception e) {
                            i.putExtra("prepay", "");
                        }
                        try {
                            i.putExtra("stax", invoice.getString("servicetax"));
                        } catch (Exception e) {
                            i.putExtra("stax", "");
                        }
                        try {
                            i.putExtra("dis", invoice.getString("special_disc"));
                        } catch (Exception e) {
                            i.putExtra("dis", "");
                        }
                        try {
                            i.putExtra("ref", invoice.getString("ref_no"));
                        } catch (Exception e) {
                            i.putExtra("ref", "");
                        }
                        try {
                            i.putExtra("tpa", ratePrefs.getString("topaidinmy", ""));
                        } catch (Exception e) {
                            i.putExtra("tpa", "");
                        }
                        try {
                            i.putExtra("totpaid", ratePrefs.getString("paidinmy", ""));
                        } catch (Exception e) {
                            i.putExtra("totpaid", "");
                        }
                        try {
                            i.putExtra("bal", invoice.getString("current_bal"));
                        } catch (Exception e) {
                            i.putExtra("bal", "");
                        }
                        try {
                            i.putExtra("print_format", result1.getString("print_obj"));
                        } catch (Exception e) {
                            i.putExtra("print_format", "No Print format.");
                        }
                        try {
                            i.putExtra("lastrenew", invoice.getString("lastrenew"));
                        } catch (Exception e) {
                            i.putExtra("lastrenew", "No Print format.");
                        }
                        startActivity(i);
                        finish();
                    }
                }else if(result1.getString("status").equals("error"))
                if (result1.getString("error_code").equals("200")) {
                    // The else-if on status has no braces, so it governs this whole error_code
                    // chain.
                    popAlert.setTitle("Oops! Errors Found");
                    popAlert.setMessage("Unkown technical error.Please contact admin.");
                    popAlert.create().show();
                } else if (result1.getString("error_code").equals("201")) {
                    popAlert.setTitle("Oops! Errors Found");
                    popAlert.setMessage("No Data Found.");
                    popAlert.create().show();
                } else if (result1.getString("error_code").equals("202")) {
                    popAlert.setTitle("Oops! Errors Found");
                    popAlert.setMessage("Session expired please login again.");
                    popAlert.create().show();
                } else if (result1.getString("error_code").equals("203")) {
                    popAlert.setTitle("Oops! Errors Found");
                    popAlert.setMessage("Technical error.Please try again.");
                    popAlert.create().show();
                } else if (result1.getString("error_code").equals("204")) {
                    popAlert.setTitle("Oops! Errors Found");
                    popAlert.setMessage("Permission denied.Please contact your administrator.");
                    popAlert.create().show();
                }
            } catch (Exception e) {Log.d("txt", e.toString());  }
        }
        @Override protected void onProgressUpdate(Integer... progress) {
            progDialog.setProgress(progress[0]);        }
        public String postData(Map data) {
            // The server's error reply for code 200, as in webService. onPostExecute reads
            // invoice_list before status, so a failed request still ends in its catch.
            String response = "[{\"status\":\"error\",\"error_code\":\"200\"}]";
            try {
                String url =AppHelper.getBaseUrl (ratePrefs.getString ("url", ""),
                        String.valueOf (data.get ("psessid") ), String.valueOf (data.get ("acode")),String.valueOf (data.get ("key") ));
                // Only invno and empid are appended to the base URL, and invno goes out as read
                // from the row, without URL encoding.
                HttpRequest r=HttpRequest.get(url+"&invno="+data.get("invno")+"&empid="+ratePrefs.getString ("empid",
                        ""));  response =r.body();
            } catch (Exception e) { e.printStackTrace();
            } return response;
        } }  }
