/*
 * Records why a customer's collection was not made. The user picks a reason from a fixed spinner
 * list and types an optional comment, and the submit button sends both with session values held in
 * the shared preferences file. The request runs on the webService AsyncTask: postData builds and
 * sends a GET URL on a background thread, and onPostExecute checks the JSON reply on the UI
 * thread. The target customer is the selecteduser value read once in onCreate, so that preference
 * must be set before this screen opens.
 */
package com.valletec.iconradius;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class Comments extends Activity {

     private Spinner spinner1;
     private Button btnSubmit;
     private EditText comment;
    TextView cmtt;
     SharedPreferences ratePrefs;

    String cmt;
    String selectedusername;

    String reason;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comments);

        comment = (EditText) findViewById(R.id.cmt);
        cmtt = (TextView) findViewById(R.id.col);
        ratePrefs = getSharedPreferences("com.zestwings.inetradius.SessionFile", MODE_PRIVATE);
        spinner1 = (Spinner) findViewById(R.id.spinner);

        // The item text itself becomes the reason that is sent, after trimming, so "Customer will
        // pay tomorrow " goes out without its trailing space.
        List<String> list = new ArrayList<String>();

        list.add("Customer will pay tomorrow ");
        list.add("Customer not avaliable at home");
        list.add("Cancel connection");
        list.add("Customer Pay Through Online");
        list.add("Will not renew for a month");
        list.add("Other");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, list);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner1.setAdapter(dataAdapter);
        addListenerOnSpinnerItemSelection();

        selectedusername = ratePrefs.getString("selecteduser","");
        addListenerOnButton();

    }


    /**
     * Attaches CustomOnItemSelectedListener, then toasts whatever the spinner holds just after its
     * adapter was set, which with this list is the first reason. The comment field and its label
     * are made visible whatever the selection.
     */
    public void addListenerOnSpinnerItemSelection() {
        spinner1.setOnItemSelectedListener(new CustomOnItemSelectedListener());
        Toast.makeText(Comments.this,
                "On Button Click : \n" +
                        "" + spinner1.getSelectedItem(),
                Toast.LENGTH_LONG).show();
        if(spinner1.getSelectedItem().toString().equals("Other")){

        }
        comment.setVisibility(View.VISIBLE);
        cmtt.setVisibility(View.VISIBLE);

    }

    public void addListenerOnButton() {

        spinner1 = (Spinner) findViewById(R.id.spinner);
        btnSubmit = (Button) findViewById(R.id.submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String reason;
                // A spinner with no selection yields an empty reason rather than failing on
                // toString.
                if(spinner1.getSelectedItem() != null) {
                    reason = spinner1.getSelectedItem().toString().trim();
                }else{
                    reason= "";
                }
                cmt = comment.getText() != null ?comment.getText().toString().trim():"";
                System.out.println("this is in cmt########"+cmt);

                // Only reason and comment are percent-encoded, since they are text the user chose
                // or typed and postData pastes map values straight into the query string. postData
                // reads entries by key, so their order in the map does not matter.
                Map<String, String> params = new LinkedHashMap<>();
                params.put("reason", URLEncoder.encode(reason));

                System.out.println("this is in coments++++++"+reason);

                params.put("comment",URLEncoder.encode(cmt));

                params.put("acode", "add_comment");
                // The key and psessid values come from the "key" and "code" preferences, and an
                // absent value is sent as an empty string.
                params.put("key", ratePrefs.getString("key", ""));
                params.put("psessid", ratePrefs.getString("code", ""));
                params.put("username", selectedusername);
                System.out.println("this is in coment users : "+selectedusername);

               // The request runs in the background while the next line opens the search screen at
               // once, so a comment that was not saved is told by a toast over that screen.
               new webService().execute(params);

                Intent intent = new Intent(Comments.this,Serch.class);
                startActivity(intent);

            }

        });

    }

    /**
     * Uses the raw Map type: doInBackground takes the one map passed to execute and hands it to
     * postData.
     */
    private class webService extends AsyncTask<Map, Integer, String> {
        @Override
        protected String doInBackground(Map... data) {
            return postData(data[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(String result) {

            // saved stays false when the reply cannot be parsed, is an empty array, lacks a status
            // field or has status "error", so each of these cases shows the retry toast. For
            // example, [{"status":"ok"}] counts as saved.
            boolean saved = false;
            try {

                Log.d("response", result.toString());
                saved = !new JSONArray(result).getJSONObject(0).getString("status").equals("error");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!saved) {
                Toast.makeText(getApplicationContext(), "Comment not saved.Please try again.", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        public String postData(Map data) {
            // Returned unchanged when building or sending the request throws, so a failure reaches
            // onPostExecute as the server's error reply for code 200 rather than an exception.
            String result = "[{\"status\":\"error\",\"error_code\":\"200\"}]";

            try {

                // The stored url, session code, action code and key are given to
                // AppHelper.getBaseUrl. The returned string is then extended with reason, notes,
                // username, action code, session code and the empid preference as query
                // parameters, and the body of the GET reply becomes the result.
                String urll = AppHelper.getBaseUrl(ratePrefs.getString("url", ""),String.valueOf(data.get("psessid")),String.valueOf(data.get("acode")),String.valueOf(data.get("key")));
                result = HttpRequest.get(urll+ "&resn=" + data.get("reason") + "&notes=" + data.get("comment") + "&uname=" + data.get("username") + "&acode="+ data.get("acode") + "&psessid="+ data.get("psessid") + "&empid=" + ratePrefs.getString("empid", "")).body();
                System.out.println("this is in coment users****1212121"+result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }


    }
}
