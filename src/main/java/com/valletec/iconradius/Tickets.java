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
 * Tickets hub: my tickets (type "1"), tickets assigned to me (type "2") and adding a complaint;
 * back and the home menu item both return to Home.
 */
public class Tickets extends AppCompatActivity{

   final Context context = this;

   AlertDialog.Builder popAlert;
   ProgressDialog progDialog;

   SharedPreferences ratePrefs;
   SharedPreferences.Editor edit;

   ImageView nav_mytickets,nav_assigned,nav_addcomplaint;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.tickets);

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
      nav_mytickets = (ImageView) findViewById(R.id.nav_mytickets);
      nav_assigned = (ImageView) findViewById(R.id.nav_assigned);
      nav_addcomplaint = (ImageView) findViewById(R.id.nav_addcomplaint);

      getWindow().setTitle("Welcome , "+ratePrefs.getString("username",""));

      nav_mytickets.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent i = new Intent(Tickets.this,mytickets.class);
            i.putExtra("type","1");
            startActivity(i);
         }
      });

      nav_assigned.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent i = new Intent(Tickets.this,myticketsassigned.class);
            i.putExtra("type","2");
            startActivity(i);
         }
      });

      nav_addcomplaint.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent i = new Intent(Tickets.this,AdSerchComp.class);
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
      boolean ret = true;

      if (id == R.id.notifi){

         Intent i = new Intent(Tickets.this, Notificationlists.class);
         startActivity(i);
      }else if (id == R.id.hm){

         Intent i = new Intent(Tickets.this, Home.class);
         startActivity(i);
      }else {
         ret =  super.onOptionsItemSelected(item);
      }

      return ret;
   }
   @Override
   public void onBackPressed() {
      Intent i = new Intent(Tickets.this,Home.class);
      startActivity(i);

   }

}
