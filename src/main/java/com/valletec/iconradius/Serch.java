/*
 * Lets a user search users by type (All, Username, Mobileno, Acc no), free text and an optional
 * from/to date range, then lists the matches. The search button's listener checks the radio choice
 * and text, fills an ordered parameter map and hands it to the webService task. That task sends a
 * GET in the background and, back on the UI thread, either shows an error alert or fills serchlist
 * through Serchadapterforsearch. Session values come from shared preferences: code as the session
 * id, plus url, empid and key; key is rewritten each time a date field is tapped. Tapping a result
 * opens Serchview with that row's name and mobile.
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

public class Serch extends AppCompatActivity implements AdapterView.OnItemClickListener ,View.OnClickListener{
    /**
     * Radio group whose checked button's label picks the search type sent as atype.
     */
    RadioGroup typ;
    EditText ser;
    ListView serchlist;
    TextView msg;
    /**
     * Rebuilt on each successful response and handed to the list adapter.
     */
    ArrayList<not> val;
    /**
     * Kept so the anonymous listeners and the inner task can build dialogs against this activity.
     */
    final Context context = this;
    /**
     * One builder is reused for every alert; each use sets both title and message before create(),
     * so no text carries over from an earlier alert.
     */
    AlertDialog.Builder popAlert;
    /**
     * onPreExecute replaces this with a dialog that is already showing, which onPostExecute
     * dismisses.
     */
    ProgressDialog progDialog;
    Serchadapterforsearch conadapter;
    /**
     * Session store read for code, url, empid, key and username.
     */
    SharedPreferences ratePrefs;
    SharedPreferences.Editor edit;
    private EditText fromDateEtxt;
    private EditText toDateEtxt;
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    /**
     * Locale.US keeps the yyyy-MM-dd digits in ASCII on any device locale, and this is the form
     * sent as expfrom and expto.
     */
    private SimpleDateFormat dateFormatter;
    private RadioButton radioval;
    BootstrapButton serch;
    /**
     * Action code passed to AppHelper.getBaseUrl for every request from this screen.
     */
    String acode="search_user";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.serch);

        fromDateEtxt = (EditText) findViewById(R.id.frmdt);
        toDateEtxt = (EditText) findViewById(R.id.todt);
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        serchlist=(ListView)findViewById(R.id.serchlst);
        serchlist.setOnItemClickListener(this);
        typ=(RadioGroup)findViewById(R.id.rgrp);
        msg=(TextView)findViewById(R.id.msg);
        // edit is a single editor shared by both date-field listeners.
        ratePrefs=getSharedPreferences("com.zestwings.inetradius.SessionFile", MODE_PRIVATE);
        edit=ratePrefs.edit();
        ser=(EditText)findViewById(R.id.ser);
        serch=(BootstrapButton)findViewById(R.id.serch);
        // The title falls back to "Welcome, " with an empty name when no username is stored.
        getSupportActionBar().setTitle("Welcome, " +ratePrefs.getString("username",""));
        toDateEtxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last date field tapped decides the key value ("npick" here, "dt" for the
                // from field), which every search later sends as its key parameter. commit writes
                // synchronously, so the value is stored before a search can read it.
                edit.putString("key", "npick");
                edit.commit();
                // The first tap builds and shows the picker and rebinds the field to this
                // activity's onClick, which shows it again on later taps.
                setDateTimeField("to");
            }
        });
        fromDateEtxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit.putString("key", "dt");
                edit.commit();
                setDateTimeField("from");
            }
        });
        progDialog = new ProgressDialog(context);
        popAlert = new AlertDialog.Builder(context);
        // The Ok button only cancels the alert, and setCancelable lets back dismiss it too.
        popAlert.setCancelable(true).setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

               dialog.cancel();
            }
        });
            serch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // radioval keeps the last button found here, and its label drives the
                        // branches below.
                        int selectedId=typ.getCheckedRadioButtonId();
                        radioval = (RadioButton) findViewById(selectedId);
                    }catch (Exception e){

                    }
                    Log.d("webService", String.valueOf(typ.getCheckedRadioButtonId()));
                    // getCheckedRadioButtonId returns -1 when nothing is checked, which routes to
                    // the pick-a-button alert.
                    if(typ.getCheckedRadioButtonId()>0) {
                        Map<String, String> params = new LinkedHashMap<String, String>();
                        String va = radioval.getText().toString();
                        // All accepts empty search text and empty dates and is sent without the
                        // connectivity check that the other types go through.
                        if (va.equals("All")) {
                            params.put("acode", acode);
                            params.put("psessid", ratePrefs.getString("code", ""));
                            if (ser.getText().length() > 0){
                                params.put("qsearch", ser.getText().toString());
                            }
                            else{
                                params.put("qsearch","");
                            }
                            // An empty date field becomes an empty string, so the server receives
                            // expfrom= or expto= with no value.
                            String fdt,edt;
                            if (fromDateEtxt.getText().length() > 0){

                                fdt=fromDateEtxt.getText().toString();
                            }
                            else{
                                fdt="";
                            }
                            if(toDateEtxt.getText().length() > 0){
                                edt=toDateEtxt.getText().toString();
                            }else{
                                edt="";
                            }
                            params.put("expfrom", fdt);
                            params.put("expto", edt);
                            params.put("qsearch", ser.getText().toString());
                            params.put("key", ratePrefs.getString("key", ""));
                            params.put("atype", "all");
                            new webService().execute(params);
                        }
                        else if (!va.equals("All")){
                            // The other types need search text first and then a connection; if
                            // either is missing, an alert is shown and nothing is sent.
                            if (ser.getText().length() > 0) {
                                if (haveNetworkConnection()) {
                                    // Labels map to atype codes: Username to uname, Mobileno to
                                    // mobile, Acc no to acno.
                                    if (va.equals("Username"))
                                        params.put("atype", "uname");
                                    else if (va.equals("All"))
                                        params.put("atype", "all");
                                    else if (va.equals("Mobileno"))
                                        params.put("atype", "mobile");
                                    else if (va.equals("Acc no"))
                                        params.put("atype", "acno");
                                    params.put("acode", acode);
                                    params.put("psessid", ratePrefs.getString("code", ""));
                                    params.put("key", ratePrefs.getString("key", ""));
                                    params.put("qsearch", ser.getText().toString());
                                    String fdt,edt;
                                    if (fromDateEtxt.getText().length() > 0){

                                        fdt=fromDateEtxt.getText().toString();
                                    }
                                    else{
                                        fdt="";
                                    }
                                    if(toDateEtxt.getText().length() > 0){
                                        edt=toDateEtxt.getText().toString();
                                    }else{
                                        edt="";
                                    }
                                    params.put("expfrom", fdt);
                                    params.put("expto", edt);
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
                    else{
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Please any one Radio Button.");
                        popAlert.create().show();
                    }
                }
            });
    }
    /**
     * Date fields are rebound to this listener in setDateTimeField; each shows its own picker.
     */
    @Override
    public void onClick(View view) {
        if(view == fromDateEtxt) {
            fromDatePickerDialog.show();
        } else if(view == toDateEtxt) {
            toDatePickerDialog.show();
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the tapped row's eligible and mbl TextViews, so the row layout must contain those
        // ids. Their text goes to Serchview as the uname and mobile extras.
        TextView view1=(TextView)view.findViewById(R.id.gtime);
        TextView uname=(TextView) view.findViewById(R.id.eligible);
        TextView mobile=(TextView) view.findViewById(R.id.mbl);
        Intent i=new Intent(this,Serchview.class);
        i.putExtra("uname",uname.getText().toString());
        i.putExtra("mobile",mobile.getText().toString());
        startActivity(i);
    }
    /**
     * A new instance is created for each search, because an AsyncTask can be executed only once.
     */
    private class webService extends AsyncTask<Map, Integer, String> {
        @Override
        protected String doInBackground(Map... params) {
            // Runs off the UI thread; only the first map passed to execute is used.
            return postData(params[0]);
        }
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is indeterminate and can't be cancelled, so it blocks further taps until
            // onPostExecute dismisses it.
            progDialog = ProgressDialog.show(context,"Requesting Our Server","Fetching Data..", true);
            progDialog.setProgress(0);
            progDialog.setCancelable(false);
        }
        protected void onPostExecute(String response) {
            // Dismissed first so any alert shown below is visible.
            progDialog.dismiss();
            // Expects a JSON array whose first element holds "status" and, on error, "error_code";
            // any other reply reaches the outer catch, which shows the technical-error alert.
            try {
                JSONArray result = new JSONArray(response);
                // Error codes 200 to 204 each map to their own alert. Any other code shows nothing
                // and leaves the previous list on screen.
                if(result.getJSONObject(0).getString("status").equals("error")){
                    if(result.getJSONObject(0).getString("error_code").equals("200")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Unkown technical error.Please contact admin.");
                        popAlert.create().show();
                    }else if(result.getJSONObject(0).getString("error_code").equals("201")) {
                        popAlert.setTitle("Oops!");
                        popAlert.setMessage("No Data Found.!");
                        popAlert.create().show();
                    }else if(result.getJSONObject(0).getString("error_code").equals("202")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Session expired please login again.");
                        popAlert.create().show();
                    }else if(result.getJSONObject(0).getString("error_code").equals("203")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Technical error.Please try again.");
                        popAlert.create().show();
                    }else if(result.getJSONObject(0).getString("error_code").equals("204")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Permission denied.Please contact your administrator.");
                        popAlert.create().show();
                    }
                }else{
                    if(serchlist.getVisibility() == View.GONE){
                        serchlist.setVisibility(View.VISIBLE);
                    }
                    msg.setVisibility(View.VISIBLE);
                    try {
                        val =new ArrayList<>();
                        // users_list is read as a string and parsed again as an array.
                        JSONArray valarray=new JSONArray(result.getJSONObject(0).getString("users_list"));
                        if(valarray.length() > 0) {
                            for (int i = 0; i < valarray.length(); i++) {
                                Log.d("Error", String.valueOf(i));
                                // The heading is set on every pass, always to the same text.
                                msg.setText("Search List");
                                try {
                                    // Each element must have username, exp, mobile, id and sts. If
                                    // a key is missing, only that element is dropped and the
                                    // exception is logged. The last two constructor arguments are
                                    // always empty.
                                    val.add(new not(valarray.getJSONObject(i).getString("username"), valarray.getJSONObject(i).getString("exp"), valarray.getJSONObject(i).getString("mobile"), valarray.getJSONObject(i).getString("id"), valarray.getJSONObject(i).getString("sts"), "", ""));

                                } catch (Exception e) {
                                    Log.d("Error", e.toString()
                                    );
                                }

                            }
                            try {
                                // A fresh adapter replaces the previous list on every successful
                                // search.
                                conadapter = new Serchadapterforsearch(context, val);
                                Log.d("Error", val.toString());
                                serchlist.setAdapter(conadapter);
                            } catch (Exception e) {
                                Log.d("Error", e.toString()
                                );
                            }
                        }else{
                            // An empty users_list hides the list and shows the no-data message in
                            // its place.
                            if(msg.getVisibility() == View.GONE){
                                msg.setVisibility(View.VISIBLE);
                            }
                            serchlist.setVisibility(View.GONE);
                            msg.setText("No Data Found...!");
                        }
                    } catch (JSONException e) {
                        Log.e("JSON", "There was an error parsing the JSON", e);
                    }
                }
            } catch (Exception e) {
                popAlert.setTitle("Oops! Errors Found");
                popAlert.setMessage("Unkown technical error.Please contact admin.");
                popAlert.create().show();
            }
        }

        protected void onProgressUpdate(Integer... progress) {
            progDialog.setProgress(progress[0]);
        }

        public String postData(Map  data) {
            // Fallback returned if the request throws: the server's error reply for code 200, so
            // onPostExecute shows its technical-error alert.
            String response="[{\"status\":\"error\",\"error_code\":\"200\"}]";
            try {
                // The base URL is built from the stored url together with the map's psessid, acode
                // and key.
                String baseUrl = AppHelper.getBaseUrl(ratePrefs.getString("url", ""),String.valueOf(data.get("psessid")),String.valueOf(data.get("acode")),String.valueOf(data.get("key")));
                // Only qsearch is URL-encoded, so a search such as "a b" is sent as "a+b". The
                // dates are appended as they are, in yyyy-MM-dd form.
                String qsearch = URLEncoder.encode(String.valueOf(data.get("qsearch")), "UTF-8");
                // empid comes straight from preferences rather than from the map, and the body of
                // the GET reply is returned as the response.
                response = com.valletec.iconradius.HttpRequest.get((baseUrl + "&atype=" + data.get("atype") + "&psessid=" + data.get("psessid") + "&qsearch=" + qsearch+"&expfrom="+data.get("expfrom")+ "&expto="+data.get("expto")+"&empid=" + ratePrefs.getString("empid",""))).body();
            } catch (Exception e) {
                // On any exception, response still holds the fallback error-200 reply.
                e.printStackTrace();
            }
            return response;
        }

    }
    @Override
    public void onBackPressed() {
        // Starts Collections without calling super, so this screen is not finished and stays
        // beneath it.
        Intent i=new Intent(this,Collections.class);
        startActivity(i);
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
        // notifi opens Notificationlists and hm opens Home; any other item goes to the default
        // handling.
        if (id == R.id.notifi) {
            Intent i=new Intent(this,Notificationlists.class);
            startActivity(i);
            return true;
        }
        if (id == R.id.hm) {
            Intent i=new Intent(this,Home.class);
            startActivity(i);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    private boolean haveNetworkConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // Returns true as soon as any network reports CONNECTED. A null manager, a null list
            // or no connected network gives false.
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            if (netInfo != null) {
                for (int i=0; i< netInfo.length; i++){
                    if (netInfo[i].getState() == NetworkInfo.State.CONNECTED){
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * "from" or "to" picks which field receives the date; the pickers are stored in
     * fromDatePickerDialog and toDatePickerDialog, open on today's date and are shown at once.
     */
    private void setDateTimeField(String from) {
        if (from.equals("from")){
            fromDateEtxt.setOnClickListener(this);
            Calendar newCalendar = Calendar.getInstance();
            fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    // monthOfYear is zero-based, like Calendar's month, so it passes straight to
                    // set. The current time of day is kept, but only the date is formatted.
                    newDate.set(year, monthOfYear, dayOfMonth);
                    fromDateEtxt.setText(dateFormatter.format(newDate.getTime()));
                }
            },newCalendar.get(Calendar.YEAR),newCalendar.get(Calendar.MONTH),newCalendar.get(Calendar.DAY_OF_MONTH));
            fromDatePickerDialog.show();
        }else if(from.equals("to")){
            toDateEtxt.setOnClickListener(this);
            Calendar newCalendar = Calendar.getInstance();
            toDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);
                    toDateEtxt.setText(dateFormatter.format(newDate.getTime()));
                }
            },newCalendar.get(Calendar.YEAR),newCalendar.get(Calendar.MONTH),newCalendar.get(Calendar.DAY_OF_MONTH));
            toDatePickerDialog.show();
        }

    }
}
