// Stand-in for the PDF renderer (com.sun.pdfview / net.sf.andpdf, which no registry serves): it only
// reads the page count and the page sizes, and draws blank pages.
package com.sun.pdfview;

public class PDFPaint {
    public static boolean s_doAntiAlias;
}
