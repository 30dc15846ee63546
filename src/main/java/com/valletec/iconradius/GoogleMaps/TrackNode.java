/*
 * Lets the user pick a node from a server-supplied list, fetch that node's coordinates and open
 * them on a map. onCreate wires the controls and starts a nodelist request. Its reply fills
 * spinner_main and stores the node ids in preferences, and picking a node sets aid and clears any
 * earlier coordinates. The current-location button then sends a track_location request for aid,
 * whose reply sets late and longe and the two coordinate fields. The map button hands late and
 * longe to MonitersInMap, so it works only after those steps in that order. Manual mode geocodes a
 * typed address into the coordinate fields only, without touching late and longe.
 */
package com.valletec.iconradius.GoogleMaps;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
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

public class TrackNode extends AppCompatActivity implements View.OnClickListener{
	final Context context = this;
	Spinner spinner_main, spinner_area;
	/**
	 * Id of the chosen node, looked up from the stored id list when a node is picked and sent as
	 * track_id.
	 */
	String aid;
	SharedPreferences ratePrefs;
	SharedPreferences.Editor edit;
	Button get;
	ProgressDialog progDialog;
	AlertDialog.Builder popAlert ;
	Bundle bundle;
	int index;
	GPSTracker gps;
	Button getcurrent;
	/**
	 * Spinner position, counted from 1 after the placeholder, to node id; rebuilt on every
	 * node-list reply.
	 */
	Map<Integer,String> nodeid = null;

	protected LocationManager locationManager;
	TextView loctext;
	TextView sel,cname,address,usr,rene,list,stat,pack,cstat,disc,sdis,tid,prevpaym,pkgamt,bnk,spack,spladdchrg,spldisc,chq,totalpay,achrgs,exp,srvtax,msg,accno;
	EditText tid1,chequedate,cmt,loc,receipt,bank,latitude,lonngitude,amt,smsno;
	Spinner ptype,lead_source_spinner,lead_spinner;
	String cid,selectedusername,lat,lon,username;
	BootstrapButton nav4;
	LocationManager mlocManager;
	RadioGroup radioGroup;
	RadioButton radioButton;
	/**
	 * A single map shared by both requests; the current-location click writes its own values over
	 * the keys left by the node-list request.
	 */
	Map<String, String> params;
	/**
	 * The chosen node's coordinates from the last successful track_location reply; null until
	 * fetched and reset on every new node pick.
	 */
	String late,longe;
	Location location;


