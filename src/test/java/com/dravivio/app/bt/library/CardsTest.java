/*
 * Drives the card-reader, RFID and device-information calls of one DraviVioBT over the paired
 * output and input streams of a DraviVioPrinter, and checks the result string each call returns.
 * JUnit builds new field instances for each test, so each test starts with its own printer and
 * library object. The cut-short test uses a discarding sink and PrintingTest's replies stream
 * instead. That stream feeds only the first acknowledgements of a job and then ends, so the
 * library runs out of input partway through a reply.
 */
package com.dravivio.app.bt.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dravivio.app.bt.library.callback.IFDCallback;
import com.dravivio.app.bt.library.vtekbt.DraviVioBT;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubprinter.DraviVioPrinter;

import static com.dravivio.app.bt.library.PrintingTest.replies;

/** The smart-card (IFD) and RFID readers and the device jobs, against the printer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {
    /**
     * Shared with the other test classes, so every success check compares against the same text.
     */
    static final String OK = PrintingTest.OK;
    private final DraviVioPrinter printer = new DraviVioPrinter();
    private final OutputStream out = printer.output();
    private final InputStream in = printer.input();
    private final DraviVioBT bt = new DraviVioBT();
    /**
     * Holds the first ATR the callback hands over. Later callbacks leave it unchanged, so the
     * assertion sees the answer to the selection.
     */
    private byte[] atr;

    @Test
    public void selectsACardAndWritesReadsCountsAndFormatsItsRecords() {
        // Registered before ifdCardSelection because the next assertion reads atr as soon as that
        // call returns. The callback must therefore have fired by then.
        bt.registerIFDCallback(new IFDCallback() {
            @Override public void onIFDResponce(byte[] response) { }
            // Keeps the first non-null response. A null atr takes the response, and once set it
            // keeps its own value.
            @Override public void onIFDATRResponce(byte[] response) { atr = atr == null ? response : atr; }
        });
        // The rows ifd* use: 0 any APDU, 1 write (append record), 4 read record, 5 count, 6 format.
        byte[][] apdus = {{0, (byte) 0xA4, 4, 0}, {0, (byte) 0xE2, 0, 0}, {}, {}, {0, (byte) 0xB2, 0, 0},
                {0, (byte) 0xCA, 0, 0}, {0, 0x0E, 0, 0}};
        // The selection's result string says nothing about the card; its answer-to-reset arrives
        // only through the callback above.
        assertEquals(OK, bt.ifdCardSelection(out, in, 1, 1));
        assertArrayEquals(new byte[] {0x3B, 5, 'C', 'A', 'R', 'D', '1'}, atr);
        assertEquals(OK, bt.ifdCardCommandSend(out, in, 4, apdus));
        assertEquals(OK, bt.ifdWriteRecord(out, in, 4, apdus, "HELLO"));
        assertEquals(OK, bt.ifdWriteRecord(out, in, 4, apdus, "WORLD"));
        // Two appended records give a count of 2.
        assertEquals("Number of Records : 2", bt.ifdNumberOfRecords(out, in, 4, apdus));
        // Record 2 is "WORLD", the second one written, so records are numbered from 1 in the order
        // they were appended.
        assertEquals("Record Data : WORLD", bt.ifdReadRecord(out, in, 4, apdus, 2));
        // Formatting empties the card: the count falls back to 0, and reading record 1 gives a
        // message text instead of data.
        assertEquals(OK, bt.ifdFormatCards(out, in, 4, apdus));
        assertEquals("Number of Records : 0", bt.ifdNumberOfRecords(out, in, 4, apdus));
        assertEquals("NO RECORDS FOUND", bt.ifdReadRecord(out, in, 4, apdus, 1));
    }

    @Test
    public void readsBackWhatWasWrittenToAnRfidBlock() {
        // The same six-byte key is passed to every write and read of the block.
        byte[] key = {-1, -1, -1, -1, -1, -1};
        assertEquals("TAMA WRITE SUCCESS", bt.rfidWrite(out, in, 1, 4, 0x60, 5, key, "Acct\t42"));
        // The read gives the 7 written characters followed by 25 NUL characters, 32 in all. new
        // char[25] supplies those zeros.
        assertEquals("RFID DATA : Acct\t42" + new String(new char[25]), bt.rfidRead(out, in, 1, 4, 0x60, 5, key));
        assertEquals("TAMA WRITE SUCCESS", bt.rfidWrite(out, in, 1, 4, 0x60, 6, key, "0123456789ABCDEF"));   // a full block
        // trim() strips trailing NULs, because it drops every character at or below a space. Only
        // the 16 written characters are left.
        assertEquals("RFID DATA : 0123456789ABCDEF", bt.rfidRead(out, in, 1, 4, 0x60, 6, key).trim());
        // Seventeen characters are one more than a block holds, so the write is refused with a
        // message.
        assertEquals("DATA SHOULD NOT EXCEED 16", bt.rfidWrite(out, in, 1, 4, 0x60, 5, key, "0123456789ABCDEFG"));
    }

    @Test
    public void failsWhenAReplyIsCutShortInsteadOfGivingAnEarlierResult() {
        // Collects and discards whatever the library writes, since no device is reading it.
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        byte[] key = {-1, -1, -1, -1, -1, -1};
        byte[][] apdus = {{0, (byte) 0xA4, 4, 0}};
        // A successful job runs first, so each later BROKEN PIPE ERROR shows the cut-short reply
        // being reported rather than an earlier success.
        assertEquals(OK, bt.appLoad(out, in));
        // After "LS" and "A" the stream delivers two 150-byte blocks, 300 bytes in all, and then
        // ends before the reply is complete.
        assertEquals("BROKEN PIPE ERROR", bt.ifdCardCommandSend(sink, replies("LS", "A", new byte[150], new byte[150]), 4, apdus));
        // Here the stream ends right after the acknowledgement.
        assertEquals("BROKEN PIPE ERROR", bt.ifdCardCommandSend(sink, replies("LS", "A"), 4, apdus));
        assertEquals("BROKEN PIPE ERROR", bt.rfidRead(sink, replies("LS", "A"), 1, 4, 0x60, 5, key));
        assertEquals("BROKEN PIPE ERROR", bt.devInfo(sink, replies("LS", "A")));
    }

    @Test
    public void readsDeviceInfoLoadsTheAppAndSetsThePin() {
        // Five labelled fields joined by blank lines, with two spaces after each colon.
        assertEquals("U-Boot Version:  U-Boot 2016.01\n\nKernel Version:  Linux 4.9.11\n\nRootfs Version:  rootfs 1.0"
                + "\n\nApp Version:  stubprinter 1.0\n\nPinpad ID:  PP-0001", bt.devInfo(out, in));
        assertEquals(OK, bt.appLoad(out, in));
        assertEquals(OK, bt.setBTPin(out, in, "4321"));
    }
}
