/*
 * Loads one unpaid invoice from the server, shows its details, and records a payment against it,
 * then opens a print screen. When the screen is created, a webService task fetches the invoice and
 * fills the read-only views. It also pre-fills the amount and saves the balance under "tparated".
 * The nav4 button checks the visible payment fields and posts them with a webService1 task. That
 * task's reply goes to PrintActivity or PrintDravivio, depending on the saved printer preference.
 * The payment type spinner decides which detail fields are visible, and visibility in turn decides
 * what is validated and sent.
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
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.valletec.iconradius.Notifications.Notificationlists;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for settling a single unpaid invoice. It is also the click listener for the cheque date
 * field once setDateTimeField has run, and onClick only responds to that field.
 */
public class Unpaidview extends AppCompatActivity implements View.OnClickListener {

    /**
     * Payment detail inputs, bound late in onCreate. Nothing reads them until nav4 is clicked, so
     * binding them after the listener is set is enough.
     */
    EditText cheque, bank;


    /**
     * Read-only invoice views that webService fills. The JSON key written into each one is set in
     * webService.onPostExecute, not by the view's name.
     */
    TextView rene, exp, usr, sdis, cgst, sgst, cname, stat, achrgs, cstat, pack, spack, accno, tpa, ip, pamt;

    TextView invoice, cdate, chq, bnk, tid, ref;

    TableLayout tbl;
    TextView msg, sel;

    EditText cmt;
    EditText amt;
    TextView receipt;
    EditText refno;
    EditText tid1;
    EditText smsno;


    /**
     * Session store for the server url, session code, key, empid, cid, username and printer
     * choice. It also carries "tparated" from the load step to the print step.
     */
    SharedPreferences ratePrefs;
    /**
     * Editor for ratePrefs. webService uses it to save the balance under "tparated", and
     * webService1 reads that value back.
     */
    SharedPreferences.Editor edit;
    /**
     * Activity context shared by the dialogs and both tasks.
     */
    final Context context = this;
    /**
     * Single alert builder reused for every message. Each caller sets both the title and the
     * message before create().show(), so nothing stale from an earlier alert is shown.
     */
    AlertDialog.Builder popAlert;
    /**
     * Action code for the initial load request. The submit request uses "unpaid_renew" instead.
     */
    String acode = "unpaid_view";
    /**
     * Shared by both tasks. Each onPreExecute replaces it with a newly shown dialog, and the
     * matching onPostExecute dismisses whatever it holds at that moment.
     */
    ProgressDialog progDialog;
    String selectedusername;

    /**
     * Spinner position read at submit time. It is mapped to the server's payment type code in
     * nav4's handler.
     */
    int paymentTypeIndex;
    Spinner ptype;
    BootstrapButton nav4;

    /**
     * Pickup id from the launching intent, or "0" when absent. It is sent with both the load and
     * the submit request.
     */
    String pickupid;
    /**
     * Launch extras. "invre" supplies the invoice number sent to the server, "uname" is stored in
     * the submit map, and "pickupid" is optional.
     */
    Bundle intentExtras;
    EditText chequedate;
    private DatePickerDialog fromDatePickerDialog;
    /**
     * Holds the cheque date dialog created on the first tap, so onClick can show it again without
     * rebuilding it.
     */
    private DatePickerDialog toDatePickerDialog;
    private SimpleDateFormat dateFormatter;
    TextView gst_tax;

    String invno;


