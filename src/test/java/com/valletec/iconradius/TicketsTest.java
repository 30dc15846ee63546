/*
 * Covers the ticket screens: the tickets assigned to the agent and the agent's own tickets, the
 * subscriber behind a ticket, and adding a complaint that then appears in the agent's tickets. Row
 * texts are read with LeadsTest's column and items helpers. Other tests show the refusal for each
 * missing field, the alerts for an unknown ticket, an expired session and an unreachable server,
 * the date pickers, and that a comment with special characters reaches the server unchanged.
 */
package com.valletec.iconradius;

import static com.valletec.iconradius.LeadsTest.column;
import static com.valletec.iconradius.LeadsTest.items;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

/** Tickets: my and assigned tickets, a ticket's user, adding a complaint. */
public class TicketsTest extends AppTest {

    /**
     * Each row's ticket number, taken from its acc view, in list order.
     */
    private static List<String> tickets(AppDriver app) {
        return column(app, "serchlst", R.id.acc);
    }

    @Test
    public void myAndAssignedTicketsOpenTheTicketsUser() throws Exception {
        AppDriver app = home();
        app.click("nav_tickets");
        app.click("nav_assigned");
        assertEquals(asList("C502", "C503"), tickets(app));
        app.back();
        app.click("nav_mytickets");
        assertEquals(asList("C501"), tickets(app));
        assertEquals("ravi", column(app, "serchlst", R.id.eligible).get(0));
        app.row("serchlst", 0);
        assertEquals(TicketAdapter.class, app.current().getClass());
        // The ticket opens TicketAdapter, which lists the ticket's user; that row opens the status
        // screen.
        assertEquals(asList("ravi"), column(app, "listview", R.id.item2));
        app.row("listview", 0);
        assertEquals(TicketStatus.class, app.current().getClass());
        assertEquals("ravi", app.text("uid"));
        // The shown address has whitespace around it, hence trim.
        assertEquals("10.10.0.11", app.text("name").trim());
        assertEquals("ravi@example.com", app.text("mail"));
    }

    @Test
    public void anAddedComplaintShowsInMyTickets() throws Exception {
        AppDriver app = home();
        app.click("nav_tickets");
        app.click("nav_addcomplaint");
        app.click("rusername");
        app.type("ser", "sita");
        app.click("serch");
        app.row("serchlst", 0);
        assertEquals(AddComplaintUserviews.class, app.current().getClass());
        assertEquals("sita", app.text("unamee"));
        // Each spinner starts with a placeholder, and picking main type 2 loads the sub-types that
        // belong to it.
        assertEquals(asList("Select Main-Type", "No Internet", "Slow Speed"), items(app, "spinner_main"));
        app.pick("spinner_main", 2);
        assertEquals(asList("Select Sub-Type", "Peak hours", "WiFi range"), items(app, "sub"));
        app.pick("sub", 2);
        app.pick("ptype", 1);
        app.type("smsno", "9876500004");
        app.type("cmt", "No signal since morning");
        app.click("nav4");
        assertTrue(app.screen().contains("(toast: Complaint Added Sucessfully)"));
        assertEquals(Tickets.class, app.current().getClass());
        app.click("nav_mytickets");
        // The new complaint is added after the existing one as C504.
        assertEquals(asList("C501", "C504"), tickets(app));
        app.row("serchlst", 1);
        assertEquals(asList("sita"), column(app, "listview", R.id.item2));
        assertEquals(asList("sita@example.com"), column(app, "listview", R.id.item4));
    }

