/*
 * Shows a menu of image buttons that each open another screen: search, unpaid invoices, invoices
 * and pickup requests. It reads the session preferences file to greet the stored username in both
 * the action bar and the window title. The action bar menu leads to notifications or Home, and the
 * back button also goes to Home.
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

public class Collections extends AppCompatActivity{

   final Context context = this;

   AlertDialog.Builder popAlert;
   ProgressDialog progDialog;

   SharedPreferences ratePrefs;
   SharedPreferences.Editor edit;

   ImageView nav1,nav2,nav3,nav4,nav5,nav6;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.collect);

      // Comments and MyLeads open this same preferences file name, so they all see the same
      // username and other session values. A missing username gives the title "Welcome , " with
      // nothing after it.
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
      nav1 = (ImageView) findViewById(R.id.nav1);
      nav2 = (ImageView) findViewById(R.id.nav2);
      nav3 = (ImageView) findViewById(R.id.nav3);
      nav5 = (ImageView) findViewById(R.id.nav5);

      getWindow().setTitle("Welcome , "+ratePrefs.getString("username",""));

      // Each of the four buttons wired below starts its screen with a plain intent and leaves this
      // activity on the back stack beneath it.
      nav5.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent i = new Intent(Collections.this,PickupRequests.class);
            startActivity(i);
         }
      });

      nav3.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent i = new Intent(Collections.this,Myinvoice.class);
            startActivity(i);
         }
      });



      nav1.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent i = new Intent(Collections.this,Serch.class);
            startActivity(i);
         }
      });

      nav2.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent i = new Intent(Collections.this,Unpaidinvoice.class);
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
      // Clicks on notifi and hm are handled here and reported as consumed by returning true. Any
      // other item is passed to the superclass, and its result is returned.
      boolean ret = true;

      if (id == R.id.notifi){

         Intent i = new Intent(Collections.this, Notificationlists.class);
         startActivity(i);
      }else if (id == R.id.hm){

         Intent i = new Intent(Collections.this, Home.class);
         startActivity(i);
      }else {
         ret =  super.onOptionsItemSelected(item);
      }

      return ret;
   }
   /**
    * super is not called, so the default back handling that would finish this activity is skipped,
    * and Home is started on top instead.
    */
   @Override
   public void onBackPressed() {
      Intent i = new Intent(Collections.this,Home.class);
      startActivity(i);

   }

}
