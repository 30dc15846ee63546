/*
 * Shows a user's payment pickup requests for an optional date range and opens a detail screen for
 * a tapped request. The search button builds a parameter map from the session preferences and the
 * two date fields, and hands it to webService. Its postData sends a GET request on a worker
 * thread, and onPostExecute parses the JSON reply on the UI thread. A success reply fills the list
 * through Pickkupadapter; an error reply picks an alert by its error_code. The date fields first
 * run inline listeners that call setDateTimeField, which builds each picker and then routes later
 * taps through this activity's onClick.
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

/**
 * Row taps reach onItemClick through the listener set in onCreate, while onClick only runs after
 * setDateTimeField has made the activity a date field's listener.
 */
public class PickupRequests extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * One builder serves every alert: each use sets a title and message and then creates a new
     * dialog, and the neutral Ok button is attached once in onCreate.
     */
    AlertDialog.Builder popAlert;
    final Context context = this;
    /**
     * Session store read for "username", "code", "key", "url" and "empid", and written with the
     * "keys" entry on date field taps.
     */
    SharedPreferences ratePrefs;
    private EditText fromDateEtxt;
    private EditText toDateEtxt;
    /**
     * Formats picked dates as a four-digit year and two-digit month and day; Locale.US keeps the
     * digits ASCII whatever the device locale.
     */
    private SimpleDateFormat dateFormatter;
    ListView serchlist;
    /**
     * Sent as the "acode" parameter and also passed to AppHelper.getBaseUrl when the request URL
     * is built.
     */
    String acode="pay_pickup";
    TextView msg;
    BootstrapButton serch;
    SharedPreferences.Editor edit;
    ProgressDialog progDialog;
    /**
     * Replaced with a new list on each success reply, so rows never pile up across searches.
     */
    ArrayList<not> val;
    Pickkupadapter conadapter;
    /**
     * Both pickers stay null until setDateTimeField builds them, and onClick only becomes their
     * field's listener inside that same call.
     */
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.paymentpickupreq);

        fromDateEtxt = (EditText) findViewById(R.id.frmdt);
        toDateEtxt = (EditText) findViewById(R.id.todt);

        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        serchlist=(ListView)findViewById(R.id.serchlst);
        serchlist.setOnItemClickListener(this);
        msg=(TextView)findViewById(R.id.msg);
        // The same preferences file is opened under the same name and private mode, so values
        // stored by other screens are visible here.
        ratePrefs = getSharedPreferences("com.zestwings.inetradius.SessionFile", Context.MODE_PRIVATE);
        edit = ratePrefs.edit();
        serch=(BootstrapButton)findViewById(R.id.serch);
        // Falls back to an empty name when no "username" is stored.
        getSupportActionBar().setTitle("Welcome, " + ratePrefs.getString("username", ""));

        toDateEtxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit.putString("keys", "npick");
                // commit writes synchronously, so the "keys" value is saved before the picker
                // opens.
                edit.commit();
                setDateTimeField("to");
            }
        });
        fromDateEtxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit.putString("keys", "dt");
                edit.commit();
                setDateTimeField("from");
            }
        });

        // Only a placeholder: onPreExecute replaces this field with the dialog returned by
        // ProgressDialog.show.
        progDialog=new ProgressDialog(context);
        popAlert = new AlertDialog.Builder(context);
        popAlert.setCancelable(true).setNeutralButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling closes the alert; nothing else happens on Ok.
                        dialog.cancel();
                    }
                });
        serch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Insertion order is kept, so the keys logged by postData appear in the order they
                // are put here.
                Map<String, String> params = new LinkedHashMap<String, String>();
                params.put("acode",acode);
                params.put("psessid",ratePrefs.getString("code",""));
                String fdt,edt;
                // An empty field is sent as an empty datefrom or dateto value rather than being
                // left out of the map.
                if(fromDateEtxt.getText().length()>0)
                    fdt= fromDateEtxt.getText().toString(); else fdt="";
                if(toDateEtxt.getText().length()>0)
                    edt= toDateEtxt.getText().toString();else edt="";
                params.put("datefrom",fdt);
                params.put("dateto",edt);
                params.put("empkey", ratePrefs.getString("key",""));
                // A new task starts on each tap; the non-cancelable progress dialog shown in
                // onPreExecute blocks further taps until the reply arrives.
                new webService().execute(params);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each field shows its own dialog, built by its branch of setDateTimeField.
        if(view == fromDateEtxt) {
            fromDatePickerDialog.show();
        } else if(view == toDateEtxt) {
            toDatePickerDialog.show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // These ids are looked up inside the tapped row's own view, so the values belong to that
        // row.
        TextView mbl=(TextView)view.findViewById(R.id.mbl);
        TextView acc=(TextView)view.findViewById(R.id.acc);
        TextView date=(TextView)view.findViewById(R.id.date);
        TextView invno=(TextView)view.findViewById(R.id.invno);
        TextView pickkupid=(TextView)view.findViewById(R.id.pickup_request_id);
        // The row's mbl field decides where a tap goes: "2" opens Unpaidview, anything else opens
        // Serchview. The "pickupid" extra carries the date view's text in both branches: the not
        // constructor's argument order puts the request's id into date and its pickup_date into
        // pickup_request_id.
        if(mbl.getText().toString().equals("2")) {
            Intent i = new Intent(PickupRequests.this, Unpaidview.class);
            i.putExtra("uname", acc.getText().toString());
            i.putExtra("invre", invno.getText().toString());
            i.putExtra("pickupid", date.getText().toString());
            startActivity(i);
        }else{
            Intent i = new Intent(PickupRequests.this, Serchview.class);
            i.putExtra("uname", acc.getText().toString());
            i.putExtra("pickupid", date.getText().toString());
            startActivity(i);
        }

    }
    @Override
    public void onBackPressed() {
        // Starts Collections without calling super, so this activity is not finished and stays on
        // the back stack.
        Intent i = new Intent(PickupRequests.this, Collections.class);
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
        // Handle action bar item clicks here.
        int id = item.getItemId();


        // The notification item opens Notificationlists and the home item opens Home; any other
        // item goes to the default handling.
        if (id == R.id.notifi) {
            Intent i=new Intent(PickupRequests.this,Notificationlists.class);
            startActivity(i);
            return true;
        }
        if (id == R.id.hm) {
            Intent i=new Intent(PickupRequests.this,Home.class);
            startActivity(i);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Returns true as soon as any network from getAllNetworkInfo is CONNECTED, and false when the
     * manager or the array is null or none is connected.
     */
    private boolean haveNetworkConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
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
     * Takes the parameter map and returns the raw reply text; doInBackground runs on a worker
     * thread, the other callbacks on the UI thread.
     */
    private class webService extends AsyncTask<Map, Integer, String> {

        @Override
        protected String doInBackground(Map... data) {
            // Only the first map passed to execute is used.
            return postData(data[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate and not cancelable, so the user waits for onPostExecute to dismiss it.
            progDialog = ProgressDialog.show(context, "Requesting Our Server", "Fetching Data.." , true);
            progDialog.setProgress(0);
            progDialog.setCancelable(false);

        }

        // Once the data has been downloaded...
        @Override
        protected void onPostExecute(String result) {
            // Dismissed before parsing so that any alert shown below is not stacked under the
            // progress dialog.
            progDialog.dismiss();
            // Our result should be a JSON string, so try parsing it into a JSON
            // array
            try
            {

                Log.d("webService", "HTTP Request Result: " + result);


                // A reply that is not a JSON array, such as an HTML error page, throws here and
                // lands in the outer catch.
                JSONArray jArray = new JSONArray(result);

                // Only the first array element is read. Any status other than "error", including a
                // missing one, is treated as success. A missing key throws JSONException, which
                // the outer catch shows as the technical-error alert.
                if (!jArray.getJSONObject(0).getString("status").equals("error")) {
                    // JSON Parsing Server Success Response
                    if(serchlist.getVisibility()==View.GONE){
                        serchlist.setVisibility(View.VISIBLE);
                    }
                    // The message line is shown for both a filled and an empty result, as heading
                    // or as notice.
                    msg.setVisibility(View.VISIBLE);
                    try {
                        val = new ArrayList<not>();
                        // getString returns the value as text, which is then parsed again as an
                        // array of request objects.
                        JSONArray user = new JSONArray(jArray.getJSONObject(0).getString("user_object"));
                        if (user.length() > 0) {
                            for (int loop = 0; loop < user.length(); loop++) {
                                Log.d("Error", String.valueOf(loop));
                                final not n;
                                msg.setText("Payment Pickup Request List");
                                // Each row has its own try, so a row missing any of the ten keys
                                // is logged and skipped while the rest still show; with three rows
                                // where the second lacks "invno", the list shows two.
                                try {
                                    n = new not(
                                            user.getJSONObject(loop).getString("name"),
                                            user.getJSONObject(loop).getString("uname"),
                                            user.getJSONObject(loop).getString("pickup_type"),
                                            "Rs. " + user.getJSONObject(loop).getString("amount"),
                                            user.getJSONObject(loop).getString("status"),
                                            user.getJSONObject(loop).getString("pickup_date"),
                                            user.getJSONObject(loop).getString("bil_addr"),
                                            user.getJSONObject(loop).getString("id"),
                                            user.getJSONObject(loop).getString("mbl"),
                                            user.getJSONObject(loop).getString("invno")
                                            );

                                    val.add(n);
                                    Log.d("Value ", n.toString());
                                } catch (Exception e) {
                                    Log.d("Error", e.toString());
                                }
                            }
                            try {
                                // A new adapter replaces the old one on each reply; if every row
                                // was skipped it is empty and only the heading shows.
                                conadapter = new Pickkupadapter(context, val);
                                serchlist.setAdapter(conadapter);
                            } catch (Exception e) {
                                Log.d("Error", e.toString());
                            }

                        } else {
                            if(msg.getVisibility()==View.GONE){
                                msg.setVisibility(View.VISIBLE);
                            }
                            // An empty array hides the list and shows the not-found notice
                            // instead.
                            serchlist.setVisibility(View.GONE);
                           msg.setText("No Pickup Requests Found...!");
                        }
                    }catch (JSONException e) {
                        // A missing or malformed "user_object" is only logged: no alert appears,
                        // and the list keeps what the last search showed.
                        Log.e("JSON", "There was an error parsing the JSON", e);
                    }
                }else{
                    // JSON Parsing Server Error Response
                    if (jArray.getJSONObject(0).getString("status").equals("error")) {
                        // Codes 200 to 204 each map to their own alert; any other code shows
                        // nothing, and the progress dialog is already gone.
                        if (jArray.getJSONObject(0).getString("error_code").equals("200")) {
                            popAlert.setTitle("Oops! Errors Found");
                            popAlert.setMessage("Unkown technical error.Please contact admin.");
                            popAlert.create().show();
                        } else if (jArray.getJSONObject(0).getString("error_code").equals("201")) {
                            popAlert.setTitle("Oops !");
                            popAlert.setMessage("Data Not Found..!");
                            popAlert.create().show();
                        } else if (jArray.getJSONObject(0).getString("error_code").equals("202")) {
                            popAlert.setTitle("Oops! Errors Found");
                            popAlert.setMessage("Session expired please login again.");
                            popAlert.create().show();
                        } else if (jArray.getJSONObject(0).getString("error_code").equals("203")) {
                            popAlert.setTitle("Oops! Errors Found");
                            popAlert.setMessage("Technical error.Please try again.");
                            popAlert.create().show();
                        } else if (jArray.getJSONObject(0).getString("error_code").equals("204")) {
                            popAlert.setTitle("Oops! Errors Found");
                            popAlert.setMessage("Permission denied.Please contact your administrator.");
                            popAlert.create().show();
                        }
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

        /**
         * Runs on the worker thread through doInBackground, so it must not touch views.
         */
        public String postData(Map data) {

            // Only the parameter names are logged; the values include the session id.
            Log.d("txt", data.keySet().toString());
            // Returned when the request throws: the server's error reply for code 200, so
            // onPostExecute shows its technical-error alert.
            String res = "[{\"status\":\"error\",\"error_code\":\"200\"}]";
            String url = "";
            try {
                // The base URL is built from the stored "url", the session id, acode and empkey;
                // the rest of the query is appended to it with "&".
                url= AppHelper.getBaseUrl(ratePrefs.getString("url", ""),String.valueOf(data.get("psessid")),String.valueOf(data.get("acode")),String.valueOf(data.get("empkey")));

                // Any exception here, from URL building or the request itself, keeps res at its
                // default error reply.
                res = HttpRequest.get(url + "&psessid=" + data.get("psessid") + "&datefrom=" + data.get("datefrom") + "&dateto=" + data.get("dateto") + "&empid=" + ratePrefs.getString("empid", "")).body();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }
    }
    /**
     * Called on each tap of a date field. It swaps that field's listener from the inline one set
     * in onCreate to this activity's onClick, builds a picker writing into the field and shows it.
     * The from field's picker is fromDatePickerDialog, the to field's toDatePickerDialog.
     */
    private void setDateTimeField(String from) {
        if(from.equals("from")){
            fromDateEtxt.setOnClickListener(this);

            // The picker is rebuilt on each call and opens on today's date, not on the date
            // already in the field.
            Calendar newCalendar = Calendar.getInstance();
            fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    // DatePicker months are zero-based like Calendar's, so monthOfYear 2 is set
                    // directly and formatted as "03"; the time of day is left as now but is never
                    // formatted.
                    newDate.set(year, monthOfYear, dayOfMonth);
                    fromDateEtxt.setText(dateFormatter.format(newDate.getTime()));
                }

            },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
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

            },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
            toDatePickerDialog.show();
        }

    }
}
