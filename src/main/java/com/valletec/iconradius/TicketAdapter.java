/*
 * Shows a one-row list built from a JSON reply passed in the "response" extra, and opens
 * TicketStatus for the tapped row. onCreate parses the user_object of the first array element and
 * puts its username, ip_address and emailid into a map as col_1 to col_3. That map is bound
 * through a SimpleAdapter, and the click listener reads the same columns back from it and passes
 * them on as extras.
 */
package com.valletec.iconradius;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketAdapter extends Activity {

	ListView lv;
	String s = "";

	@Override
	@TargetApi(19)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emporderlist);
		Bundle extras = getIntent().getExtras();
		String response = extras.getString("response");
		System.out.println("orderlistaft--------------12366665666"+response);
		 lv = (ListView) findViewById(R.id.listview);
		// SimpleAdapter pairs these keys with the view ids below by position, so col_1 goes to
		// item2 and col_10 goes to item10. Only col_1 to col_3 are put into the map.
		String[] fromfieldnames = new String[] { "col_1", "col_2", "col_3","col_4","col_5","col_6","col_7","col_10"};
		List<HashMap<String, String>> rows=new ArrayList<HashMap<String, String>>();
	    

	        JSONObject j0;
			try {
				// Only the first array element is read. If any step throws JSONException, the
				// adapter is never set and the list stays empty.
				j0 = new JSONArray(response).getJSONObject(0);
				System.out.println("this is in j1%$%$%$%$"+j0);
			
				// user_object holds a JSON object encoded as a string, so it has to be parsed a
				// second time.
				JSONObject j1 = new JSONObject(j0.getString("user_object"));
				System.out.println("this is in j000000000000$"+ j1.toString());
				String s1=j1.toString();
				String username=j1.getString("username");
				String ip_address=j1.getString("ip_address");
				String emailid=j1.getString("emailid");
				System.out.println("this is in RESULT####$"+s1);
				HashMap<String, String> map = new HashMap<String, String>();
			        map.put("col_"+(0+1),username);
			        // ip_address gets eight trailing spaces in its column, and the click handler
			        // sends this padded value as "address".
			        map.put("col_"+(1+1),ip_address+"        ");
			        map.put("col_"+(2+1),emailid);
			        rows.add(map);
			        
			        
			     SimpleAdapter adapter = new SimpleAdapter(this, rows, R.layout.view_item, 
	                        fromfieldnames, new int[] { R.id.item2,R.id.item3,R.id.item4,R.id.item5,R.id.item6,R.id.item7,R.id.item9,R.id.item10}
	                );
			lv.setAdapter(adapter);
			     
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		      
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int pos = position + 1;

				// Each row is one of the HashMaps added above, so the item can be read back as a
				// map of column keys.
				Map<String, String> m1 = (Map<String, String>) lv.getItemAtPosition(position);
				 String s =m1.get("col_1");
				 Toast.makeText(TicketAdapter.this, s + " Clicked", Toast.LENGTH_SHORT).show();
				
		    	System.out.println("posi============="+lv.getItemAtPosition(position));
		    	
		    	System.out.println("pos============="+m1.get("col_2"));
		    	String s1 =m1.get("col_1");
				String s2 = m1.get("col_2");
				String s3 = m1.get("col_3");
				
				
				if ((lv.getItemAtPosition(position))!= null){
				}
				// findViewById on the activity returns the first item2 view in the layout, which
				// is not necessarily the tapped row's view.
				TextView tv1 = (TextView) findViewById(R.id.item2);
				tv1.setTextColor(Color.WHITE);
				tv1.setBackgroundColor(Color.RED);
				
				 // Replaces the red set just above with the colour 255, 64, 64 at alpha 200.
				 int color = Color.argb(200, 255, 64, 64);
				 tv1.setBackgroundColor(color);
				Intent intent = new Intent(TicketAdapter.this, TicketStatus.class);
				Bundle bundle = new Bundle();
				// pos carries the same col_1 value as userid; the numeric pos is only printed.
				bundle.putString("pos", s);
				
				// TicketStatus reads userid, address and date from these extras.
				bundle.putString("userid", s1);
				
				bundle.putString("address", s2);
				
				bundle.putString("date", s3);
				System.out.println("ordeuuuuuuuuuuuuuuuuuuuuuu==========================================="+Integer.toString(pos));
				
				
	
				intent.putExtras(bundle);
				startActivity(intent);
				

			}
		});
	      
	}
	

}
