/*
 * Lets a staff user renew the selected subscriber's plan and record the payment for it. When the
 * screen opens, it loads the subscriber's account details and the main plan list (acode
 * renew_user). Picking a main plan fetches that plan's sub-plans, and picking a sub-plan fetches
 * the invoice breakdown, which also prefills the amount. The renew button checks the form and
 * sends a renew_bill request, then opens a print screen chosen by the "printer" preference. Plan
 * ids pass between the tasks through the preferences "mainarrayvals" and "arrayvals", and
 * "renewtype" holds the pay now (1) or pay later (2) choice for the renewal URL. All four tasks
 * share one progress dialog field and one alert builder.
 */
package com.valletec.iconradius;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.valletec.iconradius.Notifications.Notificationlists;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that, after setDateTimeField registers this activity on the
 * cheque date field, later taps on that field come to onClick and reopen the picker.
 */
public class Renew extends AppCompatActivity implements View.OnClickListener {
    /**
     * These are the payment form inputs. cheque, bank and chequedate are looked up later in
     * onCreate than the renew listener that reads them. That listener only runs on a tap, after
     * onCreate has returned, so they are set by the time it uses them.
     */
    EditText cheque, bank, chequedate,cmt,amt,smsno;
    private DatePickerDialog fromDatePickerDialog;
    /**
     * setDateTimeField rebuilds this on each call. onClick shows it, which works because only
     * setDateTimeField makes this activity the field's listener, so the dialog always exists
     * before onClick can run.
     */
    private DatePickerDialog toDatePickerDialog;
    BootstrapButton nav4;
    EditText receipt;
    /**
     * sub and spinner_main hold a placeholder at position 0. Each real entry's position is
     * therefore one more than its index in the comma-joined id list stored in preferences.
     */
    Spinner ptype, units, sub,spinner_main;
    /**
     * Invoice breakdown labels, filled with "Rs. " prefixed values by webServiceLoadInvoiceData
     * when a sub-plan is chosen.
     */
    TextView chq, bnk, ref, cdate, tid, prevbal, prevpaym, pkgamt, disc, spldisc, spladdchrg, srvtax, totalpay,reftext;
    TableLayout tbl;
    EditText tid1,refno;
    TextView msg;
    /**
     * Formats picked cheque dates as a four-digit year, two-digit month and two-digit day joined
     * by hyphens. Locale.US keeps the digits ASCII whatever the device language.
     */
    private SimpleDateFormat dateFormatter;
    /**
     * This is the session store shared with other screens. This class reads the login code, key,
     * base url, cid, empid, selected user and printer choice from it, and writes the plan id lists
     * and renewtype to it.
     */
    SharedPreferences ratePrefs;
    SharedPreferences.Editor edit;
    /**
     * Each task's onPreExecute puts a new dialog here, and its onPostExecute dismisses whatever
     * dialog this field holds at that moment.
     */
    ProgressDialog progDialog;
    /**
     * One builder is reused for every alert on this screen. Each use sets its own title and
     * message before create(), and the single Ok button only cancels the dialog.
     */
    AlertDialog.Builder popAlert;
    final Context context = this;
    /**
     * This is the action code for the first request, which returns both the account details and
     * the main plan list.
     */
    String acode = "renew_user";
    Bundle extras;
    /**
     * Set from the intent extra, or "0" when it is absent. webService1.postData puts this field,
     * not the preference value, into the renewal URL's pickupid parameter.
     */
    String pickupid;
    /**
     * Sub-plan ids keyed by spinner position (1 for the first real entry), rebuilt by
     * webServiceSubPlans. The renew and invoice paths read ids from the "arrayvals" preference
     * instead.
     */
    Map<Integer, String> subpkgIs = null;
    /**
     * Main plan ids keyed by spinner position, rebuilt by webService. The listeners look ids up
     * through the "mainarrayvals" preference instead.
     */
    Map<Integer, String> mainpakid = null;
    /**
     * Holds the payment type spinner position from the last renew tap. The renew handler turns it
     * into the server's payment_type code.
     */
    int ptypeIndex;
    /**
     * Account summary labels filled from user_object by webService. spack's text is also the name
     * webServiceSubPlans uses to preselect the current sub-plan.
     */
    TextView accno,cname,stat,cstat,pack,spack,ip,exp,rene,achrgs,sdis,sel,usr,paytext,paytypetext;
    /**
     * The subscriber being renewed, read once from the "selecteduser" preference. It is sent as
     * uname and handed back to the search screen on back press.
     */
    String selectedusername;
    RadioGroup radioGroup;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.renew);

        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Opens the app-private preference file that holds the session values shared by all
        // requests on this screen.
        ratePrefs = getSharedPreferences("com.zestwings.inetradius.SessionFile", Context.MODE_PRIVATE);
        edit = ratePrefs.edit();
        progDialog = new ProgressDialog(context);
        popAlert = new AlertDialog.Builder(context);
        // setNeutralButton and setCancelable are set once here, so every later alert from this
        // builder gets the same Ok button and can be dismissed with back.
        popAlert.setCancelable(true).setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        cmt = (EditText) findViewById(R.id.cmt);
        smsno = (EditText) findViewById(R.id.smsno);
        amt = (EditText) findViewById(R.id.amt);
        receipt = (EditText) findViewById(R.id.receipt);
        extras = getIntent().getExtras();
        // getString is called twice on the extras. When the key is missing it returns null both
        // times, and the field falls back to "0".
        pickupid = (extras.getString("pickupid") != null) ? extras.getString("pickupid") : "0";
        tid1 = (EditText) findViewById(R.id.tid1);
        refno = (EditText) findViewById(R.id.refno);
        paytext = (TextView)findViewById(R.id.paytxt);
        reftext = (TextView)findViewById(R.id.reftext);
        radioGroup = (RadioGroup)findViewById(R.id.radiogroup);
        ptype = (Spinner) findViewById(R.id.ptype);
        paytypetext = (TextView) findViewById(R.id.ptypetext);
        // Resets renewtype to 1 (pay now) on every opening, so a pay-later choice left from an
        // earlier visit does not carry over. After this, only the radio listener changes it.
        // commit writes it synchronously.
        edit.putString("renewtype", "1");
        edit.commit();

        // The pay now / pay later choice is shown only when the session flag pay_later is "1".
        // Without it, nothing else on this screen changes renewtype from 1.
        if(ratePrefs.getString("pay_later","").equals("1")){
            System.out.println("this is my acnt"+ratePrefs.getString("updateloc",""));
            radioGroup.setVisibility(View.VISIBLE);
        }
        // The stored renewtype, not the fields' visibility, is what the renewal URL sends. Pay
        // later hides the payment controls and stores "2", and pay now shows them again and stores
        // "1".
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // find which radio button is selected

                if(checkedId == R.id.paynow) {
                    paytext.setVisibility(View.VISIBLE);
                    reftext.setVisibility(View.VISIBLE);
                    receipt.setVisibility(View.VISIBLE);
                    amt.setVisibility(View.VISIBLE);
                    ptype.setVisibility(View.VISIBLE);
                    paytypetext.setVisibility(View.VISIBLE);
                    edit.putString("renewtype", "1");
                    edit.commit();

                } else if(checkedId == R.id.paylater) {
                    paytext.setVisibility(View.GONE);
                    reftext.setVisibility(View.GONE);
                    receipt.setVisibility(View.GONE);
                    amt.setVisibility(View.GONE);
                    ptype.setVisibility(View.GONE);
                    paytypetext.setVisibility(View.GONE);
                    edit.putString("renewtype", "2");
                    edit.commit();

                }

            }
        });
        // Read once here. The invoice request reads the same preference again, while the renewal
        // and initial requests use this copy.
        selectedusername = ratePrefs.getString("selecteduser", "");
        /* renew */
        nav4 = (BootstrapButton) findViewById(R.id.nav4);
        // The checks run in a fixed order and stop at the first one that fails: amount, then
        // sub-plan chosen, then bank, transaction number, cheque date and cheque number, then
        // connectivity. Each field check only applies while that field is visible. The request is
        // built only when every check passes.
        nav4.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Log.d("txt", "came 2 click");
                if (amt.getText().toString().length() == 0) {
                    amt.setError("Amount cannot be empty...!");

                } else if(sub.getSelectedItem() == null || sub.getSelectedItem().equals("Select Sub-Plan")){
                    popAlert.setTitle("Connectivity Issues");
                    popAlert.setMessage("Please select Subplan.");
                    popAlert.create().show();
                }else if (bank.getText().toString().length() == 0 && bank.getVisibility()==View.VISIBLE) {
                    bank.setError("Bank Name cannot be empty...!");
                } else if (tid1.getText().toString().length() == 0 && tid1.getVisibility()==View.VISIBLE) {
                    tid1.setError("transcation no cannot be empty...!");
                } else if (chequedate.getText().toString().length() == 0 && chequedate.getVisibility()==View.VISIBLE) {
                    chequedate.setError("Cheque date cannot be empty...!");
                } else if (cheque.getText().toString().length() == 0 && cheque.getVisibility()==View.VISIBLE) {
                    cheque.setError("Cheque no cannot be empty...!");
                } else if (!haveNetworkConnection()) {
                    popAlert.setTitle("Connectivity Issues");
                    popAlert.setMessage("Please make sure that you are connected to an Active Internet connection.");
                    popAlert.create().show();
                } else {
                    String[] arra = ratePrefs.getString("arrayvals", "").split(",");
                    String[] arramain = ratePrefs.getString("mainarrayvals", "").split(",");
                    // Item 0 of each plan spinner is a placeholder, so spinner position N maps to
                    // stored id N-1. For example, if "arrayvals" is "7,9," then split gives
                    // ["7","9"], and position 2 picks "9". The "Select Sub-Plan" check above keeps
                    // position 0 (and a sub-plan list not loaded yet) out of this branch.
                    String subpkgid = arra[sub.getSelectedItemPosition() - 1];
                    // The main plan id uses the same one-less offset, read from "mainarrayvals",
                    // which webService wrote when it filled spinner_main.
                    String pkgid = arramain[spinner_main.getSelectedItemPosition() - 1];
                    // LinkedHashMap keeps the parameters in insertion order, so the logged map
                    // lists them in the order they were added. postData reads them by key, so the
                    // order does not affect the URL.
                    Map<String, String> params = new LinkedHashMap<String, String>();
                    params.put("acode", "renew_bill");
                    params.put("psessid", ratePrefs.getString("code", ""));
                    params.put("uname",selectedusername.toString());
                    Log.d("main package array", pkgid);
                    Log.d("sub package array", subpkgid);
                    params.put("subplan_id", subpkgid);
                    params.put("plan_id", pkgid);
                    // nounits is the label of the units spinner, a count from 1 to 12, sent as
                    // text.
                    params.put("nounits", units.getSelectedItem().toString());
                    params.put("paid_amount", amt.getText().toString());
                    params.put("receipt_no", receipt.getText().toString());
                    params.put("key", ratePrefs.getString("key", ""));
                    System.out.println(":::::::Position"+String.valueOf(ptype.getSelectedItemPosition()));
                    ptypeIndex = ptype.getSelectedItemPosition();

                    // Spinner positions follow items1: Cash, Cheque, EDC_machine, Online Transfer,
                    // Payment Gateway, which map to server codes 1, 2, 5, 3, 4. For example, EDC
                    // at position 2 sends "5". The last else passes any other position through
                    // unchanged.
                    if (ptypeIndex == 0) {
                        params.put("payment_type", "1"); // cash
                    } else if (ptypeIndex == 1){
                        params.put("payment_type", "2"); // cheque
                    } else if (ptypeIndex == 2){
                        params.put("payment_type", "5"); // edc
                    } else if (ptypeIndex == 3){
                        params.put("payment_type", "3"); // online
                    }else if (ptypeIndex == 4){
                        params.put("payment_type", "4"); // payment gateway
                    }else {
                        params.put("payment_type", String.valueOf(ptype.getSelectedItemPosition()));
                    }

                    // Hidden fields are sent as empty strings so that every key is present.
                    // postData wraps each value in String.valueOf, which turns a missing key into
                    // the text "null".
                    if(bank.getVisibility()==View.VISIBLE){
                        params.put("cheque_bank_name", bank.getText().toString());
                    }else{
                        params.put("cheque_bank_name", "");
                    }
                    if(chequedate.getVisibility()==View.VISIBLE){
                        String fdt = "";
                        // An empty date field stays an empty string, so only a picked date is
                        // sent.
                        if(chequedate.getText().length() > 0) {
                            fdt = chequedate.getText().toString();
                        }
                        params.put("cheque_date", fdt);
                    }else{
                        params.put("cheque_date", "");
                    }
                    // cheque_no carries the cheque number when the cheque field shows, or else the
                    // transaction number when that shows. For Online Transfer or Payment Gateway
                    // the transaction number is therefore sent both here and in transaction_id.
                    if(cheque.getVisibility()==View.VISIBLE || tid1.getVisibility()==View.VISIBLE ) {
                        if(cheque.getVisibility()==View.VISIBLE)
                            params.put("cheque_no", cheque.getText().toString());
                        else
                            params.put("cheque_no", tid1.getText().toString());
                    }else{
                        params.put("cheque_no", "");
                    }
                    // bank_name copies cheque_bank_name, so both are empty unless Cheque is the
                    // selected payment type.
                    params.put("bank_name", params.get("cheque_bank_name"));
                    params.put("transaction_id", tid1.getVisibility()==View.VISIBLE ? tid1.getText().toString() : "");
                    params.put("refno", refno.getVisibility()==View.VISIBLE ? refno.getText().toString() : "");
                    // smsmobile and comment are sent even when empty, and postData percent-encodes
                    // them.
                    params.put("smsmobile", smsno.getText().toString());
                    params.put("comment", cmt.getText().toString());
                    params.put("key", ratePrefs.getString("key", ""));
                    // This local pickupid, read from preferences, shadows the field inside the
                    // listener. It goes into the map, but postData builds its pickupid parameter
                    // from the activity field instead.
                    String pickupid = ratePrefs.getString("pickupid", "");
                    if (pickupid != null) {
                        params.put("pickupid", pickupid.toString());
                    }
                    // The button is disabled before the request starts, so a second tap cannot
                    // submit the same renewal twice while it is in flight. An error reply or a
                    // failed request enables it again, so the user can retry.
                    nav4.setEnabled(false);
                    new webService1().execute(params);
                }
            }
        });
        /* main plan list*/
        if (haveNetworkConnection()) {
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("acode", acode);
            params.put("psessid", ratePrefs.getString("code", ""));
            params.put("key", ratePrefs.getString("key", ""));
            // uname is the subscriber chosen on the search screen, and webService.postData appends
            // it to the URL with cid and empid.
            params.put("uname",selectedusername.toString());
            String pickupid = ratePrefs.getString("pickupid", "");
            if (pickupid != null) {
                params.put("pickupid", pickupid.toString());
            }
            new webService().execute(params);
        } else {
            popAlert.setTitle("Connectivity Issues");
            popAlert.setMessage("Please make sure that you are connected to an Active Internet connection to Login!");
            popAlert.create().show();
        }
        // The title greets the logged-in staff user, not the subscriber being renewed.
        getSupportActionBar().setTitle("Welcome, " + ratePrefs.getString("username", ""));
        // These are assigned after webService has started. Its onPostExecute runs on the main
        // thread after onCreate returns, so the fields are set before any callback reads them.
        cheque = (EditText) findViewById(R.id.cheque);
        bank = (EditText) findViewById(R.id.bank);
        chequedate = (EditText) findViewById(R.id.chequedate);
        // The first tap goes to setDateTimeField, which replaces this listener with the activity
        // itself.
        chequedate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDateTimeField();
            }
        });
        chq = (TextView) findViewById(R.id.chq);
        bnk = (TextView) findViewById(R.id.bnk);
        ref = (TextView) findViewById(R.id.ref);
        cdate = (TextView) findViewById(R.id.cdate);
        tid = (TextView) findViewById(R.id.tid);
        // The renew handler maps each label's index here to a payment_type code, so reordering
        // this array changes the codes sent. The listener below also compares these exact labels.
        String items1[] = {"Cash", "Cheque", "EDC_machine", "Online Transfer","Payment Gateway"};
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple, items1);
        ptype.setAdapter(adapter1);

        // Spinner also reports its initial selection once laid out, so the Cash layout is applied
        // when the screen first appears, before any tap.
        ptype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Cash and EDC hide every cheque and transaction field, and only EDC shows the
                // reference number. Cheque shows its three fields. Online Transfer and Payment
                // Gateway show only the transaction number.
                if (ptype.getSelectedItem().toString().equals("Cash")) {
                    cheque.setVisibility(View.GONE);
                    bank.setVisibility(View.GONE);
                    chequedate.setVisibility(View.GONE);
                    chq.setVisibility(View.GONE);
                    bnk.setVisibility(View.GONE);
                    cdate.setVisibility(View.GONE);
                    tid.setVisibility(View.GONE);
                    tid1.setVisibility(View.GONE);
                    ref.setVisibility(View.GONE);
                    refno.setVisibility(View.GONE);
                }else if (ptype.getSelectedItem().toString().equals("Cheque")) {
                    cheque.setVisibility(View.VISIBLE);
                    bank.setVisibility(View.VISIBLE);
                    chequedate.setVisibility(View.VISIBLE);
                    chq.setVisibility(View.VISIBLE);
                    bnk.setVisibility(View.VISIBLE);
                    cdate.setVisibility(View.VISIBLE);
                    tid.setVisibility(View.GONE);
                    tid1.setVisibility(View.GONE);
                    ref.setVisibility(View.GONE);
                    refno.setVisibility(View.GONE);
                }if(ptype.getSelectedItem().toString().equals("EDC_machine")) {
                    tid.setVisibility(View.GONE);
                    tid1.setVisibility(View.GONE);
                    cheque.setVisibility(View.GONE);
                    bank.setVisibility(View.GONE);
                    chequedate.setVisibility(View.GONE);
                    chq.setVisibility(View.GONE);
                    bnk.setVisibility(View.GONE);
                    cdate.setVisibility(View.GONE);
                    ref.setVisibility(View.VISIBLE);
                    refno.setVisibility(View.VISIBLE);
                }else if (ptype.getSelectedItem().toString().equals("Online Transfer") || ptype.getSelectedItem().toString().equals("Payment Gateway")) {
                    cheque.setVisibility(View.GONE);
                    bank.setVisibility(View.GONE);
                    chequedate.setVisibility(View.GONE);
                    chq.setVisibility(View.GONE);
                    bnk.setVisibility(View.GONE);
                    cdate.setVisibility(View.GONE);
                    ref.setVisibility(View.GONE);
                    refno.setVisibility(View.GONE);
                    tid.setVisibility(View.VISIBLE);
                    tid1.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        units = (Spinner) findViewById(R.id.units);
        // Unit counts offered for the renewal, sent as nounits. The label itself is the value.
        String items[] = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10","11", "12"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple, items);
        units.setAdapter(adapter);

        sub = (Spinner) findViewById(R.id.sub);
        spinner_main = (Spinner) findViewById(R.id.spinner_main);
        // Each real sub-plan choice, including the preselection made by webServiceSubPlans,
        // requests invoice_info for the chosen main and sub plan ids. That reply fills the
        // breakdown and the amount.
        sub.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing the placeholder skips the lookup and leaves the previous breakdown and
                // amount on screen.
                if(!sub.getSelectedItem().toString().equals("Select Sub-Plan")) {
                    String[] arra = ratePrefs.getString("arrayvals", "").split(",");
                    String[] arramain = ratePrefs.getString("mainarrayvals", "").split(",");
                    // Uses the same position-minus-one mapping as the renew handler, against the
                    // id lists last committed by the two plan tasks.
                    String subpkgid = arra[sub.getSelectedItemPosition() - 1];
                    String pkgid = arramain[spinner_main.getSelectedItemPosition() - 1];
                    System.out.println(" after selecting item......" + sub.getSelectedItem().toString() + " && getSelectedItemPosition : " + sub.getSelectedItemPosition() + " && getSelectedItemPosition : " + sub.getSelectedItemId());
                    // call webservice
                    if (haveNetworkConnection()) {
                        Map<String, String> params = new LinkedHashMap<String, String>();
                        params.put("acode", "invoice_info");
                        params.put("psessid", ratePrefs.getString("code", ""));
                        params.put("key", ratePrefs.getString("key", ""));
                        params.put("p_id", pkgid);
                        params.put("s_id", subpkgid);
                        // uname is read from preferences here rather than from selectedusername,
                        // though both come from "selecteduser".
                        params.put("uname", ratePrefs.getString("selecteduser", ""));
                        new webServiceLoadInvoiceData().execute(params);
                    } else {
                        popAlert.setTitle("Connectivity Issues");
                        popAlert.setMessage("Please make sure that you are connected to an Active Internet connection to Login!");
                        popAlert.create().show();
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // These are looked up after the listeners above, which only touch them in later callbacks.
        prevbal = (TextView) findViewById(R.id.prevbal);
        prevpaym = (TextView) findViewById(R.id.prevpaym);
        pkgamt = (TextView) findViewById(R.id.pkgamt);
        disc = (TextView) findViewById(R.id.disc);
        spldisc = (TextView) findViewById(R.id.spldisc);
        spladdchrg = (TextView) findViewById(R.id.spladdchrg);
        srvtax = (TextView) findViewById(R.id.srvtax);
        totalpay = (TextView) findViewById(R.id.totalpay);
        msg = (TextView) findViewById(R.id.msg);
        tbl = (TableLayout) findViewById(R.id.tbl);
        sel = (TextView) findViewById(R.id.sel);
        usr = (TextView) findViewById(R.id.usr);
        accno = (TextView) findViewById(R.id.accno);
        cname = (TextView) findViewById(R.id.cname);
        stat = (TextView) findViewById(R.id.stat);
        cstat = (TextView) findViewById(R.id.cstat);
        pack = (TextView) findViewById(R.id.pack);
        spack = (TextView) findViewById(R.id.spack);
        ip = (TextView) findViewById(R.id.ip);
        exp = (TextView) findViewById(R.id.exp);
        rene = (TextView) findViewById(R.id.rene);
        achrgs = (TextView) findViewById(R.id.achrgs);
        sdis = (TextView) findViewById(R.id.sdis);

    }

    @Override
    public void onClick(View view) {
        // Only the cheque date field is routed here, and only after setDateTimeField has built
        // toDatePickerDialog.
        if (view == chequedate) {
            toDatePickerDialog.show();
        }
    }

    /**
     * Returns true as soon as any network listed by getAllNetworkInfo is in the CONNECTED state.
     * It returns false when the service or the list is null, or when none is connected.
     */
    private boolean haveNetworkConnection() {
        ConnectivityManager connectivity = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivity!= null)
        {
            NetworkInfo[] info=connectivity.getAllNetworkInfo();
            if(info!=null){
                for(int i=0; i< info.length;i++){
                    if(info[i].getState() == NetworkInfo.State.CONNECTED)
                        return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back opens the search screen with the same uname instead of calling super, so this
        // activity is not finished here.
        Intent i = new Intent(Renew.this, Serchview.class);
        i.putExtra("uname",selectedusername);
        startActivity(i);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.hme, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The notifications item opens the notification list. The home item below opens Home, and
        // any other item goes to the default handling.
        if (id == R.id.notifi) {
            Intent i = new Intent(Renew.this, Notificationlists.class);
            startActivity(i);
            return true;
        }
        if (id == R.id.hm) {
            Intent i = new Intent(Renew.this, Home.class);
            startActivity(i);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * This method is to handle date picker dialog
     */
    private void setDateTimeField() {
        // The first tap on the date field builds and shows the dialog and routes later taps to
        // onClick, which shows it again. Each call also rebuilds the dialog starting from today.
        chequedate.setOnClickListener(this);


        // The picker opens on today's date. onDateSet writes the chosen date back into the field
        // through dateFormatter.
        Calendar newCalendar = Calendar.getInstance();
        toDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // monthOfYear from the picker is zero-based, as Calendar.set expects, so it passes
                // through unchanged.
                newDate.set(year, monthOfYear, dayOfMonth);
                chequedate.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        toDatePickerDialog.show();

    }

    /**
     * this task is for renewal data
     */
    private class webService1 extends AsyncTask<Map, Integer, String> {
        @Override
        protected String doInBackground(Map... params) {

            // Runs off the main thread. postData catches every exception and returns the fallback
            // error reply, so this never throws.
            return postData(params[0]);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows a non-cancelable spinner dialog while the renewal is in flight, which blocks
            // further input until onPostExecute dismisses it.
            progDialog = ProgressDialog.show(context, "Requesting Our Server", "Fetching data.....", true);
            progDialog.setProgress(0);
            progDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(String webServiceResponse) {

            progDialog.dismiss();
            Log.d("webService", "HTTP Request Result: " + webServiceResponse);
            // Recno is the receipt field, and its text goes to the print screen as ref. When it is
            // hidden for pay later, it still holds whatever text it had.
            EditText Recno = (EditText) findViewById(R.id.receipt);
            try {
                // The response is expected to be an array whose first element holds "status",
                // "user_info" and "inv_info". Both inner objects are parsed before the status is
                // checked, so an error reply without them ends in the catch block, which shows the
                // technical-error alert.
                JSONArray jRoot = new JSONArray(webServiceResponse);
                Log.d("webService", "HTTP Request Result: 1" + jRoot.toString());
                JSONObject result = jRoot.getJSONObject(0);
                JSONObject result1= new JSONObject(result.getString("user_info"));
                JSONObject result2= new JSONObject(result.getString("inv_info"));
                System.out.println("seeeeeeeeeeeeeeeeeeee"+result1);
                // Any status other than "error" counts as success, and the user_info and inv_info
                // parsed above feed the print screen extras.
                if (!result.getString("status").equals("error")) {
                    Intent i = null;
                    // The "printer" preference chooses the print screen. With any value other than
                    // "Dravivio" or "Others", the renewal result is only logged and no screen
                    // opens.
                    if(ratePrefs.getString("printer","").equals("Dravivio")) {
                        i = new Intent(Renew.this, PrintDravivio.class);
                        // Each extra is wrapped separately, so a missing JSON key gives an empty
                        // string instead of stopping the print data. The exception is
                        // print_format, which falls back to "No Print format.".
                        try{i.putExtra("uname",ratePrefs.getString("selecteduser",""));  }catch (Exception e)
                        {i.putExtra("uname",""); }
                        try{i.putExtra("ref",Recno.getText().toString());  }catch (Exception e)
                        {i.putExtra("ref",""); }
                        try{i.putExtra("acno",result1.getString("id"));}catch (Exception e)
                        {i.putExtra("acno",""); }
                        try{i.putExtra("cname",result1.getString("name"));  }catch (Exception e)
                        {i.putExtra("cname",""); }
                        try{i.putExtra("invno",result.getString("inv_no"));  }catch (Exception e)
                        {i.putExtra("invno",""); }
                        try{i.putExtra("recno",result1.getString("receipt_no"));}catch (Exception e)
                        {i.putExtra("recno",""); }
                        // The Dravivio receipt takes its plan name from "pkgname"; the Others
                        // receipt below takes it from "renewed_service".
                        try{i.putExtra("renew",result1.getString("pkgname"));}catch (Exception e)
                        {i.putExtra("renew",""); }
                        try{i.putExtra("subplan",result1.getString("subpkg"));}catch (Exception e)
                        {i.putExtra("subplan",""); }
                        try{i.putExtra("nxt",result2.getString("nextexpirationdate"));}catch (Exception e)
                        {i.putExtra("nxt",""); }
                        try{i.putExtra("cbal",result1.getString("current_balance"));}catch (Exception e)
                        {i.putExtra("cbal",""); }
                        try{i.putExtra("packamt",result1.getString("package_amout"));}catch (Exception e)
                        {i.putExtra("packamt",""); }
                        try{i.putExtra("pre",result1.getString("previous_balance"));}catch (Exception e)
                        {i.putExtra("pre",""); }
                        try{i.putExtra("prepay",result2.getString("lastpaid"));}catch (Exception e)
                        {i.putExtra("prepay",""); }
                        try{i.putExtra("stax",result2.getString("servicetax"));}catch (Exception e)
                        {i.putExtra("stax",""); }
                        try{i.putExtra("dis",result1.getString("special_discount"));}catch (Exception e)
                        {i.putExtra("dis",""); }
                        try{i.putExtra("expiration",result1.getString("expiration"));}catch (Exception e)
                        {i.putExtra("expiration",""); }
                        try{i.putExtra("lastrenew",result1.getString("lastrenew"));}catch (Exception e)
                        {i.putExtra("lastrenew",""); }
                        try{i.putExtra("tpa",result2.getString("finalamount"));}catch (Exception e)
                        {i.putExtra("tpa",""); }
                        try{i.putExtra("totpaid",result2.getString("paidamount"));}catch (Exception e)
                        {i.putExtra("totpaid",""); }
                        try{i.putExtra("bal",result2.getString("current_balance"));}catch (Exception e)
                        {i.putExtra("bal",""); }
                        try{i.putExtra("print_format",result.getString("print_format"));}catch (Exception e)
                        {i.putExtra("print_format","No Print format."); }
                        startActivity(i);
                    }if(ratePrefs.getString("printer","").equals("Others")) {
                        i = new Intent(Renew.this, PrintActivity.class);
                        try{i.putExtra("uname",ratePrefs.getString("selecteduser",""));  }catch (Exception e)
                        {i.putExtra("uname",""); }
                        try{i.putExtra("ref",Recno.getText().toString());  }catch (Exception e)
                        {i.putExtra("ref",""); }
                        try{i.putExtra("acno",result1.getString("id"));}catch (Exception e)
                        {i.putExtra("acno",""); }
                        try{i.putExtra("cname",result1.getString("name"));  }catch (Exception e)
                        {i.putExtra("cname",""); }
                        try{i.putExtra("invno",result.getString("inv_no"));  }catch (Exception e)
                        {i.putExtra("invno",""); }
                        try{i.putExtra("recno",result1.getString("receipt_no"));}catch (Exception e)
                        {i.putExtra("recno",""); }
                        // Here the plan name comes from "renewed_service", unlike the Dravivio
                        // branch, which uses "pkgname".
                        try{i.putExtra("renew",result1.getString("renewed_service"));}catch (Exception e)
                        {i.putExtra("renew",""); }
                        try{i.putExtra("subplan",result1.getString("subpkg"));}catch (Exception e)
                        {i.putExtra("subplan",""); }
                        try{i.putExtra("nxt",result2.getString("nextexpirationdate"));}catch (Exception e)
                        {i.putExtra("nxt",""); }
                        try{i.putExtra("cbal",result1.getString("current_balance"));}catch (Exception e)
                        {i.putExtra("cbal",""); }
                        try{i.putExtra("packamt",result1.getString("package_amout"));}catch (Exception e)
                        {i.putExtra("packamt",""); }
                        try{i.putExtra("pre",result1.getString("previous_balance"));}catch (Exception e)
                        {i.putExtra("pre",""); }
                        try{i.putExtra("prepay",result2.getString("lastpaid"));}catch (Exception e)
                        {i.putExtra("prepay",""); }
                        try{i.putExtra("stax",result2.getString("servicetax"));}catch (Exception e)
                        {i.putExtra("stax",""); }
                        try{i.putExtra("dis",result1.getString("special_discount"));}catch (Exception e)
                        {i.putExtra("dis",""); }
                        try{i.putExtra("tpa",result2.getString("finalamount"));}catch (Exception e)
                        {i.putExtra("tpa",""); }
                        try{i.putExtra("totpaid",result2.getString("paidamount"));}catch (Exception e)
                        {i.putExtra("totpaid",""); }
                        try{i.putExtra("bal",result2.getString("current_balance"));}catch (Exception e)
                        {i.putExtra("bal",""); }
                        try{i.putExtra("print_format",result.getString("print_format"));}catch (Exception e)
                        {i.putExtra("print_format","No Print format."); }
                        try{i.putExtra("expiration",result1.getString("expiration"));}catch (Exception e)
                        {i.putExtra("expiration",""); }
                        try{i.putExtra("lastrenew",result1.getString("lastrenew"));}catch (Exception e)
                        {i.putExtra("lastrenew",""); }
                        startActivity(i);
                    }
                } else if (result.getString("status").equals("error")) {
                    nav4.setEnabled(true);
                    if (result.getString("error_code").equals("200")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Unkown technical error.Please contact admin.");
                        popAlert.create().show();
                    } else if (result.getString("error_code").equals("201")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("No Data Found.");
                        popAlert.create().show();
                    } else if (result.getString("error_code").equals("202")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Session expired please login again.");
                        popAlert.create().show();
                    } else if (result.getString("error_code").equals("203")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Technical error.Please try again.");
                        popAlert.create().show();
                    } else if (result.getString("error_code").equals("204")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Permission denied.Please contact your administrator.");
                        popAlert.create().show();
                    }
                }
            } catch (Exception e) {
                // Reached on malformed JSON or on a reply without user_info or inv_info, which
                // includes the fallback error reply from postData.
                Log.d("txt", e.toString());
                nav4.setEnabled(true);
                popAlert.setTitle("Oops! Errors Found");
                popAlert.setMessage("Unkown technical error.Please contact admin.");
                popAlert.create().show();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            progDialog.setProgress(progress[0]);
        }

        public String postData(Map inputMap) {

            // This fallback is the server's error reply for code 200. If the request throws,
            // onPostExecute finds no user_info in it and shows the technical-error alert.
            String webServiceResponse = "[{\"status\":\"error\",\"error_code\":\"200\"}]";
            Log.d("txt", inputMap.toString());
            try {

                // Builds the start of the URL from the stored base url, session code, action code
                // and key. Every parameter below is appended as an ampersand pair after it.
                String url = AppHelper.getBaseUrl(ratePrefs.getString("url", ""), String.valueOf(inputMap.get("psessid")), String.valueOf(inputMap.get("acode")), String.valueOf(inputMap.get("key")));
                // Ids, nounits, payment_type and the preference values cid, empid and renewtype
                // are appended as they are. Free text such as amount, receipt, cheque details, sms
                // number and comment is percent-encoded as UTF-8. The map key subplan_id is sent
                // under the name sub_plan_id.
                url = url + "&psessid=" + inputMap.get("psessid") + "&uname=" + inputMap.get("uname") + "&sub_plan_id=" + inputMap.get("subplan_id") + "&plan_id=" + inputMap.get("plan_id") + "&nounits=" +
                        inputMap.get("nounits") + "&paid_amount=" + URLEncoder.encode(String.valueOf(inputMap.get("paid_amount")), "UTF-8") + "&receipt_no=" + URLEncoder.encode(String.valueOf(inputMap.get("receipt_no")), "UTF-8") +
                        "&payment_type=" + inputMap.get("payment_type") + "&cheque_bank_name=" + URLEncoder.encode(String.valueOf(inputMap.get("cheque_bank_name")), "UTF-8") + "&cheque_date=" +
                        URLEncoder.encode(String.valueOf(inputMap.get("cheque_date")), "UTF-8") + "&cheque_no=" + URLEncoder.encode(String.valueOf(inputMap.get("cheque_no")), "UTF-8") + "&smsmobile=" + URLEncoder.encode(String.valueOf(inputMap.get("smsmobile")), "UTF-8") + "&comment=" + URLEncoder.encode(String.valueOf(inputMap.get("comment")), "UTF-8") +
                        "&bank_name=" + URLEncoder.encode(String.valueOf(inputMap.get("bank_name")), "UTF-8")+"&transaction_id="+URLEncoder.encode(String.valueOf(inputMap.get("transaction_id")), "UTF-8")+"&refno="+URLEncoder.encode(String.valueOf(inputMap.get("refno")), "UTF-8")+
                        "&cid="+ratePrefs.getString("cid","")+"&empid="+ratePrefs.getString("empid","")+"&pickupid="+pickupid+"&renewtype="+ratePrefs.getString("renewtype","");
                // The user-typed values are percent-encoded above; each run of whitespace left in
                // the rest becomes a single %20.
                url = url.replaceAll("\\s+", "%20");
                System.out.println("Url -:" + url);
                // The reply body replaces the fallback only when the request returns without
                // throwing.
                HttpRequest request = HttpRequest.get(url);
                webServiceResponse = request.body();
                System.out.println("this is outghoiing@@" + url);
                System.out.println("this is outghoiing@@" + webServiceResponse);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return webServiceResponse;
        }
    }
    /**
     * this task is for load invoice data
     */
    private class webServiceLoadInvoiceData extends AsyncTask<Map, Integer, String> {
        @Override
        protected String doInBackground(Map... params) {

            // Runs off the main thread and returns either the server's body or the fallback error
            // reply.
            return postData(params[0]);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDialog = ProgressDialog.show(context, "Requesting Our Server", "Fetching data.....", true);
            progDialog.setProgress(0);
            progDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(String webServiceResponse) {
            progDialog.dismiss();
            Log.d("webService", "HTTP Request Result new: " + webServiceResponse);
            try {
                // The invoice reply is an array whose first element holds "status" and a
                // "my_invoice" object encoded as a string.
                JSONArray jsonArray = new JSONArray(webServiceResponse);
                Log.d("webService", "HTTP Request Result: 1" + jsonArray.toString());
                JSONObject result = jsonArray.getJSONObject(0);
                // my_invoice is parsed before the status test, so a reply without it throws into
                // the outer catch, which only logs it. The error branch below reads status and
                // error_code from my_invoice, not from the outer object.
                JSONObject result2 = new JSONObject(result.getString("my_invoice"));
                final TextView srvicetax = (TextView) findViewById(R.id.srvtax);
                final TextView cgst = (TextView) findViewById(R.id.cgst);
                final TextView sgst = (TextView) findViewById(R.id.sgst);
                final TextView view = (TextView) findViewById(R.id.sgsttext);
                final TextView view1 = (TextView) findViewById(R.id.cgsttext);
                TextView servicetaxtex = (TextView) findViewById(R.id.servicetaxtext);
                // With gst "1", the service tax label and its caption turn INVISIBLE, which keeps
                // their space. The cgst and sgst labels are filled below in either case.
                if (result2.getString("gst").equals("1")) {
                    srvicetax.setVisibility(View.INVISIBLE);
                    servicetaxtex.setVisibility(View.INVISIBLE);
                }
                final TextView instamt = (TextView) findViewById(R.id.instamnt);

                if (!result.getString("status").equals("error")) {
                    try {
                        // amt gets final_amt as plain text, while the labels get an "Rs. " prefix,
                        // and the user can still edit amt before renewing. org.json getString
                        // throws on a missing key, so the first absent field stops the remaining
                        // labels from updating and is only logged.
                        amt.setText((result2.getString("final_amt") != null) ? result2.getString("final_amt") : "0");
                        prevbal.setText((result2.getString("prev_bal") != null) ? "Rs. " + result2.getString("prev_bal") : "Rs. 0");
                        prevpaym.setText((result2.getString("prev_payments") != null) ? "Rs. " + result2.getString("prev_payments") : "Rs. 0");
                        pkgamt.setText((result2.getString("pkg_amt") != null) ? "Rs. " + result2.getString("pkg_amt") : "Rs. 0");
                        disc.setText((result2.getString("gnrl_disc") != null) ? "Rs. " + result2.getString("gnrl_disc") : "Rs. 0");
                        spldisc.setText((result2.getString("spl_disc") != null) ? "Rs. " + result2.getString("spl_disc") : "Rs. 0");
                        spladdchrg.setText((result2.getString("add_chrgs") != null) ? "Rs. " + result2.getString("add_chrgs") : "Rs. 0");
                        srvicetax.setText((result2.getString("total_service_tax") != null) ? "Rs. " + result2.getString("total_service_tax") : "Rs. 0");
                        totalpay.setText((result2.getString("final_amt") != null) ? "Rs. " + result2.getString("final_amt") : "Rs. 0");
                        instamt.setText((result2.getString("inst_chrgs") != null) ? "Rs. " + result2.getString("inst_chrgs") : "Rs. 0");
                        cgst.setText((result2.getString("cgst") != null) ? "Rs. " + result2.getString("cgst") : "Rs. 0");
                        sgst.setText((result2.getString("sgst") != null) ? "Rs. " + result2.getString("sgst") : "Rs. 0");
                    } catch (JSONException e) {
                        Log.d("webService", e.toString());
                    }
                } else if (result2.getString("status").equals("error")) {
                    // Only codes 200, 202, 203 and 204 show an alert here. Any other code leaves
                    // the screen as it was.
                    if (result2.getString("error_code").equals("200")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Unkown technical error.Please contact admin.");
                        popAlert.create().show();
                    } else if (result2.getString("error_code").equals("202")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Session expired please login again.");
                        popAlert.create().show();
                    } else if (result2.getString("error_code").equals("203")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Technical error.Please try again.");
                        popAlert.create().show();
                    } else if (result2.getString("error_code").equals("204")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Permission denied.Please contact your administrator.");
                        popAlert.create().show();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("txt", e.toString());
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            progDialog.setProgress(progress[0]);
        }

        public String postData(Map inputMap) {

            String webServiceResponse = "[{\"status\":\"error\",\"error_code\":\"200\"}]";
            Log.d("txt", inputMap.toString());
            try {

                String url = AppHelper.getBaseUrl(ratePrefs.getString("url", ""), String.valueOf(inputMap.get("psessid")), String.valueOf(inputMap.get("acode")), String.valueOf(inputMap.get("key")));
                // The main plan id is sent under the name p_name, uname comes from the map, and
                // empid comes from preferences. Calling toString on the map values needs all three
                // keys, which the sub-plan listener always puts in.
                url = url + "&psessid=" + inputMap.get("psessid") + "&p_name=" + inputMap.get("p_id").toString() + "&s_id=" + inputMap.get("s_id").toString() + "&uname=" + inputMap.get("uname").toString()+"&empid="+ratePrefs.getString("empid","").toString();
                // Collapses each run of whitespace into a single %20, since these values are not
                // otherwise encoded.
                url = url.replaceAll("\\s+", "%20");
                System.out.println("Url -:" + url);
                HttpRequest request = HttpRequest.get(url);
                webServiceResponse = request.body();
                System.out.println("this is outghoiing@@" + url);
                System.out.println("this is outghoiing@@" + webServiceResponse);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return webServiceResponse;
        }
    }
    /**
     * this task is for load SUB PLAN DATA
     */
    private class webServiceSubPlans extends AsyncTask<Map, Integer, String> {
        @Override
        protected String doInBackground(Map... params) {

            // Runs off the main thread with the main plan id chosen in spinner_main.
            return postData(params[0]);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDialog = ProgressDialog.show(context, "Requesting Our Server", "Fetching data.....", true);
            progDialog.setProgress(0);
            progDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(String webServiceResponse) {
            // subpkgIs is reset before the reply is parsed, so after a failed reply it holds
            // nothing rather than the previous plan's ids.
            subpkgIs = new HashMap<Integer, String>();
            progDialog.dismiss();
            Log.d("webService", "HTTP Request Result new: " + webServiceResponse);
            try {
                JSONArray jsonArray = new JSONArray(webServiceResponse);
                Log.d("webService", "HTTP Request Result: 1 :: " + jsonArray.toString());
                JSONObject result = jsonArray.getJSONObject(0);
                // An error reply skips the list and falls through to the alert block below, so the
                // sub spinner keeps its previous entries.
                if (result.getString("status").equals("error")) {

                } else {
                    try {
                        System.out.println("Sublist : "+result.getString("subplan_list"));
                        JSONArray pak = new JSONArray(result.getString("subplan_list"));
                        String id = "";
                        // Slot 0 holds the placeholder, which shifts each name up one place. For
                        // two sub-plans with ids 4 and 11, resarray has three entries and the
                        // joined ids are "4,11,". The trailing comma produces no extra element
                        // when split.
                        String resarray[] = new String[pak.length() + 1];
                        resarray[0] = "Select Sub-Plan";
                        for (int i = 0; i < pak.length(); i++) {
                            JSONObject c = pak.getJSONObject(i);
                            resarray[i + 1] = c.getString("name");
                            subpkgIs.put(i + 1, c.getString("id"));

                            // Both branches produce the same text, so each id is followed by a
                            // comma.
                            if (id.length() == 0)
                                id = c.getString("id") + ",";
                            else
                                id = id + c.getString("id") + ",";
                        }
                        // The ids are committed before the adapter is set, so the sub listener,
                        // which reads "arrayvals", sees the new plan's ids when the preselection
                        // fires.
                        edit.putString("arrayvals", id);
                        edit.commit();
                        ArrayAdapter<String> cAdapter = new ArrayAdapter<String>(context, R.layout.simple, resarray);
                        sub.setAdapter(cAdapter);
                        // preselect the user's current sub-plan
                        sub.setSelection(cAdapter.getPosition(spack.getText().toString()));
                    } catch (JSONException e) {
                        Log.d("webService", e.toString());
                    }
                }


                // A second status test shows the alert. Code 201 here means the chosen main plan
                // has no sub-plans.
                if (result.getString("status").equals("error")) {
                    if (result.getString("error_code").equals("200")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Unkown technical error.Please contact admin.");
                        popAlert.create().show();
                    } else if (result.getString("error_code").equals("201")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Sub-Plan Not Found.!");
                        popAlert.create().show();
                    } else if (result.getString("error_code").equals("202")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Session expired please login again.");
                        popAlert.create().show();
                    } else if (result.getString("error_code").equals("203")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Technical error.Please try again.");
                        popAlert.create().show();
                    } else if (result.getString("error_code").equals("204")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Permission denied.Please contact your administrator.");
                        popAlert.create().show();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("txt", e.toString());
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            progDialog.setProgress(progress[0]);
        }

        public String postData(Map inputMap) {

            String webServiceResponse = "[{\"status\":\"error\",\"error_code\":\"200\"}]";
            Log.d("txt", inputMap.toString());
            try {

                String url = AppHelper.getBaseUrl(ratePrefs.getString("url", ""), String.valueOf(inputMap.get("psessid")), String.valueOf(inputMap.get("acode")), String.valueOf(inputMap.get("key")));
                // Adds the main plan id as p_name along with cid and empid. psessid and key reach
                // the server only through getBaseUrl.
                url = url + "&cid="+ratePrefs.getString("cid","")+"&p_name=" + inputMap.get("p_id")+"&empid="+ratePrefs.getString("empid","");
                url = url.replaceAll("\\s+", "%20");
                System.out.println("Url -:" + url);
                HttpRequest request = HttpRequest.get(url);
                webServiceResponse = request.body();
                System.out.println("this is outghoiing@@" + url);
                System.out.println("this is outghoiing@@" + webServiceResponse);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return webServiceResponse;
        }
    }
    /**
     * this task is for loadvalues
     */
    private class webService extends AsyncTask<Map, Integer, String> {
        @Override
        protected String doInBackground(Map... params) {
            // Runs off the main thread with the initial renew_user parameters from onCreate.
            return postData(params[0]);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDialog = ProgressDialog.show(context, "Requesting Our Server", "Fetching data.....", true);
            progDialog.setProgress(0);
            progDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(String webServiceResponse) {
            progDialog.dismiss();
            JSONObject result;
            JSONObject result1;
            try {
                JSONArray jRoot = new JSONArray(webServiceResponse);
                Log.d("webService", "HTTP Request Result: 1" + jRoot.toString());
                result = jRoot.getJSONObject(0);
                // user_object is parsed before the status test, so an error reply without it lands
                // in the catch below and ends with only a log entry, without an alert.
                result1= new JSONObject(result.getString("user_object"));
                if (result.getString("status").equals("error")) {
                    if (result.getString("error_code").equals("200")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Unkown technical error.Please contact admin.");
                        popAlert.create().show();
                    } else if (result.getString("error_code").equals("201")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("No Data Found.");
                        popAlert.create().show();
                    } else if (result.getString("error_code").equals("202")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Session expired please login again.");
                        popAlert.create().show();
                    } else if (result.getString("error_code").equals("203")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Technical error.Please try again.");
                        popAlert.create().show();
                    } else if (result.getString("error_code").equals("204")) {
                        popAlert.setTitle("Oops! Errors Found");
                        popAlert.setMessage("Permission denied.Please contact your administrator.");
                        popAlert.create().show();
                    }
                    // An error reply stops here, before the account labels and the main plan list
                    // are touched.
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("txt", e.toString());
                return;
            }
            // Each label is filled on its own, so a missing key leaves only that view unchanged.
            try { usr.setText(ratePrefs.getString("selecteduser", "")); } catch (Exception e) {}
            try { accno.setText(result1.getString("id")); } catch (Exception e) {}
            try { cname.setText(result1.getString("name")); } catch (Exception e) {}
            try { stat.setText(result1.getString("ac_status")); } catch (Exception e) {}
            try { cstat.setText(result1.getString("conn_status")); } catch (Exception e) {}
            try { pack.setText(result1.getString("pkgname")); } catch (Exception e) {}
            // spack must hold the current sub-plan name before the sub-plan list loads, because
            // webServiceSubPlans preselects by this text. The sub-plan request starts only from
            // the main spinner listener attached below, so this order holds.
            try { spack.setText(result1.getString("subpkg")); } catch (Exception e) {}
            try { ip.setText(result1.getString("ipadr")); } catch (Exception e) {}
            try { exp.setText(result1.getString("expiration")); } catch (Exception e) {}
            try { rene.setText(result1.getString("lastrenew")); } catch (Exception e) {}
            try { sdis.setText(result1.getString("spl_discount")); } catch (Exception e) {}
            try { achrgs.setText(result1.getString("add_charges")); } catch (Exception e) {}
            try {
                // Rebuilt on each load and keyed by spinner position, the same way subpkgIs is for
                // sub-plans.
                mainpakid = new HashMap<Integer, String>();
                System.out.println("main_plan_list : " + result.getString("main_plan_list"));
                JSONArray pak = new JSONArray(result.getString("main_plan_list"));
                String id = "";
                String resarray[] = new String[pak.length() + 1];
                // The placeholder at slot 0 gives main plans the same one-place offset as
                // sub-plans.
                resarray[0] = "Select Main-Plan";
                for (int i = 0; i < pak.length(); i++) {
                    JSONObject c = pak.getJSONObject(i);
                    resarray[i + 1] = c.getString("sname");
                    mainpakid.put(i + 1, c.getString("id"));

                    if (id.length() == 0)
                        id = c.getString("id") + ",";
                    else
                        id = id + c.getString("id") + ",";
                }
                // The comma-joined main ids are committed before the spinner gets its adapter, so
                // any selection callback reads the current list.
                edit.putString("mainarrayvals", id);
                edit.commit();
                ArrayAdapter<String> cAdapter = new ArrayAdapter<String>(context, R.layout.simple, resarray);
                spinner_main.setAdapter(cAdapter);
                // preselect the user's current main plan
                spinner_main.setSelection(cAdapter.getPosition(result1.getString("pkgname")));
                // The listener is attached after setSelection, but the spinner still reports the
                // new selection once layout runs. The preselected main plan therefore loads its
                // sub-plans without a tap, which in turn preselects the sub-plan and loads the
                // invoice.
                spinner_main.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The placeholder does not trigger a sub-plan request, so the sub spinner
                        // keeps whatever list it last had.
                        if (!spinner_main.getSelectedItem().toString().equals("Select Main-Plan")) {
                            System.out.println(" after selecting item......" + spinner_main.getSelectedItem().toString() + " && getSelectedItemPosition : " + spinner_main.getSelectedItemPosition() + " && getSelectedItemPosition : " + spinner_main.getSelectedItemId());
                            String[] arramain = ratePrefs.getString("mainarrayvals", "").split(",");
                            // Uses the same position-minus-one mapping into "mainarrayvals".
                            String pkgid = arramain[spinner_main.getSelectedItemPosition() - 1];
                            // load the sub plans of the chosen main plan
                            if (haveNetworkConnection()) {
                                Map<String, String> params = new LinkedHashMap<String, String>();
                                params.put("acode", "sub_plan");
                                params.put("psessid", ratePrefs.getString("code", ""));
                                params.put("p_id", pkgid);
                                params.put("key", ratePrefs.getString("key", ""));
                                // A new task is started for each real selection. Each one replaces
                                // the sub spinner's adapter and "arrayvals" when its reply
                                // arrives.
                                new webServiceSubPlans().execute(params);
                            } else {
                                popAlert.setTitle("Connectivity Issues");
                                popAlert.setMessage("Please make sure that you are connected to an Active Internet connection to Login!");
                                popAlert.create().show();
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            } catch (JSONException er) {
                er.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("txt", e.toString());
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            progDialog.setProgress(progress[0]);
        }

        public String postData(Map inputMap) {

            String webServiceResponse = "[{\"status\":\"error\",\"error_code\":\"200\"}]";
            Log.d("txt", inputMap.toString());
            try {

                String url = AppHelper.getBaseUrl(ratePrefs.getString("url", ""), String.valueOf(inputMap.get("psessid")), String.valueOf(inputMap.get("acode")), String.valueOf(inputMap.get("key")));
                // psessid and uname come from the map, and cid and empid come from preferences.
                // None of them is percent-encoded apart from the whitespace replacement below.
                url = url + "&psessid=" + inputMap.get("psessid")+"&uname=" + inputMap.get("uname")+"&cid="+ratePrefs.getString("cid","")+"&empid="+ratePrefs.getString("empid","");
                url = url.replaceAll("\\s+", "%20");
                System.out.println("Url -:" + url);
                HttpRequest request = HttpRequest.get(url);
                // The reply body replaces the fallback only when the request returns without
                // throwing. On failure, onPostExecute gets the code 200 error reply.
                webServiceResponse = request.body();
                System.out.println("this is outghoiing@@" + url);
                System.out.println("this is outghoiing@@" + webServiceResponse);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return webServiceResponse;
        }
    }

}
