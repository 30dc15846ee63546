/*
 * Tests the collections screens end to end against the stub server. Each test logs in through
 * AppDriver, opens a screen from the collections menu by view id, and drives searches, list rows
 * and the payment form. It then checks the screen text, dialogs, the printer's output and the
 * payments the stub server recorded. Server failures come from pointing the url preference at port
 * 1, and url is put back afterwards because the preference lasts for the rest of the test.
 */
package com.valletec.iconradius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.time.LocalDate;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Collections: unpaid invoices and their payment, my invoices and their reprint, pickup requests. */
public class CollectionsPaymentsTest extends AppTest {

    private static int rows(AppDriver app) {
        // A list that is not shown, or has no adapter, counts as 0 rows, so a search that ends in
        // an alert reads 0. Rows that are not laid out are counted too.
        ListView list = app.view("serchlst");
        return list.getAdapter() == null || list.getVisibility() != ListView.VISIBLE ? 0 : list.getAdapter().getCount();
    }

    private static String lastPrint(AppDriver app) {
        List<String> printed = app.printer.printed();
        // The newest printed text, or "" when nothing has been printed.
        return printed.isEmpty() ? "" : printed.get(printed.size() - 1);
    }

    private AppDriver unpaidInvoices() throws Exception {
        AppDriver app = home();
        // nav_collections opens the collections menu, and nav2 opens Unpaidinvoice from it.
        app.click("nav_collections");
        app.click("nav2");
        return app;
    }

    @Test
    public void unpaidInvoicePaidInFullIsPrintedAndNoLongerUnpaid() throws Exception {
        // Searching by user name meena finds one invoice, INV1002 for 1770.00. Paying all of it
        // leaves a balance of 0.00 on the receipt. A second payment is refused with the server
        // still holding one payment, and a repeated search lists INV1003 but not INV1002.
        AppDriver app = unpaidInvoices();
        app.click("rusername");
        app.type("ser", "meena");
        app.click("serch");
        assertEquals(1, rows(app));
        app.row("serchlst", 0);
        assertTrue(app.current() instanceof Unpaidview);
        assertEquals("INV1002", app.text("invno"));
        assertEquals("1770.00", app.text("amt"));

        app.type("rcpt", "RC77");
        app.click("nav4");
        assertTrue(app.current() instanceof PrintDravivio);
        assertTrue(app.text("receipt").contains("Paid         : 1770.00\nBalance      : 0.00"));
        app.click("print");
        // screen drains the events, so this toast is seen by this call only.
        assertTrue(app.screen().contains("(toast: OPERATION SUCCESS)"));
        assertTrue(lastPrint(app).contains("Invoice No   : INV1002\nDate"));
        assertTrue(lastPrint(app).contains("Receipt No   : RC77"));

        // paying the settled invoice again: the server's refusal is shown
        app.back();
        app.click("nav4");
        assertEquals("No Data Found.", app.dialogMessage());
        assertEquals(1, server.payments().length());

        app.ok();
        app.back();
        assertTrue(app.current() instanceof Unpaidinvoice);
        // The search field still holds its text, so serch repeats the search.
        app.click("serch");
        assertEquals(1, rows(app));
        assertTrue(app.screen().contains("INV1003") && !app.screen().contains("INV1002"));
    }

