/*
 * Loads a ticket list for the ticket type passed in the launching intent and shows it as a
 * tappable list headed "Resolved Complaint List". onCreate reads session values from private
 * preferences, puts them and the type into a map, and starts the background webService task. Its
 * postData builds a GET URL and returns the response body, or a canned error array if the call
 * throws. onPostExecute runs on the UI thread and reads the first element of the returned JSON
 * array: a non-error status fills the list from its user_object array, and an error status maps
 * the error code to an alert. Tapping a row opens Ticketview with that row's ticket id and user
 * name.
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
 * The activity registers itself as its own list's click listener in onCreate, so every row tap
 * arrives in onItemClick.
 */
public class mytickets extends AppCompatActivity implements AdapterView.OnItemClickListener {
    final Context context = this;
    EditText ser;
    BootstrapButton serch;
    RadioGroup typ;
    /**
     * Rebuilt from scratch on every successful response, so rows from an earlier response are not
     * kept.
     */
    ArrayList<not> val;
    Serchadapterforassigncomp conadapter;
    ListView serchlist;
    /**
     * Session store that supplies username, key, code, url and empid; this screen only reads from
     * it.
     */
    SharedPreferences ratePrefs;
    SharedPreferences.Editor edit;
    ProgressDialog progDialog;
    /**
     * One builder is shared by every error alert. Each branch sets both title and message before
     * create(), so a later alert replaces the earlier text rather than adding to it.
     */
    AlertDialog.Builder popAlert;
    private RadioButton radioval;
    /**
     * Action code sent with the request; the assigned-tickets screen sends the same value and
     * differs only in the heading it sets.
     */
    String acode = "my_tickets";
    Bundle b;
    String tickettype;
    TextView msg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mytick);
        // getExtras() returns null when the intent carries no extras, so the b.getString call
        // below would throw; callers must pass a "type" string.
        b = getIntent().getExtras();
        serchlist = (ListView) findViewById(R.id.serchlst);
        serchlist.setOnItemClickListener(this);
        msg = (TextView) findViewById(R.id.msg);
        ratePrefs = getSharedPreferences("com.zestwings.inetradius.SessionFile", MODE_PRIVATE);
        edit = ratePrefs.edit();
        tickettype = b.getString("type");
        // An empty stored username gives the title "Welcome, ".
        getSupportActionBar().setTitle("Welcome, " + ratePrefs.getString("username", ""));

        // Placeholder only; onPreExecute replaces it with the dialog that is actually shown, and
        // onPostExecute dismisses that one.
        progDialog = new ProgressDialog(context);
        popAlert = new AlertDialog.Builder(context);
        // The alert can be cancelled, and its single Ok button just cancels it, so closing it
        // either way does nothing else.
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

        // postData reads these values back by key, so the insertion order does not affect the
        // request; psessid comes from the stored "code" value.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("tickettype", tickettype);
        params.put("key", ratePrefs.getString("key", ""));
        params.put("acode", acode);
        params.put("psessid", ratePrefs.getString("code", ""));

        // postData runs off the UI thread; the list and alerts are touched only in onPostExecute,
        // which runs on the UI thread.
        new webService().execute(params);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // These ids point into the row layout inflated by the adapter; their texts become the
        // ticket id and user name passed on.
        TextView acc = (TextView) view.findViewById(R.id.acc);
        TextView uname = (TextView) view.findViewById(R.id.eligible);
        System.out.println(" acc : " + (acc.getText() != null ? acc.getText().toString() : "") );
        System.out.println(" uname : " + (uname.getText() != null ? uname.getText().toString() : "") );

        // Ticketview receives the ticket type this screen was opened with, under the key
        // "tickettype" rather than "type".
        Intent i = new Intent(this, Ticketview.class);
        i.putExtra("tickettype", tickettype);
        i.putExtra("ticketid", acc.getText().toString());
        i.putExtra("usernamee", uname.getText().toString());
        startActivity(i);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this activity is not finished; Tickets is started as a new
        // activity on top of it.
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

        // Each of the two handled ids starts another screen and returns true to consume the event;
        // any other item falls through to the superclass.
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
     * Returns true as soon as any network reported by getAllNetworkInfo is CONNECTED. Returns
     * false when the service or the array is null or when no network is connected.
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
     * Uses a raw Map parameter: doInBackground takes the first map passed to execute. The String
     * result is either the server body or the fallback error JSON.
     */
    private class webService extends AsyncTask<Map, Integer, String> {

        protected String doInBackground(Map... params) {
            return postData(params[0]);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate and not cancelable, so the user cannot close it; it stays up until
            // onPostExecute dismisses it.
            progDialog = ProgressDialog.show(context, "Requesting Our Server", "Fetching Data..", true);
            progDialog.setProgress(0);
            progDialog.setCancelable(false);
        }


        protected void onPostExecute(String response){
            Log.d("txt", response.toString());
            // The dialog is dismissed before parsing, so it closes even when the parsing below
            // throws.
            progDialog.dismiss();
            try {
                // Only element 0 is examined, and its "status" picks the branch. If the body is
                // not a JSON array or the status key is missing, an exception is thrown and the
                // outer catch ends the method with no list and no alert.
                JSONArray result = new JSONArray(response);

                // Any status string other than exactly "error" takes the list branch.
                if(!result.getJSONObject(0).getString("status").equals("error")) {
                    if (serchlist.getVisibility() == View.GONE) {
                        serchlist.setVisibility(View.VISIBLE);
                    }
                    // The heading is made visible even if user_object turns out to be empty. Its
                    // text is only set inside the loop, so an empty array leaves the layout's
                    // existing text.
                    msg.setVisibility(View.VISIBLE);

                    try {
                        val =new ArrayList<not>();
                        // user_object holds the array as a JSON string, so it is read with
                        // getString and parsed a second time.
                        JSONArray valarray = new JSONArray(result.getJSONObject(0).getString("user_object"));

                        // With an empty array no adapter is set, so a list filled by an earlier
                        // load keeps its old adapter.
                        if (valarray.length() > 0) {
                        for (int i = 0; i < valarray.length(); i++) {
                            Log.d("Error", String.valueOf(i));
                            msg.setText("Resolved Complaint List");
                            try {
                            // Maps username, complaint_no, branch and email to name, accno, mbl
                            // and usrname of not. An element missing any of these keys is logged
                            // and skipped, so five elements with one bad entry give four rows.
                            val.add(new not(valarray.getJSONObject(i).getString("username") ,valarray.getJSONObject(i).getString("complaint_no") , valarray.getJSONObject(i).getString("branch") , valarray.getJSONObject(i).getString("email")));}
                            catch (Exception ex)
                            {
                                Log.d("Error", ex.toString());
                            }
                        }
                            try {
                                // The adapter is built once, after the loop, from the complete
                                // list.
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
                    // Codes are compared as strings. "200" is also the code in postData's fallback
                    // when the request throws, and a code outside 200 to 204 shows no alert.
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
            // Runs on the UI thread for each publishProgress call; only the first value is used.
            progDialog.setProgress(progress[0]);
        }

        /**
         * Runs on the background thread. The server url, username and empid are read straight from
         * preferences, while psessid, acode, key and tickettype come from the map.
         */
        public String postData(Map data) {
            // This fallback is returned when the request throws. It is an error array with code
            // 200, so onPostExecute shows its technical-error alert.
            String res = "[{\"status\":\"error\",\"error_code\":\"200\"}]";
            // only the parameter names are logged; the values hold the session key
            Log.d("txt", data.keySet().toString());
            try
            {
                // AppHelper.getBaseUrl combines the stored server url with psessid, acode and key.
                // String.valueOf turns a missing map entry into the text "null" instead of
                // throwing.
                String baseUrl = AppHelper.getBaseUrl(ratePrefs.getString("url",""), String.valueOf(data.get("psessid")), String.valueOf(data.get("acode")), String.valueOf(data.get("key")));
                // Appends atype (the stored username), psessid a second time, tickettype and empid
                // as query parameters, then returns the response text.
                res = HttpRequest.get(baseUrl + "&atype="+ratePrefs.getString("username","")+"&psessid=" + data.get("psessid") + "&tickettype=" + data.get("tickettype") + "&empid="+ratePrefs.getString("empid","")).body();
            }
            catch (Exception e) {
                // Any failure here, including having no network, leaves res at the fallback array.
                e.printStackTrace();
            }
            return res;
        }

    }
}
