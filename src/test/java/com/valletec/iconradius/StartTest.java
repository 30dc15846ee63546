/*
 * Covers the app from its first screen. A good login stores the session values in preferences,
 * starts the notification service and opens Home; bad or empty credentials are refused. Settings
 * saves the server URL, key and printer choice and keeps the saved URL when a blank one is typed.
 * Home's tiles and menu items each open their screen.
 */
package com.valletec.iconradius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.valletec.iconradius.GoogleMaps.LocationMoniter;
import com.valletec.iconradius.Notifications.Notificationlists;

import org.junit.Test;

/** Log in, settings and home, from MainActivity as the app starts. */
public class StartTest extends AppTest {

    @Test
    public void loginStoresTheSessionStartsThePollerAndOpensHome() throws Exception {
        AppDriver app = home();
        assertTrue(app.current() instanceof Home);
        assertEquals("Welcome , agent", ((Home) app.current()).getSupportActionBar().getTitle());
        SharedPreferences prefs = AppDriver.prefs();
        // The session code stored after login is 32 characters long.
        assertEquals(32, prefs.getString("code", "").length());
        assertEquals("7", prefs.getString("empid", ""));
        assertEquals("1", prefs.getString("cid", ""));
        assertEquals("yes", prefs.getString("loggedin", ""));
        assertEquals("yes", prefs.getString("is_track_enable", ""));
        assertEquals("1", prefs.getString("pay_later", ""));
        // The screen text records that the notification service was started.
        assertTrue(app.screen().contains("(started service .Notifications.Notificationservice)"));
    }

    @Test
    public void loginRefusesAWrongPasswordAndEmptyFields() throws Exception {
        AppDriver app = new AppDriver(null);
        app.start(MainActivity.class, null);
        app.click("login");
        // With no server URL saved yet, login stops at this alert before it checks any field.
        assertEquals("No server is set. Please set the server URL in Settings.", app.dialogMessage());
        app.ok();
        // Once the URL is saved, an empty username is refused next.
        AppDriver.prefs().edit().putString("url", url).commit();
        app.type("password", "agent123");
        app.click("login");
        assertEquals("*Please Enter Username.", app.dialogMessage());
        app.ok();
        app.type("username", "agent");
        app.type("password", "");
        app.click("login");
        assertEquals("*Please Enter Password.", app.dialogMessage());
        app.ok();
        app.type("password", "wrong");
        app.click("login");
        assertEquals("Invalid Username or Password.!", app.dialogMessage());
        assertTrue(app.current() instanceof MainActivity);
        // A failed login stores no session code.
        assertEquals("", AppDriver.prefs().getString("code", ""));
    }

    @Test
    public void settingsSavesTheFieldsKeepsBlankOnesAndReturnsToLogin() throws Exception {
        AppDriver app = new AppDriver(null);
        app.start(MainActivity.class, null);
        app.click("settings");
        app.type("edituserpass", url);
        app.type("key", "k1");
        app.click("others");
        app.click("save");
        assertTrue(app.current() instanceof MainActivity);
        assertEquals("Please login", app.text("msg"));
        // Choosing Others saves "Others" as the printer preference.
        assertEquals("Others", AppDriver.prefs().getString("printer", ""));
        app.click("settings");
        assertEquals(url, app.text("edituserpass"));
        // A URL of only a space keeps the saved URL, while the new key is still stored.
        app.type("edituserpass", " ");
        app.type("key", "k2");
        app.click("save");
        SharedPreferences prefs = AppDriver.prefs();
        assertEquals(url, prefs.getString("url", ""));
        assertEquals("k2", prefs.getString("key", ""));
    }

    @Test
    public void homeTilesAndMenuOpenTheirScreens() throws Exception {
        AppDriver app = home();
        // Tiles and screens are parallel arrays: the tile at each index must open the class at the
        // same index, and back must return to Home.
        String[] tiles = {"nav_collections", "nav_leads", "nav_tickets", "nav_location", "nav_tracking"};
        Class<?>[] screens = {Collections.class, MyLeads.class, Tickets.class, Location.class, LocationMoniter.class};
        for (int i = 0; i < tiles.length; i++) {
            app.click(tiles[i]);
            assertEquals(screens[i], app.current().getClass());
            app.back();
            assertEquals(Home.class, app.current().getClass());
        }
        app.menu("notifi");
        assertEquals(Notificationlists.class, app.current().getClass());
        app.menu("hm");
        assertEquals(Home.class, app.current().getClass());
    }
}
