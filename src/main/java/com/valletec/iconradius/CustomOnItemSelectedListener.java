package com.valletec.iconradius;

import android.view.View;
import android.widget.AdapterView;

/**
 * Selection listener of the reason spinner in Comments. The screen reads the selected item
 * itself when it submits, so a selection needs nothing here.
 */
public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

    /**
     * Both callbacks must exist for the interface, and neither changes any state.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
