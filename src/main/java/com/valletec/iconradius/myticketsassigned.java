/*
 * Loads the ticket list for the ticket type given in the launching intent and shows it under the
 * heading "Assigned Complaint List". onCreate gathers session values and the type into a map and
 * runs the webService task, whose postData issues a GET and returns the body or a canned error
 * array. On the UI thread, onPostExecute either fills the list from the user_object array of the
 * first response element or shows an alert chosen by error_code. A row tap opens Ticketview with
 * that row's ticket id and user name.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.valletec.iconradius.Notifications.Notificationlists;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as its own list's item-click listener, set in onCreate.
 */
public class myticketsassigned extends AppCompatActivity implements AdapterView.OnItemClickListener {
    final Context context = this;
    private RadioButton radioval;
    Bundle b;
    String tickettype;
    EditText ser;
    BootstrapButton serch;
    RadioGroup typ;
    /**
     * Replaced with a new list on every successful response, so earlier rows do not carry over.
     */
    ArrayList<not> val;
    Serchadapterforassigncomp  conadapter;
    ListView serchlist;
    /**
     * Read-only here; supplies username, key, code, url and empid.
     */
    SharedPreferences ratePrefs;
    SharedPreferences.Editor edit;
    ProgressDialog progDialog;
    /**
     * Shared by all error alerts; every branch sets title and message anew before showing.
     */
    AlertDialog.Builder popAlert;
    /**
     * Same action code as the resolved-tickets screen; only the heading text differs.
     */
    String acode = "my_tickets";
    TextView msg;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mytick);
        // Without extras this is null, and reading "type" below then throws; the launcher must
        // supply that extra.
        b = getIntent().getExtras();
        serchlist = (ListView) findViewById(R.id.serchlst);
        serchlist.setOnItemClickListener(this);
        msg = (TextView) findViewById(R.id.msg);
        ratePrefs = getSharedPreferences("com.zestwings.inetradius.SessionFile", MODE_PRIVATE);
        edit = ratePrefs.edit();

        tickettype = b.getString("type");
        getSupportActionBar().setTitle("Welcome, " + ratePrefs.getString("username",""));
        // onPreExecute swaps in the dialog that is really shown; this instance is never displayed.
        progDialog = new ProgressDialog(context);
        popAlert = new AlertDialog.Builder(context);
        // Its only button cancels the dialog, and back or an outside tap cancels it too.
        popAlert
                .setCancelable(true)
                .setNeutralButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();


                            }
                        }


                );
        // Values are looked up by key in postData, so their order does not matter; psessid is
        // taken from the stored "code".
        Map<String, String> params = new LinkedHashMap<>();
        params.put("tickettype", tickettype);
        params.put("key", ratePrefs.getString("key",""));
        params.put("acode", acode);
        params.put("psessid", ratePrefs.getString("code",""));
        // The network call happens in doInBackground; UI updates wait for onPostExecute on the UI
        // thread.
        new webService().execute(params);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Looked up in the tapped row's own views, which the adapter inflates.
        TextView acc = (TextView) view.findViewById(R.id.acc);
        TextView uname = (TextView) view.findViewById(R.id.eligible);
        System.out.println(" acc : " + (acc.getText() != null ? acc.getText().toString() : "") );
        System.out.println(" uname : " + (uname.getText() != null ? uname.getText().toString() : "") );

        // The type is forwarded under "tickettype", together with the row's ticket id and user
        // name.
        Intent i = new Intent(this, Ticketview.class);
        i.putExtra("tickettype", tickettype);
        i.putExtra("ticketid", acc.getText().toString());
        i.putExtra("usernamee", uname.getText().toString());
        startActivity(i);
    }
    @Override
    public void onBackPressed() {
        // super is not called, so this screen stays open beneath a newly started Tickets activity.
        Intent i = new Intent(this, Tickets.class);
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

        // The notifi and hm items each start a screen and consume the event; other items go to the
        // superclass.
        if (id == R.id.notifi) {
            Intent i = new Intent(this, Notificationlists.class);
            startActivity(i);
            return true;
        }
        if(id == R.id.hm) {
            Intent i = new Intent(this, Home.class);
            startActivity(i);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Reports true on the first network whose state is CONNECTED, and false if the manager or the
     * array is null or nothing is connected.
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
    /**
     * Takes a raw Map; only params[0] is used, and the String result goes to onPostExecute.
     */
    private class webService extends AsyncTask<Map, Integer, String> {




        protected String doInBackground(Map... params) {
            return postData(params[0]);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Shown as indeterminate and not cancelable, so it blocks the screen until
            // onPostExecute dismisses it.
            progDialog = ProgressDialog.show(context, "Requesting Our Server", "Fetching Data..", true);
            progDialog.setProgress(0);
            progDialog.setCancelable(false);
        }

        protected void onPostExecute(String response){
            Log.d("txt",response.toString());
            // Dismissing first closes the dialog even if parsing later throws.
            progDialog.dismiss();
            try {
                // Only element 0 is read. A body that is not an array, or a missing status, falls
                // to the outer catch with no visible feedback.
                JSONArray result = new JSONArray(response);

                // Anything other than the exact string "error" is treated as success.
                if(!result.getJSONObject(0).getString("status").equals("error")) {
                    if (serchlist.getVisibility() == View.GONE) {
                        serchlist.setVisibility(View.VISIBLE);
                    }
                    // Shown before checking whether any rows exist; the heading text is set only
                    // inside the loop.
                    msg.setVisibility(View.VISIBLE);

                    try {
                        val =new ArrayList<not>();
                        // user_object is a string holding JSON, so it is parsed again into an
                        // array.
                        JSONArray valarray = new JSONArray(result.getJSONObject(0).getString("user_object"));

                        // An empty array sets no adapter, so whatever adapter the list had before
                        // stays in place.
                        if (valarray.length() > 0) {
                        for (int i = 0; i < valarray.length(); i++) {
                            Log.d("Error", String.valueOf(i));
                            msg.setText("Assigned Complaint List");
                            try {
                            // Fields are filled in the order name=username, accno=complaint_no,
                            // mbl=branch, usrname=email. An element lacking one of these is logged
                            // and left out.
                            val.add(new not(valarray.getJSONObject(i).getString("username") ,valarray.getJSONObject(i).getString("complaint_no") , valarray.getJSONObject(i).getString("branch") , valarray.getJSONObject(i).getString("email")));}
                            catch (Exception ex)
                            {
                                Log.d("Error", ex.toString());
                            }
                        }
                            try {
                                // Built after the loop from all rows that parsed.
                                conadapter = new Serchadapterforassigncomp(context,val);
                            Log.d("Error", val.toString());
                            serchlist.setAdapter(conadapter);}
                            catch (Exception ex)
                            {
                                Log.d("Error", ex.toString());
                            }
                        }

                    } catch (JSONException e) {

                        Log.e("JSON","There was an error parsing the JSON", e);

                    }





                }else if (result.getJSONObject(0).getString("status").equals("error"))
                {
                    // Compared as strings; the fallback from postData carries "200". Codes other
                    // than 200 to 204 show nothing.
                    if(result.getJSONObject(0).getString("error_code").equals("200")){
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Unkown technical error.Please contact admin.");
                        popAlert.create().show();
                    }else if(result.getJSONObject(0).getString("error_code").equals("201")){
                        popAlert.setTitle("Oops!");
                        popAlert.setMessage("No Data Found...!");
                        popAlert.create().show();
                    }else if(result.getJSONObject(0).getString("error_code").equals("202")){
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Session expired please login again.");
                        popAlert.create().show();
                    }else if(result.getJSONObject(0).getString("error_code").equals("203")){
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Technical error.Please try again.");
                        popAlert.create().show();
                    }else if(result.getJSONObject(0).getString("error_code").equals("204")){
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Permission denied.Please contact your administrator.");
                        popAlert.create().show();
                    }
                }
            }
            catch (Exception ex)
            {

            }
        }

        protected void onProgressUpdate(Integer... progress) {
            // Called on the UI thread for each publishProgress; uses progress[0].
            progDialog.setProgress(progress[0]);
        }

        /**
         * Background-thread request. The url, username and empid come from preferences; psessid,
         * acode, key and tickettype come from the map.
         */
        public String postData(Map data) {
            // This is what the task returns when the HTTP call throws: an error array with code
            // 200, so onPostExecute shows its technical-error alert.
            String res = "[{\"status\":\"error\",\"error_code\":\"200\"}]";
            // only the parameter names are logged; the values hold the session key
            Log.d("txt", data.keySet().toString());
            try
            {
                // The helper builds the base URL from the stored url plus psessid, acode and key;
                // a missing map entry becomes the string "null".
                String baseUrl = AppHelper.getBaseUrl(ratePrefs.getString("url",""), String.valueOf(data.get("psessid")), String.valueOf(data.get("acode")), String.valueOf(data.get("key")));
                // Adds atype set to the stored username, psessid again, tickettype and empid, and
                // keeps the response body as the result.
                res = HttpRequest.get(baseUrl + "&atype="+ratePrefs.getString("username","")+"&psessid=" + data.get("psessid") + "&tickettype=" + data.get("tickettype") + "&empid="+ratePrefs.getString("empid","")).body();
            }
            catch (Exception e) {
                // On any exception, res keeps the fallback error array.
                e.printStackTrace();
            }
            return res;
        }

    }
}
