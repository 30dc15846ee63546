package com.valletec.iconradius;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Row adapter using customserchfornotifi. The visible texts are the message, its date and the
 * user; the type, user id and navigate id are kept in hidden views that
 * Notificationlists.onItemClick reads.
 */
public class SearchadapterforNotifi extends ArrayAdapter<not> {
    public SearchadapterforNotifi(Context context, ArrayList<not> users) {
        super(context, R.layout.customserchfornotifi, users);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        not user = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.customserchfornotifi, parent, false);
        }
        try{
            TextView atype = (TextView) convertView.findViewById(R.id.atype);
            TextView accno = (TextView) convertView.findViewById(R.id.accno);
            TextView mbl = (TextView) convertView.findViewById(R.id.mbl);
            TextView userid = (TextView) convertView.findViewById(R.id.userid);
            TextView username = (TextView) convertView.findViewById(R.id.username);
            TextView invno = (TextView) convertView.findViewById(R.id.invno);

            // name holds the type, accno the message, mbl the date added and invno the
            // navigate id.
            atype.setText(user.name);
            accno.setText(user.accno);
            mbl.setText(user.mbl);
            userid.setText(user.userid);
            username.setText(user.usrname);
            invno.setText(user.invno);
        }catch (Exception e){
            Log.d("error",e.toString());
        }
        // Return the completed view to render on screen
        return convertView;
    }
}
