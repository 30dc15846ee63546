/*
 * Builds the main menu screen. onCreate reads the stored username for the action bar and window
 * titles, then wires five image tiles, each starting one activity with a plain intent and no
 * extras. The shared hme menu offers notifications and home. Since onBackPressed is not overridden
 * here, back follows the platform default for this activity.
 */
package com.valletec.iconradius;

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

import com.valletec.iconradius.GoogleMaps.LocationMoniter;
import com.valletec.iconradius.Notifications.Notificationlists;

/**
 * Top hub after login: tiles for collections, leads, tickets, saving locations and tracking them
 * on the map. Back leaves it as any screen does.
 */
public class Home extends AppCompatActivity{

   final Context context = this;

   AlertDialog.Builder popAlert;
   ProgressDialog progDialog;

   SharedPreferences ratePrefs;
   SharedPreferences.Editor edit;

   ImageView nav_collections,nav_leads,nav_tickets,nav_location,nav_tracking;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.home);

      // Session preferences shared with the other screens; only the username is read here, for
      // both titles.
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
      getSupportActionBar().setTitle("Welcome , "+ratePrefs.getString("username",""));
      nav_collections = (ImageView) findViewById(R.id.nav_collections);
      nav_leads = (ImageView) findViewById(R.id.nav_leads);
      nav_tickets = (ImageView) findViewById(R.id.nav_tickets);
      nav_location = (ImageView) findViewById(R.id.nav_location);
      nav_tracking = (ImageView) findViewById(R.id.nav_tracking);

      getWindow().setTitle("Welcome , "+ratePrefs.getString("username",""));

      // Each tile starts its screen on top of Home, which is not finished and stays beneath it.
      nav_collections.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent i = new Intent(Home.this,Collections.class);
            startActivity(i);
         }
      });

      nav_leads.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent i = new Intent(Home.this,MyLeads.class);
            startActivity(i);
         }
      });

      nav_tickets.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent i = new Intent(Home.this,Tickets.class);
            startActivity(i);
         }
      });

      nav_location.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent i = new Intent(Home.this,Location.class);
            startActivity(i);
         }
      });

      nav_tracking.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent i = new Intent(Home.this,LocationMoniter.class);
            startActivity(i);
         }
      });

   }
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
      // True for the notifications and home items handled below; any other item's result comes
      // from super.
      boolean ret = true;

      if (id == R.id.notifi){

         Intent i = new Intent(Home.this, Notificationlists.class);
         startActivity(i);
      }else if (id == R.id.hm){

         // The home item starts Home from Home itself; unless a launch mode is declared for it,
         // this adds a new instance above the current one instead of reusing it.
         Intent i = new Intent(Home.this, Home.class);
         startActivity(i);
      }else {
         ret =  super.onOptionsItemSelected(item);
      }

      return ret;
   }

}
