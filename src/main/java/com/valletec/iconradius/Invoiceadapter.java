/*
 * Binds a list of invoicegen records to rows built from the custominvoice layout, filling five
 * text views with each record's account number, name, mobile number, username and date. A recycled
 * row view is reused when the list supplies one, so only new rows are inflated.
 */
package com.valletec.iconradius;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class Invoiceadapter extends ArrayAdapter<invoicegen> {

    private Canvas canvas;
    private Paint paint;
    private Rect rect;
    private RectF rectF;
    private int color;
    private float roundPx;

    public Invoiceadapter(Context context, ArrayList<invoicegen> users) {
        super(context,R.layout.custominvoice, users);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        invoicegen user = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.custominvoice, parent, false);
        }

        try {

            TextView name = (TextView) convertView.findViewById(R.id.eligible);
            TextView accno = (TextView) convertView.findViewById(R.id.acc);
            TextView mbl = (TextView) convertView.findViewById(R.id.mbl);
            TextView uname = (TextView) convertView.findViewById(R.id.uname);
            TextView date = (TextView) convertView.findViewById(R.id.gtime);


            accno.setText(user.accno);
            // Names of 50 or more characters are cut to their first 45 plus five dots, so a
            // 60-character name shows as 50 characters, while a 49-character name is shown whole.
            if(user.name.length()>=50){
                name.setText((user.name).substring(0,45)+"....."); }
            else{
                name.setText(user.name);
            }
            mbl.setText(user.mbl);
            uname.setText(user.usrname);
            date.setText(user.date);



        }
        catch(Exception e){
            // A failure while filling the row, such as a null field on the record, is only logged,
            // and the row is still returned with whatever was set before the failure.
            Log.d("error",e.toString());
        }

        return convertView;
    }

}
