/*
 * Checks that the location screens save the position of a node, a POP and a subscriber, and that
 * the tracking screens read the same coordinates back. A node is placed from a simulated device
 * fix. A POP and a subscriber are placed from typed place names that the registered geocoder
 * places resolve. The other tests show the refusals for a missing choice, an expired session and
 * an unreachable server, by rewriting the shared "code" and "url" preferences partway through a
 * flow and restoring them afterwards. The helpers are package-visible so other test classes can
 * reuse them: one shared search-and-date check, a loopback HTTP server that gives one fixed reply,
 * and a wait for asynchronously filled text.
 */
package com.valletec.iconradius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.valletec.iconradius.GoogleMaps.UsertrackView;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import org.junit.Test;

/** Saving the position of a node, a POP and a subscriber: Location → Node, Pop, Userupdate → UserUpdateView. */
public class LocationsTest extends AppTest {

    @Test
    public void nodeSavedFromTheDeviceFixIsWhatTrackingReadsBack() throws Exception {
        AppDriver app = home();
        app.click("nav_location");
        app.click("nav_node");
        app.pick("col", 1);
        // Taking the connection down just before picking the node makes the screen show the
        // connectivity alert for that pick.
        online(app, NetworkInfo.State.DISCONNECTED);
        app.pick("col", 2);                      // Node East, which has no position yet, picked offline
        assertTrue(app.dialogMessage().startsWith("Please make sure that you are connected"));
        app.ok();
        online(app, NetworkInfo.State.CONNECTED);
        // The simulated fix is what getcurrent copies into lat and lon, so the expected texts are
        // exactly these two numbers.
        app.gps(13.01, 77.55);
        app.click("getcurrent");
        assertEquals("13.01", app.text("lat"));
        assertEquals("77.55", app.text("lon"));
        // nav4 saves the position; success shows a toast and returns to the Location screen.
        app.click("nav4");
        assertTrue(app.screen().contains("(toast: Node Updated Sucessfully)"));
        assertEquals(Location.class, app.current().getClass());

        // Back out to Home and reopen node 2 through tracking; the coordinates it fetches must be
        // the ones just saved.
        app.back();
        app.click("nav_tracking");
        app.click("nav_tracknode");
        app.pick("col", 2);
        app.click("getcurrent");
        assertEquals("13.01", app.text("lat"));
        assertEquals("77.55", app.text("lon"));
    }

