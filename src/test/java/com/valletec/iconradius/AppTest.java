package com.valletec.iconradius;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The app against the stub server on a loopback port, started fresh for each test. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderPlaces.class)
public abstract class AppTest {
    /** The alert a screen shows for error code 200 and, on some screens, for a reply it cannot read. */
    static final String TECHNICAL = "Unkown technical error.Please contact admin.";

    protected StubServer server;
    protected String url;

    @Before
    public void startServer() throws Exception {
        // Port 0 takes a free port, so each test gets a new server on its own port.
        server = StubServer.start(0);
        url = "http://127.0.0.1:" + server.port() + "/";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logged in as the seeded employee, on Home. */
    protected AppDriver home() throws Exception {
        return AppDriver.loggedIn(url);
    }

    /** With no server, then with a reply that is no array (a top-level object), the button shows the technical-error alert. */
    protected void alertsWhenTheServerFailsOrAnswersNoArray(AppDriver app, String button) throws Exception {
        // Nothing answers on loopback port 1, so the first address fails to connect. The second is
        // answered with a top-level object instead of an array.
        for (String failing : new String[] {"http://127.0.0.1:1/", url + "?acode=notification_list&"}) {
            AppDriver.prefs().edit().putString("url", failing).commit();
            app.click(button);
            org.junit.Assert.assertEquals(TECHNICAL, app.dialogMessage());
            app.ok();
        }
        // The real url is restored, so the caller's next steps reach the stub again.
        AppDriver.prefs().edit().putString("url", url).commit();
    }
}
