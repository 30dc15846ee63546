// Stand-in for the PDF renderer (com.sun.pdfview / net.sf.andpdf, which no registry serves): it only
// reads the page count and the page sizes, and draws blank pages.
package net.sf.andpdf.nio;

public class ByteBuffer {
    private final byte[] data;

    private ByteBuffer(byte[] data) {
        this.data = data;
    }

    public static ByteBuffer NEW(byte[] data) {
        return new ByteBuffer(data);
    }

    /** The wrapped bytes (not copied); PDFFile reads the document through this. */
    public byte[] array() {
        return data;
    }
}
