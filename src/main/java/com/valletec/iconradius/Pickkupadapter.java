/*
 * Binds a list of not items to rows of the customserch layout, reusing a recycled row when one is
 * offered and otherwise inflating a new one. Each row copies the item's account number, date,
 * invoice number, name, payment type, pickup request id, mobile and user name into its text views.
 */
package com.valletec.iconradius;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class Pickkupadapter extends ArrayAdapter<not> {
    private Paint paint;
    private Rect rect;
    private RectF rectF;
    private Canvas canvas;
    private float roundPx;
    private int color;


    public Pickkupadapter(Context context, ArrayList<not> users) {

        super(context, R.layout.customserch, users);
    }

    /**
     * Rows are recycled, so every field is set on each call, replacing the text left from the
     * row's previous item.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        not user = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // attachToRoot is false because the list view attaches the returned row itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.customserch, parent, false);
        }
        // Any exception while binding is printed and the row is still returned, possibly only
        // partly filled.
        try {
        // Lookup view for data population
        TextView name = (TextView) convertView.findViewById(R.id.eligible);


        TextView accno=(TextView) convertView.findViewById(R.id.acc);
        // accno and acc both look up R.id.acc, so they are the same view and get the same text
        // twice.
        TextView acc=(TextView) convertView.findViewById(R.id.acc);
        TextView mbl=(TextView) convertView.findViewById(R.id.mbl);
        TextView uname=(TextView) convertView.findViewById(R.id.uname);
        TextView paymenttype=(TextView) convertView.findViewById(R.id.paymenttype);
        TextView pickup_request_id=(TextView) convertView.findViewById(R.id.pickup_request_id);
        TextView date=(TextView) convertView.findViewById(R.id.date);
        TextView invno=(TextView) convertView.findViewById(R.id.invno);

        // Populate the data into the template view using the data object
            accno.setText(user.accno);
            acc.setText(user.accno);
            date.setText(user.date);
            invno.setText(user.invno);
            name.setText(user.name);
            // A null payment type or pickup request id is shown as empty text; the other fields
            // are passed as they are.
            paymenttype.setText(user.paymenttype!=null?user.paymenttype:"");
            pickup_request_id.setText(user.pickup_request_id!=null?user.pickup_request_id:"");


            mbl.setText(user.mbl);
            uname.setText(user.usrname);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Return the completed view to render on screen
        return convertView;
    }
}
