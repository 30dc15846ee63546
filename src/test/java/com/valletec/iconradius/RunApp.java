package com.valletec.iconradius;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app as its users run it here, in Robolectric, against the stub server:
 * <pre>mvn -q test-compile exec:java                                  (then type commands; "help" lists them)
 * mvn -q test-compile exec:java -Dexec.args="click settings; quit"   (a script, commands split by ';')</pre>
 * Robolectric only runs inside a JUnit runner, so main() hands AppSession to JUnitCore.
 */
public final class RunApp {
    private RunApp() {
    }

    public static void main(String[] args) {
        // Set only when it is not given on the command line, so an explicit value wins.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        // args reach the sandboxed AppSession through a system property (statics are per class loader)
        System.setProperty("app.commands", String.join(" ", args).replace(";", "\n"));
        // Each ';' in the script became a line break, so AppSession reads one command per line.
        Result result = new JUnitCore().run(AppSession.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit status is 0 only when AppSession passed, so a calling script can check it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
