package com.valletec.iconradius.GoogleMaps;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.valletec.iconradius.GPSTracker;
import com.valletec.iconradius.R;

import java.util.ArrayList;

/**
 * Shows a passed-in point and the device location on a map, joined by a line. The intent must
 * carry "lat" and "longe" as numeric strings and "point" as the marker title.
 */
public class MonitersInMap extends Activity{
	View rootview;
	MapView mMapView;
	private GoogleMap googleMap;
	SharedPreferences.Editor edit;
	SharedPreferences ratePrefs;
	String mlate,mlonge;
	ProgressDialog progDialog;
	AlertDialog.Builder popAlert ;
	Double clattee,clongee;
	GPSTracker gps;
	double latitude1, longitude1;
	Double mlatte, mlongee;
	Bundle extras;
	String point;



	@Nullable
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.monitersinmap);
		

		// getExtras() returns null when the intent has no extras, so starting this screen without
		// them fails on the next line.
		extras = getIntent().getExtras();
		mlate=extras.getString("lat");
		mlonge=extras.getString("longe");
		point=extras.getString("point");

		mMapView = (MapView) findViewById(R.id.mapView);
		// The MapView must receive the activity's lifecycle calls itself; onCreate here is matched
		// by onResume, onPause, onDestroy and onLowMemory below.
		mMapView.onCreate(savedInstanceState);
		mMapView.onResume(); // needed to get the map to display immediately

		// The callback runs later, after onCreate has returned, so every field it fills stays
		// unset until the map is ready.
		mMapView.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap mMap) {
				googleMap = mMap;

				// For showing a move to my location button
				if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
						|| ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)  {
					// Nothing is drawn when neither location permission is granted: markers, line
					// and camera move all sit inside this check.
					googleMap.setMyLocationEnabled(true);

					gps = new GPSTracker(MonitersInMap.this);

					// check if GPS enabled
					if(gps.canGetLocation()){

						// When the tracker has no fix these two stay at 0.0; the device point and
						// its line are then left out below.
						latitude1 = gps.getLatitude();
						longitude1 = gps.getLongitude();

						// \n is for new line
						Toast.makeText(getApplicationContext(), "Your Location is - \nLat: " + latitude1 + "\nLong: " + longitude1, Toast.LENGTH_LONG).show();
					}else{
						// can't get location
						// GPS or Network is not enabled
						gps.showSettingsAlert();
					}
					// Throws NumberFormatException on a non-numeric or empty string and
					// NullPointerException when the extra is missing, inside the map callback.
					mlatte = Double.parseDouble(mlate);
					mlongee = Double.parseDouble(mlonge);




					ArrayList<LatLng> locations = new ArrayList<>();

					// The passed-in location first, then the device location when a fix is known
					// (location off or no fix leaves both at 0.0)
					locations.add(new LatLng(mlatte, mlongee));
					if (latitude1 != 0 || longitude1 != 0) {
						locations.add(new LatLng(latitude1, longitude1));
					}


					// Geodesic makes the line follow the earth's curve between the two points
					// rather than a straight screen line.
					PolylineOptions options = new PolylineOptions().geodesic(true);

					// Set the colour as blue for the Polyline line
					options.color(Color.BLUE).width(10);
					// Add each location to the line and put a marker on it
					for (int i = 0; i < locations.size(); i++) {
						options.add(locations.get(i));
						// Index 0 is the passed-in point (rose marker, titled by "point"), index 1
						// the device (green marker), present only with a fix.
						if(i==0) {
							MarkerOptions markerOptions = new MarkerOptions().position(locations.get(i)).title(point).snippet("newtime");
							markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ROSE));
							googleMap.addMarker(markerOptions);
						}
						if(i==1) {
							MarkerOptions markerOptions = new MarkerOptions().position(locations.get(i)).title("yourlocation").snippet("newtime");
							markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
							googleMap.addMarker(markerOptions);
						}



					}
					// Draw the polyline on the map, when there is a device point to join.
					if (locations.size() > 1) {
						googleMap.addPolyline(options);
					}




					// The camera centres on the passed-in point, not the device; zoom 18 is street
					// level, so the device point may be off screen.
					CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(mlatte, mlongee)).zoom(18).build();
					googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));






				}
			}
		});

		try {
			// Initialisation failures are only printed, and the screen carries on.
			MapsInitializer.initialize(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}

		

	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mMapView.onLowMemory();
	}

}
