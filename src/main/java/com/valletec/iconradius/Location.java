/*
 * Builds the location-saving menu screen. onCreate shows the stored username in both titles and
 * gives three image tiles listeners that start Node, Pop and Userupdate with plain intents
 * carrying no extras. Menu handling matches the other hub screens, and the back override starts
 * Home.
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

import com.valletec.iconradius.Notifications.Notificationlists;

/**
 * Hub for saving map positions of a node, a POP or a subscriber; back and the home menu item both
 * return to Home. (android.location.Location is always written out in full by the callers.)
 */
public class Location extends AppCompatActivity{

   final Context context = this;

   AlertDialog.Builder popAlert;
   ProgressDialog progDialog;

   SharedPreferences ratePrefs;
   SharedPreferences.Editor edit;

   ImageView nav_node,nav_pop,nav_user;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.location);

      // Session preferences shared with the other screens; only the username is read here, for the
      // action bar and window titles.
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
      nav_node = (ImageView) findViewById(R.id.nav_node);
      nav_pop = (ImageView) findViewById(R.id.nav_pop);
      nav_user = (ImageView) findViewById(R.id.nav_user);

      getWindow().setTitle("Welcome , "+ratePrefs.getString("username",""));

      nav_node.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Starts Node on top of this screen without finishing it; the Pop and Userupdate tiles
            // below follow the same pattern.
            Intent i = new Intent(Location.this,Node.class);
            startActivity(i);
         }
      });

      nav_pop.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent i = new Intent(Location.this,Pop.class);
            startActivity(i);
         }
      });

      nav_user.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent i = new Intent(Location.this,Userupdate.class);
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
      // Starts as true for the two items handled here; for any other item the result comes from
      // super.
      boolean ret = true;

      if (id == R.id.notifi){

         Intent i = new Intent(Location.this, Notificationlists.class);
         startActivity(i);
      }else if (id == R.id.hm){

         Intent i = new Intent(Location.this, Home.class);
         startActivity(i);
      }else {
         ret =  super.onOptionsItemSelected(item);
      }

      return ret;
   }
   /**
    * super is not called, so this screen is not finished; each press of back starts a new Home
    * above it.
    */
   @Override
   public void onBackPressed() {
      Intent i = new Intent(Location.this,Home.class);
      startActivity(i);

   }

}