    /**
     * Sets every NetworkInfo the connectivity manager reports to the same state, so whichever
     * network the screen inspects agrees.
     */
    private static void online(AppDriver app, NetworkInfo.State state) {
        ConnectivityManager connectivity = (ConnectivityManager) app.current().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(state);
        }
    }

    @Test
    public void popAndSubscriberSavedFromATypedPlace() throws Exception {
        // Registering names with coordinates means typing the name and tapping get fills lat and
        // lon with these exact numbers.
        GeocoderPlaces.add("Koramangala", 12.9279, 77.6271);
        GeocoderPlaces.add("Jayanagar", 12.925, 77.5938);
        AppDriver app = home();
        app.click("nav_location");
        app.click("nav_pop");
        app.pick("col", 1);                      // Node Central
        app.pick("pop", 2);                      // POP Indiranagar, which has no position yet
        app.click("manual");
        app.type("loc", "Koramangala");
        app.click("get");
        // The lookup answers off the main thread, so the test polls for lat before it reads lon.
        awaitText(app, "lat", "12.9279");
        assertEquals("77.6271", app.text("lon"));
        app.click("nav4");
        assertTrue(app.screen().contains("(toast: Pop  Updated Sucessfully)"));
        assertEquals(Location.class, app.current().getClass());

        app.click("nav_user");
        app.click("rusername");
        app.type("ser", "meena");
        app.click("serch");
        // The first result row opens the subscriber's update screen.
        app.row("serchlst", 0);
        assertEquals(UserUpdateView.class, app.current().getClass());
        TextView name = app.view("username");
        assertEquals("meena", name.getText().toString());
        // The username is expected in the black colour resource, resolved against the current
        // activity.
        assertEquals(ContextCompat.getColor(app.current(), R.color.black), name.getCurrentTextColor());
        app.click("manual");
        app.type("loc", "Jayanagar");
        app.click("get");
        awaitText(app, "lat", "12.925");
        app.click("nav4");
        assertTrue(app.screen().contains("(toast: User Updated Sucessfully)"));
        assertEquals(Location.class, app.current().getClass());

        // what the server stored, as the tracking screens read it back
        app.back();
        app.click("nav_tracking");
        app.click("nav_trackpop");
        app.pick("col", 1);
        app.pick("pop", 2);
        app.click("getcurrent");
        assertEquals("12.9279", app.text("lat"));
        assertEquals("77.6271", app.text("lon"));
        // The subscriber tracking screen is opened directly with the extras it reads; id 1002 goes
        // with meena.
        app.start(UsertrackView.class, new Intent().putExtra("uname", "meena").putExtra("id", "1002"));
        app.click("getcurrent");
        assertEquals("12.925", app.text("lat"));
        assertEquals("77.5938", app.text("lon"));
    }

    @Test
    public void screensRefuseMissingChoicesAndShowAnExpiredSession() throws Exception {
        AppDriver app = home();
        // The real session is kept so it can be put back once the expired-session case is shown.
        String session = AppDriver.prefs().getString("code", "");
        // A code the server never issued makes the node-list request come back as an expired
        // session.
        AppDriver.prefs().edit().putString("code", "never-issued").commit();
        app.click("nav_location");
        app.click("nav_node");
        assertEquals("Session expired please login again.", app.dialogMessage());
        app.ok();
        assertEquals(0, ((Spinner) app.view("col")).getCount());   // no node list came
        // Restoring the session lets the refusal checks below load their lists normally.
        AppDriver.prefs().edit().putString("code", session).commit();

        app.back();
        app.click("nav_node");
        app.click("nav4");
        assertEquals("Please Select Node.", app.dialogMessage());
        app.ok();
        app.back();
        app.click("nav_pop");
        app.pick("col", 1);
        app.click("nav4");
        assertEquals("Please Select Pop.", app.dialogMessage());
        app.ok();
        app.back();
        app.click("nav_user");
        app.click("rusername");
        // Searching with an empty value is refused before any request is sent.
        app.click("serch");
        assertEquals("*Please Enter Serach Value.", app.dialogMessage());
    }

    @Test
    public void unreachableServerAlertsAndSpinnersWithoutAListAreRefused() throws Exception {
        AppDriver app = home();
        app.click("nav_location");
        // Port 1 on loopback has no listener, so the connection fails. The change is made after
        // Location opens, so only the node screen's request fails.
        AppDriver.prefs().edit().putString("url", "http://127.0.0.1:1/").commit();
        app.click("nav_node");
        assertEquals(TECHNICAL, app.dialogMessage());
        app.ok();
        app.click("nav4");
        assertEquals("Please Select Node.", app.dialogMessage());
        app.ok();
        app.back();
        app.click("nav_pop");
        assertEquals(TECHNICAL, app.dialogMessage());
        app.ok();
        app.click("nav4");
        // The POP screen's message spells node in lower case, and the assertion matches it
        // exactly.
        assertEquals("Please Select node.", app.dialogMessage());
        app.ok();
        app.back();
        // The good URL loads the node list, then it is broken again before the pick so that only
        // the POP-list request fails.
        AppDriver.prefs().edit().putString("url", url).commit();
        app.click("nav_pop");
        AppDriver.prefs().edit().putString("url", "http://127.0.0.1:1/").commit();
        app.pick("col", 1);                      // a node chosen, its POP list never came
        assertEquals(TECHNICAL, app.dialogMessage());
        app.okAll();                             // the pick may send the request twice
        app.click("nav4");
        assertEquals("Please Select Pop.", app.dialogMessage());
    }

    @Test
    public void userSearchSendsTheTypedTextItsDatePickersFillTheirOwnFieldAndFailuresAlert() throws Exception {
        AppDriver app = home();
        app.click("nav_location");
        app.click("nav_user");
        searchesAllPicksDatesAndAlerts(app, "meena");
    }

    /** The All search sends the typed text, each date field opens its own picker at the first tap, and a failed or
     * unreadable reply shows the technical-error alert (Userupdate and Trackuser). */
    static void searchesAllPicksDatesAndAlerts(AppDriver app, String name) throws Exception {
        // The All option, with one typed name, is expected to give exactly one row.
        app.click("rall");
        app.type("ser", name);
        app.click("serch");
        assertEquals(1, ((ListView) app.view("serchlst")).getCount());
        app.click("frmdt");
        // Cancelling the first picker leaves frmdt empty; the todt tap that follows must open a
        // picker of its own.
        app.dialog().cancel();                   // the first tap shows the picker
        app.click("todt");
        app.dialog().cancel();
        app.click("frmdt");
        app.ok();
        // OK accepts the picker's default, today, written as yyyy-MM-dd; todt stays empty because
        // its picker was cancelled.
        assertEquals(LocalDate.now().toString(), app.text("frmdt"));
        assertEquals("", app.text("todt"));
        AppDriver.prefs().edit().putString("url", "http://127.0.0.1:1/").commit();
        app.click("serch");
        assertEquals(TECHNICAL, app.dialogMessage());
        app.ok();
        // An HTML body where the app expects a data reply must give the same technical alert as a
        // refused connection.
        HttpServer page = answering("<html>Not Found</html>");
        AppDriver.prefs().edit().putString("url", "http://127.0.0.1:" + page.getAddress().getPort() + "/").commit();
        app.click("serch");
        // The server is stopped as soon as the click returns, before the alert is checked.
        page.stop(0);
        assertEquals(TECHNICAL, app.dialogMessage());
    }

    /** A server on a loopback port that answers every request with this body. */
    static HttpServer answering(String body) throws Exception {
        // Port 0 lets the system choose a free port, which callers read back through
        // getAddress().getPort().
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            // The content length is the UTF-8 byte count, not the character count, so a body with
            // non-ASCII text is sent whole.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            // Closing the response body completes the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        http.start();
        return http;
    }

    /** The geocoder answers on its own thread: wait for the field it fills. */
    static void awaitText(AppDriver app, String id, String expected) throws Exception {
        // Up to 100 tries 50 ms apart, about five seconds, settling the app after each sleep; the
        // final assertEquals reports the last text seen.
        for (int i = 0; i < 100 && !expected.equals(app.text(id)); i++) {
            Thread.sleep(50);
            app.settle();
        }
        assertEquals(expected, app.text(id));
    }
}