    /**
     * Sets up the session prefs, the shared alert and progress dialog, and the intent extras. It
     * then starts the invoice load and binds the views and handlers. The load result is posted to
     * the main thread, so it can only run after this method returns, when every view field below
     * is bound.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unpaidview);
        // Cheque dates are written as four-digit year, two-digit month and two-digit day, with US
        // locale digits, so the server gets the same text on any device locale.
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        ratePrefs = getSharedPreferences("com.zestwings.inetradius.SessionFile", MODE_PRIVATE);
        edit = ratePrefs.edit();
        progDialog = new ProgressDialog(context);
        popAlert = new AlertDialog.Builder(context);
        // The shared Ok button only cancels the dialog; no alert in this screen triggers any
        // further action.
        popAlert.setCancelable(true).setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        intentExtras = getIntent().getExtras();
        // A missing pickupid extra becomes "0" rather than null. Both request builders can then
        // append it to the URL as-is.
        if (intentExtras.getString("pickupid") != null) {
            pickupid = intentExtras.getString("pickupid");
        } else {
            pickupid = "0";
        }
        cmt = (EditText) findViewById(R.id.cmt);
        smsno = (EditText) findViewById(R.id.smsno);
        amt = (EditText) findViewById(R.id.amt);
        receipt = (EditText) findViewById(R.id.rcpt);
        invoice = (TextView) findViewById(R.id.invno);
        gst_tax = (TextView) findViewById(R.id.gst_tax);
        refno = (EditText) findViewById(R.id.refno);
        tid1 = (EditText) findViewById(R.id.tid1);
        ref = (TextView) findViewById(R.id.ref);

        nav4 = (BootstrapButton) findViewById(R.id.nav4);
        // Submit handler. It validates, checks connectivity, builds the request map and starts
        // webService1. Each failed check returns without sending anything.
        nav4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("txt", "came 2 click");
                // Only the first failing check sets an error, in the order amount, bank,
                // transaction id, cheque date, cheque number. Hidden fields are skipped, so for
                // Cash only the amount is required.
                if (amt.getText().toString().length() == 0) {
                    amt.setError("Amount cannot be empty...!");
                } else if (bank.getText().toString().length() == 0 && bank.getVisibility() == View.VISIBLE) {
                    bank.setError("Bank Name cannot be empty...!");
                } else if (tid1.getText().toString().length() == 0 && tid1.getVisibility() == View.VISIBLE) {
                    tid1.setError("transcation no cannot be empty...!");
                } else if (chequedate.getText().toString().length() == 0 && chequedate.getVisibility() == View.VISIBLE) {
                    chequedate.setError("Cheque date cannot be empty...!");
                } else if (cheque.getText().toString().length() == 0 && cheque.getVisibility() == View.VISIBLE) {
                    cheque.setError("Cheque no cannot be empty...!");
                }
                else {
                    // Checked again at submit time because the network may have dropped since the
                    // screen was loaded.
                    if (!haveNetworkConnection()) {
                        popAlert.setTitle("Connectivity Issues");
                        popAlert.setMessage("Please make sure that you are connected to an Active Internet connection.");
                        popAlert.create().show();
                    } else {
                        ratePrefs.getString("arrayvals", "").split(",");
                        // LinkedHashMap keeps insertion order, but webService1.postData reads each
                        // key by name and builds its own URL order.
                        Map<String, String> params3 = new LinkedHashMap<>();
                        params3.put("acode", "unpaid_renew");
                        params3.put("psessid", ratePrefs.getString("code", ""));
                        // This map entry is not read by webService1.postData. That method appends
                        // the "invre" extra as invno.
                        params3.put("invno", intentExtras.getString("uname"));
                        params3.put("pickupid", pickupid);
                        params3.put("paid_amount", amt.getText().toString());
                        params3.put("receipt_no", receipt.getText().toString());
                        params3.put("key", ratePrefs.getString("key", ""));
                        // Spinner position to server code: Cash 0 sends "1", Cheque 1 sends "2",
                        // EDC_machine 2 sends "5", Online Transfer 3 sends "3", and Payment
                        // Gateway 4 sends "4". Any other position is sent as the raw position
                        // number. Reordering items1 changes these codes.
                        paymentTypeIndex = ptype.getSelectedItemPosition();
                        if (paymentTypeIndex == 0) {
                            params3.put("payment_type", "1");
                        } else if (paymentTypeIndex == 1) {
                            params3.put("payment_type", "2");
                        } else if (paymentTypeIndex == 2) {
                            params3.put("payment_type", "5");
                        } else if (paymentTypeIndex == 3) {
                            params3.put("payment_type", "3");
                        } else if (paymentTypeIndex == 4) {
                            params3.put("payment_type", "4");
                        } else {
                            params3.put("payment_type", String.valueOf(ptype.getSelectedItemPosition()));
                        }
                        // Hidden fields are sent as empty strings, not omitted, so the URL always
                        // carries every parameter name.
                        if (bank.getVisibility() == View.VISIBLE) {
                            params3.put("cheque_bank_name", bank.getText().toString());
                        } else {
                            params3.put("cheque_bank_name", "");
                        }
                        // When the field is visible the validation above has already rejected an
                        // empty date, so fdt holds the picked text here.
                        if (chequedate.getVisibility() == View.VISIBLE) {
                            String fdt = "";
                            if (chequedate.getText().length() > 0) {
                                fdt = chequedate.getText().toString();

                            }
                            params3.put("cheque_date", fdt);
                        } else {
                            params3.put("cheque_date", "");
                        }
                        // The reference number is checked only here, after the other validations
                        // have passed. An empty value stops the submit with an alert before any
                        // request starts.
                        if (refno.getVisibility() == View.VISIBLE) {
                            if (refno.getText().toString().equals("")) {
                                popAlert.setTitle("Connectivity Issues");
                                popAlert.setMessage("Please enter ref no.");
                                popAlert.create().show();
                                return;
                            } else {
                                params3.put("refno", refno.getText().toString());
                            }
                        } else {
                            params3.put("refno", "");
                        }


                        // cheque_no carries the cheque number when the cheque field is visible,
                        // and otherwise the transaction id. For example, Online Transfer with
                        // transaction id T1 sends cheque_no=T1, while Cash sends it empty. Only
                        // one of the two fields is visible at a time.
                        if (cheque.getVisibility() == View.VISIBLE || tid1.getVisibility() == View.VISIBLE) {
                            if (cheque.getVisibility() == View.VISIBLE) {
                                params3.put("cheque_no", cheque.getText().toString());
                            } else {
                                params3.put("cheque_no", tid1.getText().toString());
                            }
                        } else {
                            params3.put("cheque_no", "");
                        }
                        params3.put("smsmobile", smsno.getText().toString());
                        params3.put("comment", cmt.getText().toString());

                        // AsyncTask instances run once, so a new task is made per click. Its
                        // non-cancelable progress dialog blocks further clicks until the reply
                        // arrives.
                        webService1 httpRequestService3 = new webService1();
                        httpRequestService3.execute(params3);
                    }
                }
            }
        });

        selectedusername = intentExtras.getString("uname");
        // Without a connection the invoice is never loaded and the views keep their layout text.
        // The user must reopen the screen to retry.
        if (!haveNetworkConnection()) {
            popAlert.setTitle("Connectivity Issues");
            popAlert.setMessage("Please make sure that you are connected to an Active Internet connection to Login!");
            popAlert.create().show();
        } else {
            Map<String, String> params2 = new LinkedHashMap<>();
            params2.put("acode", acode);
            params2.put("psessid", ratePrefs.getString("code", ""));
            params2.put("pickupid", pickupid);
            // The load request identifies the invoice by the "invre" extra, which is the same
            // value the submit URL sends as invno.
            params2.put("invno", intentExtras.getString("invre"));
            params2.put("key", ratePrefs.getString("key", ""));
            webService httpRequestService2 = new webService();
            httpRequestService2.execute(params2);
        }
        // The title greets the logged-in user from the session prefs, falling back to an empty
        // name.
        getSupportActionBar().setTitle("Welcome, " + ratePrefs.getString("username", ""));

        cheque = (EditText) findViewById(R.id.cheque);
        bank = (EditText) findViewById(R.id.bank);
        chequedate = (EditText) findViewById(R.id.chequedate);
        // The first tap builds and shows the date dialog and moves the click handling to this
        // activity. Later taps go through onClick, which shows that dialog again.
        chequedate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setDateTimeField();
            }
        });

        chq = (TextView) findViewById(R.id.chq);
        bnk = (TextView) findViewById(R.id.bnk);
        tpa = (TextView) findViewById(R.id.tpa);
        pamt = (TextView) findViewById(R.id.pamt);
        cdate = (TextView) findViewById(R.id.cdate);
        ptype = (Spinner) findViewById(R.id.ptype);
        cgst = (TextView) findViewById(R.id.cgst);
        sgst = (TextView) findViewById(R.id.sgst);
        tid = (TextView) findViewById(R.id.tid);


        // Labels are matched by exact text in the selection handler below, so renaming an entry
        // here also means changing the matching string there. nav4 maps the spinner position of
        // each entry to the payment type code it sends, so order matters too.
        String[] items1 = new String[]{"Cash", "Cheque", "EDC_machine", "Online Transfer","Payment Gateway"};
        ArrayAdapter<String> adapter1 = new ArrayAdapter<>(getApplicationContext(), R.layout.simple, items1);
        ptype.setAdapter(adapter1);
        // Each branch sets the visibility of every payment detail field, which also decides which
        // fields nav4 validates and sends. "Online Transfer" and "Payment Gateway" show only the
        // transaction id.
        ptype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only one label can match, so splitting the checks into two if-chains still runs
                // at most one branch per selection.
                if (ptype.getSelectedItem().toString().equals("Cash")) {
                    cheque.setVisibility(View.GONE);
                    bank.setVisibility(View.GONE);
                    chequedate.setVisibility(View.GONE);
                    chq.setVisibility(View.GONE);
                    bnk.setVisibility(View.GONE);
                    cdate.setVisibility(View.GONE);
                    ref.setVisibility(View.GONE);
                    refno.setVisibility(View.GONE);
                    tid.setVisibility(View.GONE);
                    tid1.setVisibility(View.GONE);

                } else if (ptype.getSelectedItem().toString().equals("Cheque")) {
                    cheque.setVisibility(View.VISIBLE);
                    bank.setVisibility(View.VISIBLE);
                    chequedate.setVisibility(View.VISIBLE);
                    chq.setVisibility(View.VISIBLE);
                    bnk.setVisibility(View.VISIBLE);
                    cdate.setVisibility(View.VISIBLE);
                    ref.setVisibility(View.GONE);
                    refno.setVisibility(View.GONE);
                    tid.setVisibility(View.GONE);
                    tid1.setVisibility(View.GONE);

                }
                if (ptype.getSelectedItem().toString().equals("EDC_machine")) {
                    cheque.setVisibility(View.GONE);
                    bank.setVisibility(View.GONE);
                    chequedate.setVisibility(View.GONE);
                    chq.setVisibility(View.GONE);
                    bnk.setVisibility(View.GONE);
                    cdate.setVisibility(View.GONE);
                    ref.setVisibility(View.VISIBLE);
                    refno.setVisibility(View.VISIBLE);
                    tid.setVisibility(View.GONE);
                    tid1.setVisibility(View.GONE);

                } else if (ptype.getSelectedItem().toString().equals("Online Transfer") || ptype.getSelectedItem().toString().equals("Payment Gateway")) {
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

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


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

    /**
     * Returns true as soon as any network the system reports is in the CONNECTED state, and false
     * when there is no manager, no network list or nothing connected. It does not check that the
     * server is reachable.
     */
    private boolean haveNetworkConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            if (netInfo != null) {
                for (int i = 0; i < netInfo.length; i++) {
                    if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reached only after setDateTimeField has made this activity the date field's listener. The
     * dialog is shown again without being rebuilt, so it is not reset to today.
     */
    @Override
    public void onClick(View view) {
        if (view == chequedate) {
            toDatePickerDialog.show();
        }

    }

    /**
     * Back starts the unpaid invoice list screen rather than calling super, so the back press
     * itself does not finish this activity.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(Unpaidview.this, Unpaidinvoice.class);
        startActivity(i);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.hme, menu);
        return true;
    }

    /**
     * Returns true for the two handled items, notifications and home, each of which starts its
     * screen. Other ids go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.notifi) {
            Intent i = new Intent(Unpaidview.this, Notificationlists.class);
            startActivity(i);
        } else if (id == R.id.hm) {
            Intent i = new Intent(Unpaidview.this, Home.class);
            startActivity(i);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Rebuilds the dialog preset to today on each call and shows it. The chosen date is written
     * back as yyyy-MM-dd using the US locale.
     */
    private void setDateTimeField() {
        chequedate.setOnClickListener(this);

        Calendar newCalendar = Calendar.getInstance();
        // The dialog opens on the current year, month and day from the device clock.
        toDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // DatePicker reports months from 0 and Calendar.set takes the same 0-based month,
                // so no adjustment is needed before formatting. The time of day stays at now, but
                // the formatter drops it.
                newDate.set(year, monthOfYear, dayOfMonth);
                chequedate.setText(dateFormatter.format(newDate.getTime()));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        toDatePickerDialog.show();
    }

    /**
     * Submits the payment and routes the server's reply to the print screen chosen in the
     * preferences, or to an error alert.
     */
    private class webService1 extends AsyncTask<Map, Integer, String> {

        /**
         * Runs on the main thread before the request. The spinner dialog cannot be cancelled, so
         * the user waits for onPostExecute to dismiss it.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            progDialog = ProgressDialog.show(context,
                    "Requesting Our Server",
                    "Fetching data.....", true);

            progDialog.setProgress(0);
            progDialog.setCancelable(false);
        }

        /**
         * Runs off the main thread. Only the first map is used, and postData never throws,
         * returning the reply or the fallback text.
         */
        protected String doInBackground(Map... args) {
            return postData(args[0]);
        }

        /**
         * Expects a JSON array whose first object holds "status", "my_invoice" (itself a JSON
         * string), and optionally "error_code" and "print_format". Any parse failure goes to the
         * catch at the end.
         */
        protected void onPostExecute(String result) {
            progDialog.dismiss();
            Log.d("webService", "HTTP Request Result: " + result);
            JSONArray jsonArray;
            try {
                // Throws if the reply is not a JSON array, for example an HTML error page. That
                // case reaches the catch and its generic alert.
                jsonArray = new JSONArray(result);
                Log.d("webService", "HTTP Request Result: 1" + jsonArray.toString());
                JSONObject object = jsonArray.getJSONObject(0);
                JSONObject jsonObject;
                Intent i;

                    // "my_invoice" is parsed before status is checked. If it is missing or not
                    // valid JSON, the outer catch shows the technical-error alert.
                    jsonObject = new JSONObject(object.getString("my_invoice"));
                    if (!object.getString("status").equals("error")) {
                        // The saved printer preference picks the print screen. Any value other
                        // than "Others" or "Dravivio" starts no screen.
                        if (ratePrefs.getString("printer", "").equals("Others")) {
                            i = new Intent(Unpaidview.this, PrintActivity.class);
                            // Each extra has its own try, so a key missing from my_invoice becomes
                            // an empty string instead of aborting the whole print.
                            try {
                                i.putExtra("uname", jsonObject.getString("username"));
                            } catch (Exception e) {
                                i.putExtra("uname", "");
                            }
                            try {
                                i.putExtra("acno", jsonObject.getString("acno"));
                            } catch (Exception e) {
                                i.putExtra("acno", "");
                            }
                            try {
                                i.putExtra("cname", jsonObject.getString("name"));
                            } catch (Exception e) {
                                i.putExtra("cname", "");
                            }
                            try {
                                i.putExtra("invno", jsonObject.getString("invid"));
                            } catch (Exception e) {
                                i.putExtra("invno", "");
                            }
                            // The receipt number comes from the form, not from the server reply.
                            try {
                                i.putExtra("ref", receipt.getText().toString());
                            } catch (Exception e) {
                                i.putExtra("recno", "");
                            }

                            try {
                                i.putExtra("renew", jsonObject.getString("pkgid"));
                            } catch (Exception e) {
                                i.putExtra("renew", "");
                            }
                            try {
                                i.putExtra("subplan", jsonObject.getString("subplanname"));
                            } catch (Exception e) {
                                i.putExtra("subplan", "");
                            }
                            try {
                                // "nxt" and "expiration" both carry the expiration value, and
                                // "cbal" and "bal" both carry current_balance, so the print screen
                                // finds them under either key.
                                i.putExtra("nxt", jsonObject.getString("expiration"));
                            } catch (Exception e) {
                                i.putExtra("nxt", "");
                            }
                            try {
                                i.putExtra("cbal", jsonObject.getString("current_balance"));
                            } catch (Exception e) {
                                i.putExtra("cbal", "");
                            }
                            try {
                                i.putExtra("packamt", jsonObject.getString("pkg_amnt"));
                            } catch (Exception e) {
                                i.putExtra("packamt", "");
                            }
                            try {
                                i.putExtra("pre", jsonObject.getString("previous_balance"));
                            } catch (Exception e) {
                                i.putExtra("pre", "");
                            }
                            try {
                                i.putExtra("prepay", jsonObject.getString("previous_payments"));
                            } catch (Exception e) {
                                i.putExtra("prepay", "");
                            }
                            try {
                                i.putExtra("stax", jsonObject.getString("servicetax"));
                            } catch (Exception e) {
                                i.putExtra("stax", "");
                            }
                            try {
                                i.putExtra("dis", jsonObject.getString("discount"));
                            } catch (Exception e) {
                                i.putExtra("dis", "");
                            }
                            try {
                                // Reads the balance that webService saved when the invoice was
                                // loaded. If that save never happened, it is whatever an earlier
                                // screen left, or empty.
                                i.putExtra("tpa", ratePrefs.getString("tparated", ""));
                            } catch (Exception e) {
                                i.putExtra("tpa", "");
                            }
                            try {
                                i.putExtra("totpaid", jsonObject.getString("paidamount"));
                            } catch (Exception e) {
                                i.putExtra("totpaid", "");
                            }
                            try {
                                i.putExtra("bal", jsonObject.getString("current_balance"));
                            } catch (Exception e) {
                                i.putExtra("bal", "");
                            }
                            try {
                                // print_format is read from the outer reply object, not from
                                // my_invoice. The fallback text is passed through when it is
                                // absent.
                                i.putExtra("print_format", object.getString("print_format"));
                            } catch (Exception e) {
                                i.putExtra("print_format", "No Print format.");
                            }

                            try {
                                i.putExtra("expiration", jsonObject.getString("expiration"));
                            } catch (Exception e) {
                                i.putExtra("expiration", "");
                            }
                            try {
                                i.putExtra("lastrenew", jsonObject.getString("lastrenew"));
                            } catch (Exception e) {
                                i.putExtra("lastrenew", "");
                            }

                            // Starts the print screen while this activity stays underneath it.
                            startActivity(i);
                        }
                        // Builds the same extras as the branch above, for the other printer
                        // screen. A change to one extra list must be mirrored in the other.
                        if (ratePrefs.getString("printer", "").equals("Dravivio")) {
                            i = new Intent(Unpaidview.this, PrintDravivio.class);
                            try {
                                i.putExtra("uname", jsonObject.getString("username"));
                            } catch (Exception e) {
                                i.putExtra("uname", "");
                            }
                            try {
                                i.putExtra("acno", jsonObject.getString("acno"));
                            } catch (Exception e) {
                                i.putExtra("acno", "");
                            }
                            try {
                                i.putExtra("cname", jsonObject.getString("name"));
                            } catch (Exception e) {
                                i.putExtra("cname", "");
                            }
                            try {
                                i.putExtra("invno", jsonObject.getString("invid"));
                            } catch (Exception e) {
                                i.putExtra("invno", "");
                            }
                            try {
                                i.putExtra("ref", receipt.getText().toString());
                            } catch (Exception e) {
                                i.putExtra("recno", "");
                            }

                            try {
                                i.putExtra("renew", jsonObject.getString("pkgid"));
                            } catch (Exception e) {
                                i.putExtra("renew", "");
                            }
                            try {
                                i.putExtra("subplan", jsonObject.getString("subplanname"));
                            } catch (Exception e) {
                                i.putExtra("subplan", "");
                            }
                            try {
                                i.putExtra("nxt", jsonObject.getString("expiration"));
                            } catch (Exception e) {
                                i.putExtra("nxt", "");
                            }
                            try {
                                i.putExtra("cbal", jsonObject.getString("current_balance"));
                            } catch (Exception e) {
                                i.putExtra("cbal", "");
                            }
                            try {
                                i.putExtra("packamt", jsonObject.getString("pkg_amnt"));
                            } catch (Exception e) {
                                i.putExtra("packamt", "");
                            }
                            try {
                                i.putExtra("pre", jsonObject.getString("previous_balance"));
                            } catch (Exception e) {
                                i.putExtra("pre", "");
                            }
                            try {
                                i.putExtra("prepay", jsonObject.getString("previous_payments"));
                            } catch (Exception e) {
                                i.putExtra("prepay", "");
                            }
                            try {
                                i.putExtra("stax", jsonObject.getString("servicetax"));
                            } catch (Exception e) {
                                i.putExtra("stax", "");
                            }
                            try {
                                i.putExtra("dis", jsonObject.getString("discount"));
                            } catch (Exception e) {
                                i.putExtra("dis", "");
                            }
                            try {
                                i.putExtra("tpa", ratePrefs.getString("tparated", ""));
                            } catch (Exception e) {
                                i.putExtra("tpa", "");
                            }
                            try {
                                i.putExtra("totpaid", jsonObject.getString("paidamount"));
                            } catch (Exception e) {
                                i.putExtra("totpaid", "");
                            }
                            try {
                                i.putExtra("bal", jsonObject.getString("current_balance"));
                            } catch (Exception e) {
                                i.putExtra("bal", "");
                            }
                            try {
                                i.putExtra("print_format", object.getString("print_format"));
                            } catch (Exception e) {
                                i.putExtra("print_format", "No Print format.");
                            }
                            try {
                                i.putExtra("expiration", jsonObject.getString("expiration"));
                            } catch (Exception e) {
                                i.putExtra("expiration", "");
                            }
                            try {
                                i.putExtra("lastrenew", jsonObject.getString("lastrenew"));
                            } catch (Exception e) {
                                i.putExtra("lastrenew", "");
                            }
                            startActivity(i);
                        }
                    } else if (object.getString("status").equals("error")) {
                        if (object.getString("error_code").equals("200")) {
                            popAlert.setTitle("Oops! Errors Found");
                            popAlert.setMessage("Unkown technical error.Please contact admin.");
                            popAlert.create().show();
                        } else if (object.getString("error_code").equals("201")) {
                            popAlert.setTitle("Oops! Errors Found");
                            popAlert.setMessage("No Data Found.");
                            popAlert.create().show();
                        } else if (object.getString("error_code").equals("202")) {
                            popAlert.setTitle("Oops! Errors Found");
                            popAlert.setMessage("Session expired please login again.");
                            popAlert.create().show();
                        } else if (object.getString("error_code").equals("203")) {
                            popAlert.setTitle("Oops! Errors Found");
                            popAlert.setMessage("Technical error.Please try again.");
                            popAlert.create().show();
                        } else if (object.getString("error_code").equals("204")) {
                            popAlert.setTitle("Oops! Errors Found");
                            popAlert.setMessage("Permission denied.Please contact your administrator.");
                            popAlert.create().show();
                        }
                    }

            } catch (Exception e) {
                // Covers bad JSON, a missing "my_invoice" or "status", and the fallback reply, all
                // shown as the same generic alert.
                Log.d("txt", e.toString());
                popAlert.setTitle("Oops! Errors Found");
                popAlert.setMessage("Unkown technical error.Please contact admin.");
                popAlert.create().show();
            }
        }

        /**
         * Sets progress on whichever dialog progDialog holds when it is called.
         */
        protected void onProgressUpdate(Integer... progress) {
            progDialog.setProgress(progress[0]);
        }

        public String postData(Map params) {
            // The fallback is the server's error reply for code 200. onPostExecute reads
            // my_invoice before status, so a failed request ends in its catch, which shows the
            // technical-error alert.
            String output = "[{\"status\":\"error\",\"error_code\":\"200\"}]";
            try {
                // Session code, action code and key come from the map, and the server address from
                // prefs. The remaining parameters are appended as a query string.
                String tempUrl = AppHelper.getBaseUrl(ratePrefs.getString("url", ""), String.valueOf(params.get("psessid")), String.valueOf(params.get("acode")), String.valueOf(params.get("key")));
                // The user-typed values are URL-encoded; whitespace left in the rest is rewritten
                // on the next line.
                tempUrl = tempUrl + "&psessid=" + params.get("psessid") + "&empid=" + ratePrefs.getString("empid", "") + "&cid=" + ratePrefs.getString("cid", "") + "&invno=" + intentExtras.getString("invre") + "&paid_amount=" + URLEncoder.encode(String.valueOf(params.get("paid_amount")), "UTF-8") + "&receipt_no=" + URLEncoder.encode(String.valueOf(params.get("receipt_no")), "UTF-8") + "&payment_type=" + params.get("payment_type") + "&cheque_bank_name=" + URLEncoder.encode(String.valueOf(params.get("cheque_bank_name")), "UTF-8") + "&cheque_date=" + URLEncoder.encode(String.valueOf(params.get("cheque_date")), "UTF-8") + "&cheque_no=" + URLEncoder.encode(String.valueOf(params.get("cheque_no")), "UTF-8") + "&smsmobile=" + URLEncoder.encode(String.valueOf(params.get("smsmobile")), "UTF-8") + "&comment=" + URLEncoder.encode(String.valueOf(params.get("comment")), "UTF-8") + "&refno=" + URLEncoder.encode(String.valueOf(params.get("refno")), "UTF-8")+"&pickupid="+pickupid;
                // Each run of whitespace becomes a single %20, so "a  b" in an unencoded part
                // becomes "a%20b". Encoded parts already carry spaces as "+" from URLEncoder and
                // are not affected.
                tempUrl = tempUrl.replaceAll("\\s+", "%20");
                // A GET request whose body replaces the fallback only when the call completes
                // without throwing.
                String response = HttpRequest.get(tempUrl).body();
                System.out.println("this is outghoiing@@" + response);
                output = response;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return output;
        }
    }

    /**
     * Fetches one invoice by number and fills the read-only views, the amount field and the stored
     * "tparated" balance.
     */
    private class webService extends AsyncTask<Map, Integer, String> {

        protected void onPreExecute() {
            super.onPreExecute();
            progDialog = ProgressDialog.show(context,
                    "Requesting Our Server",
                    "Fetching data.....", true);

            progDialog.setProgress(0);
            progDialog.setCancelable(false);
        }

        protected String doInBackground(Map... args) {
            return postData(args[0]);
        }

        /**
         * Any failure here only logs, so a bad reply leaves the screen unfilled with no alert
         * shown.
         */
        protected void onPostExecute(String result) {
            progDialog.dismiss();
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(result);
                Log.d("webService", "HTTP Request Result: 1" + jsonArray.toString());
                JSONObject object = jsonArray.getJSONObject(0);
                JSONObject jsonObject;
                // "unapid_invoice_list" is parsed before status is checked. An error reply without
                // that key goes straight to the catch and shows no error alert.
                jsonObject = new JSONObject(object.getString("unapid_invoice_list"));
                if (object.getString("status").equals("error")) {
                    if (object.getString("status").equals("error")) {
                        if (object.getString("error_code").equals("200")) {
                            popAlert.setTitle("Oops! Errors Found");
                            popAlert.setMessage("Unkown technical error.Please contact admin.");
                            popAlert.create().show();
                        } else if (object.getString("error_code").equals("201")) {
                            popAlert.setTitle("Oops! Errors Found");
                            popAlert.setMessage("No Data Found.");
                            popAlert.create().show();
                        } else if (object.getString("error_code").equals("202")) {
                            popAlert.setTitle("Oops! Errors Found");
                            popAlert.setMessage("Session expired please login again.");
                            popAlert.create().show();
                        } else if (object.getString("error_code").equals("203")) {
                            popAlert.setTitle("Oops! Errors Found");
                            popAlert.setMessage("Technical error.Please try again.");
                            popAlert.create().show();
                        } else if (object.getString("error_code").equals("204")) {
                            popAlert.setTitle("Oops! Errors Found");
                            popAlert.setMessage("Permission denied.Please contact your administrator.");
                            popAlert.create().show();
                        }
                    }
                } else {
                    // The renew date is compared with a fixed cutoff, using the same pattern for
                    // both strings. If renew_date is missing or not in this pattern, the exception
                    // skips every field fill below.
                    String gstdate = "2017-07-01 00:00:00";
                    String gst_dt=jsonObject.getString("renew_date");

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date1 = sdf.parse(gstdate);
                    Date date2 = sdf.parse(gst_dt);

                    // Only a renew date strictly after the cutoff changes the tax label. An equal
                    // or earlier date keeps the layout text.
                    if (date2.after(date1)) {
                        System.out.println("Date2 is before Date1");
                        gst_tax.setText("Gst_Tax");
                    }



                        // Each view is filled in its own try, so one missing key leaves only that
                        // view unchanged.
                        try {
                            invoice.setText(jsonObject.getString("invid"));
                        } catch (Exception ignore) {
                        }
                        try {
                            usr.setText(jsonObject.getString("uname"));
                        } catch (Exception ignore) {
                        }
                        try {
                            accno.setText(jsonObject.getString("acno"));
                        } catch (Exception ignore) {
                        }
                        try {
                            cname.setText(jsonObject.getString("name"));
                        } catch (Exception ignore) {
                        }
                        try {
                            // The JSON key decides each view's content: stat shows billing_addr,
                            // cstat shows renew_date, ip shows previous_balance and rene shows
                            // previous_payments.
                            stat.setText(jsonObject.getString("billing_addr"));
                        } catch (Exception ignore) {
                        }
                        try {
                            cstat.setText(jsonObject.getString("renew_date"));
                        } catch (Exception ignore) {
                        }
                        try {
                            pack.setText(jsonObject.getString("pkgname"));
                        } catch (Exception ignore) {
                        }
                        try {
                            spack.setText(jsonObject.getString("subpkg"));
                        } catch (Exception ignore) {
                        }
                        try {
                            ip.setText(jsonObject.getString("previous_balance"));
                        } catch (Exception ignore) {
                        }
                        try {
                            exp.setText(jsonObject.getString("exp_date"));
                        } catch (Exception ignore) {
                        }
                        try {
                            rene.setText(jsonObject.getString("previous_payments"));
                        } catch (Exception ignore) {
                        }
                        try {
                            sdis.setText(jsonObject.getString("discount"));
                        } catch (Exception ignore) {
                        }
                        try {
                            achrgs.setText(jsonObject.getString("servicetax_total"));
                        } catch (Exception ignore) {
                        }
                        try {
                            tpa.setText(jsonObject.getString("paidamt"));
                        } catch (Exception ignore) {
                        }
                        try {
                            // Pre-fills the payable amount with the current balance, which the
                            // user may edit. The same value is committed synchronously for
                            // webService1 to pass as "tpa". If current_bal is missing, both steps
                            // are skipped and any earlier "tparated" value stays.
                            amt.setText(jsonObject.getString("current_bal"));
                            edit.putString("tparated", jsonObject.getString("current_bal"));
                            edit.commit();
                        } catch (Exception ignore) {
                        }

                        try {
                            pamt.setText(jsonObject.getString("pkgamnt"));
                        } catch (Exception ignore) {
                        }



                }

            }catch (Exception e) {
                e.printStackTrace();
                Log.d("txt", e.toString());
            }
        }

        protected void onProgressUpdate(Integer... progress) {
            progDialog.setProgress(progress[0]);
        }

        /**
         * Builds the load URL from the map and the stored empid and returns the reply text, or the
         * fallback on any exception.
         */
        public String postData(Map params) {
            // The server's error reply for code 200; unapid_invoice_list is read before status, so
            // a failed request still ends in onPostExecute's catch.
            String output = "[{\"status\":\"error\",\"error_code\":\"200\"}]";
            try {
                String tempUrl = AppHelper.getBaseUrl(ratePrefs.getString("url", ""), String.valueOf(params.get("psessid")), String.valueOf(params.get("acode")), String.valueOf(params.get("key")));
                // Nothing here is URL-encoded, so the invoice number and empid are sent as stored.
                // Only whitespace is rewritten, on the next line.
                tempUrl = tempUrl + "&psessid=" + params.get("psessid") + "&invno=" + params.get("invno") + "&empid=" + ratePrefs.getString("empid", "");
                // Collapses each run of whitespace into one %20 so that values containing spaces
                // still form a valid URL.
                tempUrl = tempUrl.replaceAll("\\s+", "%20");
                String response = HttpRequest.get(tempUrl).body();
                System.out.println("this is outghoiing@@" + response);
                output = response;
                System.out.println(output);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return output;
        }
    }
}
