/*
 * Covers notifications in two parts: the date-filtered list screen, and the background poller that
 * posts a system notification for each unread message. The list tests open the screen from the
 * "notifi" menu, change the date field and search; each row's type decides which screen it opens.
 * The poller is driven by simulated location fixes. polls() counts its broadcasts and posted()
 * reads what the shadow NotificationManager holds. oneIntervalLater moves the poller's private
 * schedule by reflection so a second fix counts as a new poll. The last test builds the service
 * directly to check which location provider it registers with under each permission.
 */
package com.valletec.iconradius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.valletec.iconradius.Notifications.Notificationservice;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

/** Notifications: the list by date (Notificationlists) and the background poller (Notificationservice). */
public class NotificationsTest extends AppTest {

    @Test
    public void listByDateShowsThatDaysNotificationsAndEachOpensItsScreen() throws Exception {
        AppDriver app = home();
        app.menu("notifi");
        // Opening the screen asks for today's notifications, and three rows are expected.
        assertEquals(3, rows(app).getCount());   // today's, as the screen asks on opening
        app.row("serchlst", 0);                   // type 1: renew that user
        assertTrue(app.current() instanceof Renew);
        assertEquals("ravi", app.text("usr"));
        app.menu("notifi");
        app.row("serchlst", 1);                   // type 2: pay that invoice
        assertTrue(app.current() instanceof Unpaidview);
        assertEquals("INV1002", app.text("invno"));
        app.menu("notifi");
        app.row("serchlst", 2);                   // type 3: the tickets assigned to me
        assertTrue(app.current() instanceof myticketsassigned);
        assertTrue(app.screen().contains("meena C503"));
        app.menu("notifi");
        // Yesterday's date gives one row, the type-4 lead message.
        app.type("frmdt", LocalDate.now().minusDays(1).toString());
        app.click("serch");
        assertEquals(1, rows(app).getCount());
        // The row item, cast to not, carries the message text in its accno field.
        assertEquals("Lead L101 needs a visit", ((not) rows(app).getItemAtPosition(0)).accno);
        app.row("serchlst", 0);                   // type 4: my leads
        assertTrue(app.current() instanceof AdSerchLead);
        assertTrue(app.screen().contains("Kiran Rao"));
    }

    @Test
    public void pollerPostsOneNotificationPerUnreadMessageAndMarksEachRead() throws Exception {
        AppDriver app = home();
        app.gps(12.97, 77.59);   // a GPS and a network fix: the first polls, the second falls in the interval
        // Only one broadcast after two fixes shows that the second fix fell inside the interval
        // and did not poll.
        assertEquals(1, polls());
        List<Notification> posted = posted();
        // All four unread messages are posted, each with the same title.
        assertEquals(4, posted.size());
        assertEquals("New notification", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        oneIntervalLater();
        app.gps(12.98, 77.60);
        assertEquals(2, polls());
        // The count stays at four because the first poll marked every message read.
        assertEquals(4, posted().size());   // every message was marked read, so this poll had none
    }

    @Test
    public void serverErrorsShowAsTheListsAlertsAndThePollerPostsNothing() throws Exception {
        AppDriver app = home();
        app.menu("notifi");
        app.type("frmdt", "2020-01-01");
        app.click("serch");
        assertEquals("No Data Found...!", app.dialogMessage());
        app.ok();
        app.type("frmdt", "");   // the screen refuses no empty date: it sends it, and the server lists every day
        app.click("serch");
        assertEquals(4, rows(app).getCount());
        // An expired session makes the list show its alert. The poller then polls once and posts
        // nothing.
        AppDriver.prefs().edit().putString("code", "never-issued").commit();
        app.click("serch");
        assertEquals("Session expired please login again.", app.dialogMessage());
        app.ok();
        app.gps(12.97, 77.59);
        assertEquals(1, polls());
        assertEquals(0, posted().size());
    }

    @Test
    public void anEmptyDayEmptiesTheListAFailedRequestAlertsAndTheDateFieldOpensItsPicker() throws Exception {
        AppDriver app = home();
        app.menu("notifi");
        assertEquals(3, rows(app).getCount());
        app.click("frmdt");
        assertNotNull(app.dialog());             // the first tap shows the picker
        app.ok();
        assertEquals(LocalDate.now().toString(), app.text("frmdt"));
        // A success reply with an empty msgs array must empty the list, not keep today's three
        // rows.
        HttpServer empty = LocationsTest.answering("{\"status\":\"success\",\"msgs\":[]}");
        AppDriver.prefs().edit().putString("url", "http://127.0.0.1:" + empty.getAddress().getPort() + "/").commit();
        app.click("serch");
        empty.stop(0);
        assertEquals(0, rows(app).getCount());
        // Nothing listens on loopback port 1, so the search fails to connect.
        AppDriver.prefs().edit().putString("url", "http://127.0.0.1:1/").commit();
        app.click("serch");
        assertEquals(TECHNICAL, app.dialogMessage());
    }

    @Test
    public void pollerListensOnceAndAsksGpsOnlyWithTheFinePermission() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ServiceController<Notificationservice> service = Robolectric.buildService(Notificationservice.class).create();
        // A second start while running must not add a second GPS listener.
        service.startCommand(0, 1).startCommand(0, 2);   // started again while running
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        // Destroying the service must unregister its listener.
        service.destroy();
        assertEquals(0, shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

        // With only coarse permission the service registers on the network provider and not on
        // GPS.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildService(Notificationservice.class).create().startCommand(0, 1);   // coarse only
        assertEquals(0, shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
    }

    private static ListView rows(AppDriver app) {
        return app.view("serchlst");
    }

    /**
     * Every notification the application has posted so far in the test, so the count grows across
     * polls.
     */
    private static List<Notification> posted() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The poller's broadcast, sent once per poll. */
    private static int polls() {
        // Counts only intents carrying the poller's action among all broadcasts sent during the
        // test.
        int n = 0;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            n += Notificationservice.BROADCAST_ACTION.equals(sent.getAction()) ? 1 : 0;
        }
        return n;
    }

    /**
     * One poll interval later. The device clock runs on by a minute; the poller keeps its schedule
     * (lasttime) against the wall clock through Calendar, which a test can't move, so the schedule is
     * moved back by the service's own interval instead, as a minute's wait would have done.
     */
    private static void oneIntervalLater() throws Exception {
        // The SystemClock-based time moves on by one minute.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (LocationListener listener : shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER)) {
            if (listener instanceof Notificationservice.MyLocationListener) {
                // this$0 is how a non-static inner class refers to the service that created it.
                Field outer = listener.getClass().getDeclaredField("this$0");
                Field lasttime = Notificationservice.class.getDeclaredField("lasttime");
                Field interval = Notificationservice.class.getDeclaredField("ONE_MINUTE");
                outer.setAccessible(true);
                lasttime.setAccessible(true);
                interval.setAccessible(true);
                Object service = outer.get(listener);
                // lasttime minus ONE_MINUTE, read as a static int through getInt(null). If
                // lasttime was T it becomes T − ONE_MINUTE, so the next fix sees a full interval
                // as passed.
                lasttime.setLong(service, lasttime.getLong(service) - interval.getInt(null));
            }
        }
    }
}
