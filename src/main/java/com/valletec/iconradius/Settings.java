/*
 * Edits the connection settings kept in the shared session preferences: action code, server url,
 * key and a printer choice. onCreate fills the input boxes from the stored values. userLogin
 * writes back the checked printer label plus each box that is not blank, commits the changes and
 * then moves to MainActivity. Serchview reads the same preferences file when it builds its
 * requests.
 */
package com.valletec.iconradius;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

public class Settings extends ActionBarActivity {

    ProgressDialog progDialog;
    final Context context = this;
    android.app.AlertDialog.Builder popAlert;
    SharedPreferences ratePrefs;
    private RadioGroup  radioGroup;
    private RadioButton radioButton;
    SharedPreferences.Editor edit;
    String acodeText,urlText,keyText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        ratePrefs = getSharedPreferences("com.zestwings.inetradius.SessionFile", MODE_PRIVATE);

        edit = ratePrefs.edit();
        progDialog = new ProgressDialog(context);
        popAlert = new android.app.AlertDialog.Builder(context);
        popAlert.setCancelable(true).setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        EditText key = (EditText) findViewById(R.id.key);
        EditText url = (EditText) findViewById(R.id.edituserpass);
        // The key box is filled inside the url check, while the url box below is filled in every
        // case.
        if (ratePrefs.getString("url", "") != ""){
            key.setText(ratePrefs.getString("key", ""));}
        url.setText(ratePrefs.getString("url", ""));

        EditText acode = (EditText) findViewById(R.id.editusername);
        if (ratePrefs.getString("acode", "") != ""){
            acode.setText(ratePrefs.getString("acode", ""));}

    }

    public void userLogin(View view) {

        EditText acode = (EditText) findViewById(R.id.editusername);

        acodeText = acode.getText().toString();


        EditText url = (EditText) findViewById(R.id.edituserpass);

        urlText = url.getText().toString();



        EditText key = (EditText) findViewById(R.id.key);

        keyText = key.getText().toString();
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);

        // id of the radio button that is checked in the group
        int checkedId = radioGroup.getCheckedRadioButtonId();
        radioButton = (RadioButton) findViewById(checkedId);
        Toast.makeText(Settings.this, radioButton.getText(), Toast.LENGTH_SHORT).show();
        // The printer value is written on every call, taken from the label of the checked radio
        // button.
        edit.putString("printer", radioButton.getText().toString());
       Toast.makeText(Settings.this, radioButton.getText(), Toast.LENGTH_SHORT).show();


        // Counts how many of the three text values were written; the count is used only to decide
        // whether the success toast shows.
        int saved = 0;


        // Whitespace-only input is skipped and keeps the stored value; other input is saved as
        // typed, without trimming. With acode "abc", a blank url and key "k1", saved becomes 2,
        // url keeps its old value and the toast shows.
        if (acodeText.trim().length() > 0) {

            edit.putString("acode", acodeText);
            saved++;
        }

        if (urlText.trim().length() > 0) {

            edit.putString("url",urlText);
            saved++;
        }

        if (keyText.trim().length() > 0) {

            edit.putString("key", keyText);
            saved++;
        }

        // commit runs even when saved is 0, because printer was put above.
        edit.commit();
        if (saved > 0) {
            Toast.makeText(Settings.this, "Values Saved Sucessfully",
                    Toast.LENGTH_SHORT).show();
        }
        // The move to MainActivity happens whether or not anything was saved.
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
    }

    @Override
    public void onBackPressed() {

        Intent i = new Intent(this, MainActivity.class);

        startActivity(i);
    }
}
