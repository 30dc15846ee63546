package com.valletec.iconradius;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The print screen for a printer other than a Dravivio one: the same receipt, written to the
 * paired printer as plain text.
 */
public class PrintActivity extends PrintDravivio {

    @Override
    String send(OutputStream out, InputStream in, String text) throws Exception {
        out.write((text + "\n\n\n").getBytes("UTF-8"));
        out.flush();
        return "Printed";
    }
}
