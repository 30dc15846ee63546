/*
 * Binds a list of not items to rows of R.layout.customserchforassigncomp in a ListView. getView
 * reuses the recycled row when given one, otherwise inflates the layout. It copies accno, name,
 * mbl and usrname into the acc, eligible, mbl and uname TextViews.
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

public class Serchadapterforassigncomp extends ArrayAdapter<not> {
    public Serchadapterforassigncomp(Context context, ArrayList<not> users) {
        // ArrayAdapter holds the given list, and getView inflates this same layout.
        super(context, R.layout.customserchforassigncomp, users);

    }
    private Canvas canvas;
    private Paint paint;
    private Rect rect;
    private RectF rectF;
    private int color;
    private float roundPx;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        not user = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // Inflated with attachToRoot false, so the ListView attaches the row and the parent's
            // layout params apply.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.customserchforassigncomp, parent, false);
        }
        try{
            TextView name = (TextView) convertView.findViewById(R.id.eligible);
            TextView accno = (TextView) convertView.findViewById(R.id.acc);
            TextView mbl = (TextView) convertView.findViewById(R.id.mbl);
            TextView uname = (TextView) convertView.findViewById(R.id.uname);

            accno.setText(user.accno);
            // At 50 or more characters the name is shortened to its first 45 plus "....."; a
            // 70-character name shows 45 characters and five dots, while a 30-character one shows
            // in full.
            if (user.name.length()>=50){
                name.setText(user.name.substring(0,45)+".....");
            }
            else{
                name.setText(user.name);
            }
            mbl.setText(user.mbl);
            uname.setText(user.usrname);
        }catch (Exception e){
            Log.d("error",e.toString());
        }
        // Return the completed view to render on screen
        return convertView;
    }
}
