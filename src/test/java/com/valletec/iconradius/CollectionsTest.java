/*
 * Drives the collections screens end to end through AppDriver against the test server inherited
 * from AppTest, then checks both what the screens show and what the server recorded. Each test
 * logs in through home() or search(), taps and types into views by their id names, and reads the
 * server's stored comments and payments as JSON arrays. Several tests swap the "code" or "url"
 * preference to force an expired session or a failed connection, and put the saved value back
 * before going on, because later steps read the same shared preferences. Expected dates are
 * offsets from today.
 */
package com.valletec.iconradius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Collections: search a subscriber, view one, comment, renew and pay, print the bill. */
public class CollectionsTest extends AppTest {
    /**
     * Taken once per test instance. Every expected expiry and cheque date is an offset from it, so
     * it matches the app only while both run on the same calendar day.
     */
    private final LocalDate today = LocalDate.now();

    @Test
    public void searchesByEachTypeAndExpiryRangeThenViewsAndDials() throws Exception {
        // With no search text and the default search type, the first search lists all four
        // subscribers in the server's order.
        AppDriver app = search();
        app.click("serch");
        assertEquals(Arrays.asList("ravi", "meena", "arun", "sita"), rows(app, R.id.eligible));
        // Each row gives the radio button to pick, the text to type into "ser", and the single
        // subscriber that search must return.
        String[][] byType = {{"rusername", "me", "meena"}, {"rmobileno", "500003", "arun"}, {"raccno", "1004", "sita"}};
        for (String[] t : byType) {
            app.click(t[0]);
            app.type("ser", t[1]);
            app.click("serch");
            assertEquals(Collections.singletonList(t[2]), rows(app, R.id.eligible));
        }
        app.click("rall");
        app.type("ser", "me");                                    // All sends the typed text
        app.click("serch");
        assertEquals(Collections.singletonList("meena"), rows(app, R.id.eligible));
        app.type("ser", "");
        // "ser" is cleared first so only the expiry range applies. That range runs from tomorrow
        // to five days ahead and matches ravi and sita.
        app.type("frmdt", today.plusDays(1).toString());
        app.type("todt", today.plusDays(5).toString());
        app.click("serch");
        assertEquals(Arrays.asList("ravi", "sita"), rows(app, R.id.eligible));

        // Row 1 of the filtered list (ravi, sita) is sita, whose details the view screen then
        // shows.
        app.row("serchlst", 1);
        assertEquals(Serchview.class, app.current().getClass());
        assertEquals("Selected User : sita", app.text("sel"));
        assertEquals("Sita Rao", app.text("cname"));
        assertEquals("Home 50M", app.text("pack"));
        assertEquals(today.plusDays(1).toString(), app.text("exp"));
        app.click("mbl");
        // Tapping the mobile number must produce a DIAL intent for the subscriber's number, which
        // the driver writes into its screen text.
        assertTrue(app.screen().contains("(opens android.intent.action.DIAL tel:9876500004)"));
    }

    @Test
    public void searchAndViewShowTheServerAlertsAndRefuseAnEmptySearch() throws Exception {
        AppDriver app = search();
        // A type is picked but "ser" is left empty, so the app must refuse the search with its own
        // alert.
        app.click("rusername");
        app.click("serch");
        assertEquals("*Please Enter Serach Value.", app.dialogMessage());
        app.ok();
        app.type("ser", "nobody");
        app.click("serch");
        assertEquals("No Data Found.!", app.dialogMessage());
        app.ok();
        // The session code is saved for restoring. The replacement is a value the server never
        // issued, which makes it answer with the expired-session message.
        String code = AppDriver.prefs().getString("code", "");
        AppDriver.prefs().edit().putString("code", "never-issued").commit();
        app.type("ser", "ravi");
        app.click("serch");
        assertEquals("Session expired please login again.", app.dialogMessage());
        app.ok();
        // Restored because the shared failure helper and the later view steps need a valid
        // session.
        AppDriver.prefs().edit().putString("code", code).commit();
        // no server, then a reply that is no array: the technical-error alert
        alertsWhenTheServerFailsOrAnswersNoArray(app, "serch");
        // Opening the view screen straight from an Intent skips the search. An unknown uname gives
        // the view's own alert, whose text lacks the search alert's trailing "!".
        app.start(Serchview.class, new Intent().putExtra("uname", "nobody").putExtra("mobile", ""));
        assertEquals("No Data Found.", app.dialogMessage());
        app.ok();
        // Port 1 on the loopback address is expected to refuse the connection, so the view's
        // request fails and the technical-error alert appears.
        AppDriver.prefs().edit().putString("url", "http://127.0.0.1:1/").commit();
        app.start(Serchview.class, new Intent().putExtra("uname", "ravi").putExtra("mobile", ""));
        assertEquals(TECHNICAL, app.dialogMessage());
    }

