/*
 * Shows the lead menu: five image buttons open the callback, feasibility, closed lead, lead search
 * and add-lead screens, each with the same string extra type set to "3". The greeting in the
 * action bar and window title comes from the username in the shared session preferences file. The
 * action bar menu routes to notifications or Home, and the back button opens Home, the same way
 * Collections does.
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
import com.valletec.iconradius.leadflow.Closedleads;
import com.valletec.iconradius.leadflow.Feasability;

public class MyLeads extends AppCompatActivity {

    final Context context = this;

    AlertDialog.Builder popAlert;
    ProgressDialog progDialog;

    SharedPreferences ratePrefs;
    SharedPreferences.Editor edit;

    ImageView nav2,nav3,call,fesablity,closed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myleads);

        // The file name is the same one Collections and Comments open, so this screen sees the
        // same username and other session values they do.
        ratePrefs = getSharedPreferences("com.zestwings.inetradius.SessionFile",MODE_PRIVATE);
        edit = ratePrefs.edit();

        progDialog = new ProgressDialog(context);
        popAlert = new AlertDialog.Builder(context);

        // The builder is set up for a cancelable dialog whose Ok button just dismisses it. The
        // dialog itself is only built when show or create is called on the builder.
        popAlert.setCancelable(true)
                .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        getSupportActionBar().setTitle("Welcome , "+ratePrefs.getString("username",""));
        nav2 = (ImageView) findViewById(R.id.nav2);
        nav3 = (ImageView) findViewById(R.id.nav3);
        call = (ImageView) findViewById(R.id.call);
        fesablity = (ImageView) findViewById(R.id.feasabile);
        closed = (ImageView) findViewById(R.id.closed);


        getWindow().setTitle("Welcome , " + ratePrefs.getString("username", ""));

        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Callback is named with its full package because it sits in the leadflow package
                // alongside Feasability and Closedleads, which are imported.
                Intent i = new Intent(MyLeads.this,com.valletec.iconradius.leadflow.Callback.class);
                // The extra is the String "3", not an int, so a receiving screen must read it with
                // getStringExtra.
                i.putExtra("type","3");
                startActivity(i);
            }
        });

        fesablity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MyLeads.this,Feasability.class);
                i.putExtra("type","3");
                startActivity(i);
            }
        });

        closed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MyLeads.this,Closedleads.class);
                i.putExtra("type","3");
                startActivity(i);
            }
        });

        // nav2 and nav3 open screens in this package, while the three buttons above open leadflow
        // screens; all of them pass the same type extra.
        nav2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MyLeads.this,AdSerchLead.class);
                i.putExtra("type","3");
                startActivity(i);
            }
        });

        nav3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MyLeads.this,AddLeadViews.class);
                i.putExtra("type","3");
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
        // Handled items return true so the framework treats the click as consumed, and other items
        // fall through to the superclass result.
        boolean ret = true;

        if (id == R.id.notifi){

            Intent i = new Intent(MyLeads.this, Notificationlists.class);
            startActivity(i);
        }else if (id == R.id.hm){

            Intent i = new Intent(MyLeads.this, Home.class);
            startActivity(i);
        }else {
            ret =  super.onOptionsItemSelected(item);
        }

        return ret;
    }
    /**
     * Not calling super skips the default finish, so pressing back starts Home and leaves this
     * screen beneath it.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(MyLeads.this,Home.class);
        startActivity(i);

    }
}
