package com.valletec.iconradius;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubprinter.DraviVioPrinter;
import stubserver.StubServer;

/**
 * The app, run by Robolectric for a person (started by RunApp; not part of the test suite): the stub
 * server on 127.0.0.1 (port -Dport, default 8080), one paired printer served by the printer
 * stand-in, MainActivity first, then one command a line, each followed by the screen as text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderPlaces.class)
public class AppSession {

    @Test
    public void run() throws Exception {
        // The port comes from -Dport and defaults to 8080.
        StubServer server = StubServer.start(Integer.getInteger("port", 8080));
        System.out.println("stub server: http://127.0.0.1:" + server.port() + "/  (set it in Settings)");
        // When app.commands is not blank, its lines are read in place of standard input.
        String scripted = System.getProperty("app.commands", "").trim();
        BufferedReader in = new BufferedReader(scripted.isEmpty()
                ? new InputStreamReader(System.in, StandardCharsets.UTF_8)
                : new StringReader(scripted));
        try {
            AppDriver driver = new AppDriver(new DraviVioPrinter());
            driver.start(MainActivity.class, null);
            System.out.print(driver.screen());
            String line;
            while (true) {
                System.out.print("> ");
                System.out.flush();
                // The end of input ends the session.
                if ((line = in.readLine()) == null) {
                    break;
                }
                if (!scripted.isEmpty()) {
                    // Scripted lines are echoed after the prompt, since no one typed them.
                    System.out.println(line.trim());
                }
                if (line.trim().isEmpty()) {
                    continue;
                }
                // A RuntimeException from a command, such as an unknown view or a bad number, is
                // printed and the session goes on. Other exceptions end it.
                try {
                    if (!driver.run(line)) {
                        break;
                    }
                    System.out.print(driver.screen());
                } catch (RuntimeException e) {
                    System.out.println("(" + e + ")");
                }
                // The session ends once the last screen has finished.
                if (driver.current() == null) {
                    break;
                }
            }
        } finally {
            // The server is stopped even when the session fails.
            server.stop();
        }
    }
}
