/*
 * Binds each `not` record in the list to one row of the customserchforserch layout, filling five
 * text views from its accno, name, mbl, usrname and status fields. Rows are reused through
 * convertView. Any failure while filling a row is only logged, and the row is still returned.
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

public class Serchadapterforsearch extends ArrayAdapter<not> {
	private Rect rect;
	private Canvas canvas;
	private RectF rectF;
	private int color;
	private float roundPx;
	private Paint paint;

	/**
	 * Hands the list to ArrayAdapter, which then supplies the item count and the getItem lookup
	 * used in getView.
	 */
	public Serchadapterforsearch(Context context, ArrayList<not> ords) {
		super(context, R.layout.customserchforserch, ords);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		not ord = getItem(position);
		// A new row is inflated only when there is no recycled view to reuse.
		if (row == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			row = inflater.inflate(R.layout.customserchforserch, parent, false);
		}

		try {
			TextView eli = (TextView) row.findViewById(R.id.eligible);
			TextView accno = (TextView) row.findViewById(R.id.acc);
			TextView mbl = (TextView) row.findViewById(R.id.mbl);
			TextView uname = (TextView) row.findViewById(R.id.uname);
			TextView status = (TextView) row.findViewById(R.id.invno);

			accno.setText(ord.accno);

			// long names are cut to 45 characters
			if (ord.name.length() >= 50) {
				String sample = ord.name.substring(0, 45);
				eli.setText(sample + ".....");

			} else {

				eli.setText(ord.name);
			}
			mbl.setText(ord.mbl);
			uname.setText(ord.usrname);
			status.setText(ord.status);

		} catch (Exception e) {
			Log.d("error", e.toString());
		}

		return row;
	}

}