	@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.tracknode);


		loctext = (TextView) findViewById(R.id.loctext);

		// Session store read for code, key, cid, empid, url and username, and written with the
		// node id list.
		ratePrefs = getSharedPreferences("com.zestwings.inetradius.SessionFile",
				Context.MODE_PRIVATE);
		edit = ratePrefs.edit();
		progDialog = new ProgressDialog(context);
		popAlert = new AlertDialog.Builder(context);
		// One builder serves every alert; each caller sets title and message again before create,
		// so earlier text is replaced.
		popAlert.setCancelable(true)
				.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		getcurrent=(Button)findViewById(R.id.getcurrent);
		radioGroup=(RadioGroup)findViewById(R.id.radiogroup);
		// Auto mode shows only the current-location button; manual mode shows the address field,
		// its label and the geocode button. The listener reads loc and get, assigned below, but it
		// only runs on a user tap after onCreate has set them.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.auto){
					loc.setVisibility(View.GONE);
					get.setVisibility(View.GONE);
					loctext.setVisibility(View.GONE);
					getcurrent.setVisibility(View.VISIBLE);
				}
				else if(checkedId == R.id.manual){
					loc.setVisibility(View.VISIBLE);
					get.setVisibility(View.VISIBLE);
					loctext.setVisibility(View.VISIBLE);
					getcurrent.setVisibility(View.GONE);
				}
			}




    });
		get=(Button)findViewById(R.id.get);
		nav4=(BootstrapButton)findViewById(R.id.nav4);
		latitude=(EditText)findViewById(R.id.lat);
		lonngitude=(EditText)findViewById(R.id.lon);
		loc=(EditText)findViewById(R.id.loc);
		get.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The typed address goes to GeocodingLocation, which reports back through
				// GeocoderHandler on this thread.
				String locadress=loc.getText().toString();
				System.out.println("this is locadress@@"+locadress);
				GeocodingLocation.getAddressFromLocation(locadress,
						getApplicationContext(), new GeocoderHandler());
			}
		});
		getcurrent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// spinner_main gets its adapter only after the node list request finishes, so
				// tapping before then, or after it failed, finds no selection and is refused too.
				if(spinner_main.getSelectedItem() == null || spinner_main.getSelectedItem().equals("Please Select Node")){
					popAlert.setTitle("Alert..!");
					popAlert.setMessage("Please Select Node.");
					popAlert.create().show();
				}else{
					if(haveNetworkConnection()){
						// Reuses the map from the node-list request, replacing acode, psessid and
						// key and adding the track_location values.
						params.put("acode", "track_location");
						params.put("psessid", ratePrefs.getString("code", ""));
						params.put("lname", loc.getText().toString());
						params.put("key", ratePrefs.getString("key", ""));
						params.put("subtype", aid);
						new webService1().execute(params);

					}else{
						popAlert.setTitle("Connectivity Issues");
						popAlert.setMessage("Please make sure that you are connected to an Active Internet connection.");
						popAlert.create().show();
					}
				}
			}
		});
			params = new LinkedHashMap<String, String>();
			params.put("acode", "nodelist");
			params.put("key", ratePrefs.getString("key", ""));
			params.put("psessid", ratePrefs.getString("code", ""));
			params.put("cid", ratePrefs.getString("cid",""));
			params.put("empid", ratePrefs.getString("empid",""));
			// The reply is handled on the main thread only after onCreate returns, so
			// spinner_main, assigned at the end, is set by then.
			new webServiceNode().execute(params);
		nav4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(spinner_main.getSelectedItem() == null || spinner_main.getSelectedItem().equals("Please Select Node")){
					popAlert.setTitle("Alert..!");
					popAlert.setMessage("Please Select Node.");
					popAlert.create().show();
				}else if(late == null || late.isEmpty()){
					popAlert.setTitle("Alert..!");
					popAlert.setMessage("Please Get current location.");
					popAlert.create().show();
				}else{
					if(haveNetworkConnection()){
						Intent intent = new Intent(TrackNode.this, MonitersInMap.class);
						// late and longe are the chosen node's, from its track_location reply;
						// without them (not fetched, or the reply had none) the check above refuses.
						intent.putExtra("lat",late);
						intent.putExtra("longe",longe);
						intent.putExtra("point","node location");
						startActivity(intent);
					}else{
						popAlert.setTitle("Connectivity Issues");
						popAlert.setMessage("Please make sure that you are connected to an Active Internet connection.");
						popAlert.create().show();
					}
				}


			}
		});

		getSupportActionBar().setTitle("Welcome, " + ratePrefs.getString("username", ""));
		spinner_main=(Spinner)findViewById(R.id.col);
	     }
	
	  @Override
	   public void onClick( View v )
	   {


	   }
	
	

	@Override
	public void onBackPressed() {
		// Starts LocationMoniter instead of calling super, so back does not finish this activity.
		Intent i=new Intent(TrackNode.this,LocationMoniter.class);
		startActivity(i);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.hme, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		
		int id = item.getItemId();

		// notifi opens the notification list and hm opens Home; any other item goes to the default
		// handling.
		if (id == R.id.notifi) {
			Intent i=new Intent(TrackNode.this,Notificationlists.class);
			startActivity(i);
			return true;
		} else if(id == R.id.hm){

			Intent i=new Intent(TrackNode.this,Home.class);
			startActivity(i);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * True as soon as any network reports CONNECTED; false when there is none, or when the service
	 * or its info list is null.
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
	 * Sends track_location for aid. postData runs off the main thread, and onPostExecute parses
	 * the reply on the main thread.
	 */
	private class webService1 extends AsyncTask<Map, Integer, String> {


		@Override
		protected String doInBackground(Map... params) {
			return postData(params[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
			progDialog = ProgressDialog.show(context, "Requesting Our Server", "Fetching data.....", true);
			progDialog.setProgress(0);
			progDialog.setCancelable(false);
		}

		@Override
		protected void onPostExecute(String result) {
			progDialog.dismiss();
			Log.d("webService", "HTTP Request Result: " + result);
			try {
				JSONArray jsonArr = new JSONArray(result);
				Log.d("webService", "HTTP Request Result: 1" + jsonArr.toString());
				JSONObject jsonData = jsonArr.getJSONObject(0);
				// "list" is parsed before the status is checked. A reply without it throws here,
				// the catch below logs it, and late and longe stay as they were.
				JSONObject j1 = new JSONObject(jsonData.getString("list"));
				String Node_lat =latitude.getText().toString();
				String Node_longe= lonngitude.getText().toString();

				System.out.println(late + "ordeuuuuuuuuuuuuuuuuuuuuuu" + longe);

				// Only a success reply gives the node's position.
				if(!jsonData.getString("status").equals("error")){
					// optString gives "" for a missing key, so a list without lat leaves late
					// empty and the map button refuses.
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
		protected void onProgressUpdate(Integer... progress) {
			progDialog.setProgress(progress[0]);
		}

		public String postData(Map data) {

			// Returned when the request throws. It is a JSON object, not an array, so new
			// JSONArray fails in onPostExecute, the failure is logged and nothing changes.
			String res = "{\"result\":\"failed\",\"error_code\":\"200\"}";
			Log.d("txt", data.keySet().toString());
			try {

				String Baseurl = ratePrefs.getString("url", "");
				String psid = String.valueOf(data.get("psessid"));
				String acode = String.valueOf(data.get("acode"));
				String key = String.valueOf(data.get("key"));

				String mbaseurl = AppHelper.getBaseUrl(Baseurl, psid, acode, key);
				// Base URL from AppHelper, followed by psessid, track_id set to aid, the stored
				// cid and empid, and type=1.
				String burl = mbaseurl+"&psessid="+data.get("psessid")+"&track_id="+aid+"&cid="+ratePrefs.getString("cid", "")+"&empid="+ratePrefs.getString("empid", "")+"&type=1";
				res = HttpRequest.get(burl).body();
				System.out.println("this is outghoiing@@"+burl);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

	}
	
	/**
	 * Fetches the node list and turns it into the spinner's entries plus the stored
	 * comma-separated id list.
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
				// Recreated before parsing, so a failed or error reply leaves an empty map.
				nodeid=new HashMap<Integer, String>();
				JSONArray jsonArr = new JSONArray(result);
				Log.d("webService", "HTTP Request Result: 1 :: " + jsonArr.toString());
				JSONObject jsonData = jsonArr.getJSONObject(0);
				if(!jsonData.getString("status").equals("error")){
					// Grab JSON Array
					try {
						System.out.println("Sublist : " + jsonData.getString("node_obj"));
						JSONArray pak = new JSONArray(jsonData.getString("node_obj"));
						String  sids="";
						JSONObject c;
						// One slot longer than the node count, because slot 0 holds the
						// placeholder; three nodes give four entries.
						String[] resarray = new String[pak.length()+1];
						resarray[0] = "Please Select Node";
						for (int i = 0; i <pak.length(); i++) {
							c = pak.getJSONObject(i);

							resarray[i+1] = c.getString("name");
							nodeid.put(i+1, c.getString("id"));
							// comma-separated node ids, in spinner order
							if (sids.length() == 0) {
								sids = c.getString("id") + ",";
							} else {
								sids = sids + c.getString("id") + ",";
							}
						}
						// Saved with a trailing comma, for example "7,9,12,". split drops the
						// trailing empty string, giving ["7","9","12"], so position 2 maps to "9".
						edit.putString("areaarrayvals", sids);
						edit.commit();
						ArrayAdapter<String> cAdapter = new ArrayAdapter<String>(context,R.layout.simple, resarray);
						spinner_main.setAdapter(cAdapter);
						spinner_main.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								// The placeholder is skipped, including the selection made when
								// the adapter is first set.
								if(!spinner_main.getSelectedItem().toString().equals("Please Select Node")){
									System.out.println(" after selecting item......"+spinner_main.getSelectedItem().toString()+" && getSelectedItemPosition : ");

									String[] nodeIds = ratePrefs.getString("areaarrayvals", "").split(",");
									// Subtracting 1 skips the placeholder: spinner position 2
									// maps to the second stored id.
									aid = nodeIds[spinner_main.getSelectedItemPosition() - 1];
									// Coordinates fetched for another node are not this one's.
									late = null;
									longe = null;
									System.out.println("this is aid"+aid);
									// The pick counts offline too; only what is sent needs a connection.
									if (!haveNetworkConnection()) {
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
					} catch (JSONException e) {
						Log.d("webService", e.toString());
					}

				}
				else if (jsonData.getString("status").equals("error")) {
					// Codes 200 to 204 each get their own message; any other error code shows no
					// alert.
					if(jsonData.getString("error_code").equals("200")){
						popAlert.setTitle("Oops! Errors Found");
						popAlert.setMessage("Unkown technical error.Please contact admin.");
						popAlert.create().show();
					}
					else if(jsonData.getString("error_code").equals("201")){
						popAlert.setTitle("Oops! Errors Found");
						popAlert.setMessage("Area Not Found");
						popAlert.create().show();
					}
					else if(jsonData.getString("error_code").equals("202")){
						popAlert.setTitle("Oops! Errors Found");
						popAlert.setMessage("Session expired please login again.");
						popAlert.create().show();
					}else if(jsonData.getString("error_code").equals("203")){
						popAlert.setTitle("Oops! Errors Found");
						popAlert.setMessage("Technical error.Please try again.");
						popAlert.create().show();
					}else if(jsonData.getString("error_code").equals("204")){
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
			String res = "[{\"status\":\"error\",\"error_code\":\"200\"}]";
			Log.d("txt", data.keySet().toString());
			try {

				String Baseurl = ratePrefs.getString("url", "");
				String psid = String.valueOf(data.get("psessid"));
				String acode = String.valueOf(data.get("acode"));
				String key = String.valueOf(data.get("key"));
				String mbaseurl = AppHelper.getBaseUrl(Baseurl, psid, acode, key);
				String burl=mbaseurl+"&cid="+ratePrefs.getString("cid", "")+"&type="+data.get("type")+"&locname="+data.get("location")+"&empid="+ratePrefs.getString("empid", "");
				// Each run of whitespace becomes a single %20, so "New  Town" becomes
				// "New%20Town".
				burl = burl.replaceAll("\\s+", "%20");

				System.out.println("Url -:"+burl);
				res = HttpRequest.get(burl).body();
				System.out.println(burl);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

	}

	/**
	 * Receives the geocoding result. A message with what 1 carries an "address" string whose first
	 * two space-separated tokens are latitude and longitude.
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

			// For example, "12.97 77.59" gives lat "12.97" and lon "77.59". Only the text fields
			// are filled; late and longe stay unchanged.
			String[] split = locationAddress.split(" ");
			// This will split it.
			String lat=split[0];
			String lon=split[1];
			System.out.println("this is locationAddress"+locationAddress);
			latitude.setText(lat);
			lonngitude.setText(lon);

		}
	}
}
