package com.valletec.iconradius;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valletec.iconradius.Notifications.Notificationservice;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Launcher: logs the employee in with the "login" request, stores the session values every other
 * screen reads (code, username, empid, cid, loggedin, is_track_enable, pay_later, updateloc),
 * starts the notification poller and opens Home. The Settings button leads to the server settings,
 * which come back here.
 */
public class MainActivity extends AppCompatActivity {

    final Context context = this;
    EditText username, password;
    Button login, settings;
    TextView msg;
    SharedPreferences ratePrefs;
    SharedPreferences.Editor edit;
    ProgressDialog progDialog;
    AlertDialog.Builder popAlert;
    String acode = "login";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        ratePrefs = getSharedPreferences("com.zestwings.inetradius.SessionFile", MODE_PRIVATE);
        edit = ratePrefs.edit();

        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        login = (Button) findViewById(R.id.login);
        settings = (Button) findViewById(R.id.settings);
        msg = (TextView) findViewById(R.id.msg);

        getSupportActionBar().setTitle("Login");

        progDialog = new ProgressDialog(context);
        popAlert = new AlertDialog.Builder(context);
        popAlert.setCancelable(true)
                .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // The notification poller started after login needs a location permission, and a Service
        // cannot ask for it, so it is asked for here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }

        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, Settings.class);
                startActivity(i);
            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uname = username.getText() != null ? username.getText().toString().trim() : "";
                String pwd = password.getText() != null ? password.getText().toString() : "";

                if (ratePrefs.getString("url", "").trim().length() == 0) {
                    popAlert.setTitle("Oops! Errors Found");
                    popAlert.setMessage("No server is set. Please set the server URL in Settings.");
                    popAlert.create().show();
                } else if (uname.length() == 0) {
                    popAlert.setTitle("Oops! Errors Found");
                    popAlert.setMessage("*Please Enter Username.");
                    popAlert.create().show();
                } else if (pwd.length() == 0) {
                    popAlert.setTitle("Oops! Errors Found");
                    popAlert.setMessage("*Please Enter Password.");
                    popAlert.create().show();
                } else if (!haveNetworkConnection()) {
                    popAlert.setTitle("Connectivity Issues");
                    popAlert.setMessage("Please make sure that you are connected to an Active Internet connection to Login!");
                    popAlert.create().show();
                } else {
                    Map<String, String> params = new LinkedHashMap<>();
                    params.put("uname", uname);
                    params.put("pwd", pwd);
                    params.put("key", ratePrefs.getString("key", ""));
                    params.put("acode", acode);
                    new webService().execute(params);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The server address is only typed in Settings; without it no request can be built.
        if (ratePrefs.getString("url", "").trim().length() == 0) {
            msg.setText("No server is set. Please set the server URL in Settings.");
        } else {
            msg.setText("Please login");
        }
    }

    /**
     * Returns true as soon as any network reports CONNECTED.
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

    private void showError(String title, String message) {
        popAlert.setTitle(title);
        popAlert.setMessage(message);
        popAlert.create().show();
    }

    /**
     * Sends the login request; the String result is the raw reply body.
     */
    private class webService extends AsyncTask<Map, Integer, String> {

        protected String doInBackground(Map... params) {
            return postData(params[0]);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progDialog = ProgressDialog.show(context, "Requesting Our Server", "Logging in..", true);
            progDialog.setCancelable(false);
        }

        protected void onPostExecute(String response) {
            progDialog.dismiss();
            Log.d("txt", String.valueOf(response));
            try {
                JSONObject result = new JSONArray(response).getJSONObject(0);

                if (!result.getString("status").equals("error")) {
                    // The session id comes back as psessid and is kept as "code", the name every
                    // request builder reads.
                    edit.putString("code", result.getString("psessid"));
                    edit.putString("username", result.optString("username", String.valueOf(username.getText()).trim()));
                    edit.putString("empid", result.optString("empid", ""));
                    edit.putString("cid", result.optString("cid", ""));
                    edit.putString("loggedin", "yes");
                    edit.putString("is_track_enable", result.optString("is_track_enable", ""));
                    edit.putString("pay_later", result.optString("pay_later", ""));
                    edit.putString("updateloc", result.optString("updateloc", ""));
                    edit.commit();

                    startService(new Intent(MainActivity.this, Notificationservice.class));

                    Intent i = new Intent(MainActivity.this, Home.class);
                    startActivity(i);
                    finish();
                } else {
                    String code = result.optString("error_code", "");
                    if (code.equals("200")) {
                        showError("Oops! Errors Found", "Unkown technical error.Please contact admin.");
                    } else if (code.equals("201")) {
                        showError("Oops!", "Invalid Username or Password.!");
                    } else if (code.equals("202")) {
                        showError("Oops! Errors Found", "Session expired please login again.");
                    } else if (code.equals("203")) {
                        showError("Oops! Errors Found", "Technical error.Please try again.");
                    } else if (code.equals("204")) {
                        showError("Oops! Errors Found", "Permission denied.Please contact your administrator.");
                    } else {
                        showError("Oops! Errors Found", "Login failed.");
                    }
                }
            } catch (Exception ex) {
                // Also the fallback reply of a failed request, which is not an array.
                Log.d("Error", ex.toString());
                showError("Oops! Errors Found", "Unkown technical error.Please contact admin.");
            }
        }

        public String postData(Map data) {
            // Returned when the request throws; it is not an array, so onPostExecute shows the
            // technical-error alert for it.
            String res = "{\"result\":\"failed\",\"error_code\":\"200\"}";
            try {
                // No session exists yet, so psessid is empty in the base.
                String baseUrl = AppHelper.getBaseUrl(ratePrefs.getString("url", ""), "", String.valueOf(data.get("acode")), String.valueOf(data.get("key")));
                res = HttpRequest.get(baseUrl + "&uname=" + URLEncoder.encode(String.valueOf(data.get("uname")), "UTF-8") + "&pwd=" + URLEncoder.encode(String.valueOf(data.get("pwd")), "UTF-8")).body();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }
    }
}
