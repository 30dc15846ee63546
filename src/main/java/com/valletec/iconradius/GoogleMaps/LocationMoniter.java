/*
 * Builds the tracking menu screen. onCreate puts the stored username into the action bar and
 * window titles. It then gives each of the four image tiles a click listener that starts its
 * tracking activity with a plain intent carrying no extras. The action bar uses the shared hme
 * menu, handled in onOptionsItemSelected, and onBackPressed replaces the default back behaviour.
 */
package com.valletec.iconradius.GoogleMaps;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.valletec.iconradius.Home;
import com.valletec.iconradius.R;
import com.valletec.iconradius.Notifications.Notificationlists;

/**
 * Hub for tracking a node, a POP, a switch or a subscriber on the map; back and the home menu item
 * both return to Home.
 */
public class LocationMoniter extends AppCompatActivity{

   final Context context = this;

   AlertDialog.Builder popAlert;
   ProgressDialog progDialog;

   SharedPreferences ratePrefs;
   SharedPreferences.Editor edit;

   ImageView nav_tracknode,nav_trackpop,nav_trackswitch,nav_trackuser;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.locationmoniter);

      // Same session preferences file as the other screens; only the username is read here.
      ratePrefs = getSharedPreferences("com.zestwings.inetradius.SessionFile",MODE_PRIVATE);
      edit = ratePrefs.edit();

      progDialog = new ProgressDialog(context);
      popAlert = new AlertDialog.Builder(context);

      popAlert.setCancelable(true)
              .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                 }
              });
      // The same greeting is set on the action bar here and on the window title below.
      getSupportActionBar().setTitle("Welcome , "+ratePrefs.getString("username",""));
      nav_tracknode = (ImageView) findViewById(R.id.nav_tracknode);
      nav_trackpop = (ImageView) findViewById(R.id.nav_trackpop);
      nav_trackswitch = (ImageView) findViewById(R.id.nav_trackswitch);
      nav_trackuser = (ImageView) findViewById(R.id.nav_trackuser);

      getWindow().setTitle("Welcome , "+ratePrefs.getString("username",""));

      nav_tracknode.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Starts TrackNode on top of this screen, which is not finished and so stays beneath
            // it; the other three tiles work the same way.
            Intent i = new Intent(LocationMoniter.this,TrackNode.class);
            startActivity(i);
         }
      });

      nav_trackpop.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent i = new Intent(LocationMoniter.this,TrackPop.class);
            startActivity(i);
         }
      });

      nav_trackswitch.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent i = new Intent(LocationMoniter.this,TrackSwitch.class);
            startActivity(i);
         }
      });

      nav_trackuser.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent i = new Intent(LocationMoniter.this,Trackuser.class);
            startActivity(i);
         }
      });

   }
   /**
    * Notifications and home items come from the hme menu; returning true lets the menu show.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      // Inflate the menu; this adds items to the action bar if it is present.
      getMenuInflater().inflate(R.menu.hme, menu);
      return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // Handle action bar item clicks here.
      int id = item.getItemId();
      // Starts as true for the two items handled here; for any other item the result comes from
      // super.
      boolean ret = true;

      if (id == R.id.notifi){

         Intent i = new Intent(LocationMoniter.this, Notificationlists.class);
         startActivity(i);
      }else if (id == R.id.hm){

         Intent i = new Intent(LocationMoniter.this, Home.class);
         startActivity(i);
      }else {
         ret =  super.onOptionsItemSelected(item);
      }

      return ret;
   }
   @Override
   public void onBackPressed() {
      // super is not called, so this screen is not finished; each press of back starts a new Home
      // above it.
      Intent i = new Intent(LocationMoniter.this,Home.class);
      startActivity(i);

   }

}
