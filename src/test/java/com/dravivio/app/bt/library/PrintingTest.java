/*
 * Runs text, setting, buffered, bill and dynamic-bill jobs through DraviVioBT against a
 * DraviVioPrinter and compares each result string and the printed() log. It also holds three
 * helpers used by the other test classes. replies scripts a device side that breaks off, within10s
 * bounds a job that may not return, and bill builds text of an exact length. Bills are sized at
 * 5000, 4092 and 8184 characters so that they cross or land exactly on the 4092-byte frame
 * boundary.
 */
package com.dravivio.app.bt.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.dravivio.app.bt.library.vtekbt.DraviVioBT;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubprinter.DraviVioPrinter;

/** Text, settings, buffered and bill printing against the printer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PrintingTest {
    /**
     * The success text every job is compared against, also read by the other test classes.
     */
    static final String OK = "OPERATION SUCCESS";
    private final DraviVioPrinter printer = new DraviVioPrinter();
    private final OutputStream out = printer.output();
    private final InputStream in = printer.input();
    private final DraviVioBT bt = new DraviVioBT();

    @Test
    public void printsTextLineFeedsAndBarcodes() {
        assertEquals(OK, bt.printText(out, in, "Paid 500.00"));
        assertEquals(OK, bt.printerLineFeed(out, in, 3));
        assertEquals(OK, bt.printBarcode(out, in, 2, "INV-0042"));
        assertEquals(OK, bt.printDefaultText(out, in));
        // The rupee sign and é take more than one byte each in UTF-8, yet the printer log gets the
        // same string back.
        assertEquals(OK, bt.printText(out, in, "Paid \u20B9500, Caf\u00E9"));     // characters of more than one byte
        assertEquals(Arrays.asList("Paid 500.00", "\n\n\n", "[barcode 2: INV-0042]"), printer.printed().subList(0, 3));
        // printDefaultText's output is checked by its length alone, 505 characters.
        assertEquals(505, printer.printed().get(3).length());
        assertEquals("Paid \u20B9500, Caf\u00E9", printer.printed().get(4));
        char[] tooLong = new char[700];
        Arrays.fill(tooLong, 'x');
        // 700 characters is over the text limit, so the job is refused with a message.
        assertEquals("MAXIMUM TEXT LENGTH EXCEEDS", bt.printText(out, in, new String(tooLong)));
    }

    @Test
    public void setsFontAlignLanguageAndResetsDiagnosesSamplePrints() {
        assertEquals(OK, bt.fontSettings(out, in, 1, 2, 3));
        assertEquals(OK, bt.setFontAlign(out, in, 1));
        assertEquals(OK, bt.setLanguage(out, in, 4));
        assertEquals(OK, bt.printerReset(out, in));
        assertEquals("DIAGNOSE SUCCESS", bt.printerDiagnose(out, in));
        assertEquals(OK, bt.btDeviceSamplePrint(out, in));
        assertEquals(Arrays.asList("[font[1, 2, 3]]", "[align[1]]", "[language[4]]", "[reset]", "[sample print]"),
                printer.printed());
    }

    @Test
    public void printsBufferedData() {
        // Nothing has been added yet, so there are no lines to print.
        assertEquals("NO LINES TO PRINT", bt.printAddData(out, in));
        assertEquals(OK, bt.addDataToPrint(out, in, 1, 0, 2, 1, "Receipt"));
        assertEquals(OK, bt.addDataToPrint(out, in, 1, 0, 1, 0, "Total \u20B9500"));
        assertEquals(OK, bt.printAddData(out, in));
        // The two buffered lines print as one job, joined by a newline.
        assertEquals(Collections.singletonList("Receipt\nTotal \u20B9500"), printer.printed());
    }

    @Test
    public void printsBillsFromStringAndFileInChunks() throws Exception {
        // bill(n) is exactly n characters long. 5000 crosses a 4092 boundary, while 4092 and 8184
        // land exactly on one.
        String bill = bill(5000), exact = bill(4092), twice = bill(8184);
        File file = new File(Environment.getExternalStorageDirectory(), "bill.txt");
        Files.write(file.toPath(), bill.getBytes());
        assertEquals(OK, bt.printBillString(out, in, bill));
        assertEquals(OK, bt.printBillFile(out, in, file));
        // Exact multiples are sent after other jobs on the same instance, so frame handling left
        // over from earlier jobs is covered too.
        assertEquals(OK, bt.printBillString(out, in, exact));  // exact multiples of 4092, after a used instance
        assertEquals(OK, bt.printBillString(out, in, twice));
        assertEquals(OK, bt.printBillString(out, in, "Paid"));
        assertEquals(Arrays.asList(bill, bill, exact, twice, "Paid"), printer.printed());
        assertEquals("FILE NOT FOUND IN SDCARD", bt.printBillFile(out, in, new File(file.getParent(), "none.txt")));
    }

    @Test
    public void printsDynamicBillWrittenToExternalStorage() {
        assertEquals("FILE NOT FOUND IN SDCARD", bt.printDataDynamically(out, in));
        assertEquals("DATA IS ADDED SUCCESSFULLY", bt.addDynamicData("Paid", 1, 0, 2, 1, 0));
        assertEquals("DATA IS ADDED SUCCESSFULLY", bt.addDynamicData("Thanks", 1, 0, 1, 0, 0));
        assertEquals(OK, bt.printDataDynamically(out, in));
        // Each entry is stored as text~length~arguments and ends with a newline. "Paid" has length
        // 4 and "Thanks" has length 6.
        assertEquals(Collections.singletonList("Paid~4~1~0~2~1~0\nThanks~6~1~0~1~0~0\n"), printer.printed());
        // The file is deleted after a successful print, so a second print finds nothing.
        assertEquals("FILE NOT FOUND IN SDCARD", bt.printDataDynamically(out, in));  // printed bills are deleted
        char[] text = new char[4076];
        Arrays.fill(text, 'x');
        // 4076 characters plus "~4076~1~0~1~0~0\n" (16 characters) makes a 4092-byte file.
        bt.addDynamicData(new String(text), 1, 0, 1, 0, 0);                          // a 4092-byte bill: one full frame
        assertEquals(OK, bt.printDataDynamically(out, in));
        assertEquals(new String(text) + "~4076~1~0~1~0~0\n", printer.printed().get(1));
    }

    @Test
    public void failsWhenThePrinterStopsOrAcksOddlyInsteadOfGivingAnEarlierResult() throws Exception {
        // lengthOnly keeps what was written so the count can be checked afterwards.
        ByteArrayOutputStream sink = new ByteArrayOutputStream(), lengthOnly = new ByteArrayOutputStream();
        assertEquals(OK, bt.printText(out, in, "Paid"));
        // An acknowledgement of X is neither A nor N, and the job reports an app error.
        assertEquals("ERROR IN APP", bt.printText(sink, replies("LS", "X"), "Paid"));         // an ack neither A nor N
        // The second read throws, so the failure happens while waiting for the acknowledgement.
        assertEquals("BROKEN PIPE ERROR", bt.printText(sink, replies("LS", new IOException("lost")), "Paid"));
        // The stream ends before the acknowledgement, and within10s bounds a job that might keep
        // waiting.
        assertEquals("BROKEN PIPE ERROR", within10s(() -> bt.printText(sink, replies("LS"), "Paid")));  // ends before the ack
        assertEquals("BROKEN PIPE ERROR", bt.printText(sink, replies("LS", "A"), "Paid"));    // ends before the status
        assertEquals("BROKEN PIPE ERROR", bt.printText(lengthOnly, replies(), "Paid"));       // ends before LS: no job sent
        // Only 6 bytes went out before the library waited for LS, so the job body was never
        // written.
        assertEquals(6, lengthOnly.size());
        // A new instance with one dynamic entry, so the X acknowledgement is met on the
        // dynamic-bill path as well.
        DraviVioBT fresh = new DraviVioBT();
        fresh.addDynamicData("Paid", 1, 0, 1, 0, 0);
        assertEquals("ERROR IN APP", fresh.printDataDynamically(sink, replies("LS", "X")));
    }

    /**
     * A device's side of the connection that answers each read with the next reply (a String's bytes or a byte[]),
     * throws a given IOException on that read and every later one, and ends (-1) after the last reply.
     */
    static InputStream replies(Object... replies) {
        // Each read hands back the whole next reply, so one scripted reply is one read.
        return new InputStream() {
            private int next;
            @Override public int read() {
                // Single-byte reads are refused, so only the library's array reads are answered.
                throw new UnsupportedOperationException();
            }
            @Override public int read(byte[] b, int off, int len) throws IOException {
                if (next == replies.length) {
                    return -1;
                } else if (replies[next] instanceof IOException) {
                    throw (IOException) replies[next];
                }
                Object reply = replies[next++];
                byte[] bytes = reply instanceof String ? ((String) reply).getBytes() : (byte[]) reply;
                // The whole reply is copied from off, so the caller's buffer must have room for
                // it.
                System.arraycopy(bytes, 0, b, off, bytes.length);
                return bytes.length;
            }
        };
    }

    /** The job's result, failing after 10 s (on a daemon thread, so a job that spins can't keep the tests from ending). */
    static <T> T within10s(Callable<T> job) throws Exception {
        FutureTask<T> task = new FutureTask<T>(job);
        Thread thread = new Thread(task);
        // A daemon thread cannot keep the JVM alive if the job never returns.
        thread.setDaemon(true);
        thread.start();
        // task.get throws TimeoutException after 10 s, which fails the test.
        return task.get(10, TimeUnit.SECONDS);
    }

    static String bill(int length) {
        StringBuilder text = new StringBuilder();
        while (text.length() < length) {
            text.append("Line ").append(text.length()).append('\n');
        }
        // Cuts the text to exactly length characters. For example, bill(4) keeps only "Line" from
        // the first line.
        return text.substring(0, length);
    }
}
