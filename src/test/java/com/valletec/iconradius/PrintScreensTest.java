/*
 * Opens PrintDravivio and PrintActivity with the receipt extras a renewal passes, checks the
 * receipt text each one shows, taps Print and compares that text with what the paired printer
 * received. A separate test checks the toast when no printer is paired. Background tasks run
 * inline, so printing finishes within the click and the following looper idle.
 */
package com.valletec.iconradius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubprinter.DraviVioPrinter;

/** PrintDravivio and PrintActivity show the receipt from their extras and print it on the paired printer. */
@RunWith(RobolectricTestRunner.class)
public class PrintScreensTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets a printer with nothing
     * printed yet.
     */
    private final DraviVioPrinter printer = new DraviVioPrinter();

    @Before
    public void runTasksInPlace() {
        // Running each task on the calling thread means the print has finished by the time the
        // assertions run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void printDravivioPrintsTheReceiptAsABill() {
        PairedPrinter.pair(printer);
        String shown = printFrom(PrintDravivio.class);
        assertEquals("OPERATION SUCCESS", ShadowToast.getTextOfLatestToast());
        // PrintDravivio must send exactly the receipt it displays, once.
        assertEquals(Collections.singletonList(shown), printer.printed());
        // After the socket is closed, a second print must connect again and add a second printout.
        printFrom(PrintDravivio.class);                                  // a reprint connects again
        assertEquals(2, printer.printed().size());
    }

    @Test
    public void printActivityPrintsTheReceiptAsPlainText() {
        PairedPrinter.pair(printer);
        String shown = printFrom(PrintActivity.class);
        // The plain-text print begins with the shown receipt and may carry more after it.
        assertTrue(printer.printed().get(0).startsWith(shown));
    }

    @Test
    public void saysSoWhenNoPrinterIsPaired() {
        // The permission is granted but no device is bonded, so the screen finds no printer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        printFrom(PrintDravivio.class);
        assertEquals("No paired printer", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the screen with the extras Renew puts, checks the receipt it shows, taps Print; returns the receipt. */
    private static String printFrom(Class<? extends Activity> screen) {
        Intent extras = new Intent().putExtra("print_format", "ICON BROADBAND\nPaid in full").putExtra("cname", "Asha Rao")
                .putExtra("invno", "INV-7").putExtra("tpa", "590.00").putExtra("bal", "0");
        Activity activity = Robolectric.buildActivity(screen, extras).setup().get();
        String shown = ((TextView) activity.findViewById(R.id.receipt)).getText().toString();
        // (?s) lets . span line breaks; the message and the four extras must appear in this order,
        // each ending its line.
        assertTrue(shown, shown.matches("(?s)ICON BROADBAND\nPaid in full\n.*Asha Rao\n.*INV-7\n.*590.00\n.*0\n"));
        activity.findViewById(R.id.print).performClick();
        // Runs the work that the click posted to the main looper, such as the toast.
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }
}
