/*
 * Lets a user pick a node, then a pop, then a switch from three server-filled spinners, fetch that
 * switch's stored coordinates, and open them on a map screen. Each list request runs as an
 * AsyncTask whose reply fills the next spinner and installs a selection listener that starts the
 * request for the level below, so lists can only arrive in node, pop, switch order. The ids of
 * each list are kept comma-joined in the session preferences and looked up by spinner position,
 * and the switch pick sets sid, which the track_location request sends. That reply stores late and
 * longe, which the map button requires; a typed address can instead be geocoded, which only fills
 * the two coordinate fields.
 */
package com.valletec.iconradius.GoogleMaps;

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
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.valletec.iconradius.AppHelper;
import com.valletec.iconradius.GPSTracker;
import com.valletec.iconradius.GeocodingLocation;
import com.valletec.iconradius.Home;
import com.valletec.iconradius.HttpRequest;
import com.valletec.iconradius.Notifications.Notificationlists;
import com.valletec.iconradius.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose spinners, session preferences and late/longe pair are fields shared by the
 * listeners set up in onCreate and by the four request tasks.
 */
public class TrackSwitch extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Replaced by each request task's onPreExecute with a newly shown dialog and dismissed in that
	 * task's onPostExecute, so it always holds the dialog of the most recently started task.
	 */
	ProgressDialog progDialog;
	TableLayout tbl;
	/**
	 * One builder reused for every alert: each caller sets title and message and then creates a
	 * fresh dialog, so the neutral Ok button set in onCreate appears on all of them.
	 */
	AlertDialog.Builder popAlert;
	Bundle b;
	SharedPreferences.Editor edit;
	TextView stat, exp, prevpaym, pkgamt, spack, msg, tid, disc, spladdchrg, spldisc, sdis, sel, cstat, rene, bnk, chq, totalpay, cname, list, pack, accno, usr, address, achrgs, srvtax;
	/**
	 * Session preferences opened in onCreate; read for the session code, key, server url, cid,
	 * empid and username, and written with the comma-joined id list of each spinner.
	 */
	SharedPreferences ratePrefs;
	/**
	 * Parameters of the latest request; reassigned before each execute, and each task reads the
	 * map it was given through its execute argument.
	 */
	Map<String, String> params;

	/**
	 * aid, pid and sid hold the selected node, pop and switch ids; late and longe hold the switch
	 * coordinates from the last track_location reply, null until fetched and reset on each switch
	 * pick.
	 */
	String username, selectedusername, pid, aid, sid, lat, lon, late, longe;
	Spinner spinner_main, lead_spinner, lead_source_spinner, pop__spinner, switch_spinner;
	final Context context = this;
	/**
	 * Switch position-to-id map, keyed 1 to n and rebuilt empty at the start of each switch reply;
	 * position 0 is the prompt and has no entry.
	 */
	Map<Integer, String> switchid = null;
	/**
	 * Node position-to-id map, built the same way from the node reply.
	 */
	Map<Integer, String> nodeid = null;
	/**
	 * latitude and lonngitude show coordinates from either the track_location reply or the
	 * geocoder; location holds the address typed in manual mode.
	 */
	EditText latitude, lonngitude, tid1, amt, cmt, cheque, chequedate, bank, receipt, location, smsno;
	GPSTracker gps;
	int i;
	TextView loctext;
	BootstrapButton nav4;
	Button get, getcurrent;
	/**
	 * Pop position-to-id map, built the same way from the pop reply.
	 */
	Map<Integer, String> popid = null;
	RadioGroup radioGroup;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trackswitc);
		loctext = (TextView) findViewById(R.id.loctext);
		// This class writes only the id lists here; code, key, url, cid, empid and username are
		// read as already stored, and a missing one becomes an empty string.
		ratePrefs = getSharedPreferences("com.zestwings.inetradius.SessionFile", MODE_PRIVATE);
		edit = ratePrefs.edit();
		progDialog = new ProgressDialog(context);
		popAlert = new AlertDialog.Builder(context);
		// Ok only cancels the dialog; setCancelable(true) also lets back or an outside tap close
		// it.
		popAlert.setCancelable(true).setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		// Each spinner stays empty until its own list reply arrives, so getSelectedItem can return
		// null before then.
		spinner_main = (Spinner) findViewById(R.id.col);
		pop__spinner = (Spinner) findViewById(R.id.pop);
		switch_spinner = (Spinner) findViewById(R.id.switc);
		get = (Button) findViewById(R.id.get);
		nav4 = (BootstrapButton) findViewById(R.id.nav4);
		latitude = (EditText) findViewById(R.id.lat);
		lonngitude = (EditText) findViewById(R.id.lon);
		location = (EditText) findViewById(R.id.loc);
		// Manual mode: the typed address goes to GeocodingLocation with a GeocoderHandler created
		// here on the main thread, so the result is applied to the fields on that thread.
		get.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				String address = location.getText().toString();
				GeocodingLocation.getAddressFromLocation(address,
						getApplicationContext(), new GeocoderHandler());
			}
		});
		getcurrent = (Button) findViewById(R.id.getcurrent);
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		// Auto shows only the current-location button; manual shows the address field, its label
		// and the geocode button. Any other checked id, such as -1 when the group is cleared,
		// leaves visibility unchanged.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.auto) {
					location.setVisibility(View.GONE);
					get.setVisibility(View.GONE);
					loctext.setVisibility(View.GONE);
					getcurrent.setVisibility(View.VISIBLE);
				} else if (checkedId == R.id.manual) {
					location.setVisibility(View.VISIBLE);
					get.setVisibility(View.VISIBLE);
					loctext.setVisibility(View.VISIBLE);
					getcurrent.setVisibility(View.GONE);
				}
			}
		});
		getcurrent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Log.d("txt", "came 2 click");
				// A new map on each click, so entries from an earlier request are not carried
				// over.
				params = new LinkedHashMap<String, String>();
				// The same node, pop and switch checks guard the navigation button below, so both
				// actions require a full selection chain. A spinner whose list has not arrived (or
				// whose request failed) has no selection and is refused like its prompt.
				if (spinner_main.getSelectedItem() == null || spinner_main.getSelectedItem().equals("Please Select node")) {
					popAlert.setTitle("Alert..!");
					popAlert.setMessage("Please Select node.");
					AlertDialog alert1 = popAlert.create();
					alert1.show();
				} else if (pop__spinner.getSelectedItem() == null || pop__spinner.getSelectedItem().equals("Please Select Pop")) {
					popAlert.setTitle("Alert..!");
					popAlert.setMessage("Please Select Pop.");
					AlertDialog alert1 = popAlert.create();
					alert1.show();
				} else if (switch_spinner.getSelectedItem() == null || "Please Select Switch".equals(switch_spinner.getSelectedItem())) {
					popAlert.setTitle("Alert..!");
					popAlert.setMessage("Please Select Switch.");
					AlertDialog alert1 = popAlert.create();
					alert1.show();
				} else if (!haveNetworkConnection()) {
					popAlert.setTitle("Connectivity Issues");
					popAlert.setMessage("Please make sure that you are connected to an Active Internet connection.");
					AlertDialog alert1 = popAlert.create();
					alert1.show();
				} else {
					// The switch id is not in this map: webService1 builds track_id from the sid
					// field set by the switch listener.
					params.put("acode", "track_location");
					params.put("psessid", ratePrefs.getString("code", ""));
					params.put("lname", location.getText().toString());
					params.put("key", ratePrefs.getString("key", ""));
					new webService1().execute(params);
				}
			}
		});
		// Starts the chain at once with the node list request; its reply installs the node
		// listener that begins the pop request, and so on down to switches.
		params = new LinkedHashMap<String, String>();
		params.put("acode", "nodelist");
		params.put("key", ratePrefs.getString("key", ""));
		params.put("psessid", ratePrefs.getString("code", ""));
		new webServiceNode().execute(params);
		// Opens the map with the switch coordinates; it runs the fetch button's selection checks
		// plus a check that coordinates were fetched.
		nav4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (spinner_main.getSelectedItem() == null || spinner_main.getSelectedItem().equals("Please Select node")) {
					popAlert.setTitle("Alert..!");
					popAlert.setMessage("Please Select node.");
					AlertDialog alert1 = popAlert.create();
					alert1.show();
				} else if (pop__spinner.getSelectedItem() == null || pop__spinner.getSelectedItem().equals("Please Select Pop")) {
					popAlert.setTitle("Alert..!");
					popAlert.setMessage("Please Select Pop.");
					AlertDialog alert1 = popAlert.create();
					alert1.show();
				} else if (switch_spinner.getSelectedItem() == null || "Please Select Switch".equals(switch_spinner.getSelectedItem())) {
					popAlert.setTitle("Alert..!");
					popAlert.setMessage("Please Select Switch.");
					AlertDialog alert1 = popAlert.create();
					alert1.show();
				} else if (late == null || late.isEmpty()) {
					popAlert.setTitle("Alert..!");
					popAlert.setMessage("Please Get current location.");
					AlertDialog alert1 = popAlert.create();
					alert1.show();
				} else if (!haveNetworkConnection()) {
					popAlert.setTitle("Connectivity Issues");
					popAlert.setMessage("Please make sure that you are connected to an Active Internet connection.");
					AlertDialog alert1 = popAlert.create();
					alert1.show();
				} else {
					// "late" and "longe" are the selected switch's, from its track_location reply;
					// without them (not fetched, or the reply had none) the check above refuses.
					Intent i = new Intent(TrackSwitch.this, MonitersInMap.class);
					i.putExtra("lat", late);
					i.putExtra("longe", longe);
					i.putExtra("point", "switch location");
					startActivity(i);
				}
			}
		});
		// A missing stored username leaves the title as Welcome, with an empty name.
		getSupportActionBar().setTitle("Welcome, " + ratePrefs.getString("username", ""));
	}

	/**
	 * Returns true as soon as any network from getAllNetworkInfo is CONNECTED; false when the
	 * service or its list is unavailable or no network is connected.
	 */
	private boolean haveNetworkConnection() {
		boolean connected = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] netInfo = cm.getAllNetworkInfo();
			if (netInfo != null) {
				// Any network in the CONNECTED state counts, whatever its type.
				for (int i = 0; i < netInfo.length; i++)
					if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						connected = true;
						break;
					}
			}
		}
		return connected;
	}

	public void onClick(View v) {

	}

	/**
	 * Back opens the location monitor screen instead of finishing; super is not called, so this
	 * activity stays on the back stack beneath it.
	 */
	public void onBackPressed() {
		Intent i = new Intent(TrackSwitch.this, LocationMoniter.class);
		i.putExtra("uname", selectedusername);
		startActivity(i);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.hme, menu);
		return true;
	}

	/**
	 * notifi opens notifications and hm the home screen, and both report the item as handled; any
	 * other item goes to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.notifi) {
			Intent i = new Intent(TrackSwitch.this, Notificationlists.class);
			startActivity(i);
		} else if (id == R.id.hm) {
			Intent i = new Intent(TrackSwitch.this, Home.class);
			startActivity(i);
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Fetches the selected switch's stored position with a track_location request and fills late,
	 * longe and the two coordinate fields from the reply.
	 */
	private class webService1 extends AsyncTask<Map, Integer, String> {
		/**
		 * Runs on a worker thread; only the reply string crosses to onPostExecute, which is where
		 * views are touched.
		 */
		@Override
		protected String doInBackground(Map... params) {
			return postData(params[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Indeterminate, non-cancelable dialog that stays until onPostExecute dismisses it, so
			// the screen cannot be used while the request runs.
			progDialog = ProgressDialog.show(context, "Requesting Our Server", "Fetching data.....", true);
			progDialog.setProgress(0);
			progDialog.setCancelable(false);
		}

		@Override
		protected void onPostExecute(String result) {
			progDialog.dismiss();
			Log.d("webService", "HTTP Request Result: " + result);
			try {
				JSONArray result1 = new JSONArray(result);
				Log.d("webService", "HTTP Request Result: 1" + result1.toString());
				JSONObject result2 = result1.getJSONObject(0);
				JSONObject j1 = new JSONObject(result2.getString("list"));
				System.out.println(late + "ordeuuuuuuuuuuuuuuuuuuuuuu" + longe);
				// Only a success reply gives the switch's position.
				if (!result2.getString("status").equals("error")) {
					// optString gives an empty string for a missing key, so a success reply
					// without lat leaves late empty and the map button still refuses.
					late = j1.optString("lat");
					longe = j1.optString("long");
					latitude.setText(late);
					lonngitude.setText(longe);
				}
			} catch (Exception e) {
				Log.d("txt", e.toString());
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progDialog.setProgress(values[0]);
		}

		public String postData(Map data) {
			// Kept when the request throws; it is an object, not an array, so the JSONArray parse
			// in onPostExecute fails and the reply is only logged.
			String results = "{\"result\":\"failed\",\"error_code\":\"200\"}";
			Log.d("txt", data.toString());
			try {
				// Base URL from AppHelper with the session values, then track_id from the sid
				// field, a fixed type of 3, and the stored cid and empid.
				String fullURL = AppHelper.getBaseUrl(ratePrefs.getString("url", ""), String.valueOf(data.get("psessid")), String.valueOf(data.get("acode")), String.valueOf(data.get("key"))) + "&psessid=" + data.get("psessid") + "&track_id=" + sid + "&type=3&cid=" + ratePrefs.getString("cid", "") + "&empid=" + ratePrefs.getString("empid", "");
				HttpRequest request = HttpRequest.get(fullURL);
				// body() blocks until the whole response is read; if anything here throws, the
				// default above is returned.
				results = request.body();
				System.out.println("this is outghoiing@@" + fullURL);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return results;
		}
	}

	/**
	 * Loads the switches of the selected pop and installs the switch spinner's listener, which
	 * records sid and clears the old coordinates.
	 */
	private class webServiceSwitch extends AsyncTask<Map, Integer, String> {
		@Override
		protected String doInBackground(Map... params) {
			return postData(params[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progDialog = ProgressDialog.show(context, "Requesting Our Server", "Fetching data.....", true);
			progDialog.setProgress(0);
			progDialog.setCancelable(false);
		}

		@Override
		protected void onPostExecute(String result) {
			progDialog.dismiss();
			Log.d("webService", "HTTP Request Result new: " + result);
			try {
				// Rebuilt before parsing, so a failed reply leaves an empty map rather than the
				// previous pop's entries.
				switchid = new HashMap<Integer, String>();
				JSONArray result1 = new JSONArray(result);
				Log.d("webService", "HTTP Request Result: 1 :: " + result1.toString());
				JSONObject result2 = result1.getJSONObject(0);
				// Any status other than error counts as success; a reply with no status throws and
				// ends in the outer catch.
				if (!result2.getString("status").equals("error")) {
					try {
						System.out.println("Sublist : " + result2.getString("switch_obj"));
						JSONArray pak = new JSONArray(result2.getString("switch_obj"));
						String id = "";
						// One slot more than the reply list: slot 0 holds the prompt, so spinner
						// position n maps to reply item n-1. Example: switches with ids 4 and 9
						// take positions 1 and 2.
						String[] resarray = new String[(pak.length() + 1)];
						resarray[0] = "Please Select Switch";
						for (int i = 0; i < pak.length(); i++) {
							JSONObject c = pak.getJSONObject(i);
							resarray[i + 1] = c.getString("name");
							switchid.put(i + 1, c.getString("id"));
							// Every id is followed by a comma, so ids 4 and 9 give 4,9, and
							// split(",") later drops the trailing empty entry, leaving two items.
							if (id.length() == 0) {
								id = c.getString("id") + ",";
							} else {
								id = id + c.getString("id") + ",";
							}
						}
						// Committed before the listener is set, so each later pick reads this
						// reply's list; a reply with no switches stores an empty string and the
						// spinner offers only the prompt.
						edit.putString("switcharrayvals", id);
						edit.commit();
						// Setting the adapter makes the spinner select position 0, the prompt,
						// which the listener ignores.
						ArrayAdapter<String> cAdapter = new ArrayAdapter<String>(context, R.layout.simple, resarray);
						switch_spinner.setAdapter(cAdapter);
						switch_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								if (!switch_spinner.getSelectedItem().toString().equals("Please Select Switch")) {
									System.out.println(" after selecting item......" + switch_spinner.getSelectedItem().toString() + " && getSelectedItemPosition : ");
									String[] switchIds = ratePrefs.getString("switcharrayvals", "").split(",");
									// Position minus one indexes the split list. Example: stored
									// 4,9, and position 2 give switchIds[1], which is 9.
									sid = switchIds[switch_spinner.getSelectedItemPosition() - 1];
									// Coordinates fetched for another switch are not this one's.
									late = null;
									longe = null;
									System.out.println("this is aid" + sid);
									// The pick counts offline too; only what is sent needs a connection.
									if (!haveNetworkConnection()) {
										popAlert.setTitle("Connectivity Issues");
										popAlert.setMessage("Please make sure that you are connected to an Active Internet connection to Login!");
										AlertDialog alert1 = popAlert.create();
										alert1.show();
									}
								}
							}

							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
					} catch (JSONException e) {
						Log.d("webService", e.toString());
					}
				} else if (result2.getString("status").equals("error")) {
					if (result2.getString("error_code").equals("200")) {
						popAlert.setTitle("Oops! Errors Found");
						popAlert.setMessage("Unkown technical error.Please contact admin.");
						AlertDialog alert1 = popAlert.create();
						alert1.show();
					} else if (result2.getString("error_code").equals("201")) {
						popAlert.setTitle("Oops! Errors Found");
						popAlert.setMessage("Switch Not Found");
						AlertDialog alert1 = popAlert.create();
						alert1.show();
					} else if (result2.getString("error_code").equals("202")) {
						popAlert.setTitle("Oops! Errors Found");
						popAlert.setMessage("Session expired please login again.");
						AlertDialog alert1 = popAlert.create();
						alert1.show();
					} else if (result2.getString("error_code").equals("203")) {
						popAlert.setTitle("Oops! Errors Found");
						popAlert.setMessage("Technical error.Please try again.");
						AlertDialog alert1 = popAlert.create();
						alert1.show();
					} else if (result2.getString("error_code").equals("204")) {
						popAlert.setTitle("Oops! Errors Found");
						popAlert.setMessage("Permission denied.Please contact your administrator.");
						AlertDialog alert1 = popAlert.create();
						alert1.show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("txt", e.toString());
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progDialog.setProgress(values[0]);
		}

		/**
		 * nodeid here is the stored comma-joined list of all node ids; popid comes from the
		 * request map, the selected pop.
		 */
		public String postData(Map data) {
			// Returned on request failure: an error 200 reply, so onPostExecute shows the switch
			// list's own alert.
			String results = "[{\"status\":\"error\",\"error_code\":\"200\"}]";
			Log.d("txt", data.toString());
			try {
				String fullURL = AppHelper.getBaseUrl(ratePrefs.getString("url", ""), String.valueOf(data.get("psessid")), String.valueOf(data.get("acode")), String.valueOf(data.get("key"))) + "&cid=" + ratePrefs.getString("cid", "") + "&type=" + data.get("type") + "&locname=" + data.get("location") + "&empid=" + ratePrefs.getString("empid", "") + "&nodeid=" + ratePrefs.getString("nodearyvals", "") + "&popid=" + data.get("popid");
				// Each run of whitespace becomes one %20, so a value such as Main  Road is sent as
				// Main%20Road.
				fullURL = fullURL.replaceAll("\\s+", "%20");
				System.out.println("Url -:" + fullURL);
				HttpRequest request = HttpRequest.get(fullURL);
				results = request.body();
				System.out.println(fullURL);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return results;
		}
	}

	/**
	 * Loads the pops of the selected node and installs the pop listener, which requests that pop's
	 * switches.
	 */
	private class webServicePop extends AsyncTask<Map, Integer, String> {
		@Override
		protected String doInBackground(Map... params) {
			return postData(params[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progDialog = ProgressDialog.show(context, "Requesting Our Server", "Fetching data.....", true);
			progDialog.setProgress(0);
			progDialog.setCancelable(false);
		}

		@Override
		protected void onPostExecute(String result) {
			progDialog.dismiss();
			Log.d("webService", "HTTP Request Result new: " + result);
			try {
				// Emptied first, so even a failed reply drops the previous node's pop entries.
				popid = new HashMap<Integer, String>();
				JSONArray result1 = new JSONArray(result);
				Log.d("webService", "HTTP Request Result: 1 :: " + result1.toString());
				JSONObject result2 = result1.getJSONObject(0);
				if (!result2.getString("status").equals("error")) {
					try {
						System.out.println("Sublist : " + result2.getString("pop_obj"));
						JSONArray pak = new JSONArray(result2.getString("pop_obj"));
						String id = "";
						String[] resarray = new String[(pak.length() + 1)];
						resarray[0] = "Please Select Pop";
						for (int i = 0; i < pak.length(); i++) {
							JSONObject c = pak.getJSONObject(i);
							resarray[i + 1] = c.getString("name");
							popid.put(i + 1, c.getString("id"));
							if (id.length() == 0) {
								id = c.getString("id") + ",";
							} else {
								id = id + c.getString("id") + ",";
							}
						}
						// Stored under poparrayvals; the listener below reads it back to turn a
						// position into pid.
						edit.putString("poparrayvals", id);
						edit.commit();
						ArrayAdapter<String> cAdapter = new ArrayAdapter<String>(context, R.layout.simple, resarray);
						pop__spinner.setAdapter(cAdapter);
						pop__spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								if (!pop__spinner.getSelectedItem().toString().equals("Please Select Pop")) {
									System.out.println(" after selecting item......" + pop__spinner.getSelectedItem().toString() + " && getSelectedItemPosition : ");
									// The pick only sets pid and starts the switch request when
									// online; offline it alerts and pid keeps its previous value.
									if (haveNetworkConnection()) {
										String[] popIds = ratePrefs.getString("poparrayvals", "").split(",");
										// Example: stored 3,8,11, and position 3 give popIds[2],
										// which is 11.
										pid = popIds[pop__spinner.getSelectedItemPosition() - 1];
										System.out.println("this is aid" + popid);
										// Replaces the shared params field; the switch request
										// gets this map as its execute argument.
										params = new LinkedHashMap<String, String>();
										params.put("acode", "switchlist");
										params.put("key", ratePrefs.getString("key", ""));
										params.put("psessid", ratePrefs.getString("code", ""));
										params.put("popid", pid);
										// The new switch list replaces the old adapter, so the
										// switch spinner shows its prompt again.
										new webServiceSwitch().execute(params);
									} else {
										popAlert.setTitle("Connectivity Issues");
										popAlert.setMessage("Please make sure that you are connected to an Active Internet connection to Login!");
										AlertDialog alert1 = popAlert.create();
										alert1.show();
									}
								}
							}

							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
					} catch (JSONException e) {
						Log.d("webService", e.toString());
					}
				} else if (result2.getString("status").equals("error")) {
					if (result2.getString("error_code").equals("200")) {
						popAlert.setTitle("Oops! Errors Found");
						popAlert.setMessage("Unkown technical error.Please contact admin.");
						AlertDialog alert1 = popAlert.create();
						alert1.show();
					} else if (result2.getString("error_code").equals("201")) {
						popAlert.setTitle("Oops! Errors Found");
						popAlert.setMessage("Pop Not Found");
						AlertDialog alert1 = popAlert.create();
						alert1.show();
					} else if (result2.getString("error_code").equals("202")) {
						popAlert.setTitle("Oops! Errors Found");
						popAlert.setMessage("Session expired please login again.");
						AlertDialog alert1 = popAlert.create();
						alert1.show();
					} else if (result2.getString("error_code").equals("203")) {
						popAlert.setTitle("Oops! Errors Found");
						popAlert.setMessage("Technical error.Please try again.");
						AlertDialog alert1 = popAlert.create();
						alert1.show();
					} else if (result2.getString("error_code").equals("204")) {
						popAlert.setTitle("Oops! Errors Found");
						popAlert.setMessage("Permission denied.Please contact your administrator.");
						AlertDialog alert1 = popAlert.create();
						alert1.show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("txt", e.toString());
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progDialog.setProgress(values[0]);
		}

		public String postData(Map data) {
			// Returned when the request throws: an error 200 reply, so this list's own alert shows.
			String results = "[{\"status\":\"error\",\"error_code\":\"200\"}]";
			Log.d("txt", data.toString());
			try {
				// nodeid here comes from the request map, which holds the selected node's aid.
				String fullURL = AppHelper.getBaseUrl(ratePrefs.getString("url", ""), String.valueOf(data.get("psessid")), String.valueOf(data.get("acode")), String.valueOf(data.get("key"))) + "&cid=" + ratePrefs.getString("cid", "") + "&type=" + data.get("type") + "&locname=" + data.get("location") + "&empid=" + ratePrefs.getString("empid", "") + "&nodeid=" + data.get("nodeid");
				fullURL = fullURL.replaceAll("\\s+", "%20");
				System.out.println("Url -:" + fullURL);
				HttpRequest request = HttpRequest.get(fullURL);
				results = request.body();
				System.out.println(fullURL);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return results;
		}
	}

	/**
	 * Loads every node for the session; started once from onCreate, and its listener starts the
	 * pop request for the picked node.
	 */
	private class webServiceNode extends AsyncTask<Map, Integer, String> {
		@Override
		protected String doInBackground(Map... params) {
			return postData(params[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progDialog = ProgressDialog.show(context, "Requesting Our Server", "Fetching data.....", true);
			progDialog.setProgress(0);
			progDialog.setCancelable(false);
		}

		@Override
		protected void onPostExecute(String result) {
			progDialog.dismiss();
			Log.d("webService", "HTTP Request Result new: " + result);
			try {
				// Emptied first, like the other lists, so a failed reply leaves no node entries.
				nodeid = new HashMap<Integer, String>();
				JSONArray result1 = new JSONArray(result);
				Log.d("webService", "HTTP Request Result: 1 :: " + result1.toString());
				JSONObject result2 = result1.getJSONObject(0);
				if (!result2.getString("status").equals("error")) {
					try {
						System.out.println("Sublist : " + result2.getString("node_obj"));
						JSONArray pak = new JSONArray(result2.getString("node_obj"));
						String id = "";
						String[] resarray = new String[(pak.length() + 1)];
						resarray[0] = "Please Select node";
						for (int i = 0; i < pak.length(); i++) {
							JSONObject c = pak.getJSONObject(i);
							resarray[i + 1] = c.getString("name");
							// Keyed by spinner position, so the prompt at 0 never has an id.
							nodeid.put(i + 1, c.getString("id"));
							if (id.length() == 0) {
								id = c.getString("id") + ",";
							} else {
								id = id + c.getString("id") + ",";
							}
						}
						// Stored under nodearyvals; besides the node listener, the switch request
						// sends this whole list as nodeid.
						edit.putString("nodearyvals", id);
						edit.commit();
						ArrayAdapter<String> cAdapter = new ArrayAdapter<String>(context, R.layout.simple, resarray);
						spinner_main.setAdapter(cAdapter);
						spinner_main.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								if (!spinner_main.getSelectedItem().toString().equals("Please Select node")) {
									System.out.println(" after selecting item......" + spinner_main.getSelectedItem().toString() + " && getSelectedItemPosition : ");
									if (haveNetworkConnection()) {
										String[] nodeIds = ratePrefs.getString("nodearyvals", "").split(",");
										// Example: stored 5,12, and position 1 give nodeIds[0],
										// which is 5.
										aid = nodeIds[spinner_main.getSelectedItemPosition() - 1];
										System.out.println("this is aid" + aid);
										params = new LinkedHashMap<String, String>();
										params.put("acode", "poplist");
										params.put("key", ratePrefs.getString("key", ""));
										params.put("psessid", ratePrefs.getString("code", ""));
										params.put("nodeid", aid);
										// Each node pick replaces the pop list; the switch list
										// already shown stays until a pop is picked.
										new webServicePop().execute(params);
									} else {
										popAlert.setTitle("Connectivity Issues");
										popAlert.setMessage("Please make sure that you are connected to an Active Internet connection to Login!");
										AlertDialog alert1 = popAlert.create();
										alert1.show();
									}
								}
							}

							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
					} catch (JSONException e) {
						Log.d("webService", e.toString());
					}
				} else if (result2.getString("status").equals("error")) {
					// Same code-to-message mapping as the other lists; unlisted codes raise no
					// alert.
					if (result2.getString("error_code").equals("200")) {
						popAlert.setTitle("Oops! Errors Found");
						popAlert.setMessage("Unkown technical error.Please contact admin.");
						AlertDialog alert1 = popAlert.create();
						alert1.show();
					} else if (result2.getString("error_code").equals("201")) {
						popAlert.setTitle("Oops! Errors Found");
						popAlert.setMessage("Switch Not Found");
						AlertDialog alert1 = popAlert.create();
						alert1.show();
					} else if (result2.getString("error_code").equals("202")) {
						popAlert.setTitle("Oops! Errors Found");
						popAlert.setMessage("Session expired please login again.");
						AlertDialog alert1 = popAlert.create();
						alert1.show();
					} else if (result2.getString("error_code").equals("203")) {
						popAlert.setTitle("Oops! Errors Found");
						popAlert.setMessage("Technical error.Please try again.");
						AlertDialog alert1 = popAlert.create();
						alert1.show();
					} else if (result2.getString("error_code").equals("204")) {
						popAlert.setTitle("Oops! Errors Found");
						popAlert.setMessage("Permission denied.Please contact your administrator.");
						AlertDialog alert1 = popAlert.create();
						alert1.show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("txt", e.toString());
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progDialog.setProgress(values[0]);
		}

		public String postData(Map data) {
			// Returned when the request throws: an error 200 reply, so this list's own alert shows.
			String results = "[{\"status\":\"error\",\"error_code\":\"200\"}]";
			Log.d("txt", data.toString());
			try {
				// No node or pop filter: the node list depends only on the session values, cid and
				// empid.
				String fullURL = AppHelper.getBaseUrl(ratePrefs.getString("url", ""), String.valueOf(data.get("psessid")), String.valueOf(data.get("acode")), String.valueOf(data.get("key"))) + "&cid=" + ratePrefs.getString("cid", "") + "&type=" + data.get("type") + "&locname=" + data.get("location") + "&empid=" + ratePrefs.getString("empid", "");
				fullURL = fullURL.replaceAll("\\s+", "%20");
				System.out.println("Url -:" + fullURL);
				HttpRequest request = HttpRequest.get(fullURL);
				results = request.body();
				System.out.println(fullURL);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return results;
		}
	}

	/**
	 * Receives the geocoding result; what equal to 1 carries an address string in the bundle's
	 * address entry.
	 */
	class GeocoderHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			String locationAddress;

			switch (message.what) {
				case 1:
					Bundle bundle = message.getData();
					locationAddress = bundle.getString("address");
					break;
				default:
					locationAddress = null;
			}
			// The address is read as latitude and longitude separated by a space. Example: 12.97
			// 77.59 sets latitude 12.97 and longitude 77.59. Only the text fields change; late and
			// longe, which the map button sends, stay as the last track_location reply left them.
			String[] parts = locationAddress.split(" ");
			String part1 = parts[0];
			String part2 = parts[1];
			System.out.println("this is locationAddress" + locationAddress);
			lonngitude.setText(part2);
			latitude.setText(part1);
		}
	}

}
