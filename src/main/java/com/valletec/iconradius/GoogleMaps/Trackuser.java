/*
 * Lets the user search for users by the radio label they pick (All, Username, Mobileno or Acc no),
 * with optional expiry-date bounds, and open a result for tracking. The search button handler in
 * onCreate collects the inputs into a parameter map. webService sends that map as a GET request
 * off the UI thread through postData, then fills the results list from the JSON reply in
 * onPostExecute. Session values (username, code, key, url, empid) come from a shared preferences
 * file that the date fields also write to. Tapping a result row starts UsertrackView with text
 * taken from that row.
 */
package com.valletec.iconradius.GoogleMaps;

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
import com.valletec.iconradius.AppHelper;
import com.valletec.iconradius.Collections;
import com.valletec.iconradius.Home;
import com.valletec.iconradius.HttpRequest;
import com.valletec.iconradius.Notifications.Notificationlists;
import com.valletec.iconradius.R;
import com.valletec.iconradius.Serchadapterforsearch;
import com.valletec.iconradius.not;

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
 * Serves as the item-click listener for the results list. Once setDateTimeField has run for a date
 * field, it is also that field's click listener.
 */
public class Trackuser extends AppCompatActivity implements AdapterView.OnItemClickListener,View.OnClickListener
{
    Serchadapterforsearch conadapter;
    /**
     * Both the list and its adapter are rebuilt on every successful reply, so rows from an earlier
     * search never mix with new ones.
     */
    ArrayList<not> val;
    private EditText fromDateEtxt,  toDateEtxt;


    private DatePickerDialog fromDatePickerDialog, toDatePickerDialog;

