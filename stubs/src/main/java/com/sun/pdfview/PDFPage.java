// Stand-in for the PDF renderer (com.sun.pdfview / net.sf.andpdf, which no registry serves): it only
// reads the page count and the page sizes, and draws blank pages.
package com.sun.pdfview;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

public class PDFPage {
    private final float width;
    private final float height;

    PDFPage(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /** Returns a blank white page of the asked size; clip, drawbg and wait are ignored. */
    public Bitmap getImage(int width, int height, RectF clip, boolean drawbg, boolean wait) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }
}
