/*
 * Drives the tracking screens end to end through AppDriver. Each test starts from home(), picks a
 * node, POP, switch or subscriber, fetches its saved position with getcurrent, and opens the map
 * with nav4. The map helper checks that nav4 landed on MonitersInMap and returns the GoogleMap
 * held by its mapView, whose recorded markers, polylines and camera are then asserted. Several
 * tests swap the saved "code" preference for an unissued value so list requests are refused, then
 * restore it so later steps run with a valid session.
 */
package com.valletec.iconradius;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.valletec.iconradius.GoogleMaps.MonitersInMap;
import com.valletec.iconradius.GoogleMaps.UsertrackView;

import java.util.Arrays;

import org.junit.Test;

/** Tracking a node, a POP, a switch and a subscriber: LocationMoniter → Track* → the map (MonitersInMap). */
public class TrackingTest extends AppTest {

    @Test
    public void nodeAndTheDeviceOnTheMapJoinedByALine() throws Exception {
        AppDriver app = home();
        // The device fix is set before the node screen opens, so the map can add the
        // "yourlocation" marker and the line to it; the last test shows that without a fix only
        // the node is drawn.
        app.gps(12.9352, 77.6245);
        app.click("nav_tracking");
        app.click("nav_tracknode");
        app.pick("col", 1);                      // Node Central
        app.click("getcurrent");
        assertEquals("12.9716", app.text("lat"));
        assertEquals("77.5946", app.text("lon"));
        app.click("nav4");

        GoogleMap map = map(app);
        LatLng node = new LatLng(12.9716, 77.5946), device = new LatLng(12.9352, 77.6245);
        // Markers are kept in the order they were added, node first and device second, so the
        // indexes below depend on that order.
        assertEquals(2, map.getMarkers().size());
        assertMarker(map.getMarkers().get(0), "node location", node);
        assertMarker(map.getMarkers().get(1), "yourlocation", device);
        assertEquals(1, map.getPolylines().size());
        assertEquals(Arrays.asList(node, device), map.getPolylines().get(0).getPoints());
        // The camera centres on the node, not on the device, at zoom 18.
        assertEquals(node, map.getCameraPosition().target);
        assertEquals(18f, map.getCameraPosition().zoom, 0f);
    }

    @Test
    public void popSwitchAndSubscriberOpenTheMapAtTheirSavedPositions() throws Exception {
        AppDriver app = home();
        app.click("nav_tracking");
        app.click("nav_trackpop");
        app.pick("col", 1);
        app.pick("pop", 1);                      // POP MG Road
        app.click("getcurrent");
        app.click("nav4");
        assertMarker(map(app).getMarkers().get(0), "pope location", new LatLng(12.975, 77.6063));

        // Two backs leave the map and then the POP screen, so the switch entry can be clicked from
        // the tracking menu.
        app.back();
        app.back();
        app.click("nav_trackswitch");
        app.pick("col", 1);
        app.pick("pop", 1);
        app.pick("switc", 1);                    // SW MG-1
        app.click("getcurrent");
        app.click("nav4");
        assertMarker(map(app).getMarkers().get(0), "switch location", new LatLng(12.9752, 77.607));

        app.back();
        app.back();
        app.click("nav_trackuser");
        app.click("rusername");
        app.type("ser", "ravi");
        app.click("serch");
        // Choosing row 0 of the search results puts the picked name into the username field, which
        // is checked before its position is fetched.
        app.row("serchlst", 0);
        assertEquals("ravi", app.text("username"));
        app.click("getcurrent");
        app.click("nav4");
        assertMarker(map(app).getMarkers().get(0), "User location", new LatLng(12.9756, 77.605));
    }

    @Test
    public void screensRefuseMissingChoicesAndShowAnExpiredSession() throws Exception {
        AppDriver app = home();
        // The valid code is read first so it can be put back after the expired dialog; without the
        // restore, the node and switch checks below would hit the same dialog.
        String session = AppDriver.prefs().getString("code", "");
        AppDriver.prefs().edit().putString("code", "never-issued").commit();
        app.click("nav_tracking");
        app.click("nav_trackpop");
        assertEquals("Session expired please login again.", app.dialogMessage());
        app.ok();
        AppDriver.prefs().edit().putString("code", session).commit();

        app.back();
        // With no node picked, nav4 is refused before any position check.
        app.click("nav_tracknode");
        app.click("nav4");
        assertEquals("Please Select Node.", app.dialogMessage());
        app.ok();
        app.back();
        // Node and POP are picked but no switch, so the refusal names the switch.
        app.click("nav_trackswitch");
        app.pick("col", 1);
        app.pick("pop", 1);
        app.click("nav4");
        assertEquals("Please Select Switch.", app.dialogMessage());
    }

