package com.dravivio.app.bt.library;

import com.dravivio.app.bt.library.vtekbt.DraviVioBT;

import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubprinter.DraviVioPrinter;

/**
 * The README's example (not part of the suite: its name matches no test pattern): a few library jobs against
 * the printer stand-in, each with its result. Run it with: mvn test -Dtest=LibraryExample
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    @Test
    public void run() {
        DraviVioPrinter printer = new DraviVioPrinter();   // the Bluetooth printer's stand-in
        OutputStream out = printer.output();                // on a phone: the socket's streams
        InputStream in = printer.input();
        DraviVioBT bt = new DraviVioBT();
        // Six 0xFF bytes, passed as the RFID block key.
        byte[] key = {-1, -1, -1, -1, -1, -1};

        System.out.println("printText       : " + bt.printText(out, in, "ICON BROADBAND"));
        System.out.println("printBillString : " + bt.printBillString(out, in, "Invoice INV-7\nPaid 590.00\n"));
        System.out.println("printBarcode    : " + bt.printBarcode(out, in, 2, "INV-7"));
        System.out.println("printerDiagnose : " + bt.printerDiagnose(out, in));
        System.out.println("rfidWrite       : " + bt.rfidWrite(out, in, 1, 4, 0x60, 5, key, "Acct 42"));
        // trim() removes the trailing characters after the 7 written ones.
        System.out.println("rfidRead        : " + bt.rfidRead(out, in, 1, 4, 0x60, 5, key).trim());
        // The fields are separated by blank lines, so joining them keeps the output on one line.
        System.out.println("devInfo         : " + bt.devInfo(out, in).replace("\n\n", "; "));
        // One entry for each job the printer received, in order.
        for (String printed : printer.printed()) {
            System.out.println("printer printed : " + printed.trim().replace("\n", " | "));
        }
    }
}