    @Test
    public void emptyFieldsAreRefusedAndServerErrorsShowTheirAlerts() throws Exception {
        AppDriver app = home();
        app.start(AddComplaintUserviews.class, new Intent(app.current(), AddComplaintUserviews.class)
                .putExtra("uname", "meena").putExtra("id1", "1002"));
        app.click("nav4");
        assertEquals("Please select Main-Type.", app.dialogMessage());
        app.ok();
        app.pick("spinner_main", 1);
        app.click("nav4");
        assertEquals("Please select Sub-Type.", app.dialogMessage());
        app.ok();
        app.pick("sub", 1);
        app.click("nav4");
        // The SMS number error is set on the field itself, not shown as a dialog, and the screen
        // stays open.
        assertEquals("SMS Mobile no cannot be empty...!", String.valueOf(((EditText) app.view("smsno")).getError()));
        assertEquals(AddComplaintUserviews.class, app.current().getClass());

        app.start(Ticketview.class, new Intent(app.current(), Ticketview.class)
                .putExtra("tickettype", "1").putExtra("ticketid", "C999").putExtra("usernamee", "ravi"));
        // An unknown ticket id gets this alert, and OK closes the ticket screen back to the
        // complaint form.
        assertEquals("No Data Found.!", app.dialogMessage());
        app.ok();
        assertEquals(AddComplaintUserviews.class, app.current().getClass());

        // An expired session is set before Tickets opens, so every list request that follows gets
        // the session alert.
        AppDriver.prefs().edit().putString("code", "never-issued").commit();
        app.start(Tickets.class, null);
        app.click("nav_assigned");
        assertEquals("Session expired please login again.", app.dialogMessage());
        app.ok();
        app.back();
        app.click("nav_addcomplaint");
        app.click("serch");
        assertEquals("Session expired please login again.", app.dialogMessage());
    }

    @Test
    public void eachDateFieldOpensItsOwnPickerOnTheFirstTap() throws Exception {
        AppDriver app = home();
        app.start(AdSerchComp.class, null);
        // todt is typed first; after the taps below it must still hold this text, so OK fills only
        // frmdt.
        app.type("todt", "2026-01-31");
        app.click("frmdt");
        assertTrue(app.dialog() instanceof DatePickerDialog);
        app.click("todt");
        app.click("frmdt");
        app.ok();
        // Locale.US gives the yyyy-MM-dd form the picker writes, for today.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), app.text("frmdt"));
        assertEquals("2026-01-31", app.text("todt"));
    }

    @Test
    public void aCommentWithAmpersandHashAndPercentReachesTheServerWhole() throws Exception {
        AppDriver app = home();
        app.start(AddComplaintUserviews.class, new Intent(app.current(), AddComplaintUserviews.class)
                .putExtra("uname", "sita").putExtra("id1", "1004"));
        app.pick("spinner_main", 2);
        app.pick("sub", 2);
        app.type("smsno", "9876500004");
        app.type("cmt", "Cable & fibre cut #2, 100% down");
        app.click("nav4");
        assertEquals(Tickets.class, app.current().getClass());
        // The new complaint is the fourth ticket the server holds. &, # and % must arrive
        // unchanged in its stored comment.
        assertEquals("Cable & fibre cut #2, 100% down", server.tickets().getJSONObject(3).getString("comment"));
    }

    @Test
    public void submitBeforeTheTypesLoadAsksForThemAndUnreachableServerShowsItsAlert() throws Exception {
        AppDriver app = home();
        Intent complaint = new Intent(app.current(), AddComplaintUserviews.class).putExtra("uname", "meena").putExtra("id1", "1002");
        // The URL is broken before the form opens, so loading the main types fails at once.
        AppDriver.prefs().edit().putString("url", "http://127.0.0.1:1/").commit();
        app.start(AddComplaintUserviews.class, complaint);
        assertEquals(TECHNICAL, app.dialogMessage());
        app.ok();
        app.click("nav4");
        assertEquals("Please select Main-Type.", app.dialogMessage());
        app.ok();

        AppDriver.prefs().edit().putString("url", url).commit();
        app.start(AddComplaintUserviews.class, complaint);
        // Main types load from the good URL first; the URL is broken again only for the sub-type
        // request.
        AppDriver.prefs().edit().putString("url", "http://127.0.0.1:1/").commit();
        app.pick("spinner_main", 1);
        assertEquals(TECHNICAL, app.dialogMessage());
        app.okAll();   // a picked main type asks for its sub-types twice
        app.click("nav4");
        assertEquals("Please select Sub-Type.", app.dialogMessage());
        app.ok();

        // The ticket lists and the complaint search each show the same alert when the server is
        // unreachable.
        app.start(Tickets.class, null);
        app.click("nav_mytickets");
        assertEquals(TECHNICAL, app.dialogMessage());
        app.ok();
        app.back();
        app.click("nav_assigned");
        assertEquals(TECHNICAL, app.dialogMessage());
        app.ok();
        app.back();
        app.click("nav_addcomplaint");
        app.click("rusername");
        app.click("serch");
        assertEquals(TECHNICAL, app.dialogMessage());
    }
}