    @Test
    public void spinnersWhoseListFailedAreRefusedAsUnchosen() throws Exception {
        AppDriver app = home();
        String session = AppDriver.prefs().getString("code", "");
        app.click("nav_tracking");
        // The code is swapped after entering the tracking menu but before the node screen, so that
        // screen's own list request is the one refused, and ok() dismisses its dialog.
        AppDriver.prefs().edit().putString("code", "never-issued").commit();
        app.click("nav_tracknode");              // the node list is refused: the spinner has no list
        app.ok();
        refused(app, "getcurrent", "Please Select Node.");
        refused(app, "nav4", "Please Select Node.");
        app.back();
        app.click("nav_trackpop");
        app.ok();
        // The POP and switch screens word the missing node with a lower-case "node.", unlike the
        // node screen's "Node."; the assertions keep each exact text.
        refused(app, "getcurrent", "Please Select node.");
        refused(app, "nav4", "Please Select node.");
        app.back();
        app.click("nav_trackswitch");
        app.ok();
        refused(app, "getcurrent", "Please Select node.");
        refused(app, "nav4", "Please Select node.");
        app.back();

        AppDriver.prefs().edit().putString("code", session).commit();
        app.click("nav_trackpop");
        // The session stays valid while the POP screen loads its node list and is revoked just
        // before a node is picked, so only the POP list fails; okAll dismisses every dialog
        // raised.
        AppDriver.prefs().edit().putString("code", "never-issued").commit();
        app.pick("col", 1);                      // a node chosen, its POP list refused
        app.okAll();
        refused(app, "getcurrent", "Please Select Pop.");
        refused(app, "nav4", "Please Select Pop.");
        app.back();
        AppDriver.prefs().edit().putString("code", session).commit();
        app.click("nav_trackswitch");
        AppDriver.prefs().edit().putString("code", "never-issued").commit();
        app.pick("col", 1);
        app.okAll();
        refused(app, "getcurrent", "Please Select Pop.");
        refused(app, "nav4", "Please Select Pop.");
        AppDriver.prefs().edit().putString("code", session).commit();
        // Picking node 2 with a valid session reloads the POP list; the code is revoked again so
        // only the switch list fails.
        app.pick("col", 2);
        AppDriver.prefs().edit().putString("code", "never-issued").commit();
        app.pick("pop", 1);                      // a POP chosen, its switch list refused
        app.okAll();
        refused(app, "getcurrent", "Please Select Switch.");
        refused(app, "nav4", "Please Select Switch.");
    }

    @Test
    public void theMapOpensOnlyOnTheChosenPlacesFetchedPositionAndWithoutAFixShowsNoDevice() throws Exception {
        AppDriver app = home();
        app.click("nav_tracking");
        app.click("nav_trackswitch");
        app.pick("col", 1);
        app.pick("pop", 1);
        app.pick("switc", 1);
        // nav4 needs a position fetched for the place currently chosen, and none has been fetched
        // yet.
        refused(app, "nav4", "Please Get current location.");   // nothing fetched yet
        app.click("getcurrent");
        app.pick("switc", 2);                    // SW MG-2, whose position isn't saved: MG-1's isn't its
        refused(app, "nav4", "Please Get current location.");
        app.click("getcurrent");                 // the reply has none
        refused(app, "nav4", "Please Get current location.");
        app.back();
        app.click("nav_trackpop");
        app.pick("col", 1);
        app.pick("pop", 1);
        refused(app, "nav4", "Please Get current location.");
        // Starting UsertrackView directly with uname and id extras skips the search, so no
        // position has been fetched and nav4 is refused.
        app.start(UsertrackView.class, new Intent().putExtra("uname", "ravi").putExtra("id", "1001"));
        refused(app, "nav4", "Please Get current location.");
        app.back();
        app.click("nav_tracknode");
        app.pick("col", 1);
        app.click("getcurrent");
        // Changing the node after fetching drops the fetched position, so getcurrent must be
        // clicked again before the map opens.
        app.pick("col", 2);
        refused(app, "nav4", "Please Get current location.");
        app.pick("col", 1);
        app.click("getcurrent");
        app.click("nav4");                       // the device has no fix: only the node is drawn
        GoogleMap map = map(app);
        assertEquals(1, map.getMarkers().size());
        assertMarker(map.getMarkers().get(0), "node location", new LatLng(12.9716, 77.5946));
        assertEquals(0, map.getPolylines().size());
    }

    @Test
    public void userSearchSendsTheTypedTextItsDatePickersFillTheirOwnFieldAndFailuresAlert() throws Exception {
        AppDriver app = home();
        app.click("nav_tracking");
        app.click("nav_trackuser");
        // The shared search, date-picker and alert checks from LocationsTest run here against the
        // user tracking screen with the name "ravi".
        LocationsTest.searchesAllPicksDatesAndAlerts(app, "ravi");
    }

    /**
     * The dialog text is compared exactly and the dialog is dismissed, so the next step starts
     * with no dialog open.
     */
    private static void refused(AppDriver app, String button, String message) throws Exception {
        app.click(button);
        assertEquals(message, app.dialogMessage());
        app.ok();
    }

    private static GoogleMap map(AppDriver app) {
        // Checking the current activity first makes a refused nav4 fail here, before the mapView
        // lookup and the MapView cast.
        assertEquals(MonitersInMap.class, app.current().getClass());
        return ((MapView) app.view("mapView")).getMap();
    }

    private static void assertMarker(Marker marker, String title, LatLng at) {
        assertEquals(title, marker.getTitle());
        // LatLng equality compares both coordinates with Double.compare, so the position must
        // match the saved value exactly, e.g. 12.9716 and 77.5946 for Node Central.
        assertEquals(at, marker.getPosition());
    }
}
