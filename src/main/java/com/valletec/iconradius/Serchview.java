/*
 * Shows the account details of one selected customer and lets the user dial that customer's mobile
 * number. onCreate reads pickupid, mobile and uname from the intent extras and session values from
 * shared preferences. If any network is connected, it runs the webService task with those values;
 * the task builds a GET URL in the background and fills the text views from the reply on the UI
 * thread. A successful reply also stores the selected user and its pid back in preferences, and
 * error codes 200 to 204 each get their own alert.
 */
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.valletec.iconradius.Notifications.Notificationlists;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Serchview extends AppCompatActivity {

	/**
	 * acode is set to "search_view" in onCreate and is sent as the action code when the request
	 * URL is built.
	 */
	String acode, tag, uname, mobile;
	SharedPreferences ratePrefs;
	SharedPreferences.Editor edit;
	ProgressDialog progDialog;
	Bundle extras;
	android.app.AlertDialog.Builder popAlert;
	final Context context = this;
	TextView sel, usr, accno, cname, stat, cstat, pack, spack, ip, exp, rene,
			mbl, mail, branch, area, col, addrss, sdis, achrgs;
	BootstrapButton nav1, nav2, nav3, nav4;
	String pickupid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("lifecycle", "create");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serchview);
		uname = "";
		acode = "search_view";
		tag = "LifeCycleEvents";
		// This is the same preferences file that Settings writes url, key and acode into; code,
		// key, url and empid are read from it for the request.
		ratePrefs = getSharedPreferences("com.zestwings.inetradius.SessionFile", MODE_PRIVATE);
		getSupportActionBar().setTitle("Welcome, "+ratePrefs.getString("username", ""));
		edit = ratePrefs.edit();
		 extras = getIntent().getExtras();
		// A missing pickupid extra becomes "0", and that value is then passed to Renew and sent in
		// the request.
		pickupid = (extras.getString("pickupid") != null ? extras
				.getString("pickupid") : "0");
		nav1 = (BootstrapButton) findViewById(R.id.nav1);
		
		nav3=(BootstrapButton)findViewById(R.id.nav3);
		nav1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Serchview.this, Renew.class);
				// Renew gets the pickupid from this screen's extras, not the pid stored after the
				// server reply.
				i.putExtra("pickupid", pickupid);
				startActivity(i);

			}
		});
		
		nav3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Serchview.this, Comments.class);
				startActivity(i);

			}
		});
		
		
		sel = (TextView) findViewById(R.id.sel);
		usr = (TextView) findViewById(R.id.usr);
		accno = (TextView) findViewById(R.id.accno);
		cname = (TextView) findViewById(R.id.cname);
		stat = (TextView) findViewById(R.id.stat);
		cstat = (TextView) findViewById(R.id.cstat);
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

		// mobile is only printed; the mbl view is filled from the server reply instead.
		mobile = extras.getString("mobile");
		System.out.println("this is mobile" + mobile);

		mbl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Tapping the number runs the permission check first, and dialing happens only
				// from there.
				onCallBtnClick();
			}
		});

		if (!extras.equals(null)) {

			uname = extras.getString("uname");
		}
		System.out.println("thos is pickupid" + pickupid);

		progDialog = new ProgressDialog(context);
		popAlert = new android.app.AlertDialog.Builder(context);
		// One builder serves every alert, so each use sets the title and message again before
		// create().show().
		popAlert.setCancelable(true).setNeutralButton("Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		// Without a connected network no request is made, and the text views keep their layout
		// defaults.
		if (haveNetworkConnection() == true) {

			// psessid, acode, uname, pickupid
			Map<String, String> params = new LinkedHashMap<String, String>();

			params.put("acode", acode);
			params.put("psessid", ratePrefs.getString("code", ""));
			params.put("pickupid", pickupid);
			params.put("uname", uname.toString());
			params.put("key", ratePrefs.getString("key", ""));
			new webService().execute(params);
		} else {
			popAlert.setTitle("Connectivity Issues");
			popAlert.setMessage("Please make sure that you are connected to an Active Internet connection to Login!");
			popAlert.create().show();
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
		int id = item.getItemId();

		if (id == R.id.notifi) {
			Intent i = new Intent(this, Notificationlists.class);
			startActivity(i);
			return true;
		}

		if (id == R.id.hm) {
			Intent i = new Intent(this, Home.class);
			startActivity(i);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns true as soon as any network reported by getAllNetworkInfo is in the CONNECTED state.
	 * A null service or a null array counts as offline.
	 */
	private boolean haveNetworkConnection() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager != null) {
			NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Runs postData off the UI thread and handles the reply string in onPostExecute. execute is
	 * given one map, which is read as params[0].
	 */
	private class webService extends AsyncTask<Map, Integer, String> {
		@Override
		protected String doInBackground(Map... params) {

			return postData(params[0]);
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			// setting progress bar to zero
			progDialog = ProgressDialog.show(context,
					"Requesting Our Server", "Fetching data.....", true);
			progDialog.setProgress(0);
			// Because the dialog cannot be cancelled, the user waits until onPostExecute dismisses
			// it.
			progDialog.setCancelable(false);
		}

		@Override
		protected void onPostExecute(String response) {
			// Logging the Result
			System.out.println("response : " + response.toString());
			progDialog.dismiss();
			try {
				// The reply must be a JSON array whose first object carries status and, on error,
				// error_code. A parse failure is only logged and leaves the screen unchanged.
				JSONArray j = new JSONArray(response.toString());
				JSONObject j0 = j.getJSONObject(0);// the first element of the array
				JSONObject j1;
				Log.d("webService", "HTTP Request Result: 2 :" + j0.toString());
				// user_object is read before the status check; an error reply without it gets an
				// empty one, so the error alert below still shows.
				j1 = new JSONObject(j0.optString("user_object", "{}"));
				// Any status other than "error" counts as success.
				if (!j0.getString("status").equals("error")) {
					edit.putString("selecteduser", uname.toString());
					// pid is required here. If user_object lacks it, the JSONException skips all
					// the view updates below and is only logged.
					edit.putString("pickupid", j1.getString("pid"));
					edit.commit();
					sel.setText("Selected User : " + uname.toString());
					// Each field is set in its own try block, so a missing key leaves just that
					// view unchanged and the other views still fill.
					try {
						usr.setText(uname.toString());

					} catch (Exception e) {
					}

					try {
						
						Log.d("txt", j1.getString("id"));
						accno.setText(j1.getString("id"));

					} catch (Exception e) {
					}

					try {
						cname.setText(j1.getString("name"));

					} catch (Exception e) {
					}

					try {
						stat.setText(j1.getString("sts"));

					} catch (Exception e) {
					}

					try {
						cstat.setText(j1.getString("conntype"));

					} catch (Exception e) {
					}

					try {
						pack.setText(j1.getString("pkgname"));

					} catch (Exception e) {
					}

					try {
						spack.setText(j1.getString("subpkg"));

					} catch (Exception e) {
					}

					try {
						ip.setText(j1.getString("ipadr"));

					} catch (Exception e) {
					}

					try {
						exp.setText(j1.getString("expiration"));

					} catch (Exception e) {
					}

					try {
						rene.setText(j1.getString("lastrenew"));

					} catch (Exception e) {
					}

					try {
						// The mbl view takes the server's mobile value, and phoneCall dials
						// whatever text this view holds.
						mbl.setText(j1.getString("mobile"));

					} catch (Exception e) {
					}

					try {
						mail.setText(j1.getString("email"));

					} catch (Exception e) {
					}

					try {
						branch.setText(j1.getString("branch"));

					} catch (Exception e) {
					}

					try {
						area.setText(j1.getString("area"));

					} catch (Exception e) {
					}

					try {
						col.setText(j1.getString("colony"));

					} catch (Exception e) {
					}

					try {
						addrss.setText(j1.getString("inst_addr"));

					} catch (Exception e) {
					}

					try {
						sdis.setText(j1.getString("discount"));

					} catch (Exception e) {
					}

				} else if (j0.getString("status").equals("error")) {

					// Error codes other than 200 to 204 show no alert.
					if (j0.getString("error_code").equals("200")) {

						popAlert.setTitle("Oops! Errors Found");
						popAlert.setMessage("Unkown technical error.Please contact admin.");
						popAlert.create().show();
					} else if (j0.getString("error_code").equals("201")) {

						popAlert.setTitle("Oops! Errors Found");
						popAlert.setMessage("No Data Found.");
						popAlert.create().show();
					} else if (j0.getString("error_code").equals("202")) {

						popAlert.setTitle("Oops! Errors Found");
						popAlert.setMessage("Session expired please login again.");
						popAlert.create().show();
					} else if (j0.getString("error_code").equals("203")) {

						popAlert.setTitle("Oops! Errors Found");
						popAlert.setMessage("Technical error.Please try again.");
						popAlert.create().show();
					} else if (j0.getString("error_code").equals("204")) {

						popAlert.setTitle("Oops! Errors Found");
						popAlert.setMessage("Permission denied.Please contact your administrator.");
						popAlert.create().show();
					}

				}
			} catch (JSONException e) {
				Log.d("txt", e.toString());
			}

		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			progDialog.setProgress(progress[0]);
		}

		/**
		 * Builds the request URL from AppHelper.getBaseUrl, using the saved url, session code,
		 * action code and key. It then appends psessid, uname, pickupid and empid as query
		 * parameters.
		 */
		public String postData(Map data) {

			// Returned unchanged when the request throws: the server's error reply for code 200,
			// so onPostExecute shows its technical-error alert.
			String res = "[{\"status\":\"error\",\"error_code\":\"200\"}]";
			// only the parameter names are logged, the values hold the session and key
			Log.d("txt", data.keySet().toString());
			Log.d("txt", data.keySet().toString());

			try {
				String pre_url = AppHelper.getBaseUrl(
						ratePrefs.getString("url", ""),
						String.valueOf(data.get("psessid")),
						String.valueOf(data.get("acode")),
						String.valueOf(data.get("key")));
				// Values are appended without URL encoding; only whitespace is replaced, in the
				// next step.
				String post_url = pre_url + "&psessid="
						+ data.get("psessid") + "&uname="
						+ data.get("uname") + "&pickupid="
						+ data.get("pickupid") + "&empid="
						+ ratePrefs.getString("empid", "");

				// Each run of whitespace becomes a single %20, so "John  Smith" is sent as
				// "John%20Smith".
				post_url = post_url.replaceAll("\\s+", "%20");

				 // The default error reply above is replaced only when this call returns without
				 // throwing.
				 res = HttpRequest.get(post_url).body();
				System.out.println("this is outghoiing@@" + res);
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			return res;

		}
	}

	/**
	 * Below Android M the permission is granted at install, so dialing goes straight ahead. From M
	 * on it is checked at runtime and, if missing, requested with code 9.
	 */
	public void onCallBtnClick() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			phoneCall();
		} else {

			if (ActivityCompat.checkSelfPermission(this,
					Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
				phoneCall();
			} else {

				final String[] PERMISSIONS_CALL = {
						Manifest.permission.CALL_PHONE };
				ActivityCompat.requestPermissions(this, PERMISSIONS_CALL,
						9);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		boolean isPermissionGranted = false;
		switch (requestCode) {
		// Code 9 matches the request made in onCallBtnClick. Any other code leaves
		// isPermissionGranted false and falls through to the toast.
		case 9:
			isPermissionGranted = grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED;
			break;
		default:
			break;
		}
		if (isPermissionGranted) {
			phoneCall();
		} else {
			Toast.makeText(this, "You don't assign permission.",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Checks the permission again, then starts an ACTION_DIAL intent with "tel:" plus the text
	 * shown in mbl, which opens the dialer with that number filled in.
	 */
	private void phoneCall() {
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ mbl.getText().toString()));
			if (intent.resolveActivity(context.getPackageManager()) != null) {

			}
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setPackage("com.android.phone");

			startActivity(intent);
		} else {
			Toast.makeText(this, "You don't assign permission.",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Back starts the Collections screen as a new activity instead of finishing this one.
	 */
	@Override
	public void onBackPressed() {

		Intent i = new Intent(Serchview.this, Collections.class);
		startActivity(i);
	}
}