    @Test
    public void storesACommentOnTheSubscriber() throws Exception {
        AppDriver app = search();
        app.click("serch");
        // Index 3 of the unfiltered list is sita, which is why the stored comment names her.
        app.row("serchlst", 3);
        app.click("nav3");
        // Reason index 4 reaches the server as its text, not its index, as the "resn" check shows.
        app.pick("spinner", 4);
        app.type("cmt", "back after the holidays");
        app.click("submit");
        assertEquals(Serch.class, app.current().getClass());
        // The server keeps every comment it receives, so exactly one must be there after a single
        // submit.
        JSONArray comments = server.comments();
        assertEquals(1, comments.length());
        JSONObject c = comments.getJSONObject(0);
        // empid is not typed on this screen.
        assertEquals(Arrays.asList("sita", "Will not renew for a month", "back after the holidays", "7"),
                Arrays.asList(c.getString("uname"), c.getString("resn"), c.getString("notes"), c.getString("empid")));
        assertFalse(app.screen().contains("Comment not saved"));

        app.click("serch");                                       // a comment the server never got is told
        app.row("serchlst", 3);
        app.click("nav3");
        // The url is broken only after the comment form is reached, so the earlier navigation
        // still loads from the working server.
        AppDriver.prefs().edit().putString("url", "http://127.0.0.1:1/").commit();
        app.click("submit");
        assertEquals(Serch.class, app.current().getClass());
        assertTrue(app.screen().contains("(toast: Comment not saved.Please try again.)"));
        // The count is still one: the failed submit stored nothing, yet the app went back to the
        // search with a toast.
        assertEquals(1, server.comments().length());
    }

    @Test
    public void renewsAPickupPaidNowExtendsTheExpiryAndPrintsOnTheDravivio() throws Exception {
        AppDriver app = home();
        app.click("nav_collections");
        app.click("nav5");
        app.click("serch");
        app.row("serchlst", 0);                                   // ravi's pickup 55
        app.click("nav1");
        assertEquals("Home 50M", selected(app, "spinner_main"));
        assertEquals("Monthly", selected(app, "sub"));
        assertEquals("531.00", app.text("amt"));                  // 500 - 50 discount + 18% GST
        // CGST is half the 18% tax on the discounted 450: 450 × 0.09 = 40.50. The two halves add
        // 81, which gives 531.00.
        assertEquals("Rs. 40.50", app.text("cgst"));
        // Units index 1 renews two months, which the bill shows as "Monthly x 2".
        app.pick("units", 1);
        app.type("amt", "1121.00");
        app.type("receipt", "R7001");
        app.click("nav4");
        assertEquals(PrintDravivio.class, app.current().getClass());
        String bill = app.text("receipt");
        // Ravi's expiry is five days ahead, the end of the range in the first test, and two
        // monthly units add 60 days to it.
        String expiry = today.plusDays(5 + 60).toString();
        // The bill is also the assertion message, so a failure prints the whole text.
        assertTrue(bill, bill.contains("Invoice No   : INV1005\n") && bill.contains("Plan         : Home 50M / Monthly x 2\n")
                && bill.contains("Valid till   : " + expiry + "\n") && bill.contains("Paid         : 1121.00\n"));
        app.click("print");
        assertTrue(app.screen().contains("(toast: OPERATION SUCCESS)"));
        // The printer must have received exactly one job, and its text must equal the bill on
        // screen.
        assertEquals(Collections.singletonList(bill), app.printer.printed());
        JSONObject paid = server.payments().getJSONObject(0);
        assertEquals("INV1005 1121.00 R7001 1", paid.getString("invno") + " " + paid.getString("amount") + " "
                + paid.getString("receipt_no") + " " + paid.getString("payment_type"));

        app.back();
        app.menu("hm");
        app.click("nav_collections");
        app.click("nav5");
        app.click("serch");
        // After the payment ravi's pickup no longer appears, and only meena's remains.
        assertEquals(Collections.singletonList("meena"), rows(app, R.id.acc));   // the pickup is closed
        app.back();
        app.click("nav1");
        app.click("rusername");
        app.type("ser", "ravi");
        app.click("serch");
        // A username search for ravi now shows the extended expiry in the acc column.
        assertEquals(Collections.singletonList(expiry), rows(app, R.id.acc));
    }