    @Test
    public void eachPaymentTypeIsRecordedWithItsDetails() throws Exception {
        AppDriver app = unpaidInvoices();
        app.click("rinvoiceno");
        app.type("ser", "INV1003");
        app.click("serch");
        app.row("serchlst", 0);
        assertEquals("1066.00", app.text("amt"));

        // The payment is tried first with no server, before any field is changed.
        AppDriver.prefs().edit().putString("url", "http://127.0.0.1:1/").commit();
        app.click("nav4");
        assertEquals(TECHNICAL, app.dialogMessage());                  // no server: not shown as paid
        app.ok();
        AppDriver.prefs().edit().putString("url", url).commit();
        app.type("cmt", "part & rest #2");
        // With an empty amount the field shows its error and no payment is sent.
        app.type("amt", "");
        app.click("nav4");
        assertEquals("Amount cannot be empty...!", String.valueOf(((EditText) app.view("amt")).getError()));
        app.type("amt", "200");
        // Each pass picks a type, fills in what that type needs and pays, then goes back from the
        // receipt to the form. The form keeps the amount and comment for the next type.
        for (int type = 0; type < 5; type++) {
            app.pick("ptype", type);
            if (type == 1) {
                app.type("cheque", "445566");
                app.type("bank", "SBI");
                app.click("nav4");
                assertEquals("Cheque date cannot be empty...!",
                        String.valueOf(((EditText) app.view("chequedate")).getError()));
                app.click("chequedate");                          // the first tap shows the picker
                app.ok();
                // The picker's ok writes today's date; the typed date then replaces it, and that
                // typed date is the one the server records.
                assertEquals(LocalDate.now().toString(), app.text("chequedate"));
                app.type("chequedate", "2025-01-10");
            }
            if (type == 2) {
                app.click("nav4");                                // no reference: refused, nothing sent
                assertEquals("Please enter ref no.", app.dialogMessage());
                app.ok();
                app.type("refno", "EDC-9");
            }
            if (type == 3) {                                      // only the transaction id shows, and it is required
                assertEquals(View.GONE, app.view("refno").getVisibility());
                app.click("nav4");
                assertEquals("transcation no cannot be empty...!", String.valueOf(((EditText) app.view("tid1")).getError()));
                app.type("tid1", "UTR 88");
            }
            app.click("nav4");
            assertTrue(app.current() instanceof PrintDravivio);
            app.back();
        }
        JSONArray paid = server.payments();
        assertEquals(5, paid.length());
        // Spinner position p sends codes[p], so positions 0 to 4 send 1, 2, 5, 3, 4.
        String[] codes = {"1", "2", "5", "3", "4"};                // each type's server code
        for (int type = 0; type < 5; type++) {
            JSONObject p = paid.getJSONObject(type);
            assertEquals("INV1003", p.getString("invno"));
            assertEquals("200.00", p.getString("amount"));
            assertEquals(codes[type], p.getString("payment_type"));
        }
        // the cheque's date is kept, and so is the EDC slip's reference
        assertEquals("2025-01-10", paid.getJSONObject(1).getString("cheque_date"));
        assertEquals("445566", paid.getJSONObject(1).getString("cheque_no"));
        assertEquals("SBI", paid.getJSONObject(1).getString("cheque_bank_name"));
        assertEquals("EDC-9", paid.getJSONObject(2).getString("refno"));
        // The fourth type sends its transaction id as cheque_no, and the comment arrives whole,
        // with its & and #.
        assertEquals("UTR 88 part & rest #2", paid.getJSONObject(3).getString("cheque_no") + " " + paid.getJSONObject(3).getString("comment"));

        app.back();
        app.click("rinvoiceno");
        app.type("ser", "INV1003");
        app.click("serch");
        assertTrue(app.screen().contains("INV1003 1566.00 Unpaid"));
        app.row("serchlst", 0);
        assertEquals("66.00", app.text("amt"));
        assertEquals("1500.00", app.text("tpa"));
    }

    @Test
    public void unpaidInvoicesRefuseAnEmptySearchAndShowServerErrors() throws Exception {
        // Covers an empty search, an unknown account number, a user name containing &, no server,
        // and a session code the server does not know.
        AppDriver app = unpaidInvoices();
        app.click("raccno");
        app.click("serch");
        assertEquals("*Please Enter Serach Value.", app.dialogMessage());
        app.ok();
        app.type("ser", "9999");
        app.click("serch");
        assertEquals("Data Not Found.!", app.dialogMessage());
        app.ok();

        app.click("rusername");
        app.type("ser", "ar&un");                                 // the whole text is searched
        app.click("serch");
        assertEquals("Data Not Found.!", app.dialogMessage());
        app.ok();
        AppDriver.prefs().edit().putString("url", "http://127.0.0.1:1/").commit();
        app.click("serch");
        assertEquals(TECHNICAL, app.dialogMessage());
        app.ok();
        AppDriver.prefs().edit().putString("url", url).commit();

        // With this code in place of the login's, the next search gets the session-expired alert.
        AppDriver.prefs().edit().putString("code", "not-a-session").commit();
        app.click("rall");
        app.click("serch");
        assertEquals("Session expired please login again.", app.dialogMessage());
    }

