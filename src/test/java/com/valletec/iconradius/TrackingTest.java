package com.valletec.iconradius;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.valletec.iconradius.GoogleMaps.MonitersInMap;

import java.util.Arrays;

import org.junit.Test;

/** Tracking a node, a POP, a switch and a subscriber: LocationMoniter → Track* → the map (MonitersInMap). */
public class TrackingTest extends AppTest {

    @Test
    public void nodeAndTheDeviceOnTheMapJoinedByALine() throws Exception {
        AppDriver app = home();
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
        assertEquals(2, map.getMarkers().size());
        assertMarker(map.getMarkers().get(0), "node location", node);
        assertMarker(map.getMarkers().get(1), "yourlocation", device);
        assertEquals(1, map.getPolylines().size());
        assertEquals(Arrays.asList(node, device), map.getPolylines().get(0).getPoints());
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
        app.row("serchlst", 0);
        assertEquals("ravi", app.text("username"));
        app.click("getcurrent");
        app.click("nav4");
        assertMarker(map(app).getMarkers().get(0), "User location", new LatLng(12.9756, 77.605));
    }

    @Test
    public void screensRefuseMissingChoicesAndShowAnExpiredSession() throws Exception {
        AppDriver app = home();
        String session = AppDriver.prefs().getString("code", "");
        AppDriver.prefs().edit().putString("code", "never-issued").commit();
        app.click("nav_tracking");
        app.click("nav_trackpop");
        assertEquals("Session expired please login again.", app.dialogMessage());
        app.ok();
        AppDriver.prefs().edit().putString("code", session).commit();

        app.back();
        app.click("nav_tracknode");
        app.click("nav4");
        assertEquals("Please Select Node.", app.dialogMessage());
        app.ok();
        app.back();
        app.click("nav_trackswitch");
        app.pick("col", 1);
        app.pick("pop", 1);
        app.click("nav4");
        assertEquals("Please Select Switch.", app.dialogMessage());
    }

    private static GoogleMap map(AppDriver app) {
        assertEquals(MonitersInMap.class, app.current().getClass());
        return ((MapView) app.view("mapView")).getMap();
    }

    private static void assertMarker(Marker marker, String title, LatLng at) {
        assertEquals(title, marker.getTitle());
        assertEquals(at, marker.getPosition());
    }
}