    @Test
    public void renewsByChequeRefusingEachEmptyFieldAndPrintsPlainTextOnAnotherPrinter() throws Exception {
        AppDriver app = search();
        // With the "Others" printer the renewal opens PrintActivity instead of PrintDravivio, and
        // both the toast and the printed job differ.
        AppDriver.prefs().edit().putString("printer", "Others").commit();
        app.click("serch");
        app.row("serchlst", 2);                                   // arun
        app.click("nav1");
        app.pick("ptype", 1);
        // Picking ptype index 1 reveals the three cheque fields that the refusals below check.
        for (String id : new String[] {"cheque", "bank", "chequedate"}) {
            assertEquals(id, View.VISIBLE, app.view(id).getVisibility());
        }
        app.type("amt", "");
        // The ampersand and hash are checked later to reach the server unchanged in "comment".
        app.type("cmt", "Rent & fees #3");
        // Each row holds a field id, the value that fills it, and the error the app must set on
        // it. The null value means the date is set through the picker. Each tap on nav4 must
        // refuse the next field in this order and stay on Renew.
        String[][] refusals = {{"amt", "1566.00", "Amount cannot be empty...!"}, {"bank", "State Bank", "Bank Name cannot be empty...!"},
                {"chequedate", null, "Cheque date cannot be empty...!"}, {"cheque", "000123", "Cheque no cannot be empty...!"}};
        for (String[] r : refusals) {
            app.click("nav4");
            assertEquals(Renew.class, app.current().getClass());
            assertEquals(r[2], String.valueOf(((EditText) app.view(r[0])).getError()));
            if (r[1] != null) {
                app.type(r[0], r[1]);
            } else {
                app.click("chequedate");                           // the first tap shows the picker, at today
                app.ok();
            }
        }
        app.click("nav4");
        assertEquals(PrintActivity.class, app.current().getClass());
        String bill = app.text("receipt");
        assertTrue(bill, bill.contains("Total        : 1566.00\n") && bill.contains("Plan : Business 100M - Monthly\n"));
        app.click("print");
        assertTrue(app.screen().contains("(toast: Printed)"));
        // startsWith, not equals, because the job sent to this printer may carry more after the
        // bill text.
        assertTrue(app.printer.printed().get(0).startsWith(bill));
        JSONObject paid = server.payments().getJSONObject(0);
        // ptype index 1 is sent as payment type 2. The cheque date is today because the picker
        // opened at today and was confirmed unchanged.
        assertEquals("2 State Bank " + today + " 000123 1566.00", paid.getString("payment_type") + " "
                + paid.getString("cheque_bank_name") + " " + paid.getString("cheque_date") + " "
                + paid.getString("cheque_no") + " " + paid.getString("amount"));
        // bank_name repeats the cheque's bank and is checked next to the free-text comment.
        assertEquals("State Bank Rent & fees #3", paid.getString("bank_name") + " " + paid.getString("comment"));
    }

    @Test
    public void renewsByOnlineTransferAndByEdcSendingTheirReferences() throws Exception {
        AppDriver app = search();
        app.click("serch");
        app.row("serchlst", 2);                                   // arun
        app.click("nav1");
        app.pick("ptype", 1);
        app.pick("ptype", 3);                                     // the cheque's fields go, the transaction id shows
        assertEquals(View.GONE, app.view("bank").getVisibility());
        app.click("nav4");
        // ptype index 3 refuses an empty transaction id with its own error on tid1.
        assertEquals("transcation no cannot be empty...!", String.valueOf(((EditText) app.view("tid1")).getError()));
        app.type("tid1", "UTR 88");
        app.click("nav4");
        assertEquals(PrintDravivio.class, app.current().getClass());
        app.back();                                               // to the renewal, the user, collections
        app.back();
        // Three backs return to the collections menu, so nav1 opens a fresh search.
        app.back();
        app.click("nav1");
        app.click("serch");
        app.row("serchlst", 1);                                   // meena
        app.click("nav1");
        app.pick("ptype", 2);
        app.type("refno", "EDC-9");
        app.click("nav4");
        JSONArray paid = server.payments();
        // The first payment is the transfer: ptype index 3 is sent as type 3, and its id goes out
        // as both transaction_id and cheque_no.
        assertEquals("3 UTR 88 UTR 88", paid.getJSONObject(0).getString("payment_type") + " "
                + paid.getJSONObject(0).getString("transaction_id") + " " + paid.getJSONObject(0).getString("cheque_no"));
        // The second payment comes from ptype index 2. It is sent as type 5 and carries the typed
        // refno.
        assertEquals("5 EDC-9", paid.getJSONObject(1).getString("payment_type") + " " + paid.getJSONObject(1).getString("refno"));
    }

