/*
 * Shows one sales lead and lets the user act on it. onCreate reads lead_no and pickupid from the
 * launching intent and, when a network is connected, runs webService to fetch the lead and fill
 * the detail views. Picking Confirm_Lead in the action spinner runs webservepack, which fills the
 * main-plan spinner; choosing a main plan then runs webServiceSubPlans to fill the sub-plan
 * spinner. Submit sends the chosen action type with the entered comment, date and mobile through
 * webServicelead. All four tasks issue GET requests with HttpRequest and share state through the
 * ratePrefs preferences file, the progDialog field and the popAlert builder.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.valletec.iconradius.Notifications.Notificationlists;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeadView extends AppCompatActivity {

    /**
     * Detail views that webService.onPostExecute fills from lead_obj. The text placed in spack is
     * read again later, when webServiceSubPlans picks which sub-plan to preselect.
     */
    TextView sel, usr, accno, cname, stat, creration, pack, spack, ip, exp, rene, mbl, mail, branch, area, col, addrss, sdis, achrgs;
    BootstrapButton submit;
    final Context context = this;
    String leadNo = "";
    String acode = "lead_view";
    /**
     * Editor over ratePrefs. Each write through it is followed by commit(), so values such as
     * leadpack and mainarrayvals are stored before a task or listener reads them back through
     * ratePrefs.
     */
    SharedPreferences.Editor edit;
    /**
     * Shared by webService and webServiceSubPlans. Each one replaces it in onPreExecute with a
     * newly shown dialog and dismisses it in onPostExecute; webservepack and webServicelead show
     * no dialog.
     */
    ProgressDialog progDialog;
    Bundle b;
    AlertDialog.Builder popAlert;
    SharedPreferences ratePrefs;
    BootstrapButton nav1, nav2, nav3, nav4;
    EditText mobile, date, cmt;
    Spinner sub, leadactions, packag;
    /**
     * paramsaction is the request map for the lead action. The action spinner puts type into it
     * and submit adds the other keys. Confirm_Lead swaps in a fresh map, while the other actions
     * overwrite type in the same map.
     */
    Map<String, String> paramsaction, leadpack;
    /**
     * Comes from the intent extras and is set to "" when absent, so the request maps get a
     * non-null value.
     */
    String pickupid;
    /**
     * Map spinner positions to plan ids, starting at 1 because position 0 holds the placeholder
     * label. Both stay null until the matching task's onPostExecute builds them.
     */
    Map<Integer, String> subpkgIs = null, mainpakid = null;

    String tag = "LifeCycleEvents";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("lifecycle", "create");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leadview);
        // Session values (username, code, key, url, cid, empid) are read from this private
        // preferences file. This screen also writes leadpack, arrayvals, mainarrayvals and
        // selecteduser into it.
        ratePrefs = getSharedPreferences("com.zestwings.inetradius.SessionFile", MODE_PRIVATE);

        getSupportActionBar().setTitle("Welcome, " + ratePrefs.getString("username", ""));

        edit = ratePrefs.edit();

        sel = (TextView) findViewById(R.id.sel);
        usr = (TextView) findViewById(R.id.usr);
        accno = (TextView) findViewById(R.id.accno);
        cname = (TextView) findViewById(R.id.cname);
        stat = (TextView) findViewById(R.id.stat);
        creration = (TextView) findViewById(R.id.creration);
        pack = (TextView) findViewById(R.id.pack);
        spack = (TextView) findViewById(R.id.spack);
        ip = (TextView) findViewById(R.id.ip);
        exp = (TextView) findViewById(R.id.exp);
        rene = (TextView) findViewById(R.id.rene);
        mbl = (TextView) findViewById(R.id.mbl);
        mail = (TextView) findViewById(R.id.mail);
        branch = (TextView) findViewById(R.id.branch);
        area = (TextView) findViewById(R.id.area);
        col = (TextView) findViewById(R.id.col);
        addrss = (TextView) findViewById(R.id.addrss);
        sdis = (TextView) findViewById(R.id.sdis);
        achrgs = (TextView) findViewById(R.id.achrgs);
        submit = (BootstrapButton) findViewById(R.id.submit);
        mobile = (EditText) findViewById(R.id.mobile);
        date = (EditText) findViewById(R.id.date);
        cmt = (EditText) findViewById(R.id.cmt);
        leadactions = (Spinner) findViewById(R.id.leadaction);
        sub = (Spinner) findViewById(R.id.sub);
        packag = (Spinner) findViewById(R.id.packag);


        // The listener and the submit handler match these labels by their text, so a renamed label
        // needs its equals checks changed as well.
        String[] items1 = new String[]{"Select Actions", "Confirm_Lead", "Call_Back", "Close_Lead", "Assign_lead"};
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple, items1);
        leadactions.setAdapter(adapter1);
        paramsaction = new LinkedHashMap<String, String>();
        leadpack = new LinkedHashMap<String, String>();
        // Runs on each selection, including the placeholder. The placeholder matches no branch, so
        // it leaves the map and the input visibility as they were.
        leadactions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Confirm_Lead stores type 1 both in the map and as the leadpack preference.
                // webservepack builds its URL from the preference, not from the map, and then
                // fills the main-plan spinner.
                if (leadactions.getSelectedItem().toString().equals("Confirm_Lead")) {
                    paramsaction = new LinkedHashMap<String, String>();
                    paramsaction.put("type", "1");
                    edit.putString("leadpack", "1");
                    edit.commit();
                    new webservepack().execute(paramsaction);
                    date.setVisibility(View.GONE);
                    mobile.setVisibility(View.GONE);
                    cmt.setVisibility(View.GONE);
                }
                // Call_Back shows all three inputs, because date and mobile go out with this
                // action. Assign_lead and Close_Lead show only the comment box.
                if (leadactions.getSelectedItem().toString().equals("Call_Back")) {
                    date.setVisibility(View.VISIBLE);
                    mobile.setVisibility(View.VISIBLE);
                    cmt.setVisibility(View.VISIBLE);
                    paramsaction.put("type", "2");
                }
                if (leadactions.getSelectedItem().toString().equals("Assign_lead")) {
                    date.setVisibility(View.GONE);
                    mobile.setVisibility(View.GONE);
                    cmt.setVisibility(View.VISIBLE);
                    paramsaction.put("type", "3");
                }
                if (leadactions.getSelectedItem().toString().equals("Close_Lead")) {
                    date.setVisibility(View.GONE);
                    mobile.setVisibility(View.GONE);
                    cmt.setVisibility(View.VISIBLE);
                    paramsaction.put("type", "4");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        submit = (BootstrapButton) findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the placeholder is rejected here. Every other label has already put a type
                // into paramsaction through the spinner listener.
                if (leadactions.getSelectedItem().toString().equals("Select Actions")) {
                    popAlert.setTitle("Actions required");
                    popAlert.setMessage("Please select action required");
                    popAlert.create().show();
                } else {
                    // The request keys are added to the same map that holds the chosen "type", so
                    // the type chosen in the spinner travels with the submit, together with the
                    // entered comment, call-back date and mobile.
                    paramsaction.put("comment", cmt.getText().toString());
                    paramsaction.put("date", date.getText().toString());
                    paramsaction.put("mobile", mobile.getText().toString());
                    // webServicelead builds the base URL from acode, psessid and key, and appends
                    // type, comment, date, mobile and lead_no as query values.
                    paramsaction.put("acode", "lead_action");
                    paramsaction.put("psessid", ratePrefs.getString("code", ""));
                    paramsaction.put("pickupid", pickupid);
                    paramsaction.put("lead_no", leadNo.toString());
                    paramsaction.put("key", ratePrefs.getString("key", ""));
                    new webServicelead().execute(paramsaction);
                }
            }
        });

        // leadNo keeps "" when the intent carries no extras. Both the initial request and the
        // submit send it as lead_no.
        b = getIntent().getExtras();
        if (b != null) {
            leadNo = b.getString("lead_no");
        }

        // Falls back to "" both when there are no extras and when the key is missing.
        pickupid = b != null && b.getString("pickupid") != null ? b.getString("pickupid") : "";

        // This instance is not shown. The tasks replace it in onPreExecute with one that is.
        progDialog = new ProgressDialog(context);
        // One builder serves every alert on this screen. Each use sets a title and message before
        // create(), so the Ok button set here applies to all of them.
        popAlert = new AlertDialog.Builder(context);
        popAlert.setCancelable(true).setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // The lead details load only when some network reports CONNECTED. Otherwise the alert
        // shows and the detail views keep their layout values.
        if (haveNetworkConnection()) {
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("acode", acode);
            params.put("psessid", ratePrefs.getString("code", ""));
            params.put("pickupid", pickupid);
            params.put("lead_no", leadNo.toString());
            params.put("key", ratePrefs.getString("key", ""));
            new webService().execute(params);
        } else {
            popAlert.setTitle("Connectivity Issues");
            popAlert.setMessage("Please make sure that you are connected to an Active Internet connection ");
            popAlert.create().show();

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.hme, menu);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true for the two handled items marks the event as consumed. Any other item
        // returns whatever the default handling reports.
        boolean flag = true;
        int id = item.getItemId();
        if (id == R.id.notifi) {
            Intent in = new Intent(this, Notificationlists.class);
            startActivity(in);
        } else if (id == R.id.hm) {
            Intent i = new Intent(LeadView.this, Home.class);
            startActivity(i);
        } else {
            flag = super.onOptionsItemSelected(item);
        }
        return flag;

    }

    /**
     * Returns true as soon as any network in the list reports CONNECTED. Returns false when the
     * manager or the list is null, or when none is connected.
     */
    private boolean haveNetworkConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo netInfo[] = connectivityManager.getAllNetworkInfo();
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
     * super is not called, so Back starts MyLeads as a new activity instead of running the default
     * back handling.
     */
    @Override
		/*
		 * When backbutton is pressed
		 */
    public void onBackPressed() {
        Intent in = new Intent(LeadView.this, MyLeads.class);
        startActivity(in);
    }

    /**
     * Fetches the sub-plans of the main plan given as p_id and fills the sub spinner. The
     * main-plan listener set up by webservepack starts it.
     */
    private class webServiceSubPlans extends AsyncTask<Map, Integer, String> {

        @Override
        protected String doInBackground(Map... params) {
            return postData(params[0]);

        }

        protected void onPreExecute() {
            super.onPreExecute();
            progDialog = ProgressDialog.show(context, "Requesting Our Server",
                    "Fetching data.....", true);
            progDialog.setProgress(0);
            progDialog.setCancelable(false);
        }

        protected void onPostExecute(String response) {

            // Rebuilt on each response, so ids from an earlier main plan do not linger.
            subpkgIs = new HashMap<Integer, String>();
            progDialog.dismiss();
            Log.d("webService", "HTTP Request Result new: " + response);
            try {
                JSONArray json = new JSONArray(response);
                Log.d("webService", "HTTP Request Result: 1 :: " + json.toString());
                JSONObject ob = json.getJSONObject(0);
                if (!ob.getString("status").equals("error")) {

                    try {
                        System.out.println("Sublist : " + ob.getString("subplan_list"));
                        JSONArray pak = new JSONArray(ob.getString("subplan_list"));
                        String id = "";
                        // Example: with two sub-plans named A and B, resarray is [Select Sub-Plan,
                        // A, B] and subpkgIs maps 1 and 2 to their ids, so spinner positions line
                        // up with the map keys.
                        String[] resarray = new String[pak.length() + 1];
                        resarray[0] = "Select Sub-Plan";
                        for (int i = 0; i < pak.length(); i++) {
                            JSONObject c = pak.getJSONObject(i);
                            resarray[i + 1] = c.getString("name");
                            subpkgIs.put((i + 1), c.getString("id"));
                            // id becomes a comma-terminated list; ids 7 and 9 give "7,9,". Both
                            // branches append the same way, so the first-item case only differs in
                            // that it starts from an empty string.
                            if (id.length() == 0) {
                                id = c.getString("id") + ",";
                            } else {
                                id = id + c.getString("id") + ",";
                            }
                        }
                        edit.putString("arrayvals", id);
                        edit.commit();
                        ArrayAdapter<String> cAdapter = new ArrayAdapter<String>(context, R.layout.simple, resarray);
                        sub.setAdapter(cAdapter);
                        // Preselects the sub-plan whose name equals the spack text that webService
                        // set from subpkg.
                        sub.setSelection(cAdapter.getPosition(spack.getText().toString()));
                    } catch (JSONException er) {
                        Log.d("webService", er.toString());
                    }

                } else if (ob.getString("status").equals("error")) {

                    if (ob.getString("error_code").equals("200")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Unkown technical error.Please contact admin.");
                        popAlert.create().show();
                    } else if (ob.getString("error_code").equals("201")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Sub-Plan Not Found.!");
                        popAlert.create().show();
                    } else if (ob.getString("error_code").equals("202")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Session expired please login again.");
                        popAlert.create().show();
                    } else if (ob.getString("error_code").equals("203")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Technical error.Please try again.");
                        popAlert.create().show();
                    } else if (ob.getString("error_code").equals("204")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Permission denied.Please contact your administrator.");
                        popAlert.create().show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("txt", e.toString());
            }
        }

        protected void onProgressUpdate(Integer... progress) {
            progDialog.setProgress(progress[0]);
        }

        /**
         * Builds a GET URL from the stored url, code and key with the action sub_type, then
         * appends cid, the plan id as p_name, and empid.
         */
        public String postData(final Map data) {
            // If the request throws, this error array with code 200 is returned, so
            // onPostExecute shows its technical-error alert.
            String response = "[{\"status\":\"error\",\"error_code\":\"200\"}]";
            try {


                String url = AppHelper.getBaseUrl(ratePrefs.getString("url", ""), ratePrefs.getString("code", ""), "sub_type", ratePrefs.getString("key", ""));
                url = url + "&cid=" + ratePrefs.getString("cid", "") + "&p_name=" + data.get("p_id") + "&empid=" + ratePrefs.getString("empid", "");
                // Each run of whitespace becomes one %20; "Home Plan  X" turns into
                // "Home%20Plan%20X". No other characters are encoded.
                url = url.replaceAll("\\s+", "%20");
                response = HttpRequest.get(url).body();

                System.out.println("this is outghoiing@@" + response);

            } catch (Exception e) {
                e.printStackTrace();

            }
            return response;
        }

    }

    /**
     * Loads the main-plan list for the lead-pack type stored in preferences, without a progress
     * dialog, and wires the main-plan spinner so that a choice fetches its sub-plans.
     */
    private class webservepack extends AsyncTask<Map, Integer, String> {

        @Override
        protected String doInBackground(Map... params) {
            return postData(params[0]);

        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(String response) {
            try {
                Log.d("response", response.toString());
                try {
                    JSONArray json = new JSONArray(response);
                    Log.d("webService", "HTTP Request Result: 1" + json.toString());
                    JSONObject ob = json.getJSONObject(0);
                    // user_object is parsed before status is checked. A response without it throws
                    // JSONException and nothing is shown, even for an error status.
                    JSONObject o = new JSONObject(ob.getString("user_object"));
                    // Only a non-error status is handled here. An error response leaves the
                    // main-plan spinner unchanged and shows no alert.
                    if (!ob.getString("status").equals("error")) {
                        mainpakid = new HashMap<Integer, String>();
                        System.out.println("main_plan_list : " + ob.getString("main_plan_list"));
                        JSONArray pak = new JSONArray(ob.getString("main_plan_list"));
                        String id = "";
                        String[] resarray = new String[pak.length() + 1];
                        resarray[0] = "Select Main-Plan";
                        // Same layout as the sub-plan list: position i+1 shows sname, mainpakid
                        // maps it to its id, and the ids collect into a comma-terminated string.
                        for (int i = 0; i < pak.length(); i++) {
                            JSONObject c = pak.getJSONObject(i);
                            resarray[i + 1] = c.getString("sname");
                            mainpakid.put((i + 1), c.getString("id"));
                            if (id.length() == 0) {
                                id = c.getString("id") + ",";
                            } else {
                                id = id + c.getString("id") + ",";
                            }
                        }
                        edit.putString("mainarrayvals", id);
                        edit.commit();
                        ArrayAdapter<String> cAdapter = new ArrayAdapter<String>(context, R.layout.simple, resarray);
                        packag.setAdapter(cAdapter);
                        // Preselects the main plan whose sname equals the lead's pkgname from
                        // user_object.
                        packag.setSelection(cAdapter.getPosition(o.getString("pkgname")));
                        packag.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // The placeholder is skipped, so position 0 never reaches the
                                // index arithmetic below.
                                if (!packag.getSelectedItem().toString().equals("Select Main-Plan")) {
                                    System.out.println(" after selecting item......" + packag.getSelectedItem().toString() + " && getSelectedItemPosition : " + packag.getSelectedItemPosition() + " && getSelectedItemPosition : " + packag.getSelectedItemId());
                                    // Example: mainarrayvals "7,9," splits into ["7","9"], because
                                    // split drops trailing empty strings. Position 2 then reads
                                    // index 1 and gives "9". The id comes from preferences, not
                                    // from mainpakid.
                                    String[] arramain = ratePrefs.getString("mainarrayvals", "").split(",");
                                    String pkgid = arramain[packag.getSelectedItemPosition() - 1];
                                    if (haveNetworkConnection()) {
                                        Map<String, String> params = new LinkedHashMap<String, String>();
                                        params.put("acode", "sub_plan");
                                        params.put("psessid", ratePrefs.getString("code", ""));
                                        // webServiceSubPlans sends this value as p_name in its
                                        // URL.
                                        params.put("p_id", pkgid);
                                        params.put("key", ratePrefs.getString("key", ""));
                                        new webServiceSubPlans().execute(params);
                                    } else {
                                        popAlert.setTitle("Connectivity Issues");
                                        popAlert.setMessage("Please make sure that you are connected to an Active Internet connection to Login!");
                                        popAlert.create().show();
                                    }
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }
                } catch (JSONException er) {
                    er.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        /**
         * Only logs the map. The URL takes its type from the leadpack preference written by the
         * Confirm_Lead branch.
         */
        public String postData(final Map data) {
            Log.d("webService", data.toString());
            // This fallback is an object, so onPostExecute hits the JSONException path and
            // shows nothing.
            String response = "{\"result\":\"failed\",\"error_code\":\"200\"}";
            try {
                String url = AppHelper.getBaseUrl(ratePrefs.getString("url", ""), ratePrefs.getString("code", ""), "lead_pack", ratePrefs.getString("key", ""));
                // Spaces in the stored values are turned into %20 by the next line before the
                // request.
                url = url + "&psessid=" + ratePrefs.getString("code", "") + "&type=" + ratePrefs.getString("leadpack", "") + "&empid=" + ratePrefs.getString("empid", "");
                url = url.replaceAll("\\s+", "%20");
                response = HttpRequest.get(url).body();

                System.out.println("this is outghoiing@@" + response);

            } catch (Exception e) {
                e.printStackTrace();

            }
            return response;
        }
    }


    /**
     * Sends the chosen lead action. The reply is only logged, with no dialog, alert or view
     * update.
     */
    private class webServicelead extends AsyncTask<Map, Integer, String> {

        @Override
        protected String doInBackground(Map... params) {

            return postData(params[0]);

        }

        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected void onPostExecute(String response) {
            try {
                Log.d("response", response.toString());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        public String postData(final Map data) {
            // Returned when the request throws. onPostExecute only logs it, so a failed submit
            // shows nothing.
            String response = "{\"result\":\"failed\",\"error_code\":\"200\"}";
            try {
                String url = AppHelper.getBaseUrl(ratePrefs.getString("url", ""), String.valueOf(data.get("psessid")), String.valueOf(data.get("acode")), String.valueOf(data.get("key")));

                // Values are inserted as they are, apart from the whitespace step below; an empty
                // date or mobile still appears as an empty parameter.
                url = url + "&psessid=" + data.get("psessid") + "&type=" + data.get("type") + "&comment=" + data.get("comment") + "&date=" + data.get("date") + "&mobile=" + data.get("mobile") + "&lead_no=" + data.get("lead_no") + "&empid=" + ratePrefs.getString("empid", "");
                // Example: the comment "call me  later" goes out as "call%20me%20later".
                url = url.replaceAll("\\s+", "%20");
                response = HttpRequest.get(url).body();

                System.out.println("this is outghoiing@@" + response);

            } catch (Exception e) {
                e.printStackTrace();

            }
            return response;
        }
    }

    /**
     * Fetches the lead named by lead_no and fills the detail views, or shows an alert for a known
     * error code.
     */
    private class webService extends AsyncTask<Map, Integer, String> {

        @Override
        protected String doInBackground(Map... params) {
            return postData(params[0]);

        }

        protected void onPreExecute() {
            super.onPreExecute();
            progDialog = ProgressDialog.show(context, "Requesting Our Server",
                    "Fetching data.....", true);
            progDialog.setProgress(0);
            progDialog.setCancelable(false);
        }

        protected void onPostExecute(String response) {
            System.out.println("response : " + response.toString());
            // Dismissed before parsing, so the dialog closes even when the response cannot be
            // parsed.
            progDialog.dismiss();
            try {
                JSONArray json = new JSONArray(response);
                JSONObject ob = json.getJSONObject(0);

                Log.d("webService", "HTTP Request Result: 2 :" + ob.toString());
                // lead_obj is read before status is checked, so it is optional here: an error
                // response without lead_obj still reaches its error alert below.
                JSONObject o = ob.optJSONObject("lead_obj");
                if (!ob.getString("status").equals("error")) {


                    // Records the shown lead id in preferences under selecteduser.
                    edit.putString("selecteduser", leadNo.toString());
                    edit.commit();
                    sel.setText("Selected Lead Id : " + leadNo.toString());

                    // Each field sits in its own try. A missing key leaves only that view
                    // unchanged. When lead_obj is absent, o is null, every getString throws, and
                    // all the views stay empty.
                    try {
                        Log.d("txt", o.getString("lead_no"));
                        accno.setText(o.getString("lead_no"));
                    } catch (Exception e) {

                    }
                    try {
                        cname.setText(o.getString("customername"));
                    } catch (Exception e) {

                    }
                    try {

                        // Status codes 0 to 6 map to labels. Any other value leaves stat as it
                        // was.
                        if (o.getString("sts").equals("0")) {
                            stat.setText("closed");

                        }
                        if (o.getString("sts").equals("1")) {
                            stat.setText("open");

                        }
                        if (o.getString("sts").equals("2")) {
                            stat.setText("assigned");

                        }
                        if (o.getString("sts").equals("3")) {
                            stat.setText("callback");

                        }
                        if (o.getString("sts").equals("4")) {
                            stat.setText("confirm");

                        }
                        if (o.getString("sts").equals("5")) {
                            stat.setText("caf confirm");

                        }
                        if (o.getString("sts").equals("6")) {
                            stat.setText("nc pending");

                        }
                    } catch (Exception e) {

                    }
                    try {
                        creration.setText(o.getString("creation_time"));
                    } catch (Exception e) {

                    }

                    try {
                        pack.setText(o.getString("pkgname"));
                    } catch (Exception e) {

                    }

                    try {
                        // Setting spack here lets a later sub-plan list preselect the lead's
                        // current sub-plan.
                        spack.setText(o.getString("subpkg"));
                    } catch (Exception e) {

                    }


                    try {
                        mbl.setText(o.getString("mobile"));
                    } catch (Exception e) {

                    }


                    try {
                        mail.setText(o.getString("email"));
                    } catch (Exception e) {

                    }

                    try {
                        branch.setText(o.getString("branch"));
                    } catch (Exception e) {

                    }
                    try {
                        area.setText(o.getString("area"));
                    } catch (Exception e) {

                    }
                    try {
                        col.setText(o.getString("colony"));
                    } catch (Exception e) {

                    }

                    try {
                        addrss.setText(o.getString("address"));
                    } catch (Exception e) {

                    }
                    try {
                        // The dad value is shown in the sdis view.
                        sdis.setText(o.getString("dad"));
                    } catch (Exception e) {

                    }

                } else if (ob.getString("status").equals("error")) {

                    // Same code-to-message scheme as the sub-plan task, except that 201 reports
                    // missing data. Codes outside 200 to 204 show no alert.
                    if (ob.getString("error_code").equals("200")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Unkown technical error.Please contact admin.");
                        popAlert.create().show();
                    } else if (ob.getString("error_code").equals("201")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("No Data Found .");
                        popAlert.create().show();
                    } else if (ob.getString("error_code").equals("202")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Session expired please login again.");
                        popAlert.create().show();
                    } else if (ob.getString("error_code").equals("203")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Technical error.Please try again.");
                        popAlert.create().show();
                    } else if (ob.getString("error_code").equals("204")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Permission denied.Please contact your administrator.");
                        popAlert.create().show();
                    }
                }
            } catch (JSONException e) {
                // Reached when the response is not a JSON array or lacks status or error_code. The
                // views keep what they had.
                Log.d("txt", e.toString());
            }
        }

        protected void onProgressUpdate(Integer... progress) {
            progDialog.setProgress(progress[0]);
        }

        /**
         * The base URL uses the stored url plus psessid, acode (lead_view) and key from the map.
         * psessid, lead_no and empid are appended as query values.
         */
        public String postData(final Map data) {
            // If the request throws, this error array with code 200 is returned, so
            // onPostExecute shows its technical-error alert.
            String response = "[{\"status\":\"error\",\"error_code\":\"200\"}]";
            try {
                String url = AppHelper.getBaseUrl(ratePrefs.getString("url", ""), String.valueOf(data.get("psessid")), String.valueOf(data.get("acode")), String.valueOf(data.get("key")));

                url = url + "&psessid=" + data.get("psessid") + "&lead_no=" + data.get("lead_no") + "&empid=" + ratePrefs.getString("empid", "");
                url = url.replaceAll("\\s+", "%20");
                response = HttpRequest.get(url).body();

                System.out.println("this is outghoiing@@" + response);

            } catch (Exception e) {
                e.printStackTrace();

            }
            return response;
        }

    }

}
