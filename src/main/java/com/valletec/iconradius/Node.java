/*
 * Lets a user pick a node from a list the server returns and save a latitude and longitude against
 * it. onCreate starts webServiceNode, whose reply fills spinner_main with a prompt at position 0
 * and stores the node ids in the shared preferences; choosing an entry sets aid from those ids.
 * Coordinates reach the two text fields from the device's last known location in auto mode, or by
 * geocoding a typed address through GeocoderHandler in manual mode. nav4 then sends them with
 * webService1, which opens the Location screen on success. Both tasks share progDialog, popAlert
 * and the preferences.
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
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.valletec.iconradius.Notifications.Notificationlists;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Node extends AppCompatActivity implements View.OnClickListener{
	Spinner lead_spinner;
	TextView accno;
	TextView address;
	TextView spack;
	TextView srvtax;
	TextView sdis;
	TextView spldisc;
	TextView spladdchrg;
	TextView totalpay;
	TextView pack;
	TextView disc;
	TextView rene;
	TextView exp;
	TextView cstat;
	TextView pkgamt;
	TextView stat;
	TextView usr;
	TextView cname;
	TextView tid;
	EditText loc;

	final int REQUEST_LOCATION=1;
	BootstrapButton nav4;
	EditText tid1;
	RadioButton radioButton;
	RadioGroup radioGroup;
	Button get;
	EditText latitude;
	EditText lonngitude;
	Button getcurrent;
	String username;
	String lat;

	String lon;
	Spinner ptype;
	TextView msg;
	Spinner lead_source_spinner;
	EditText chequedate;
	EditText bank;
	EditText receipt;
	EditText smsno;
	EditText amt;
	EditText cmt;

	TextView list;
	SharedPreferences.Editor edit;
	SharedPreferences ratePrefs;
	AlertDialog.Builder popAlert;
	Bundle b;

	Spinner spinner_main,spinner_area;
	GPSTracker gps;

	protected LocationManager locationManager;
	android.location.Location location;
	TextView achrgs,sel,chq,bnk,prevpaym,loctext;
	String selectedusername;
	String cid;

	/**
	 * Maps each spinner position from 1 upward to its node id; position 0 is the prompt and has no
	 * entry. It is rebuilt on every node-list reply.
	 */
	Map<Integer,String> nodeid=null; 

	Map<String,String> params;
	final Context context = this;
	/**
	 * Set only by the spinner listener, and only for real nodes, so choosing the prompt again
	 * keeps the previous id. webService1 reads this field when its request runs rather than taking
	 * it from the parameter map.
	 */
	String aid;
	int i;
	LocationManager mlocManager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.node);
		loctext=(TextView) findViewById(R.id.loctext);

		// The session key, code, cid, empid, url and username used below all come from this
		// preferences file; this screen also writes the node id list into it.
		ratePrefs = this.getSharedPreferences("com.zestwings.inetradius.SessionFile", MODE_PRIVATE);
		edit=ratePrefs.edit();
		// This dialog is replaced by the one each task shows in onPreExecute.
		progDialog = new ProgressDialog(this);
		popAlert = new AlertDialog.Builder(context);
		// One builder is reused for every alert; each use sets a new title and message before
		// create(), so a dialog shows only the text of its own call.
		popAlert.setCancelable(true).setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		getcurrent = (Button) findViewById(R.id.getcurrent);
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		// loc, get and getcurrent are assigned below; the listener only runs on a later user
		// change, by which time they are set. Auto shows the current-location button, manual shows
		// the address field and its lookup button.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==R.id.auto){
					loc.setVisibility(View.GONE);
					get.setVisibility(View.GONE);
					loctext.setVisibility(View.GONE);
					getcurrent.setVisibility(View.VISIBLE);
				}
				else if(checkedId==R.id.manual){
					loc.setVisibility(View.VISIBLE);
					get.setVisibility(View.VISIBLE);
					loctext.setVisibility(View.VISIBLE);
					getcurrent.setVisibility(View.GONE);
				}
			}
		});

		get = (Button) findViewById(R.id.get);
		nav4=(BootstrapButton)findViewById(R.id.nav4);
		latitude = (EditText) findViewById(R.id.lat);
		lonngitude = (EditText) findViewById(R.id.lon);
		loc=(EditText) findViewById(R.id.loc);
		// Geocodes the typed address; the result arrives on GeocoderHandler, which fills the
		// latitude and longitude fields.
		get.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                String address = loc.getText().toString();
                System.out.println("this is locadress@@"+ address);
                GeocodingLocation.getAddressFromLocation(address,
                        getApplicationContext(), new GeocoderHandler());
            }
        });
		getcurrent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
				// When GPS is off the user is asked to open settings and nothing is read. The
				// second check runs at the same moment, so getLocation is called only when GPS is
				// already on.
				if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					buildAlertMessageNoGps();
				}

				if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					getLocation();
				}
			}
		});
		// The node list is requested once, when the screen is created; LinkedHashMap keeps the
		// parameters in insertion order.
		params = new LinkedHashMap<>();
		params.put("acode", "nodelist");
		params.put("key", ratePrefs.getString("key", ""));
		params.put("psessid", ratePrefs.getString("code", ""));
		params.put("cid", ratePrefs.getString("cid", ""));
		params.put("empid",ratePrefs.getString("empid",""));
		new webServiceNode().execute(params);

		nav4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh map per press, so nothing from the node-list request carries over.
				params = new LinkedHashMap<>();
				// The prompt text must match the one placed at index 0 of the spinner array,
				// because the check compares the selected item with this string. With no node
				// list (its request failed) there is no selection, which is refused the same way.
				if(spinner_main.getSelectedItem() == null || spinner_main.getSelectedItem().equals("Please Select Node")) {
					popAlert.setTitle("Alert..!");
					popAlert.setMessage("Please Select Node.");
					popAlert.create().show();
				}else {
					if (haveNetworkConnection()) {

						params.put("acode","save_location");
						params.put("psessid", ratePrefs.getString("code",""));
						params.put("lname",loc.getText().toString());
						params.put("key",ratePrefs.getString("key", ""));
						params.put("lat",latitude.getText().toString());
						params.put("lon", lonngitude.getText().toString());
						// aid is the id of the node picked last.
						params.put("subtype",aid);
						new webService1().execute(params);
					} else {
						popAlert.setTitle("Connectivity Issues");
						popAlert.setMessage("Please make sure that you are connected to an Active Internet connection.");
						popAlert.create().show();
					}

				}

			}
		});
		getSupportActionBar().setTitle("Welcome, "+ratePrefs.getString("username",""));

		// spinner_main is assigned after the node-list task starts. This is enough because
		// onPostExecute, which uses it, runs on the main thread only after onCreate has returned.
		spinner_main =(Spinner) findViewById(R.id.col);


	}
	/**
	 * Non-cancelable dialog: Yes opens the system location settings, No closes it; neither retries
	 * the location read.
	 */
	protected void buildAlertMessageNoGps() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Please Turn ON your GPS Connection")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Returns true as soon as any network reports CONNECTED; a null service, a null list or no
	 * connected network gives false.
	 */
	private boolean haveNetworkConnection() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null)
		{
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null){
				for (int i = 0; i<info.length; i++){
					if (info[i].getState() == NetworkInfo.State.CONNECTED)
					{
						return true;
					}
				}
			}
		}
		return false;
	}


	/**
	 * Needs fine or coarse permission; if neither is granted it only asks for fine permission and
	 * returns without reading. Otherwise it takes a last known fix, preferring network, then GPS,
	 * then passive. Example: no network fix and a GPS fix at 12.5, 77.25 fill the fields with 12.5
	 * and 77.25. No fresh fix is requested.
	 */
	private void getLocation() {
		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
					REQUEST_LOCATION);
		} else {
			android.location.Location location1 = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			android.location.Location location2 = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			android.location.Location location3 = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

			if (location1 != null) {
				double latti = location1.getLatitude();
				double longi = location1.getLongitude();
				latitude.setText(Double.toString(latti));
				lonngitude.setText(Double.toString(longi));

			} else if (location2 != null) {
				double latti = location2.getLatitude();
				double longi = location2.getLongitude();
				latitude.setText(Double.toString(latti));
				lonngitude.setText(Double.toString(longi));


			} else if (location3 != null) {
				double latti = location3.getLatitude();
				double longi = location3.getLongitude();
				latitude.setText(Double.toString(latti));
				lonngitude.setText(Double.toString(longi));

			} else {
				Toast.makeText(this, "Unble to Trace your location", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {



	}
	/**
	 * Does not call the superclass, so this activity is not finished; a new Location screen is
	 * started with selectedusername under uname.
	 */
	public void onBackPressed(){
		Intent i=new Intent(Node.this,Location.class);
		i.putExtra("uname",selectedusername);
		startActivity(i);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.hme, menu);
		return true;

	}

	/**
	 * notifi opens the notification list and hm opens Home; any other item goes to the default
	 * handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.notifi) {
			Intent i=new Intent(Node.this,Notificationlists.class);
			startActivity(i);
			return true;
		}else if(id==R.id.hm){
			Intent i = new Intent(Node.this, Home.class);
			startActivity(i);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	ProgressDialog progDialog;


	/**
	 * Fetches the node list: postData sends the map given to execute on a background thread, and
	 * onPostExecute handles the reply on the main thread.
	 */
	private class webServiceNode extends AsyncTask<Map, Integer, String> {
		@Override
		protected String doInBackground(Map... params) {
			return postData(params[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is indeterminate and can't be cancelled, so the screen waits until
			// onPostExecute dismisses it.
			progDialog = ProgressDialog.show(context, "Requesting Our Server", "Fetching data.....", true);
			progDialog.setProgress(0);
			progDialog.setCancelable(false);
		}

		@Override
		protected void onPostExecute(String result) {

			progDialog.dismiss();
			String resarray[];

			Log.d("webService", "HTTP Request Result new: " + result);
			try {
				// nodeid is replaced before parsing, so a failed reply leaves it empty rather than
				// holding an older list.
				nodeid = new HashMap<Integer, String>();
				JSONArray replyArray = new JSONArray(result);
				Log.d("webService", "HTTP Request Result: 1 :: " + replyArray.toString());
				JSONObject reply = replyArray.getJSONObject(0);
				// Only the first object of the reply array is read; any status other than error
				// counts as success.
				if (!(reply.getString("status").equals("error"))) {
					JSONArray pak;
					try {
						System.out.println("Sublist : " + reply.getString("node_obj"));
						pak = new JSONArray(reply.getString("node_obj"));
						String id = "";
						// One extra slot for the prompt. Example: node_obj [{id 7, name A}, {id 9,
						// name B}] gives entries prompt, A, B, nodeid {1:7, 2:9} and the id string
						// 7,9, with a trailing comma.
						resarray = new String[pak.length() + 1];
						resarray[0] = "Please Select Node";
						for (int i = 0; i < pak.length(); i++) {
							JSONObject c = pak.getJSONObject(i);
							resarray[i + 1] = c.getString("name");
							nodeid.put(i+1, c.getString("id"));

							if (id.length() == 0) {
								id = c.getString("id") + ",";
							} else {
								id = id + c.getString("id") + ",";
							}
						}

						// The ids are kept as one comma-joined string, in the same order as the
						// spinner entries after the prompt. The selection listener reads this
						// string back rather than the nodeid map, so the two must stay aligned.
						edit.putString("areaarrayvals", id);
						edit.commit();

						ArrayAdapter<String> cAdapter = new ArrayAdapter<String>(context, R.layout.simple, resarray);
						spinner_main.setAdapter(cAdapter);
						spinner_main.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
								// The prompt is matched by its text, so changing the prompt string
								// needs every place that compares it changed too.
								if (!(spinner_main.getSelectedItem().toString().equals("Please Select Node"))) {
									System.out.println(" after selecting item......" + spinner_main.getSelectedItem().toString() + " && getSelectedItemPosition : "
									);
									String compositeValue = ratePrefs.getString("areaarrayvals", "");

									// String.split drops the trailing empty piece, so 7,9, splits
									// into 7 and 9; position 2 minus one for the prompt gives
									// index 1, id 9.
									String[] nodeIds = compositeValue.split(",");
									aid = nodeIds[spinner_main.getSelectedItemPosition() - 1];
									System.out.println("this is aid" + aid);
									// The pick counts offline too; only what is sent needs a connection.
									if (!haveNetworkConnection()) {
										popAlert.setTitle("Connectivity Issues");
										popAlert.setMessage("Please make sure that you are connected to an Active Internet connection to Login!");
										popAlert.create().show();
									}
								}
							}

							public void onNothingSelected(AdapterView<?> arg0) {
							}
						});

					} catch (JSONException e) {
						Log.d("webService", e.toString());
					}
				} else if (reply.getString("status").equals("error")) {
					if (reply.getString("error_code").equals("200")) {
						popAlert.setTitle("Oops! Errors Found");
						popAlert.setMessage("Unkown technical error.Please contact admin.");
						popAlert.create().show();
					} else if (reply.getString("error_code").equals("201")) {
						popAlert.setTitle("Oops! Errors Found");
						popAlert.setMessage("Area Not Found");
						popAlert.create().show();
					} else if (reply.getString("error_code").equals("202")) {
						popAlert.setTitle("Oops! Errors Found");
						popAlert.setMessage("Session expired please login again.");
						popAlert.create().show();
					} else if (reply.getString("error_code").equals("203")) {
						popAlert.setTitle("Oops! Errors Found");
						popAlert.setMessage("Technical error.Please try again.");
						popAlert.create().show();
					} else if (reply.getString("error_code").equals("204")) {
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

		@Override
		protected void onProgressUpdate(Integer... progress) {
			progDialog.setProgress(progress[0]);
		}

		public String postData(Map data) {
			// Returned when the request throws: an error 200 reply, so the node list's own alert shows.
			String response = "[{\"status\":\"error\",\"error_code\":\"200\"}]";

			// only the parameter names are logged, the values hold the key and session
			Log.d("txt", data.keySet().toString());

			try {
				String url2 = ratePrefs.getString("url", "");

				String command = String.valueOf(data.get("acode"));
				String sesid = String.valueOf(data.get("psessid"));
				String key = String.valueOf(data.get("key"));
				// The stored server url, session code, command and key go to AppHelper.getBaseUrl,
				// and the remaining fields are appended as query parameters.
				url2 = AppHelper.getBaseUrl(url2, sesid, command, key);
				String url3 = url2 + "&cid=" + ratePrefs.getString("cid", "")+"&type="+data.get("type")+"&locname="+data.get("location")+"&empid="
						+ratePrefs.getString("empid","");
				// Each run of whitespace becomes one %20, e.g. New  Delhi becomes New%20Delhi;
				// this line encodes nothing else.
				url3 = url3.replaceAll("\\s+", "%20");
				System.out.println("Url -:" + url3);
				response = HttpRequest.get(url3).body();

				System.out.println(url3);


			} catch (Exception e) {
				e.printStackTrace();
			}


			return response;
		}
	}
	/**
	 * Reads the address string when what is 1 and expects latitude and longitude separated by a
	 * space, e.g. 12.5 77.25 sets the fields to 12.5 and 77.25.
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
			String[] lat_long = locationAddress.split(" ");
			String lat =  lat_long[0];
			String longg = lat_long[1];
			System.out.println("this is locationAddress"+ locationAddress);
			latitude.setText(lat);
			lonngitude.setText(longg);

		}
	}
	/**
	 * Sends the save_location request for the picked node and, on a non-error reply, opens the
	 * Location screen.
	 */
	private class webService1 extends AsyncTask<Map, Integer, String> {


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
			Log.d("webService", "HTTP Request Result: " + result);
			try
			{

				JSONArray replyArray = new JSONArray(result);
				Log.d("webService", "HTTP Request Result: 1" + replyArray.toString());
				JSONObject reply = null;


				reply = replyArray.getJSONObject(0);
				// An error status, or a reply that can't be parsed, leaves the user on this screen
				// without an alert.
				if (!(reply.getString("status").equals("error"))) {
					Toast.makeText(getApplicationContext(), "Node Updated Sucessfully", 3000).show();
					Intent i = new Intent(Node.this, Location.class);
					startActivity(i);

				}
			} catch (Exception e)
			{


				Log.d("txt", e.toString());
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			progDialog.setProgress(progress[0]);
		}

		public String postData(Map data) {
			// This default is a JSON object, not an array, so if the request throws, onPostExecute
			// fails to parse it and only logs the exception.
			String response = "{\"result\":\"failed\",\"error_code\":\"200\"}";

			// only the parameter names are logged, the values hold the key and session
			Log.d("txt", data.keySet().toString());
			try {
				String url = ratePrefs.getString("url", "");

				String command = String.valueOf(data.get("acode"));
				String sesid = String.valueOf(data.get("psessid"));
				String key = String.valueOf(data.get("key"));
				url = AppHelper.getBaseUrl(url, sesid, command, key);
				// saveid comes from the aid field as it is when this runs, not from the map; type
				// is fixed at 1 and the coordinates are sent as typed in the text fields.
				String url1 = url + "&psessid=" + data.get("psessid") + "&saveid=" + aid + "&cid="
						+ ratePrefs.getString("cid","") + "&empid=" + ratePrefs.getString("empid","")
						+ "&type=1&lat=" + data.get("lat") + "&lon=" + data.get("lon");
				response = HttpRequest.get(url1).body();
				System.out.println("this is outghoiing@@"+command);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;

		}
	}
}
