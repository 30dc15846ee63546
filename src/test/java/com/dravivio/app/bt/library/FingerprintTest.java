/*
 * Exercises the fingerprint calls of DraviVioBT in two styles. Some calls return a result string
 * directly: enroll, save template, verify, and BMP or RAW image capture. The others,
 * fingerprintEnrollment and fingerprintMultipleTemplatesVerification, report through a registered
 * BTCallback. callback() turns each callback into a "method argument" string in the events queue,
 * and eventsUntil drains that queue up to a named event, waiting at most 10 s for each one. The
 * remaining tests feed hand-built packets or cut-short streams through PrintingTest.replies, then
 * check what was kept, which events arrived and that no partial files remain.
 */
package com.dravivio.app.bt.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.os.Environment;

import com.dravivio.app.bt.library.callback.BTCallback;
import com.dravivio.app.bt.library.vtekbt.DraviVioBT;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubprinter.DraviVioPrinter;

import static com.dravivio.app.bt.library.PrintingTest.replies;
import static com.dravivio.app.bt.library.PrintingTest.within10s;

/** The fingerprint scanner: enroll, templates, verification and finger images, against the printer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {
    static final String OK = PrintingTest.OK;
    private final DraviVioPrinter printer = new DraviVioPrinter();
    private final OutputStream out = printer.output();
    private final InputStream in = printer.input();
    private final DraviVioBT bt = new DraviVioBT();
    /**
     * The folder that templates and finger images are written into and checked in.
     */
    private final File dir = Environment.getExternalStorageDirectory();
    /**
     * Filled by the proxy callback and drained by eventsUntil. A LinkedBlockingQueue lets a
     * callback thread add events while the test thread polls.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

    @Test
    public void enrollsSavesAndVerifiesATemplate() throws Exception {
        File template = new File(dir, "finger.tpl");
        // Before any enrollment the template file does not exist, so saving it fails with a
        // not-found message.
        assertEquals("FILE NOT FOUND IN SDCARD", bt.fingerprintSaveTemplate(out, in, template));
        assertEquals("ENROLL SUCCESS", bt.fingerprintEnroll(out, in, template));
        // Enrolling writes the template bytes received from the device into the given file.
        assertEquals("FINGER-1", new String(Files.readAllBytes(template.toPath())));
        // The folder "none" does not exist, so the file cannot be opened and the enrollment
        // reports a write failure.
        assertEquals("FILE WRITING FAILED", bt.fingerprintEnroll(out, in, new File(dir, "none/finger.tpl")));   // not saved
        assertEquals(OK, bt.fingerprintSaveTemplate(out, in, template));
        assertEquals(OK, bt.fingerprintVerify(out, in));
    }

    @Test
    public void enrollsWithCallbacksAndABmpImage() throws Exception {
        bt.registerBTCallback(callback());
        // Starts an enrollment that also captures BMP images. The method returns at once here;
        // everything after that is checked through the callback events.
        bt.fingerprintEnrollment(out, in, new File(dir, "finger"), DraviVioBT.ISO_FMR, 10, 1, DraviVioBT.BMP_IMAGE, 0);
        // The BMP image event is the last one expected.
        List<String> seen = eventsUntil("onBMPImageRecieved");
        // The first four events come in this order: put finger, template, remove finger, success.
        assertEquals(Arrays.asList("onPutFinger PUT FINGER", "onFingerTemplateRecieved FINGER-1", "onRemoveFinger REMOVE FINGER",
                "onEnrollSuccess ENROLL SUCCESS : 1"), seen.subList(0, 4));
        // Exactly 24 image-saved events occur between the start and the final image event.
        assertEquals(24, seen.stream().filter("onImageSaved BMP IMAGE SAVED"::equals).count());
        // The final event carries the BMP file bytes as text, which begin with the "BM" signature.
        assertTrue(seen.get(seen.size() - 1).startsWith("onBMPImageRecieved BM"));
        // Saved images are named with the prefix "finger-" taken from the File passed in, plus a
        // ".bmp" ending.
        String[] saved = dir.list((d, name) -> name.startsWith("finger-") && name.endsWith(".bmp"));
        assertEquals(64, BitmapFactory.decodeFile(new File(dir, saved[0]).getPath()).getWidth());
    }

    @Test
    public void verifiesAgainstSeveralTemplates() throws Exception {
        bt.registerBTCallback(callback());
        // sizes holds two two-byte lengths, 0,8 each, matching the two 8-character templates
        // joined in data.
        byte[] sizes = {0, 8, 0, 8}, data = "FINGER-1FINGER-2".getBytes();
        bt.fingerprintMultipleTemplatesVerification(out, in, 10, 2, DraviVioBT.ISO_FMR, sizes, data);
        // The single success event is the only event up to and including itself.
        assertEquals(Arrays.asList("onVerificationSuccess VERIFICATION SUCCESS"), eventsUntil("onVerificationSuccess"));
    }

    @Test
    public void capturesBmpAndRawFingerImages() throws Exception {
        File bmp = new File(dir, "finger.bmp"), raw = new File(dir, "finger.raw");
        assertEquals("BMP IMAGE OPERATION SUCCESS", bt.fingerprintBMPImage(out, in, bmp));
        assertEquals("RAW IMAGE OPERATION SUCCESS", bt.fingerprintRAWImage(out, in, raw));
        assertEquals(64, BitmapFactory.decodeFile(bmp.getPath()).getHeight());
        byte[] pixels = Files.readAllBytes(raw.toPath());
        assertEquals(64 * 64, pixels.length);
        // The RAW file is the bare 64 × 64 grey bytes with no header. Its first pixels read 0, 4
        // and 8.
        assertArrayEquals(new byte[] {0, 4, 8}, Arrays.copyOf(pixels, 3));
    }

    @Test
    public void keepsTemplateBytesThatEqualTheEndMark() throws Exception {
        // The template contains 12, the same value as the packet's closing 0x0C byte, and its
        // length is 12 as well.
        byte[] template = {1, 12, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};   // 12 long, so its length byte is 0x0C too
        // The packet holds a 0x0D start byte, a big-endian two-byte length (00 0C), the 12
        // template bytes and a closing 0x0C, zero-padded to 600 bytes.
        byte[] packet = ByteBuffer.allocate(600).put((byte) 0x0D).putShort((short) 12).put(template).put((byte) 0x0C).array();
        File file = new File(dir, "finger.tpl");
        assertEquals("ENROLL SUCCESS", bt.fingerprintEnroll(new ByteArrayOutputStream(), replies("LS", "A", packet), file));
        // All 12 bytes are kept, including the interior 12. This shows the template's end comes
        // from the length field, not from the first byte equal to the end mark.
        assertArrayEquals(template, Files.readAllBytes(file.toPath()));
        bt.registerBTCallback(callback());
        // The callback path takes an extra "ES" reply before the same packet. With NO_IMAGE, no
        // image events follow.
        bt.fingerprintEnrollment(new ByteArrayOutputStream(), replies("LS", "A", "ES", packet), new File(dir, "finger"),
                DraviVioBT.ISO_FMR, 10, 1, DraviVioBT.NO_IMAGE, 0);
        assertEquals(Arrays.asList("onFingerTemplateRecieved " + new String(template), "onRemoveFinger REMOVE FINGER",
                "onEnrollSuccess ENROLL SUCCESS : 1"), eventsUntil("onEnrollSuccess"));
    }

    @Test
    public void fingerImagesFailWhenTheStreamEnds() throws Exception {
        File bmp = new File(dir, "finger.bmp"), raw = new File(dir, "finger.raw");
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        byte[] part = new byte[100];
        // Each case ends the stream at a different point. within10s turns a call that never
        // returns into a timeout instead of a hung test.
        assertEquals("BROKEN PIPE ERROR", within10s(() -> bt.fingerprintRAWImage(sink, replies("LS"), raw)));      // before the "A"
        assertEquals("BROKEN PIPE ERROR", within10s(() -> bt.fingerprintRAWImage(sink, replies("LS", "A"), raw))); // before the status
        assertEquals("BROKEN PIPE ERROR", within10s(() -> bt.fingerprintRAWImage(sink, replies("LS", "A", "99", part), raw))); // mid image
        assertEquals("BROKEN PIPE ERROR", within10s(() -> bt.fingerprintBMPImage(sink, replies("LS"), bmp)));
        assertEquals("BROKEN PIPE ERROR", within10s(() -> bt.fingerprintBMPImage(sink, replies("LS", "A"), bmp)));
        assertEquals("BROKEN PIPE ERROR", within10s(() -> bt.fingerprintBMPImage(sink, replies("LS", "A", "99", part), bmp)));
        // None of the failed captures leaves a partial file behind.
        assertTrue(!raw.exists() && !bmp.exists());
    }

    @Test
    public void enrollmentReportsALostConnectionOnceAndStops() throws Exception {
        bt.registerBTCallback(callback());
        File finger = new File(dir, "finger");
        // The third read throws, so the enrollment loses its connection right after the
        // acknowledgement.
        bt.fingerprintEnrollment(new ByteArrayOutputStream(), replies("LS", "A", new IOException("lost")), finger,
                DraviVioBT.ISO_FMR, 10, 1, DraviVioBT.NO_IMAGE, 0);
        assertEquals(Arrays.asList("onBTCommunicationFailed BROKEN PIPE ERROR"), eventsUntil("onBTCommunicationFailed"));
        // Waiting half a second and then finding the queue empty shows the failure was reported
        // once and no later events followed.
        Thread.sleep(500);
        assertEquals(0, events.size());
        // A packet carrying a one-byte template, 7, with length 1.
        byte[] packet = ByteBuffer.allocate(600).put((byte) 0x0D).putShort((short) 1).put((byte) 7).put((byte) 0x0C).array();
        // The enrollment succeeds, but the BMP image that follows breaks off after 100 bytes.
        bt.fingerprintEnrollment(new ByteArrayOutputStream(), replies("LS", "A", "ES", packet, new byte[100]), finger,
                DraviVioBT.ISO_FMR, 10, 1, DraviVioBT.BMP_IMAGE, 0);                      // the image stops after 100 bytes
        List<String> seen = eventsUntil("onBTCommunicationFailed");
        // The success event comes just before the final failure event.
        assertEquals("onEnrollSuccess ENROLL SUCCESS : 1", seen.get(seen.size() - 2));
        // The broken image leaves no file starting with "finger-".
        assertEquals(0, dir.list((d, name) -> name.startsWith("finger-")).length);
    }

    /** A BTCallback that queues "method argument" for each event (byte arrays as text). */
    private BTCallback callback() {
        // A dynamic proxy answers every BTCallback method the same way, using only its first
        // argument, so no interface method needs writing out.
        return (BTCallback) Proxy.newProxyInstance(BTCallback.class.getClassLoader(), new Class<?>[] {BTCallback.class},
                (proxy, method, args) -> {
                    // Byte-array arguments are turned into text with the platform charset.
                    // Everything else goes through string concatenation.
                    events.add(method.getName() + " " + (args[0] instanceof byte[] ? new String((byte[]) args[0]) : args[0]));
                    return null;
                });
    }

    /**
     * Polls one event at a time, waiting up to 10 s for each, and fails with the list seen so far
     * if none comes. It stops at the first event starting with last and returns every event up to
     * and including it. Any later events stay in the queue.
     */
    private List<String> eventsUntil(String last) throws InterruptedException {
        List<String> seen = new ArrayList<String>();
        while (seen.isEmpty() || !seen.get(seen.size() - 1).startsWith(last)) {
            String event = events.poll(10, TimeUnit.SECONDS);
            assertTrue("no " + last + " after " + seen, event != null);
            seen.add(event);
        }
        return seen;
    }
}
