/*
 * Sends image, stored-logo, PDF-page and language-font jobs through DraviVioBT to a
 * DraviVioPrinter and compares the printer's printed() log with what each call should have
 * delivered. The png helper writes test images into external storage. Those images are sent as-is,
 * scaled to 384 pixels wide or converted to BMP, either directly or after being stored on the
 * device under a name. Payloads of exactly 4092 and 8184 bytes test the frame boundary. The PDF
 * test places a prepared page image where the PDF converter would write it, so only printPdfFile's
 * own handling is exercised.
 */
package com.dravivio.app.bt.library;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.dravivio.app.bt.library.vtekbt.DraviVioBT;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubprinter.DraviVioPrinter;

/** Images (as sent, scaled, converted), stored logos, PDFs and language fonts against the printer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ImagesTest {
    static final String OK = PrintingTest.OK;
    private final DraviVioPrinter printer = new DraviVioPrinter();
    private final OutputStream out = printer.output();
    private final InputStream in = printer.input();
    private final DraviVioBT bt = new DraviVioBT();

    @Test
    public void printsImagesAsSentScaledAndConverted() throws Exception {
        // Twice the 384-pixel print width, so scaling halves both sides.
        File png = png("logo.png", 768, 200);
        assertEquals(OK, bt.printImage(out, in, png));
        // 768 × 200 scaled to 384 wide gives 200 × 384 / 768 = 100 high.
        assertEquals(OK, bt.printImageScaling(out, in, png));   // 384 wide, the height scaled alike
        assertEquals(OK, bt.printDynamicImage(out, in, png));
        assertEquals(OK, bt.printImageConvert(out, in, png));
        // The log shows printImage sends the PNG unchanged, the scaling call sends a smaller PNG,
        // and the dynamic and convert calls both send a 384 × 100 BMP.
        assertEquals(Arrays.asList("[image PNG 768x200]", "[image PNG 384x100]", "[image BMP 384x100]",
                "[image BMP 384x100]"), printer.printed());
        assertEquals("FILE NOT FOUND IN SDCARD", bt.printImage(out, in, new File(png.getParent(), "none.png")));
    }

    @Test
    public void sendsExactMultiplesOf4092InFullFrames() throws Exception {
        File data = new File(Environment.getExternalStorageDirectory(), "font.hex");
        // 8184 bytes is exactly two 4092-byte frames.
        Files.write(data.toPath(), new byte[8184]);
        assertEquals(OK, bt.printLanguage(out, in, data));
        // 4092 bytes is exactly one frame.
        Files.write(data.toPath(), new byte[4092]);
        assertEquals(OK, bt.printImage(out, in, data));
        assertEquals(Arrays.asList("[language font 8184 bytes]", "[image 4092 bytes]"), printer.printed());
    }

    @Test
    public void storesLogosAndPrintsThemByName() throws Exception {
        File png = png("logo.png", 768, 200);
        // No logo has been stored yet, so printing by name fails.
        assertEquals("FILE NOT FOUND", bt.printStoredBMP(out, in, "logo"));
        assertEquals(OK, bt.storeBMPToDevice(out, in, png, "logo"));
        assertEquals(OK, bt.storeBMPToDeviceImageConvert(out, in, png, "bmp"));
        assertEquals(OK, bt.storeBMPToDeviceImageScaling(out, in, png, "small"));
        for (String name : new String[] {"logo", "bmp", "small"}) {
            assertEquals(OK, bt.printStoredBMP(out, in, name));
        }
        // Each stored logo keeps the form its store call produced: the plain store keeps the PNG,
        // the convert store holds a BMP, and the scaling store holds a 384-wide PNG.
        assertEquals(Arrays.asList("[image logo: PNG 768x200]", "[image bmp: BMP 384x100]", "[image small: PNG 384x100]"),
                printer.printed());
    }

    @Test
    public void printsTheFirstPageOfAPdfConvertedToImages() throws Exception {
        // PdfToImage itself can't run here: Robolectric never loads com.sun.* (the renderer) in its sandbox.
        // So page 1 is put where PdfToImage.pdfToImage writes it.
        new File(Environment.getExternalStorageDirectory(), "pdftobmp").mkdirs();
        // 676 × 507 scaled to 384 wide gives 507 × 384 / 676 = 288 high, the size the log expects.
        png("pdftobmp/pdf-1.png", 676, 507);
        assertEquals(OK, bt.printPdfFile(out, in));
        assertEquals(Arrays.asList("[image BMP 384x288]"), printer.printed());
    }

    @Test
    public void saysNotFoundWhenThePdfPagesFolderIsMissingOrEmpty() {
        // The pages folder does not exist yet.
        assertEquals("FILE NOT FOUND IN SDCARD", bt.printPdfFile(out, in));
        new File(Environment.getExternalStorageDirectory(), "pdftobmp").mkdirs();
        // The folder now exists but is empty, and the same message is given.
        assertEquals("FILE NOT FOUND IN SDCARD", bt.printPdfFile(out, in));
    }

    /** A PNG of the given size in external storage: a black frame on white. */
    static File png(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // Only row 0 is blackened, across the full width; the rest stays white.
        for (int x = 0; x < width; x++) {
            bitmap.setPixel(x, 0, Color.BLACK);
        }
        // The name may include a subfolder, as with "pdftobmp/pdf-1.png". That folder must already
        // exist, which is why the caller creates it first.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return file;
    }
}
