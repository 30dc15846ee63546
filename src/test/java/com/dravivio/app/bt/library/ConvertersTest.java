/*
 * Checks the three converters that write into external storage. BitmapConvertor writes a one-bit
 * BMP, PdfToImage writes a PNG per page under a pdftobmp folder, and ListviewToImage writes a PNG
 * of a list plus a serialized array of its items. The tests run under PdfRunner so that
 * PdfToImage's renderer classes resolve inside Robolectric. Each test reads the written files
 * back, through BitmapFactory or an ObjectInputStream, and compares them with the input as well as
 * with the result string the converter returns.
 */
package com.dravivio.app.bt.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dravivio.app.bt.library.bmpconverter.BitmapConvertor;
import com.dravivio.app.bt.library.listviewtoimage.ListviewToImage;
import com.dravivio.app.bt.library.pdftoimage.PdfToImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** BitmapConvertor, PdfToImage and ListviewToImage. */
@RunWith(PdfRunner.class)
public class ConvertersTest {
    /**
     * The storage root that every converter writes into and every check reads back from.
     */
    private final File dir = Environment.getExternalStorageDirectory();

    @Test
    public void convertsABitmapToAOneBitBmp() {
        // At 384 pixels wide each one-bit row is 48 bytes, already a multiple of 4, so rows need
        // no padding.
        Bitmap bitmap = Bitmap.createBitmap(384, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(0, 0, Color.BLACK);
        String path = new BitmapConvertor().convertBitmap(bitmap, "receipt");
        assertEquals(new File(dir, "receipt.bmp").getPath(), path);
        // 62 is the BMP header size: a 14-byte file header, a 40-byte info header and an 8-byte
        // two-colour palette. Adding 48 bytes for each of the 10 rows gives 542.
        assertEquals(62 + 48 * 10, new File(path).length());
        Bitmap bmp = BitmapFactory.decodeFile(path);
        // Only pixel (0,0) was black. Decoding it back as black and its neighbour as white shows
        // the row order and bit order survive.
        assertEquals(Color.BLACK, bmp.getPixel(0, 0));
        assertEquals(Color.WHITE, bmp.getPixel(1, 0));
        assertEquals(10, bmp.getHeight());
    }

    @Test
    public void convertsABitmapNarrowerThanTheSlipWithWhiteToItsRight() {
        // 200 pixels is narrower than the 384-pixel output.
        Bitmap bitmap = Bitmap.createBitmap(200, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(0, 5, Color.BLACK);
        Bitmap bmp = BitmapFactory.decodeFile(new BitmapConvertor().convertBitmap(bitmap, "narrow"));
        // The output is widened to 384 pixels whatever the input width.
        assertEquals(384, bmp.getWidth());
        assertEquals(Color.BLACK, bmp.getPixel(0, 5));
        // Column 300 lies beyond the 200 source columns, so it is filled white.
        assertEquals(Color.WHITE, bmp.getPixel(300, 5));
    }

    @Test
    public void failsAPdfWhosePagesCantBeSaved() throws Exception {
        File pdf = new File(dir, "bill.pdf");
        // A minimal one-page PDF whose MediaBox is 400 by 300 units.
        Files.write(pdf.toPath(), "%PDF-1.4\n1 0 obj << /Type /Page /MediaBox [0 0 400 300] >> endobj\n"
                .getBytes(StandardCharsets.US_ASCII));
        // A plain file already holds the name the output folder needs, so the folder cannot be
        // made and the page cannot be written.
        Files.write(new File(dir, "pdftobmp").toPath(), new byte[0]);   // a file where the pages' folder goes
        assertEquals("FAILED", new PdfToImage().pdfToImage(pdf));
    }

    @Test
    public void rendersEachPageOfAPdfAndRefusesAFileThatIsNone() throws Exception {
        File pdf = new File(dir, "bill.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4\n1 0 obj << /Type /Page /MediaBox [0 0 400 300] >> endobj\n"
                .getBytes(StandardCharsets.US_ASCII));
        assertEquals("SUCCESS", new PdfToImage().pdfToImage(pdf));
        Bitmap page = BitmapFactory.decodeFile(new File(dir, "pdftobmp/pdf-1.png").getPath());
        // The page keeps the MediaBox's 4:3 shape. For example, a 400-pixel width gives 300 × 400
        // / 400 = 300, with a tolerance of 1 for rounding.
        assertEquals(300 * page.getWidth() / 400, page.getHeight(), 1);
        // Overwrites the same path with bytes that are not a PDF.
        Files.write(pdf.toPath(), "not a pdf".getBytes(StandardCharsets.US_ASCII));
        assertEquals("FAILED", new PdfToImage().pdfToImage(pdf));
    }

    @Test
    public void rendersAndSavesTheItemsOfAListView() throws Exception {
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        list.setAdapter(new ArrayAdapter<String>(list.getContext(), android.R.layout.simple_list_item_1,
                new String[] {"Plan", "Paid", "Balance"}));
        // The list is measured and laid out at 384 by 600, so it has a size and rows to draw
        // before conversion.
        list.measure(View.MeasureSpec.makeMeasureSpec(384, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600,
                View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 384, 600);
        ListviewToImage converter = new ListviewToImage();
        assertEquals("IMAGE SAVED IN SDCARD", converter.listViewItemsToBitmap(list));
        Bitmap image = BitmapFactory.decodeFile(new File(dir, "list.png").getPath());
        // One row is measured at the same 384-pixel width with no height limit, to get the
        // expected height of a single item.
        View row = list.getAdapter().getView(0, null, list);
        row.measure(View.MeasureSpec.makeMeasureSpec(384, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertEquals(384, image.getWidth());
        // The image stacks all three items, so its height is three row heights.
        assertEquals(3 * row.getMeasuredHeight(), image.getHeight());
        assertEquals("FILE SAVED", converter.listViewItemsIntoFile(list));
        try (ObjectInputStream saved = new ObjectInputStream(new FileInputStream(new File(dir, "list.txt")))) {
            // list.txt holds the items as one serialized array, in adapter order.
            assertArrayEquals(new Object[] {"Plan", "Paid", "Balance"}, (Object[]) saved.readObject());
        }
        list.setAdapter(new ArrayAdapter<Object>(list.getContext(), android.R.layout.simple_list_item_1,
                new Object[] {new Object()}));
        // The file method reports that failure with the text shown.
        assertEquals("IMAGE NOT SAVED IN SDCARD", converter.listViewItemsIntoFile(list));
        list.setAdapter(new ArrayAdapter<String>(list.getContext(), android.R.layout.simple_list_item_1, new String[0]));
        // With an empty adapter the image method reports failure with the text shown.
        assertEquals("FILE NOT SAVED IN SDCARD", converter.listViewItemsToBitmap(list));
    }
}
