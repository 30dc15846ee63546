package com.dravivio.app.bt.library.bmpconverter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Writes 1-bit monochrome BMP files: 14-byte file header, 40-byte BITMAPINFOHEADER, a 2-entry
 * palette (0 = white, 1 = black), then the rows bottom-up, each padded to a multiple of 4 bytes.
 */
public class BMPFile {

    /**
     * Bytes before the pixel data: 14 file header + 40 info header + 8 palette (two 4-byte
     * entries) = 62; the pixel offset field is set to this.
     */
    private static final int HEADER_SIZE = 14 + 40 + 8;

    public BMPFile() {
    }

    /**
     * Writes imagePix as a BMP and closes fos. imagePix holds 1 bit per pixel, rows top-down, the
     * most significant bit leftmost and 1 meaning dark. The input row length is taken as
     * imagePix.length / height bytes (at least (width + 7) / 8 are expected). Write errors are
     * printed, not thrown.
     */
    public void saveBitmap(FileOutputStream fos, byte[] imagePix, int width, int height) {
        // Output rows are padded to a 4-byte boundary, e.g. width 100 needs 13 bytes and is
        // rounded up to 16, and width 32 gives exactly 4.
        int rowBytes = (width + 31) / 32 * 4;
        // With height 0 no rows are written, so the division is skipped.
        int inRowBytes = height > 0 ? imagePix.length / height : 0;
        // Copies no more than either row holds. A shorter input row leaves the rest of the output
        // row zero, which is palette index 0 (white).
        int copy = Math.min(rowBytes, inRowBytes);
        int imageSize = rowBytes * height;

        ByteBuffer buf = ByteBuffer.allocate(HEADER_SIZE + imageSize).order(ByteOrder.LITTLE_ENDIAN);
        // BITMAPFILEHEADER
        buf.put((byte) 'B').put((byte) 'M').putInt(HEADER_SIZE + imageSize).putInt(0).putInt(HEADER_SIZE);
        // BITMAPINFOHEADER: size, width, height (positive = bottom-up), planes, bits per pixel,
        // no compression, image size, 2835 pixels per metre (72 dpi), colours used, important
        buf.putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) 1)
                .putInt(0).putInt(imageSize).putInt(2835).putInt(2835).putInt(2).putInt(0);
        // Palette as B, G, R, reserved: index 0 white, index 1 black
        buf.putInt(0x00FFFFFF).putInt(0);
        // BMP stores the bottom row first, so the input rows are read from the last one up.
        for (int row = height - 1; row >= 0; row--) {
            buf.put(imagePix, row * inRowBytes, copy);
            // Skips the padding, which stays zero because allocate zero-fills the buffer.
            buf.position(buf.position() + rowBytes - copy);
        }

        try {
            fos.write(buf.array());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
