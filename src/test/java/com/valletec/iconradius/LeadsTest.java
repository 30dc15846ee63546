/*
 * Checks the leads screens against the test server. It covers the status lists reached from
 * MyLeads, LeadView's actions and how each moves a lead between lists, adding a lead, and the
 * alerts for refused input, an expired session or a failing server. column() and items() read what
 * the app's adapters would draw, so assertions see rows and spinner entries as displayed. The
 * actions test depends on its order of steps, because each submit changes a lead's status on the
 * server before later lists are read. The last test leaves every background task unrun to check
 * that closing a list screen mid-load dismisses its progress dialog.
 */
package com.valletec.iconradius;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.valletec.iconradius.leadflow.Callback;
import com.valletec.iconradius.leadflow.Closedleads;
import com.valletec.iconradius.leadflow.Feasability;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Leads: the lists from MyLeads, a lead's actions, adding a lead. */
public class LeadsTest extends AppTest {

    /** One column of the list's rows, as the app's adapter fills them (none while the list is hidden). */
    static List<String> column(AppDriver app, String listId, int columnId) {
        ListView list = app.view(listId);
        List<String> values = new ArrayList<>();
        // The null-adapter check covers a list no reply has filled. Visibility is tested on each
        // turn, so a hidden list gives no rows.
        for (int i = 0; list.getVisibility() == View.VISIBLE && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            values.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(columnId)).getText().toString());
        }
        return values;
    }

    static List<String> items(AppDriver app, String spinnerId) {
        Adapter adapter = ((Spinner) app.view(spinnerId)).getAdapter();
        List<String> values = new ArrayList<>();
        // Each entry is printed with String.valueOf. With no adapter the result is empty.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) values.add(String.valueOf(adapter.getItem(i)));
        return values;
    }

    private static List<String> leads(AppDriver app) {
        return column(app, "serchlst", R.id.uname);
    }

    @Test
    public void listsShowTheLeadsByStatusAndARowOpensTheLead() throws Exception {
        AppDriver app = home();
        app.click("nav_leads");
        app.click("call");
        // At first each status list holds one lead: L102 under call, L103 under feasabile and L104
        // under closed.
        assertEquals(asList("L102"), leads(app));
        app.back();
        app.click("feasabile");
        assertEquals(asList("L103"), leads(app));
        app.back();
        app.click("closed");
        assertEquals(asList("L104"), leads(app));
        app.back();
        app.click("nav2");
        // nav2 lists every lead, and its eligible column carries the customer name.
        assertEquals(asList("L101", "L102", "L103", "L104"), leads(app));
        assertEquals("Leela Das", column(app, "serchlst", R.id.eligible).get(3));
        app.row("serchlst", 3);
        assertEquals(LeadView.class, app.current().getClass());
        assertEquals("L104", app.text("accno"));
        assertEquals("Leela Das", app.text("cname"));
        assertEquals("closed", app.text("stat"));
        assertEquals("2 Hope Farm Road", app.text("addrss"));
    }

    @Test
    public void eachActionShowsItsFieldsAndMovesTheLeadToItsList() throws Exception {
        AppDriver app = home();
        app.click("nav_leads");
        app.click("nav2");
        app.row("serchlst", 0);
        // Action index 2 shows the date and mobile fields, and submitting it adds L101 to the call
        // list.
        app.pick("leadaction", 2);
        assertEquals(View.VISIBLE, app.view("date").getVisibility());
        assertEquals(View.VISIBLE, app.view("mobile").getVisibility());
        app.click("submit");
        app.back();
        app.click("call");
        assertEquals(asList("L101", "L102"), leads(app));

        app.row("serchlst", 1);
        // Row 1 is L102. Action index 4 hides the date and shows the comment, and submitting it
        // takes L102 off the call list; it later shows as assigned.
        app.pick("leadaction", 4);
        assertEquals(View.GONE, app.view("date").getVisibility());
        assertEquals(View.VISIBLE, app.view("cmt").getVisibility());
        app.click("submit");
        app.back();
        app.click("call");
        assertEquals(asList("L101"), leads(app));
        app.row("serchlst", 0);
        // Action index 3 closes L101. That empties the call list, so reopening it shows the
        // no-data alert.
        app.pick("leadaction", 3);
        app.click("submit");
        app.back();
        app.click("call");
        assertEquals("No Data Found.", app.dialogMessage());
        app.ok();
        app.back();
        app.click("closed");
        assertEquals(asList("L101", "L104"), leads(app));
        app.back();

        app.click("feasabile");
        app.row("serchlst", 0);
        // Action index 1 hides the comment and shows plan spinners preset to the lead's Business
        // 100M, whose sub-plans are Monthly and Yearly.
        app.pick("leadaction", 1);
        assertEquals(View.GONE, app.view("cmt").getVisibility());
        assertEquals(asList("Select Main-Plan", "Home 50M", "Business 100M"), items(app, "packag"));
        assertEquals("Business 100M", ((Spinner) app.view("packag")).getSelectedItem());
        assertEquals(asList("Select Sub-Plan", "Monthly", "Yearly"), items(app, "sub"));
        // Choosing Home 50M reloads the sub-plan spinner with that plan's entries.
        app.pick("packag", 1);
        assertEquals(asList("Select Sub-Plan", "Monthly", "Quarterly"), items(app, "sub"));
        // Submitting confirms L103, so the feasabile list empties and the lead's status reads
        // confirm.
        app.click("submit");
        app.back();
        app.click("feasabile");
        assertEquals("No Data Found.", app.dialogMessage());
        app.ok();
        app.back();
        app.click("nav2");
        app.row("serchlst", 2);
        assertEquals("L103", app.text("accno"));
        assertEquals("confirm", app.text("stat"));
        app.back();
        app.click("nav2");
        app.row("serchlst", 1);
        assertEquals("assigned", app.text("stat"));
    }

    @Test
    public void anAddedLeadShowsInMyLeads() throws Exception {
        AppDriver app = home();
        app.click("nav_leads");
        app.click("nav3");
        app.type("customername", "Anil Kumar");
        app.type("mobile", "9845000200");
        app.type("area", "Jayanagar");
        app.type("address", "4 9th Block");
        app.click("save");
        assertTrue(app.screen().contains("(toast: Lead Added Sucessfully)"));
        assertEquals(MyLeads.class, app.current().getClass());
        app.click("nav2");
        // The new lead gets the next number, L105, and is listed last.
        assertEquals(asList("L101", "L102", "L103", "L104", "L105"), leads(app));
        app.row("serchlst", 4);
        assertEquals("Anil Kumar", app.text("cname"));
        assertEquals("open", app.text("stat"));
        assertEquals("9845000200", app.text("mbl"));
        assertEquals("Jayanagar", app.text("area"));
        assertEquals("4 9th Block", app.text("addrss"));
    }

    @Test
    public void emptyFieldsAreRefusedAndServerErrorsShowTheirAlerts() throws Exception {
        AppDriver app = home();
        app.click("nav_leads");
        app.click("nav3");
        app.type("mobile", "9845000200");
        app.click("save");
        assertEquals("*Please Enter Customer Name.", app.dialogMessage());
        app.ok();
        app.type("customername", "Anil Kumar");
        // A mobile of one space is refused as empty.
        app.type("mobile", " ");
        app.click("save");
        assertEquals("*Please Enter Mobile No.", app.dialogMessage());
        app.ok();

        // LeadView is opened directly with a lead_no, skipping the lists.
        app.start(LeadView.class, new Intent(app.current(), LeadView.class).putExtra("lead_no", "L101"));
        app.click("submit");
        assertEquals("Please select action required", app.dialogMessage());
        app.ok();
        // An unknown lead number gives LeadView's own no-data text, spaced differently from the
        // lists' text.
        app.start(LeadView.class, new Intent(app.current(), LeadView.class).putExtra("lead_no", "L999"));
        assertEquals("No Data Found .", app.dialogMessage());
        app.ok();

        // The code stays invalid for the rest of this test, so both the call list and the add form
        // get the expired-session alert.
        AppDriver.prefs().edit().putString("code", "never-issued").commit();
        app.start(MyLeads.class, null);
        app.click("call");
        assertEquals("Session expired please login again.", app.dialogMessage());
        app.ok();
        app.back();
        app.click("nav3");
        app.type("customername", "Anil Kumar");
        app.type("mobile", "9845000200");
        app.click("save");
        assertEquals("Session expired please login again.", app.dialogMessage());
        // A refused save keeps the form open rather than returning to MyLeads.
        assertEquals(AddLeadViews.class, app.current().getClass());
    }

    @Test
    public void callBackSendsTheEnteredCommentDateAndMobile() throws Exception {
        AppDriver app = home();
        app.click("nav_leads");
        app.click("nav2");
        app.row("serchlst", 0);
        app.pick("leadaction", 2);
        app.type("cmt", "Call after six");
        app.type("date", "2026-12-20");
        app.type("mobile", "9845000999");
        app.click("submit");
        JSONObject action = server.leadActions().getJSONObject(0);
        // One joined string checks that type 2 for L101 carries the typed comment, date and
        // mobile.
        assertEquals("L101 2 Call after six 2026-12-20 9845000999", action.getString("lead_no") + " " + action.getString("type") + " "
                + action.getString("comment") + " " + action.getString("date") + " " + action.getString("mobile"));
    }

    @Test
    public void leadScreensShowTheTechnicalErrorAlertWhenTheServerFailsOrRepliesNoArray() throws Exception {
        AppDriver app = home();
        // A local server answering with an HTML page gives the second failure: a reply that is not
        // a JSON array.
        HttpServer page = LocationsTest.answering("<html>502 Bad Gateway</html>");
        String pageUrl = "http://127.0.0.1:" + page.getAddress().getPort() + "/";
        try {
            // Port 1 gives the connection failure. Each of the four list screens must show the
            // technical-error alert for both urls.
            for (String failing : new String[] {"http://127.0.0.1:1/", pageUrl}) {
                AppDriver.prefs().edit().putString("url", failing).commit();
                for (Class<? extends Activity> list : asList(AdSerchLead.class, Callback.class, Feasability.class, Closedleads.class)) {
                    app.start(list, null);
                    assertEquals(list.getSimpleName() + " at " + failing, TECHNICAL, app.dialogMessage());
                    app.ok();
                }
            }
            AppDriver.prefs().edit().putString("url", "http://127.0.0.1:1/").commit();
            app.start(LeadView.class, new Intent(app.current(), LeadView.class).putExtra("lead_no", "L101"));
            assertEquals(TECHNICAL, app.dialogMessage());
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            page.stop(0);
        }
    }

    @Test
    public void closingALeadListWhileItLoadsReleasesItsProgressDialog() throws Exception {
        List<Runnable> held = new ArrayList<>();
        // Every request is queued in held and never run, so each screen stays in its loading state
        // with the progress dialog showing.
        ShadowPausedAsyncTask.overrideExecutor(held::add);   // the request is still running
        for (Class<? extends Activity> list : asList(AdSerchLead.class, Callback.class, Feasability.class, Closedleads.class)) {
            // setup() runs create, start and resume, after which the progress dialog must be
            // showing.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(list).setup();
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress instanceof ProgressDialog && progress.isShowing());
            // Ending the screen through its lifecycle must dismiss the dialog even though its
            // request never finished.
            screen.pause().stop().destroy();
            assertFalse(list.getSimpleName(), progress.isShowing());
        }
    }
}
