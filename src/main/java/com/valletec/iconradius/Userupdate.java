/*
 * Lets a signed-in user search accounts by a chosen field and an optional expiry date range, then
 * open one result for editing. The search button's listener reads the radio group, search text and
 * date fields into an ordered parameter map and hands it to the webService task. That task issues
 * a GET request off the UI thread and, back on it, turns the JSON reply into list rows or an
 * alert. Session values (url, code, key, empid, username) come from one shared preferences file,
 * whose key entry the date fields also overwrite. Tapping a row passes its shown values to
 * UserUpdateView.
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

public class Userupdate extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    ListView serchlist;
    RadioGroup typ;
    TextView msg;
    /**
     * Rows of the latest successful search; onPostExecute rebuilds this list from scratch each
     * time and hands it to the list adapter.
     */
    ArrayList<not> val;
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    private SimpleDateFormat dateFormatter;
    private EditText fromDateEtxt;
    private EditText toDateEtxt;
    Serchadapterforsearch conadapter;
    SharedPreferences ratePrefs;
    SharedPreferences.Editor edit;
    EditText ser;
    BootstrapButton serch;
    private RadioButton radioval;
    /**
     * Action code sent with every request; postData passes it to AppHelper.getBaseUrl along with
     * the session values.
     */
    String acode="search_user";

    final Context context = this;
    ProgressDialog progDialog;
    /**
     * One builder is shared by every alert on this screen, so each use sets title and message
     * again before showing and nothing from a previous alert carries over; its Ok button only
     * closes the dialog.
     */
    AlertDialog.Builder popAlert;
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.serch);
        fromDateEtxt = (EditText) findViewById(R.id.frmdt);
        toDateEtxt = (EditText) findViewById(R.id.todt);
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        serchlist =(ListView)findViewById(R.id.serchlst);
        serchlist.setOnItemClickListener(this);
        typ = (RadioGroup) findViewById(R.id.rgrp);
        msg =(TextView) findViewById(R.id.msg);
        // Session store read for the server url, session code, key, employee id and display name;
        // the date-field listeners below also write into it.
        ratePrefs = getSharedPreferences("com.zestwings.inetradius.SessionFile", MODE_PRIVATE);
        edit = ratePrefs.edit();
        ser = (EditText)findViewById(R.id.ser);
        serch = (BootstrapButton)findViewById(R.id.serch);
        getSupportActionBar().setTitle("Welcome, " + ratePrefs.getString("username", ""));
        toDateEtxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This write happens only on the field's first tap, since setDateTimeField then
                // swaps the listener. The search sends whatever key the preferences hold, so
                // tapping the to field first and the from field next leaves dt stored.
                edit.putString("key", "npick");
                edit.commit();
                setDateTimeField("to");
            }
        });
        fromDateEtxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the to field's listener, but stores dt.
                edit.putString("key", "dt");
                edit.commit();
                setDateTimeField("from");
            }
        });
        // Replaced in onPreExecute by the dialog ProgressDialog.show returns, which onPostExecute
        // then dismisses.
        progDialog = new ProgressDialog(context);
        popAlert = new AlertDialog.Builder(context);
        popAlert.setCancelable(true).setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        serch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fdt = "",edt="";
                // With nothing checked the id is -1, and the check below routes to the
                // choose-a-button alert before radioval is read.
                try {
                int selectedId = typ.getCheckedRadioButtonId();
                radioval = (RadioButton) findViewById(selectedId);
                }catch (Exception e)
                {

                }
                Log.d("webService", String.valueOf(typ.getCheckedRadioButtonId()));
                // Generated resource ids are positive, so a value above zero means some button is
                // checked.
                if(typ.getCheckedRadioButtonId() > 0) {
                    Map<String, String> params = new LinkedHashMap<>();
                    String va = radioval.getText().toString();
                    // An All search needs no search text and skips the connectivity check; the
                    // other types require text and a live network before anything is sent.
                    if (va.equals("All")) {
                        params.put("acode", acode);
                        params.put("psessid", ratePrefs.getString("code", ""));
                        if (ser.getText().length() > 0) {
                            params.put("qsearch", ser.getText().toString());
                        } else {
                            params.put("qsearch", "");
                        }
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
                        params.put("expfrom", fdt);
                        params.put("expto", edt);
                        // This puts the typed text again, so an "All" search sends what was typed
                        // (an empty qsearch when nothing was).
                        params.put("qsearch", ser.getText().toString());
                        // The key stored by whichever date field last wrote it (see the date
                        // listeners in onCreate).
                        params.put("key", ratePrefs.getString("key", ""));
                        params.put("atype", "all");
                        new webService().execute(params);
                    } else if (!va.equals("All")) {
                        // Empty search text shows the enter-a-value alert and sends nothing.
                        if (ser.getText().length() > 0) {
                            if (haveNetworkConnection()) {
                                // Maps the checked button's shown label to the atype value sent;
                                // matching is on exact text, so relabelling a button in the layout
                                // changes which branch runs.
                                if (va.equals("Username")) {
                                    params.put("atype", "uname");
                                } else if (va.equals("All")) {
                                    params.put("atype", "all");
                                } else if (va.equals("Mobileno")) {
                                    params.put("atype", "mobile");
                                } else if (va.equals("Acc no")) {
                                    params.put("atype", "acno");
                                }
                                params.put("acode", acode);
                                params.put("psessid", ratePrefs.getString("code", ""));
                                params.put("key", ratePrefs.getString("key", ""));
                                params.put("qsearch", ser.getText().toString());
                                // An empty date field is still sent, as an empty expfrom or expto
                                // value rather than being left out.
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
                }else{
                    popAlert.setTitle("Oops! Errors Found");
                    popAlert.setMessage("Please any one Radio Button.");
                    popAlert.create().show();
                }
            }
        });
    }
    @Override
    public void onClick(View view) {
        // Each field shows its own picker, which setDateTimeField built on the field's first tap
        // (this method is its listener only from then on).
        if(view == fromDateEtxt) {
            fromDatePickerDialog.show();
        } else if(view == toDateEtxt) {
            toDatePickerDialog.show();
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's eligible view supplies the uname extra and its uname view the id extra;
        // UserUpdateView receives these two values under those names.
        TextView view1 = (TextView) view.findViewById(R.id.gtime);
        TextView uname = (TextView)view.findViewById(R.id.eligible);
        TextView id1 = (TextView)view.findViewById(R.id.uname);
        Intent i = new Intent(this,UserUpdateView.class);
        i.putExtra("uname",uname.getText().toString());
        i.putExtra("id",id1.getText().toString());
        startActivity(i);
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so this activity is not finished and stays on the
        // back stack beneath Collections.
        Intent i = new Intent(this,Collections.class);
        startActivity(i);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.hme, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // True for the two items handled here; any other id is left to the superclass, whose
        // result is returned.
        boolean managr = true;
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.notifi) {
            Intent i = new Intent(this, Notificationlists.class);
            startActivity(i);
        } else if (id == R.id.hm) {
            Intent i = new Intent(this, Home.class);
            startActivity(i);
        }else {
            managr = super.onOptionsItemSelected(item);
        }

        return managr;
    }
    private boolean haveNetworkConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // Returns true as soon as any listed network reports CONNECTED, whatever its type; a
            // null manager or array gives false.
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

    /**
     * The first tap on a date field goes through the anonymous listener from onCreate. That
     * listener builds the field's picker, shows it, and replaces itself with this activity's
     * onClick, so later taps open the same picker again.
     */
    private void setDateTimeField(final String from) {
        // Only "from" and "to" are handled; any other string builds no picker and leaves the
        // listeners unchanged.
        if(from.equals("from")) {
            fromDateEtxt.setOnClickListener(this);

            // The picker opens on today's date, taken when it is built.
            Calendar newCalendar = Calendar.getInstance();
            fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    // monthOfYear is zero-based like Calendar's, so year Y, month 2, day 5 formats
                    // as Y-03-05 through the yyyy-MM-dd formatter.
                    newDate.set(year, monthOfYear, dayOfMonth);
                    fromDateEtxt.setText(dateFormatter.format(newDate.getTime()));
                }

            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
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

            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
            toDatePickerDialog.show();
        }

    }

    /**
     * Takes the parameter map built by the search listener; doInBackground runs postData off the
     * UI thread and onPostExecute handles the reply string on it.
     */
    private class webService extends AsyncTask<Map, Integer, String> {
        @Override
        protected String doInBackground(Map... params) {
            return postData(params[0]);
        }
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancellable, so the screen stays blocked until the reply arrives and
            // onPostExecute dismisses it.
            progDialog = ProgressDialog.show(context ,"Requesting Our Server", "Fetching Data..",
                    true);
            progDialog.setProgress(0);
            progDialog.setCancelable(false);
        }
        protected void onPostExecute(String response) {
            progDialog.dismiss();
            JSONArray result = null;
            try {
                // The reply must be a JSON array whose first object carries status; anything else
                // falls into the outer catch and shows the technical-error alert.
                result = new JSONArray(response);
                if(!result.getJSONObject(0).getString("status").equals("error")) {

                    // An earlier empty result hid the list, so it is shown again here.
                    if (serchlist.getVisibility() == View.GONE) {
                        serchlist.setVisibility(View.VISIBLE);
                    }
                    msg.setVisibility(View.VISIBLE);
                    try {
                        val = new ArrayList<>();
                        // users_list is read with getString and parsed again, which works whether
                        // it arrives as nested JSON text or as an array.
                        JSONArray valarray = new JSONArray(result.getJSONObject(0).getString("users_list"));
                        if (valarray.length() > 0) {
                            for(int i=0;i<valarray.length();i++){
                                Log.d("Error",String.valueOf(i));
                                msg.setText("Search List");
                                try{

                                    // A row missing any of the four fields is logged and skipped,
                                    // and the remaining rows still show.
                                    val.add(new not(valarray.getJSONObject(i).getString("username"),valarray.getJSONObject(i).getString("exp"),valarray.getJSONObject(i).getString("mobile"),valarray.getJSONObject(i).getString("id")));
                                }catch (Exception e)
                                {
                                    Log.d("Error",e.toString());
                                }
                            }
                            try {
                                // A new adapter replaces the old one, so rows from an earlier
                                // search do not remain.
                                conadapter = new Serchadapterforsearch(context,val);
                                Log.d("Error", val.toString());
                                serchlist.setAdapter(conadapter);
                            }catch (Exception e)
                            {
                                Log.d("Error",e.toString());
                            }
                        }else {
                            // An empty users_list hides the list and shows the no-data text in its
                            // place.
                            if(msg.getVisibility() == View.GONE) {
                                msg.setVisibility(View.VISIBLE);
                            }
                            serchlist.setVisibility(View.GONE);
                            msg.setText("No Data Found...!");
                        }
                    } catch (JSONException e) {
                        // A malformed users_list is only logged; the list keeps its previous
                        // adapter and rows.
                        Log.e("JSON", "There was an error parsing the JSON", e);
                    }

                }else if(result.getJSONObject(0).getString("status").equals("error")){
                    // Only codes 200 to 204 produce an alert. Any other code leaves the screen as
                    // it was with no message; a reply that cannot be read shows the 200 alert.
                    if (result.getJSONObject(0).getString("error_code").equals("200")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Unkown technical error.Please contact admin.");
                        popAlert.create().show();
                    }else if (result.getJSONObject(0).getString("error_code").equals("201")) {
                        popAlert.setTitle("Oops!");
                        popAlert.setMessage("No Data Found.!");
                        popAlert.create().show();
                    }else if (result.getJSONObject(0).getString("error_code").equals("202")) {
                       popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Session expired please login again.");
                        popAlert.create().show();
                    }else if (result.getJSONObject(0).getString("error_code").equals("203")) {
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
                popAlert.setTitle("Oops! Errors Found");
                popAlert.setMessage("Unkown technical error.Please contact admin.");
                popAlert.create().show();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            progDialog.setProgress(progress[0]);
        }

        public String postData(Map data) {
            // This is returned when the request throws. It is an error 200 reply, so onPostExecute
            // shows the screen's technical-error alert.
            String response = "[{\"status\":\"error\",\"error_code\":\"200\"}]";
            try {
                // The base url comes from AppHelper, built from the stored server url and the
                // session, action and key values; the remaining parameters are appended as query
                // pairs.
                String url = AppHelper.getBaseUrl(ratePrefs.getString("url",""),String.valueOf(data.get("psessid")),String.valueOf(data.get("acode")),String.valueOf(data.get("key")));
                // the search text is user input, so it is encoded before going into the query string
                String qsearch = URLEncoder.encode(String.valueOf(data.get("qsearch")), "UTF-8");
                // Only qsearch is encoded; atype, psessid, the dates and empid are appended as
                // they are. The body of the GET reply becomes the response.
                response = HttpRequest.get(url+"&atype="+data.get("atype")+"&psessid="+data.get("psessid")+"&qsearch="+qsearch+"&expfrom="+data.get("expfrom")+"&expto="+data.get("expto")+"&empid="+ratePrefs.getString("empid","")).body();
            } catch (Exception e) {
                // The default error reply set above is returned unchanged.
                e.printStackTrace();
            }
            return response;
        }
    }


}
