/*
 * Shows the userid, address and date extras sent by TicketAdapter in the uid, name and mail text
 * views of the ticketstatus layout.
 */
package com.valletec.iconradius;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class TicketStatus extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ticketstatus);
		// getExtras returns null when the intent carries no extras, so this screen must be started
		// with the bundle that TicketAdapter builds.
		Bundle b = getIntent().getExtras();
		
		String s1 = b.getString("userid");
		String s2 = b.getString("address");
		String s3 = b.getString("date");
		TextView tv1 = (TextView) findViewById(R.id.uid);
		tv1.setText(s1);
		TextView tv2 = (TextView) findViewById(R.id.name);
		tv2.setText(s2);
		TextView tv3 = (TextView) findViewById(R.id.mail);
		tv3.setText(s3);
		
		System.out.println("orderlistaft--------------12366665666"+ s2);
		
		
	}

}