    @Test
    public void myInvoiceReprintsOnTheOtherPrinterAndShowsServerErrors() throws Exception {
        // With the Others printer, a row opens PrintActivity instead of PrintDravivio. Grand Total
        // balance 1066.00 is payable 2687.00 minus paid 1621.00.
        AppDriver app = home();
        AppDriver.prefs().edit().putString("printer", "Others").commit();
        app.click("nav_collections");
        app.click("nav3");
        app.click("rusername");
        app.click("serch");
        assertEquals("*Please Enter Serach Value.", app.dialogMessage());
        app.ok();

        AppDriver.prefs().edit().putString("url", "http://127.0.0.1:1/").commit();
        app.click("rall");
        app.click("serch");
        assertEquals(TECHNICAL, app.dialogMessage());                  // no server
        app.ok();
        AppDriver.prefs().edit().putString("url", url).commit();
        app.click("serch");
        assertEquals(4, rows(app));   // INV1001, INV1003 and INV1004 of this employee, then "Grand Total"
        assertTrue(app.screen().contains("Grand Total Total Payable Amount= 2687.00 . Total Paid Amount= 1621.00 Balance Amount= 1066.00"));
        // the Grand Total row asks for an invoice that doesn't exist: its error shows
        app.row("serchlst", 3);
        assertEquals("No Data Found.", app.dialogMessage());
        app.ok();

        app.click("rusername");
        app.type("ser", "ar&un");                                 // the whole text is searched
        app.click("serch");
        assertEquals("No Data Found.", app.dialogMessage());
        app.ok();

        app.click("rinvoiceno");
        // Part of an invoice number is enough to find INV1003, and row 0 opens it.
        app.type("ser", "1003");
        app.click("serch");
        assertEquals(2, rows(app));
        app.row("serchlst", 0);
        assertTrue(app.current() instanceof PrintActivity);
        // Opening the row stores the invoice's user as selecteduser in the preferences.
        assertEquals("arun", AppDriver.prefs().getString("selecteduser", ""));
        assertTrue(app.text("receipt").contains("Invoice No   : INV1003\nDate"));
        assertTrue(app.text("receipt").contains("Total paid : 500.00\nCurrent balance : 1066.00"));
        app.click("print");
        assertTrue(app.screen().contains("(toast: Printed)"));
        assertTrue(lastPrint(app).contains("Receipt No   : R5002"));
    }

    @Test
    public void pickupRequestsOpenTheInvoiceOrTheSubscriber() throws Exception {
        // January 2020 holds no pickup, and blank dates list both. Row 1, a pending invoice
        // pickup, opens Unpaidview for meena's INV1002. Once that is paid, reopening the list
        // shows only the renewal pickup, which opens Serchview for ravi with pickup id 55.
        AppDriver app = home();
        app.click("nav_collections");
        app.click("nav5");
        app.type("frmdt", "2020-01-01");
        app.type("todt", "2020-01-31");
        app.click("serch");
        assertEquals("Data Not Found..!", app.dialogMessage());
        app.ok();

        // no server, then a reply that is no array: the technical-error alert
        alertsWhenTheServerFailsOrAnswersNoArray(app, "serch");

        app.type("frmdt", "");
        app.type("todt", "");
        app.click("serch");
        assertEquals(2, rows(app));
        assertTrue(app.screen().contains("row 1: Meena Iyer meena 2 Rs. 1770.00 Pending"));
        app.row("serchlst", 1);
        assertTrue(app.current() instanceof Unpaidview);
        assertEquals("INV1002", app.text("invno"));
        // uname is the subscriber's, not the row's status
        assertEquals("meena", app.current().getIntent().getStringExtra("uname"));
        app.click("nav4");
        assertTrue(app.current() instanceof PrintDravivio);

        // paid: the pickup is closed, and the renewal pickup opens its subscriber
        app.back();
        // Three backs go from PrintDravivio through Unpaidview and PickupRequests to the
        // collections menu.
        app.back();
        app.back();
        app.click("nav5");
        app.click("serch");
        assertEquals(1, rows(app));
        app.row("serchlst", 0);
        assertTrue(app.current() instanceof Serchview);
        assertEquals("ravi", app.text("usr"));
        assertEquals("55", app.current().getIntent().getStringExtra("pickupid"));
    }

    @Test
    public void eachDateFieldShowsItsOwnPickerAtTheFirstTap() throws Exception {
        // On each of the four screens, frmdt and todt each open a DatePickerDialog at the first
        // tap. Cancelling leaves the fields as they are, and ok fills frmdt with today while todt
        // keeps its typed date.
        AppDriver app = home();
        app.click("nav_collections");
        // Serch, Unpaidinvoice, Myinvoice, PickupRequests
        for (String screen : new String[] {"nav1", "nav2", "nav3", "nav5"}) {
            app.click(screen);
            app.type("todt", "2030-12-31");
            app.click("frmdt");
            assertTrue(screen, app.dialog() instanceof DatePickerDialog);
            app.dialog().cancel();                                // closed without a date, as the back key does
            app.click("todt");
            app.dialog().cancel();
            app.click("frmdt");
            // ok presses the picker's positive button, which writes the date the picker shows
            // (today) into frmdt.
            app.ok();
            assertEquals(screen, LocalDate.now().toString(), app.text("frmdt"));
            assertEquals(screen, "2030-12-31", app.text("todt"));
            // back returns to the collections menu for the next screen.
            app.back();
        }
    }
}
