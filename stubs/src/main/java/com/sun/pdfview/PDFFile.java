// Stand-in for the PDF renderer (com.sun.pdfview / net.sf.andpdf, which no registry serves): it only
// reads the page count and the page sizes, and draws blank pages.
package com.sun.pdfview;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.andpdf.nio.ByteBuffer;

public class PDFFile {
    // A page object: "/Type /Page" not followed by a letter, so "/Pages" does not count.
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final String NUM = "\\s*([-+]?[0-9]*\\.?[0-9]+)";
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[" + NUM + NUM + NUM + NUM);

    private final List<PDFPage> pages = new ArrayList<PDFPage>();

    /** Finds the page objects of the document; pages come in file order, not page-tree order. */
    public PDFFile(ByteBuffer buf) throws IOException {
        String pdf = new String(buf.array(), StandardCharsets.ISO_8859_1);
        if (!pdf.startsWith("%PDF")) {
            throw new IOException("This may not be a PDF File");
        }
        Matcher page = PAGE.matcher(pdf);
        while (page.find()) {
            // The page object runs from its "obj" keyword to the next "endobj".
            int start = Math.max(0, pdf.lastIndexOf("obj", page.start()));
            int end = pdf.indexOf("endobj", page.end());
            Matcher box = MEDIA_BOX.matcher(pdf).region(start, end < 0 ? pdf.length() : end);
            // A page without its own MediaBox gets Letter size here; the real renderer inherits it
            // from the page tree.
            float width = 612, height = 792;
            if (box.find()) {
                width = Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1));
                height = Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2));
            }
            pages.add(new PDFPage(width, height));
        }
    }

    public int getNumPages() {
        return pages.size();
    }

    /** Returns page pagenum (1-based), or null if there is no such page. */
    public PDFPage getPage(int pagenum, boolean wait) {
        return pagenum >= 1 && pagenum <= pages.size() ? pages.get(pagenum - 1) : null;
    }
}