    /**
     * Both picker callbacks share this formatter. Using Locale.US keeps the digits ASCII on any
     * device locale, and its output is the exact text sent as expfrom and expto.
     */
    private SimpleDateFormat dateFormatter ;
    ListView serchlist;
    SharedPreferences ratePrefs;
    ProgressDialog progDialog;
    RadioGroup typ;
    EditText ser;
    BootstrapButton serch;
    /**
     * Kept so the AsyncTask inner class can build dialogs against this activity.
     */
    final Context context = this;
    /**
     * One builder is reused for every alert. Each use sets the title and message before
     * create().show(), so no text carries over from an earlier alert.
     */
    AlertDialog.Builder popAlert;
    /**
     * Sent as the acode value with every search and passed on to AppHelper.getBaseUrl.
     */
    String acode="search_user";
    TextView msg;
    SharedPreferences.Editor edit;
    RadioButton radioval;



    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.serch);
        fromDateEtxt = (EditText) findViewById(R.id.frmdt);
        toDateEtxt = (EditText) findViewById(R.id.todt);


        // The formatter must exist before any picker can call back, and the pickers are only built
        // after the user taps a date field.
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        serchlist = (ListView) findViewById(R.id.serchlst);
        serchlist.setOnItemClickListener(this);

        typ = (RadioGroup) findViewById(R.id.rgrp);
        msg = (TextView) findViewById(R.id.msg);
        // Other screens write this session file. Here it is read for username, code (sent as
        // psessid), key, url and empid, and written for key.
        ratePrefs = getSharedPreferences("com.zestwings.inetradius.SessionFile", MODE_PRIVATE);
        edit = ratePrefs.edit();
        ser = (EditText) findViewById(R.id.ser);

        serch = (BootstrapButton) findViewById(R.id.serch);
        getSupportActionBar().setTitle("Welcome, " + ratePrefs.getString("username", ""));


        toDateEtxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the to field stores "npick" under "key", and the from field stores "dt".
                // That stored value is later read back and sent as the key parameter. After the
                // first tap, setDateTimeField swaps this listener out, so later taps no longer
                // rewrite "key".
                edit.putString("key", "npick");
                edit.commit();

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
        // Only a placeholder; onPreExecute replaces it with the dialog that is actually shown.
        progDialog = new ProgressDialog(context);
        popAlert = new AlertDialog.Builder(context);
        // The Ok button cancels the alert, and setCancelable(true) also lets the back key dismiss
        // it.
        popAlert.setCancelable(true).setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        serch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String va = "";
                try {
                    int selectedId = typ.getCheckedRadioButtonId();

                   radioval =  (RadioButton) findViewById(selectedId);
                } catch (Exception e) {
                    // On occasions, myRadioGroup.getCheckedRadioButtonId() returns -1
                }
               Log.d("webService",String.valueOf(typ.getCheckedRadioButtonId()));
                // Generated view ids are positive, so a value above zero means a button is
                // checked. When none is checked the id is -1, and the "Please any one Radio
                // Button" alert is shown instead.
                if (typ.getCheckedRadioButtonId()>0) {
                    Map<String, String> params = new LinkedHashMap<String, String>();
                    // The branch taken depends on the button's visible label matched as an exact
                    // string, so renaming a label in the layout changes which atype is sent.
                    va = radioval.getText().toString();
                    String fdt="",edt="";

                    // With "All", the request goes out even when the search box is empty, and
                    // atype is fixed to "all". Empty date fields are sent as empty strings rather
                    // than left out.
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
                            fdt="";
                        }
                        if (toDateEtxt.getText().length() > 0) {
                            edt = toDateEtxt.getText().toString();
                        } else {
                            edt="";
                        }


                        params.put("expfrom", fdt);

                        params.put("expto", edt);
                        params.put("qsearch", ser.getText().toString());
                        params.put("key", ratePrefs.getString("key", ""));
                        params.put("atype", "all");
                        new webService().execute(params);
                    } else if (!va.equals("All")) {

                        // Every other label needs non-empty search text, and a network check runs
                        // before the request. Each failure shows its own alert instead of sending.
                        if (ser.getText().length() > 0) {
                            if (haveNetworkConnection()) {
                                // Maps the label to the server's atype value; for example,
                                // "Mobileno" sends atype=mobile and "Acc no" sends atype=acno.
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
                                if (fromDateEtxt.getText().length() > 0) {
                                    fdt = fromDateEtxt.getText().toString();
                                } else {
                                    fdt="";
                                }
                                if (toDateEtxt.getText().length() > 0) {
                                    edt = toDateEtxt.getText().toString();
                                } else {
                                    edt= "";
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
                } else {
                    popAlert.setTitle("Oops! Errors Found");
                    popAlert.setMessage("Please any one Radio Button.");
                    popAlert.create().show();
                }

            }
        });
    }






    /**
     * setDateTimeField points each date field's click listener at this method. Each field shows
     * its own picker: fromDatePickerDialog for the from field, toDatePickerDialog for the to field.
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

      // The row views come from the layout that Serchadapterforsearch inflates. The R.id.eligible
      // text goes out as the "uname" extra and the R.id.uname text as the "id" extra.
      TextView view1 = (TextView) view.findViewById(R.id.gtime);

      TextView uname = (TextView) view.findViewById(R.id.eligible);
        TextView id1 = (TextView) view.findViewById(R.id.uname);

          Intent i = new Intent(this, UsertrackView.class);
         i.putExtra("uname",uname.getText().toString());
         i.putExtra("id",id1.getText().toString());

             startActivity(i);
    }


    @Override
    public void onBackPressed() {
        // Back starts Collections as a new activity in place of the default behaviour of finishing
        // this screen.
        Intent i = new Intent(this, Collections.class);
        startActivity(i);
    }
    /**
     * postData runs in doInBackground on a worker thread. onPreExecute and onPostExecute run on
     * the main thread, which is why every view and dialog change is made there.
     */
    private class webService extends AsyncTask<Map, Integer, String> {
        @Override
        protected String doInBackground(Map... params) {
            // Only the first map is used; the search handler always passes exactly one.
            return postData(params[0]);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is indeterminate and cannot be cancelled, so the screen is blocked until
            // onPostExecute dismisses it.
            progDialog = ProgressDialog.show(context, "Requesting Our Server", "Fetching Data..", true);
            progDialog.setProgress(0);
            progDialog.setCancelable(false);

        }

        @Override
        protected void onPostExecute(String result)
        {
            progDialog.dismiss();
            try {

                // The reply must be a JSON array whose first object carries "status". A reply that
                // cannot be parsed, or lacks those fields, falls to the outer catch and its alert.
                JSONArray res = new JSONArray(result);
                if (!res.getJSONObject(0).getString("status").equals("error"))
                {
                    if (serchlist.getVisibility() == View.GONE) {
                        serchlist.setVisibility(View.VISIBLE);

                    }
                    // The message line is shown for every successful reply. It then reads either
                    // "Search List" or "No Data Found...!".
                    msg.setVisibility(View.VISIBLE);

                    try {

                        val = new ArrayList<not>();


                        // users_list is read with getString and parsed a second time. This works
                        // whether the server sends it as a nested array or as JSON text, because
                        // org.json's getString returns an array's JSON text.
                        JSONArray valarray = new JSONArray(res.getJSONObject(0).getString("users_list"));

                        if (valarray.length() > 0) {
                            for (int i = 0; i < valarray.length(); i++) {


                                Log.d("Error", String.valueOf(i));

                                msg.setText("Search List");

                                try {
                                    // Each entry becomes a not built from username, exp, mobile
                                    // and id, in that order. If any field is missing, getString
                                    // throws and only that entry is skipped; for example, five
                                    // entries with one lacking "mobile" give four rows.
                                    val.add(new not(valarray.getJSONObject(i).getString("username"), valarray.getJSONObject(i).getString
                                            ("exp"), valarray.getJSONObject(i).getString("mobile"),valarray.getJSONObject(i).getString("id")));

                                } catch (Exception e) {
                                    Log.d("Error", e.toString());
                                }

                            }
                            try {


                                // The new adapter replaces any earlier one, so the list shows only
                                // this reply's rows.
                                conadapter = new Serchadapterforsearch(context, val);
                                Log.d("Error", val.toString());
                                serchlist.setAdapter(conadapter);


                            } catch (Exception e) {
                                Log.d("Error", e.toString());
                            }
                        } else {
                            // An empty users_list hides the list and keeps the message line
                            // visible with the "No Data Found...!" text.
                            if (msg.getVisibility() == View.GONE) {

                                msg.setVisibility(View.VISIBLE);
                            }
                            serchlist.setVisibility(View.GONE);
                            msg.setText("No Data Found...!");

                        }


                    } catch (JSONException e) {

                        Log.e("JSON", "There was an error parsing the JSON", e);
                    }
                } else if(res.getJSONObject(0).getString("status").equals("error")) {

                    // Error codes 200 to 204 each get their own alert. Any other code shows
                    // nothing; a reply that cannot be read shows the 200 alert.
                    if (res.getJSONObject(0).getString("error_code").equals("200")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Unkown technical error.Please contact admin.");
                        popAlert.create().show();
                    } else if (res.getJSONObject(0).getString("error_code").equals("201")) {
                        popAlert.setTitle("Oops!");
                        popAlert.setMessage("No Data Found.!");
                        popAlert.create().show();

                    } else if (res.getJSONObject(0).getString("error_code").equals("202")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Session expired please login again.");
                        popAlert.create().show();
                    } else if (res.getJSONObject(0).getString("error_code").equals("203")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Technical error.Please try again.");
                        popAlert.create().show();
                    } else if (res.getJSONObject(0).getString("error_code").equals("204")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Permission denied.Please contact your administrator.");
                        popAlert.create().show();
                    }

                }






            }catch(Exception e)
            {
                popAlert.setTitle("Oops! Errors Found");
                popAlert.setMessage("Unkown technical error.Please contact admin.");
                popAlert.create().show();
            }


        }


        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Reports the progress value through the dialog created in onPreExecute.
            progDialog.setProgress(progress[0]);
        }

        public String postData(Map data) {
            // This default is returned when the request throws. It is an error 200 reply, so
            // onPostExecute shows the screen's technical-error alert.
            String response = "[{\"status\":\"error\",\"error_code\":\"200\"}]";


            try {


                // AppHelper builds the base URL from the stored url plus psessid, acode and key.
                // The remaining parameters are appended after it as "&name=value" pairs.
                String url = AppHelper.getBaseUrl(ratePrefs.getString("url", ""), String.valueOf(data.get("psessid")), String.valueOf(data.get("acode")), String.valueOf(data.get("key")));
                // The search text is user input, so it is encoded before going into the query string
                String qsearch = URLEncoder.encode(String.valueOf(data.get("qsearch")), "UTF-8");
                // URLEncoder uses form encoding, so a search for "a b&c" is sent as
                // qsearch=a+b%26c. Empty dates give "&expfrom=&expto=". The body replaces the
                // default reply only when the request completes without throwing.
                response = HttpRequest.get(url + "&atype=" + data.get("atype") + "&psessid=" + data.get("psessid") + "&qsearch=" + qsearch + "&expfrom=" + data.get("expfrom") + "&expto=" + data.get("expto") + "&empid=" + ratePrefs.getString("empid", "")).body();


            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.hme, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The notifi item opens Notificationlists and the hm item opens Home, both returning true
        // to mark the event handled. Any other item is passed to the superclass.
        int id = item.getItemId();


        //noinspection SimplifiableIfStatement
        if (id == R.id.notifi) {
            Intent i = new Intent(this, Notificationlists.class);
            startActivity(i);

            return true;
        } else if (id == R.id.hm) {
            Intent i = new Intent(this, Home.class);
            startActivity(i);

            return true;
        }


        else
        {
            return super.onOptionsItemSelected(item);

        }
    }
    private boolean haveNetworkConnection() {
        // Returns true as soon as any network reports CONNECTED. It returns false when the service
        // or the network list is null, or when no network is connected.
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


    /**
     * Builds a date picker opened at today for the given field and shows it: the from field's in
     * fromDatePickerDialog, the to field's in toDatePickerDialog.
     */
    private void setDateTimeField(String from) {
        // The field's click listener is first switched to this activity, so later taps go to
        // onClick and reopen the dialog built here. The picker opens at today's date. Any argument
        // other than "from" or "to" does nothing.
        if (from.equals("from")) {
            fromDateEtxt.setOnClickListener(this);

            Calendar newCalendar = Calendar.getInstance();
            fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    // monthOfYear is zero-based, which matches Calendar. The formatter adds one,
                    // so picking the first month of a year produces "-01-" in the yyyy-MM-dd text.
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
                    // Same conversion as the from picker; the result goes into the to field and is
                    // later sent as expto.
                    newDate.set(year, monthOfYear, dayOfMonth);
                    toDateEtxt.setText(dateFormatter.format(newDate.getTime()));
                }

            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
            toDatePickerDialog.show();
        }
    }

}