    @Test
    public void renewsToPayLaterLeavingTheInvoiceUnpaid() throws Exception {
        AppDriver app = search();
        app.click("serch");
        app.row("serchlst", 1);                                   // meena
        app.click("nav1");
        app.pick("ptype", 2);
        assertEquals(View.VISIBLE, app.view("refno").getVisibility());
        assertEquals(View.GONE, app.view("bank").getVisibility());
        app.click("paylater");
        for (String id : new String[] {"amt", "receipt", "ptype"}) {
            assertEquals(id, View.GONE, app.view(id).getVisibility());
        }
        app.click("nav4");
        String bill = app.text("receipt");
        assertTrue(bill, bill.contains("Paid         : 0.00\n") && bill.contains("Balance      : 1770.00\n")
                && bill.contains("Valid till   : " + today.plusDays(87) + "\n"));
        assertEquals(0, server.payments().length());
    }

    @Test
    public void renewShowsTheServerAlertsAndRefusesAMissingSubPlan() throws Exception {
        AppDriver app = home();
        // Renew is started directly, with "nobody" as the selected user in preferences, so its
        // load finds no data.
        AppDriver.prefs().edit().putString("selecteduser", "nobody").commit();
        app.start(Renew.class, new Intent().putExtra("pickupid", "0"));
        assertEquals("No Data Found.", app.dialogMessage());
        app.ok();
        app.type("amt", "100");                                   // no sub-plans loaded: refused, no crash
        app.click("nav4");
        assertEquals("Please select Subplan.", app.dialogMessage());
        app.ok();

        app.menu("hm");
        app.click("nav_collections");
        app.click("nav1");
        app.click("serch");
        app.row("serchlst", 1);                                   // meena, on Quarterly
        app.click("nav1");
        app.pick("spinner_main", 2);                              // Business 100M has no Quarterly: none chosen
        app.click("nav4");
        assertEquals("Please select Subplan.", app.dialogMessage());
        app.ok();
        String code = AppDriver.prefs().getString("code", "");
        // With an unknown code, both the sub-plan pick and the submit get the expired-session
        // answer.
        AppDriver.prefs().edit().putString("code", "never-issued").commit();
        app.pick("sub", 1);
        assertEquals("Session expired please login again.", app.dialogMessage());   // invoice_info
        app.ok();
        app.click("nav4");
        assertEquals("Session expired please login again.", app.dialogMessage());   // renew_bill
        assertEquals(Renew.class, app.current().getClass());
        assertTrue(app.view("nav4").isEnabled());                 // the user may try again
        app.okAll();                                              // each expired-session alert
        // The code is restored and the url broken in one edit, so the next submit fails on the
        // connection, not the session.
        AppDriver.prefs().edit().putString("code", code).putString("url", "http://127.0.0.1:1/").commit();
        app.click("nav4");
        assertEquals(TECHNICAL, app.dialogMessage());
        assertTrue(app.view("nav4").isEnabled());
        app.ok();
        // url, inherited from AppTest, points back to the working server, so this submit succeeds
        // and opens the bill.
        AppDriver.prefs().edit().putString("url", url).commit();
        app.click("nav4");
        assertEquals(PrintDravivio.class, app.current().getClass());
    }

    /** Logged in, on the subscriber search. */
    private AppDriver search() throws Exception {
        AppDriver app = home();
        app.click("nav_collections");
        app.click("nav1");
        return app;
    }

    /**
     * Builds each row through the list's adapter with no recycled view and reads the given
     * TextView. A hidden list yields an empty list.
     */
    private static List<String> rows(AppDriver app, int field) {
        ListView list = app.view("serchlst");
        List<String> texts = new ArrayList<>();
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(field)).getText().toString());
        }
        return texts;
    }

    /**
     * String.valueOf turns a missing selection into "null" instead of throwing.
     */
    private static String selected(AppDriver app, String spinner) {
        return String.valueOf(((android.widget.Spinner) app.view(spinner)).getSelectedItem());
    }
}
