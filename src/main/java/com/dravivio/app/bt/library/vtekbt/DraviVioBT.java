package com.dravivio.app.bt.library.vtekbt;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Log;
import com.dravivio.app.bt.library.bmpconverter.BitmapConvertor;
import com.dravivio.app.bt.library.callback.BTCallback;
import com.dravivio.app.bt.library.callback.IFDCallback;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Sends printer commands over a caller-supplied stream pair. Every command first announces a
 * length through setLength, then writes one frame and reads a one-letter acknowledgement. Results
 * are returned as status strings, not exceptions, so callers must compare the text.
 */
public class DraviVioBT {

    private boolean LOOP_FLAG;

    // Log Tag...
    private static final String TAG = "VISIONTEKBT";

    //Protocol Variables...
    private static final int START_BIT = 0x0D;
    /**
     * Every frame starts with START_BIT and ends with STOP_BIT. The checksum byte sits just before
     * STOP_BIT.
     */
    private static final int STOP_BIT = 0x0A;
    private static final int MAX_CHUNK_VALUE = 4092;

    private int PACKETBYTES_LENGTH = 1024;
    private byte[] imageBlockAck = new byte[2];
    private byte[] enrollImageBlockAck = new byte[2];
    private byte[] packetBytes = new byte[PACKETBYTES_LENGTH];

    private int chunkLength = 0;
    private int quotient = 0;
    private int remainder = 0;
    private boolean ATR_FLAG = false;

    // BT Status Message...
    private String btMessage = null;
    private String BT_MESSAGE = null;
    private String operationAck = null;
    private String ackStatus = null;
    private String printData = null;
    private String atrResponceCheck = null;

    private int imageTypeValue = 0;

    // Enroll Variables...
    private int enrollScanCount = 1;
    private int enrollSuccessCount = 0;
    private int enrollFingerIndex = 0;

    private int intImageLength = 0;
    private Thread workerThread = null;
    private File imageTypeFilename = null;

    // Callback Instances....
    BTCallback btCallback = null;
    IFDCallback ifdCallback = null;

    // BT Callback Method...
    public void registerBTCallback(BTCallback fpcallback){
        this.btCallback = fpcallback;
    }

    // IFD Callback Method...
    public void registerIFDCallback(IFDCallback callback){
        this.ifdCallback = callback;
    }

    private File enrollTemplateName;

    // Functional Command Constants...
    public static final int DE_DUPLICATION = 0x00;
    public static final int DUPLICATION = 0x01;

    // Template Format Constants...
    public static final int ANSI378 = 1;
    public static final int ISO_FMC_NS = 2;
    public static final int ISO_FMC_CS = 3;
    public static final int ISO_FMR = 4;

    // Image Type Constants...
    public static final int NO_IMAGE = 0;
    public static final int RAW_IMAGE = 1;
    public static final int BMP_IMAGE = 2;

    // Printer Commands...

    // Line Feed...
    public String printerLineFeed(OutputStream mOutputStream, InputStream mInputStream, int lineFeedCount){
        StringBuilder lineFeedBuilder = new StringBuilder();
        for(int index = 0; index< lineFeedCount; index++){
            lineFeedBuilder.append("\n");
        }

        String lineFeedText = lineFeedBuilder.toString();

        // The announced length is 4 plus the character count. Three line feeds announce 7. Each
        // "\n" encodes to one byte, so this count matches the payload size.
        String lineFeedStatus = setLength(mOutputStream, mInputStream, (4 + lineFeedText.length()));
        if(lineFeedStatus.equals("LENGTH SUCCESS")){
            List<Byte> defaultTextList = new ArrayList<>();

            // Frame header: START_BIT, two 0x01 bytes, then the command byte. 0x01 here is the
            // text command, so line feeds are printed as plain text.
            defaultTextList.add((byte) START_BIT); defaultTextList.add((byte) 0x01); defaultTextList.add((byte) 0x01); defaultTextList.add((byte) 0x01);

            byte[] defaultTextArray = lineFeedText.getBytes();
            int defaultTextLen = defaultTextArray.length;

            // The payload byte count follows the header as two bytes, before the payload itself.
            byte[] defaultTextLength = intTo2ByteArray(defaultTextLen);
            defaultTextList.add(defaultTextLength[0]); defaultTextList.add(defaultTextLength[1]);

            for(int defaultTLoop = 0; defaultTLoop < defaultTextLen; defaultTLoop++)
                defaultTextList.add(defaultTextArray[defaultTLoop]);

            // The checksum covers everything after START_BIT, from index 1 to the end of the
            // payload. The array is one slot longer than the bytes copied into it, so its last
            // element stays zero.
            byte[] defaultCheck = new byte[defaultTextList.size()]; int defaultCheckIndex = 0;
            for(int loop = 1; loop<defaultTextList.size(); loop++){
                defaultCheck[defaultCheckIndex++] = defaultTextList.get(loop);
            }

            // The checksum must be added before STOP_BIT, and only after the whole payload is in
            // the list. Adding bytes after this point would leave them outside the checksum.
            defaultTextList.add(checkSum(defaultCheck)); defaultTextList.add((byte) STOP_BIT);

            byte[] defaultTextBuffer = new byte[defaultTextList.size()];
            for(int a = 0; a< defaultTextList.size(); a++){
                defaultTextBuffer[a] = defaultTextList.get(a);
            }

            try {
                mOutputStream.write(defaultTextBuffer); mOutputStream.flush();
            }catch (IOException ex){
                ex.printStackTrace();
                return "BROKEN PIPE ERROR";
            }

            // "A" is followed by a status read from the printer. "N" asks the caller to resend.
            // Any other reply returns the failure readAckByte has left in btMessage.
            ackStatus = readAckByte(mInputStream);

            if(ackStatus.equals("A"))
                btMessage = btPrinterErrorMessages(mInputStream);
            else if(ackStatus.equals("N"))
                return "RESEND THE DATA";

            return btMessage;
        } else if(lineFeedStatus.equals("LENGTH FAILED"))
            return "LENGTH SET FAILED";
        else if(lineFeedStatus.equals("BROKEN PIPE ERROR"))
            return "BROKEN PIPE ERROR";
        else
            return "ERROR IN APP";
    }

    // Text Print...
    public String printText(OutputStream mOutputStream, InputStream mInputStream, String text){
        // Text of 700 characters or more is refused before anything is sent, so nothing reaches
        // the printer.
        if(text.length() < 700){
            // The announced length counts the encoded bytes that the payload carries.
            String printTextStatus = setLength(mOutputStream, mInputStream, (4 + text.getBytes().length));
            if(printTextStatus.equals("LENGTH SUCCESS")){
                List<Byte> defaultTextList = new ArrayList<>();

                defaultTextList.add((byte) START_BIT); defaultTextList.add((byte) 0x01); defaultTextList.add((byte) 0x01); defaultTextList.add((byte) 0x01);

                // getBytes uses the platform default charset, so the bytes sent depend on the
                // device's encoding.
                byte[] defaultTextArray = text.getBytes();
                int defaultTextLen = defaultTextArray.length;

                byte[] defaultTextLength = intTo2ByteArray(defaultTextLen);
                defaultTextList.add(defaultTextLength[0]); defaultTextList.add(defaultTextLength[1]);

                for(int defaultTLoop = 0; defaultTLoop < defaultTextLen; defaultTLoop++)
                    defaultTextList.add(defaultTextArray[defaultTLoop]);

                byte[] defaultCheck = new byte[defaultTextList.size()]; int defaultCheckIndex = 0;
                for(int loop = 1; loop<defaultTextList.size(); loop++){
                    defaultCheck[defaultCheckIndex++] = defaultTextList.get(loop);
                }

                defaultTextList.add(checkSum(defaultCheck)); defaultTextList.add((byte) STOP_BIT);

                byte[] defaultTextBuffer = new byte[defaultTextList.size()];
                for(int a = 0; a< defaultTextList.size(); a++)
                    defaultTextBuffer[a] = defaultTextList.get(a);

                try {
                    mOutputStream.write(defaultTextBuffer); mOutputStream.flush();
                }catch (IOException ex){
                    ex.printStackTrace();
                    return "BROKEN PIPE ERROR";
                }

                ackStatus = readAckByte(mInputStream);
                if(ackStatus.equals("A"))
                    btMessage = btPrinterErrorMessages(mInputStream);
                else if(ackStatus.equals("N"))
                    return "RESEND THE DATA";

                return btMessage;
            } else if(printTextStatus.equals("LENGTH FAILED"))
                return "LENGTH SET FAILED";
            else if(printTextStatus.equals("BROKEN PIPE ERROR"))
                return "BROKEN PIPE ERROR";
            else
                return "ERROR IN APP";

        }else
            return "MAXIMUM TEXT LENGTH EXCEEDS";
    }

    //Default Text Print...
    public String printDefaultText(OutputStream mOutputStream, InputStream mInputStream){
        // This fixed sample is under 700 characters, so the length check below always passes for
        // it.
        String defaultText = "At ACME we provide extraordinary opportunities for growth. " +
                "Exposure to various functions within the organization provides unmatched value " +
                "towards the learning of an individualHuman Resource plays a significant role in " +
                "contributing and facilitating the achievement of the strategic business goals of " +
                "the company and HR at Acme takes great responsibility in strengthening the " +
                "organization capabilities, building a dynamic, vibrant and meritocratic culture" +
                " and instilling accountability in all the employees.";

        if(defaultText.length() < 700){
            String defaultTextStatus = setLength(mOutputStream, mInputStream, (4 + defaultText.length()));
            if(defaultTextStatus.equals("LENGTH SUCCESS")){
                List<Byte> defaultTextList = new ArrayList<>();

                defaultTextList.add((byte) START_BIT); defaultTextList.add((byte) 0x01); defaultTextList.add((byte) 0x01); defaultTextList.add((byte) 0x01);

                byte[] defaultTextArray = defaultText.getBytes();
                int defaultTextLen = defaultTextArray.length;

                byte[] defaultTextLength = intTo2ByteArray(defaultTextLen);
                defaultTextList.add(defaultTextLength[0]); defaultTextList.add(defaultTextLength[1]);

                for(int defaultTLoop = 0; defaultTLoop < defaultTextLen; defaultTLoop++)
                    defaultTextList.add(defaultTextArray[defaultTLoop]);

                byte[] defaultCheck = new byte[defaultTextList.size()]; int defaultCheckIndex = 0;
                for(int loop = 1; loop<defaultTextList.size(); loop++){
                    defaultCheck[defaultCheckIndex++] = defaultTextList.get(loop);
                }

                defaultTextList.add(checkSum(defaultCheck)); defaultTextList.add((byte) STOP_BIT);

                byte[] defaultTextBuffer = new byte[defaultTextList.size()];
                for(int a = 0; a< defaultTextList.size(); a++)
                    defaultTextBuffer[a] = defaultTextList.get(a);

                try {
                    mOutputStream.write(defaultTextBuffer); mOutputStream.flush();
                }catch (IOException ex){
                    ex.printStackTrace();
                    return "BROKEN PIPE ERROR";
                }

                ackStatus = readAckByte(mInputStream);
                if(ackStatus.equals("A"))
                    btMessage = btPrinterErrorMessages(mInputStream);
                else if(ackStatus.equals("N"))
                    return "RESEND THE DATA";

                return btMessage;
            } else if(defaultTextStatus.equals("LENGTH FAILED"))
                return "LENGTH SET FAILED";
            else if(defaultTextStatus.equals("BROKEN PIPE ERROR"))
                return "BROKEN PIPE ERROR";
            else
                return "ERROR IN APP";

        }else
            return "MAXIMUM TEXT LENGTH EXCEEDS";
    }

    // Barcode Text Print...
    public String printBarcode(OutputStream mOutputStream, InputStream mInputStream, int barcodeType, String barCodeText){
        // Barcode frames carry one extra byte, the barcode type, so the announced length is 5 plus
        // the text length. A 12-character code announces 17.
        String barCodeStatus = setLength(mOutputStream, mInputStream, (5 + barCodeText.getBytes().length));
        if(barCodeStatus.equals("LENGTH SUCCESS")){
            List<Byte> barCodeTextList = new ArrayList<>();
            // Command byte 0x05 is followed by the barcode type, then the two-byte length, then
            // the text.
            barCodeTextList.add((byte) START_BIT); barCodeTextList.add((byte) 0x01); barCodeTextList.add((byte) 0x01); barCodeTextList.add((byte) 0x05);
            // Only the low 8 bits of barcodeType are sent.
            barCodeTextList.add((byte) barcodeType);

            byte[] barCodeTextArray = barCodeText.getBytes();
            int barCodeTLen = barCodeTextArray.length;

            byte[] barCodeTLength = intTo2ByteArray(barCodeTLen);
            barCodeTextList.add(barCodeTLength[0]); barCodeTextList.add(barCodeTLength[1]);

            for(int bLoop = 0; bLoop<barCodeTLen; bLoop++)
                barCodeTextList.add(barCodeTextArray[bLoop]);

            byte[] barCodeCheck = new byte[barCodeTextList.size()]; int barCodeCheckIndex = 0;
            for(int loop = 1; loop<barCodeTextList.size(); loop++){
                barCodeCheck[barCodeCheckIndex++] = barCodeTextList.get(loop);
            }

            barCodeTextList.add(checkSum(barCodeCheck)); barCodeTextList.add((byte) STOP_BIT);

            byte[] barCodeTextBuffer = new byte[barCodeTextList.size()];
            for(int a = 0; a< barCodeTextList.size(); a++){
                barCodeTextBuffer[a] = barCodeTextList.get(a);
            }

            try {
                mOutputStream.write(barCodeTextBuffer); mOutputStream.flush();
            }catch (IOException ex){
                ex.printStackTrace();
                return "BROKEN PIPE ERROR";
            }

            ackStatus = readAckByte(mInputStream);
            if(ackStatus.equals("A"))
                btMessage = btPrinterErrorMessages(mInputStream);
            else if(ackStatus.equals("N"))
                return "RESEND THE DATA";

            return btMessage;
        } else if(barCodeStatus.equals("LENGTH FAILED"))
            return "LENGTH SET FAILED";
        else if(barCodeStatus.equals("BROKEN PIPE ERROR"))
            return "BROKEN PIPE ERROR";
        else
            return "ERROR IN APP";
    }

    // Font Settings...
    public String fontSettings(OutputStream mOutputStream, InputStream mInputStream, int fontType, int fontStyle, int fontSize){
        // The length is fixed at 6 because the payload is always the value-type byte plus three
        // font bytes.
        String fontStatus = setLength(mOutputStream, mInputStream, 6);
        if(fontStatus.equals("LENGTH SUCCESS")){
            List<Byte> fontList = new ArrayList<>();
            // Command 0x07 is shared with setFontAlign. The byte after it selects the setting:
            // 0x01 for font here, 0x02 for alignment.
            fontList.add((byte) START_BIT); fontList.add((byte) 0x01); fontList.add((byte) 0x01); fontList.add((byte) 0x07);

            fontList.add((byte) 0x01); //Font Value Type...
            // Each font value is cast to a byte, so only values 0 to 255 reach the printer
            // unchanged.
            fontList.add((byte) fontType);
            fontList.add((byte) fontStyle);
            fontList.add((byte) fontSize);

            byte[] fontChecksum = new byte[fontList.size()]; int fontChkIndex = 0;
            for(int loop = 1; loop<fontList.size(); loop++){
                fontChecksum[fontChkIndex++] = fontList.get(loop);
            }

            fontList.add(checkSum(fontChecksum)); fontList.add((byte) STOP_BIT);

            byte[] fontBuffer = new byte[fontList.size()];
            for(int a = 0; a< fontList.size(); a++){
                fontBuffer[a] = fontList.get(a);
            }

            try {
                mOutputStream.write(fontBuffer); mOutputStream.flush();
            }catch (IOException ex){
                ex.printStackTrace();
                return "BROKEN PIPE ERROR";

            }

            ackStatus = readAckByte(mInputStream);
            if(ackStatus.equals("A"))
                btMessage = btPrinterErrorMessages(mInputStream);
            else if(ackStatus.equals("N"))
                return "RESEND THE DATA";

            return btMessage;
        } else if(fontStatus.equals("LENGTH FAILED"))
            return "LENGTH SET FAILED";
        else if(fontStatus.equals("BROKEN PIPE ERROR"))
            return "BROKEN PIPE ERROR";
        else
            return "ERROR IN APP";
    }

    // Reset...
    public String printerReset(OutputStream mOutputStream, InputStream mInputStream){
        // Reset carries no payload, so only the fixed length 2 is announced.
        String resetStatus = setLength(mOutputStream, mInputStream, 2);
        if(resetStatus.equals("LENGTH SUCCESS")){
            List<Byte> resetList = new ArrayList<>();
            // Command byte 0x08 with no payload bytes: the checksum covers just the two 0x01 bytes
            // and the command byte.
            resetList.add((byte) START_BIT); resetList.add((byte) 0x01); resetList.add((byte) 0x01); resetList.add((byte) 0x08);

            byte[] resetChecksum = new byte[resetList.size()]; int resetChkIndex = 0;
            for(int loop = 1; loop<resetList.size(); loop++)
                resetChecksum[resetChkIndex++] = resetList.get(loop);

            resetList.add(checkSum(resetChecksum)); resetList.add((byte) STOP_BIT);

            byte[] resetBuffer = new byte[resetList.size()];
            for(int a = 0; a< resetList.size(); a++){
                resetBuffer[a] = resetList.get(a);
            }

            try {
                mOutputStream.write(resetBuffer); mOutputStream.flush();
            }catch (IOException ex){
                ex.printStackTrace();
                return "BROKEN PIPE ERROR";
            }

            ackStatus = readAckByte(mInputStream);
            if(ackStatus.equals("A"))
                btMessage = btPrinterErrorMessages(mInputStream);
            else if(ackStatus.equals("N"))
                return "RESEND THE DATA";

            return btMessage;
        } else if(resetStatus.equals("LENGTH FAILED"))
            return "LENGTH SET FAILED";
        else if(resetStatus.equals("BROKEN PIPE ERROR"))
            return "BROKEN PIPE ERROR";
        else
            return "ERROR IN APP";
    }

    // Diagnose...
    public String printerDiagnose(OutputStream mOutputStream, InputStream mInputStream){
        // Diagnose also carries no payload and announces length 2.
        String diagnoseStatus = setLength(mOutputStream, mInputStream, 2);
        if(diagnoseStatus.equals("LENGTH SUCCESS")){
            List<Byte> diagnoseList = new ArrayList<>();
            // Command byte 0x09. The frame is the same as reset apart from this byte.
            diagnoseList.add((byte) START_BIT); diagnoseList.add((byte) 0x01); diagnoseList.add((byte) 0x01); diagnoseList.add((byte) 0x09);

            byte[] diagnoseChecksum = new byte[diagnoseList.size()]; int diagnoseChkIndex = 0;
            for(int loop = 1; loop<diagnoseList.size(); loop++)
                diagnoseChecksum[diagnoseChkIndex++] = diagnoseList.get(loop);

            diagnoseList.add(checkSum(diagnoseChecksum)); diagnoseList.add((byte) STOP_BIT);

            byte[] diagnoseBuffer = new byte[diagnoseList.size()];
            for(int a = 0; a< diagnoseList.size(); a++){
                diagnoseBuffer[a] = diagnoseList.get(a);
            }

            try {
                mOutputStream.write(diagnoseBuffer); mOutputStream.flush();
            }catch (IOException ex){
                ex.printStackTrace();
                return "BROKEN PIPE ERROR";
            }

            ackStatus = readAckByte(mInputStream);
            if(ackStatus.equals("A"))
                btMessage = btPrinterErrorMessages(mInputStream);
            else if(ackStatus.equals("N"))
                return "RESEND THE DATA";

            return btMessage;
        } else if(diagnoseStatus.equals("LENGTH FAILED"))
            return "LENGTH SET FAILED";
        else if(diagnoseStatus.equals("BROKEN PIPE ERROR"))
            return "BROKEN PIPE ERROR";
        else
            return "ERROR IN APP";
    }

    /**
     * Sets text alignment through the same 0x07 settings command as fontSettings. The announced
     * length is 4 for the value-type byte and one alignment byte.
     */
    public String setFontAlign(OutputStream mOutputStream, InputStream mInputStream, int alignValue){
        String alignStatus = setLength(mOutputStream, mInputStream, 4);
        if(alignStatus.equals("LENGTH SUCCESS")){
            List<Byte> fontSetAlignList = new ArrayList<>();
            fontSetAlignList.add((byte) START_BIT); fontSetAlignList.add((byte) 0x01); fontSetAlignList.add((byte) 0x01); fontSetAlignList.add((byte) 0x07);

            // 0x02 selects alignment. Changing it would make the printer read alignValue as a
            // different setting.
            fontSetAlignList.add((byte) 0x02); //Align Value Type...
            // alignValue is cast to a byte, so only its low 8 bits are sent.
            fontSetAlignList.add((byte) alignValue);

            byte[] fontAlignChecksum = new byte[fontSetAlignList.size()]; int fontAlignChkIndex = 0;
            for(int loop = 1; loop<fontSetAlignList.size(); loop++)
                fontAlignChecksum[fontAlignChkIndex++] = fontSetAlignList.get(loop);

            fontSetAlignList.add(checkSum(fontAlignChecksum)); fontSetAlignList.add((byte) STOP_BIT);

            byte[] fontAlignInfoBuffer = new byte[fontSetAlignList.size()];
            for(int a = 0; a< fontSetAlignList.size(); a++){
                fontAlignInfoBuffer[a] = fontSetAlignList.get(a);
            }

            try {
                mOutputStream.write(fontAlignInfoBuffer); mOutputStream.flush();
            }catch (IOException ex){
                ex.printStackTrace();
                return "BROKEN PIPE ERROR";
            }

            ackStatus = readAckByte(mInputStream);
            if(ackStatus.equals("A"))
                btMessage = btPrinterErrorMessages(mInputStream);
            else if(ackStatus.equals("N"))
                return "RESEND THE DATA";

            return btMessage;
        } else if(alignStatus.equals("LENGTH FAILED"))
            return "LENGTH SET FAILED";
        else if(alignStatus.equals("BROKEN PIPE ERROR"))
            return "BROKEN PIPE ERROR";
        else
            return "ERROR IN APP";
    }

    /*
     * Data send to the Bluetooth Printer
     *
     * @uses set Language Command
     */
    public String setLanguage(OutputStream mOutputStream, InputStream mInputStream, int languageID) {
        byte[] languageBuffer;

        // The length announced first covers CMD, LENGTH, DATA and BBC, which is 4 bytes. STX, the
        // count bytes and ETX are not counted.
        String LENGTH_RETURN_FUNC = setLength(mOutputStream, mInputStream, 4);

        if (LENGTH_RETURN_FUNC.equals("LENGTH SUCCESS")) {

            List<Byte> languageArrayList = new ArrayList<>();
            languageArrayList.add((byte) START_BIT);             //STX
            languageArrayList.add((byte) 0x01);             //COUNT_HI (fixed - 1)
            languageArrayList.add((byte) 0x01);             //COUNT_LO (fixed - 1)
            languageArrayList.add((byte) 0x07);             //CMD
            languageArrayList.add((byte) 0x03);             //LENGTH (fixed - 3)
            languageArrayList.add((byte) languageID);       //DATA

            byte[] checkSumByteArray = new byte[languageArrayList.size()];
            int temp = 0;

            // The checksum input starts at index 1, so STX is never part of the BBC. The array is
            // one slot longer than the bytes copied into it, and the last slot stays zero.
            for (int i = 1; i < languageArrayList.size(); i++) {
                checkSumByteArray[temp] = languageArrayList.get(i);
                temp++;
            }

            // BBC has to be appended after every byte it covers and before ETX. Moving this line
            // would change what the checksum covers.
            languageArrayList.add(checkSum(checkSumByteArray));//BBC

            languageArrayList.add((byte) STOP_BIT);             //ETX

            languageBuffer = new byte[languageArrayList.size()];

            for (int i = 0; i < languageArrayList.size(); i++) {
                languageBuffer[i] = languageArrayList.get(i);
            }

            try {
                mOutputStream.write(languageBuffer);
                mOutputStream.flush();
            } catch (IOException e1) {
                e1.printStackTrace();
                return "BROKEN PIPE ERROR";
            }

            // Exactly one ack byte is read per frame. Only after an "A" is the printer's status
            // message read from the stream.
            ackStatus = readAckByte(mInputStream);

            if (ackStatus.equals("A")) {
                btMessage = btPrinterErrorMessages(mInputStream);

            } else if (ackStatus.equals("N")) {
                return "RESEND THE DATA";
            }

            return btMessage;

        } else if (LENGTH_RETURN_FUNC.equals("LENGTH FAILED")) {
            return "LENGTH SET FAILED";
        } else if (LENGTH_RETURN_FUNC.equals("BROKEN PIPE ERROR")) {
            return "BROKEN PIPE ERROR";
        } else {
            return "ERROR IN APP";
        }

    }

    /*
     * Print Data from Stored BMP
     *
     * @uses Print Stored BMP
     */
    public String printStoredBMP(OutputStream mOutputStream,
                                 InputStream mInputStream, String bmpFileName) {
        List<Byte> printStoredBMPFile;
        byte[] printStoredBMPBuffer;

        // The announced length is CMD, LENGTH and BBC (3) plus the name length in bytes. For
        // example, "logo.bmp" gives 3 + 8 = 11.
        String LENGTH_RETURN_FUNC = setLength(mOutputStream, mInputStream, 3 + bmpFileName.getBytes().length);

        if (LENGTH_RETURN_FUNC.equals("LENGTH SUCCESS")) {

            printStoredBMPFile = new ArrayList<>();
            printStoredBMPFile.add((byte) START_BIT);        //STX
            printStoredBMPFile.add((byte) 0x01);        //COUNT_HI (fixed - 1)
            printStoredBMPFile.add((byte) 0x01);        //COUNT_LO (fixed - 1)
            printStoredBMPFile.add((byte) 0x04);        //CMD
            byte[] stringByteArray = bmpFileName.getBytes();

            int StringArrayLength = stringByteArray.length;
            printStoredBMPFile.add((byte) StringArrayLength); //LENGTH

            for (int i = 0; i < StringArrayLength; i++) {
                printStoredBMPFile.add(stringByteArray[i]);     //DATA
            }

            byte[] checkSumByteArray = new byte[printStoredBMPFile.size()];
            int temp = 0;

            for (int i = 1; i < printStoredBMPFile.size(); i++) {
                checkSumByteArray[temp] = printStoredBMPFile.get(i);
                temp++;
            }

            printStoredBMPFile.add(checkSum(checkSumByteArray));     //BBC

            printStoredBMPFile.add((byte) STOP_BIT);        //ETX

            printStoredBMPBuffer = new byte[printStoredBMPFile.size()];

            for (int i = 0; i < printStoredBMPFile.size(); i++) {
                printStoredBMPBuffer[i] = printStoredBMPFile.get(i);
            }

            try {
                mOutputStream.write(printStoredBMPBuffer);
                mOutputStream.flush();
            } catch (IOException e1) {
                e1.printStackTrace();
                return "BROKEN PIPE ERROR";
            }

            ackStatus = readAckByte(mInputStream);

            if (ackStatus.equals("A")) {
                btMessage = btPrinterErrorMessages(mInputStream);

            } else if (ackStatus.equals("N")) {
                return "RESEND THE DATA";
            }

            return btMessage;

        } else if (LENGTH_RETURN_FUNC.equals("LENGTH FAILED")) {
            return "LENGTH SET FAILED";
        } else if (LENGTH_RETURN_FUNC.equals("BROKEN PIPE ERROR")) {
            return "BROKEN PIPE ERROR";
        } else {
            return "ERROR IN APP";
        }
    }

    /*
     * Data send to the Bluetooth Printer
     *
     * @uses Add Data to Print Command
     */
    public String addDataToPrint(OutputStream mOutputStream, InputStream mInputStream,
                                 int fontType, int fontStyle,
                                 int fontSize, int fontAlign,
                                 String addData) {
        List<Byte> addDataArrayList;
        byte[] addDataBuffer;

        // The 7 + 1 here counts CMD, the four font bytes, the two length bytes and BBC. For
        // example, "Hello" gives 13.
        String LENGTH_RETURN_FUNC = setLength(mOutputStream, mInputStream, 7 + 1 + addData.getBytes().length);

        if (LENGTH_RETURN_FUNC.equals("LENGTH SUCCESS")) {

            addDataArrayList = new ArrayList<>();
            addDataArrayList.add((byte) START_BIT);        //STX
            addDataArrayList.add((byte) 0x01);        //COUNT_HI (fixed - 1)
            addDataArrayList.add((byte) 0x01);        //COUNT_LO (fixed - 1)
            addDataArrayList.add((byte) 0x0A);        //CMD
            addDataArrayList.add((byte) fontType);    //DATA - FT
            addDataArrayList.add((byte) fontStyle);   //DATA - FS
            addDataArrayList.add((byte) fontSize);    //DATA - FC
            addDataArrayList.add((byte) fontAlign);   //DATA - AT

            byte[] stringByteArray = addData.getBytes();
            int StringArrayLength = stringByteArray.length;
            // The text length is sent as two bytes, high byte first, because a single byte could
            // not hold lengths above 255.
            byte[] twoByteArray = intTo2ByteArray(StringArrayLength);

            addDataArrayList.add(twoByteArray[0]);      //LENGTH_HI
            addDataArrayList.add(twoByteArray[1]);      //LENGTH_LO

            for (int i = 0; i < StringArrayLength; i++) {
                addDataArrayList.add(stringByteArray[i]);     //DATA
            }

            byte[] checkSumByteArray = new byte[addDataArrayList.size()];
            int temp = 0;

            for (int i = 1; i < addDataArrayList.size(); i++) {
                checkSumByteArray[temp] = addDataArrayList.get(i);
                temp++;
            }

            addDataArrayList.add(checkSum(checkSumByteArray));     //BBC

            addDataArrayList.add((byte) STOP_BIT);        //ETX

            addDataBuffer = new byte[addDataArrayList.size()];
            for (int i = 0; i < addDataArrayList.size(); i++) {
                addDataBuffer[i] = addDataArrayList.get(i);
            }

            try {
                mOutputStream.write(addDataBuffer);
                mOutputStream.flush();
            } catch (IOException e1) {
                e1.printStackTrace();
                return "BROKEN PIPE ERROR";
            }

            ackStatus = readAckByte(mInputStream);

            if (ackStatus.equals("A")) {
                btMessage = btPrinterErrorMessages(mInputStream);

            } else if (ackStatus.equals("N")) {
                return "RESEND THE DATA";
            }

            return btMessage;

        } else if (LENGTH_RETURN_FUNC.equals("LENGTH FAILED")) {
            return "LENGTH SET FAILED";
        } else if (LENGTH_RETURN_FUNC.equals("BROKEN PIPE ERROR")) {
            return "BROKEN PIPE ERROR";
        } else {
            return "ERROR IN APP";
        }
    }

    /*
     * To Print data
     *
     * @uses Print Add Data Command
     */
    public String printAddData(OutputStream mOutputStream, InputStream mInputStream) {
        List<Byte> printDataArrayList;
        byte[] printDataBuffer;

        String LENGTH_RETURN_FUNC = setLength(mOutputStream, mInputStream, 2);

        if (LENGTH_RETURN_FUNC.equals("LENGTH SUCCESS")) {

            printDataArrayList = new ArrayList<>();
            printDataArrayList.add((byte) START_BIT);        //STX
            printDataArrayList.add((byte) 0x01);        //COUNT_HI (fixed - 1)
            printDataArrayList.add((byte) 0x01);        //COUNT_LO (fixed - 1)
            printDataArrayList.add((byte) 0x0B);        //CMD

            byte[] checkSumByteArray = new byte[printDataArrayList.size()];
            int temp = 0;

            for (int i = 1; i < printDataArrayList.size(); i++) {
                checkSumByteArray[temp] = printDataArrayList.get(i);
                temp++;
            }

            printDataArrayList.add(checkSum(checkSumByteArray));   //BBC

            printDataArrayList.add((byte) STOP_BIT);        //ETX

            printDataBuffer = new byte[printDataArrayList.size()];

            for (int i = 0; i < printDataArrayList.size(); i++) {
                printDataBuffer[i] = printDataArrayList.get(i);
            }

            try {
                mOutputStream.write(printDataBuffer);
                mOutputStream.flush();
            } catch (IOException e1) {
                e1.printStackTrace();
                return "BROKEN PIPE ERROR";
            }

            ackStatus = readAckByte(mInputStream);

            if (ackStatus.equals("A")) {
                btMessage = btPrinterErrorMessages(mInputStream);

            } else if (ackStatus.equals("N")) {
                return "RESEND THE DATA";
            }

            return btMessage;

        } else if (LENGTH_RETURN_FUNC.equals("LENGTH FAILED")) {
            return "LENGTH SET FAILED";
        } else if (LENGTH_RETURN_FUNC.equals("BROKEN PIPE ERROR")){
            return "BROKEN PIPE ERROR";
        } else {
            return "ERROR IN APP";
        }
    }

    /*
     * Data send to the Bluetooth Printer
     *
     * @uses Print Bill
     */
    public String printBillFile(OutputStream mOutputStream, InputStream mInputStream, File billFile) {
        List<Byte> p5x32Data = new ArrayList<>();
        List<Byte> p5x32DataFile = new ArrayList<>();
        byte[] p5x32DataBuffer;
        byte[] p5x32File;
        int j;
        int k;

        if(billFile.exists()) {
            p5x32File = new byte[(int) billFile.length()];
            FileInputStream inputStream;

            try {
                inputStream = new FileInputStream(billFile);
                try {
                    inputStream.read(p5x32File);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // The extra 4 bytes are the ST, LI and two length bytes that go in front of the file
            // contents.
            String LENGTH_RETURN_FUNC = setLength(mOutputStream, mInputStream, p5x32File.length+4);

            if (LENGTH_RETURN_FUNC.equals("LENGTH SUCCESS")) {

                int lengthData = p5x32File.length;
                byte[] twoByteArray = intTo2ByteArray(lengthData);

                // Payload is sent in chunks of 4092 bytes
                int count = 0;
                // The chunk count is the ceiling of length / 4092. For example, a 5000-byte
                // payload gives quotient 1 and remainder 908, so count becomes 8184 and quotient
                // and chunkLength become 2.
                quotient = lengthData / MAX_CHUNK_VALUE;
                remainder = lengthData % MAX_CHUNK_VALUE;
                if (remainder != 0) {
                    count = lengthData + (MAX_CHUNK_VALUE-remainder);
                    quotient = count / MAX_CHUNK_VALUE;
                    chunkLength = quotient;
                }
                if (remainder == 0) { quotient = chunkLength = Math.max(1, quotient); remainder = Math.min(lengthData, MAX_CHUNK_VALUE); } // an exact multiple of 4092 (or none): the last frame is full

                // p5x32Data is the logical payload: ST 0x01, LI 0x0C, a two-byte length, then the
                // data. Chunks are cut from this list, so its size is lengthData + 4.
                p5x32Data.add((byte) 0x01);                           //ST-PrinterGroup
                p5x32Data.add((byte) 0x0C);                           //LI-Line Pitch
                p5x32Data.add(twoByteArray[0]);                       //Data_HI
                p5x32Data.add(twoByteArray[1]);                       //Data_LO

                for (int i = 0; i < lengthData; i++) {
                    p5x32Data.add(p5x32File[i]);                        //DATA
                }

                // This assembled frame, with 0x05 and 0x0A at the end, also serves as the working
                // buffer. Full chunks and the single-chunk case overwrite positions in it instead
                // of building new lists.
                p5x32DataFile.add((byte) START_BIT);                       //STX
                p5x32DataFile.add((byte) chunkLength);                //COUNT

                //Combine 5x32Data,ETX & LFX
                for (int x = 0; x < p5x32Data.size(); x++){
                    p5x32DataFile.add(p5x32Data.get(x));
                }
                p5x32DataFile.add((byte) 0x05);                     //ETX
                p5x32DataFile.add((byte) STOP_BIT);                     //LFX

                // The COUNT byte counts down from chunkLength to 1, so the printer can tell the
                // last frame by COUNT 1.
                for(int i=0; i<chunkLength; i++){
                    // While more than one chunk remains, each frame is exactly 4096 bytes. It
                    // holds STX, COUNT, 4092 payload bytes from offset i*4092, BBC at index 4094
                    // and ETX at index 4095.
                    if(quotient != 1) {
                        if(quotient != 0) {

                            p5x32DataFile.set(0, (byte) START_BIT); // STX always 0th position
                            p5x32DataFile.set(1, (byte) (chunkLength - i)); // countDownChunkLength always 1st position
                            j=0; k=2;
                            for(j=0; j<MAX_CHUNK_VALUE; j++){
                                p5x32DataFile.set(k, p5x32Data.get((i*MAX_CHUNK_VALUE)+j));
                                k++;
                            }

                            // The BBC covers indices 1 to 4093, which is COUNT plus the 4092
                            // payload bytes. It never covers STX.
                            byte[] checkSumByteArray = new byte[4094];
                            k=1; j=0;
                            for (k=1; k < 4094; k++) {
                                checkSumByteArray[j] = p5x32DataFile.get(k);    //to skip 0th index value
                                j++;
                            }

                            p5x32DataFile.set(4094, checkSum(checkSumByteArray));     //BBC
                            p5x32DataFile.set(4095, (byte) STOP_BIT);    //ETX
                            p5x32DataBuffer = new byte[4096];
                            for (int p = 0; p < 4096; p++) {
                                p5x32DataBuffer[p] = p5x32DataFile.get(p);
                            }

                            try {
                                mOutputStream.write(p5x32DataBuffer);
                                mOutputStream.flush();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                                return "BROKEN PIPE ERROR";
                            }

                            // quotient tracks the chunks still to send. When it reaches 1, the
                            // next iteration takes one of the last-chunk branches.
                            quotient--;
                        } else {
                            return "CHUNK FAILED";
                        }
                    } else {
                        // This is the last chunk of a multi-chunk payload. It carries remainder +
                        // 4 bytes because the 4 header bytes shift the payload tail. For example,
                        // 5000 data bytes give 5004 - 4092 = 912 = 908 + 4.
                        if(quotient == 1 && i!=0) {
                            List<Byte> printDataArrayList = new ArrayList<>();

                            printDataArrayList.add((byte) START_BIT);                    //STX
                            printDataArrayList.add((byte) (chunkLength-i));          //COUNT

                            for(int c=0; c<remainder+4; c++){
                                printDataArrayList.add(p5x32Data.get((i*MAX_CHUNK_VALUE)+c));
                            }

                            byte[] checkSumByteArray = new byte[printDataArrayList.size()];
                            int temp = 0;
                            for (int x = 1; x < printDataArrayList.size(); x++) {   //To skip STX (0th index)
                                checkSumByteArray[temp] = printDataArrayList.get(x);
                                temp++;
                            }

                            printDataArrayList.add(checkSum(checkSumByteArray));   //BBC
                            printDataArrayList.add((byte) STOP_BIT);        //ETX

                            p5x32DataBuffer = new byte[printDataArrayList.size()];
                            for (int x = 0; x < printDataArrayList.size(); x++) {
                                p5x32DataBuffer[x] = printDataArrayList.get(x);
                            }

                            try {
                                mOutputStream.write(p5x32DataBuffer);
                                mOutputStream.flush();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            // This is the only-chunk case (i == 0), so remainder equals
                            // lengthData. The prebuilt frame is laid out as STX, COUNT, 4 header
                            // bytes at indices 2 to 5, then data from index 6.
                            p5x32DataFile.set(1, (byte) (chunkLength-i)); // countDownChunkLength always 1st position

                            byte[] checkSumByteArray = new byte[remainder+6];
                            k=1; j=0;
                            for(k=1; k < remainder+6 ; k++) {
                                checkSumByteArray[j] = p5x32DataFile.get(k);    //to skip 0th index value
                                j++;
                            }

                            // BBC and ETX overwrite the 0x05 and 0x0A appended at remainder+6 and
                            // remainder+7. For example, 100 data bytes make a 108-byte frame.
                            p5x32DataFile.set(remainder+6, checkSum(checkSumByteArray));     //BBC
                            p5x32DataFile.set(remainder+7, (byte) STOP_BIT);    //ETX
                            p5x32DataBuffer = new byte[remainder+8];
                            for (int p = 0; p < remainder+8; p++) {
                                p5x32DataBuffer[p] = p5x32DataFile.get(p);
                            }

                            try {
                                mOutputStream.write(p5x32DataBuffer);
                                mOutputStream.flush();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                                return "BROKEN PIPE ERROR";
                            }
                        }
                    }

                }

                // The ack is read only once, after all chunks are written, not after each frame.
                ackStatus = readAckByte(mInputStream);

                if (ackStatus.equals("A")) {
                    btMessage = btPrinterErrorMessages(mInputStream);

                } else if (ackStatus.equals("N")) {
                    return "RESEND THE DATA";
                }

                return btMessage;
            } else if (LENGTH_RETURN_FUNC.equals("LENGTH FAILED")) {
                return "LENGTH SET FAILED";
            } else if (LENGTH_RETURN_FUNC.equals("BROKEN PIPE ERROR")) {
                return "BROKEN PIPE ERROR";
            } else {
                return "ERROR IN APP";
            }
        } else {
            return "FILE NOT FOUND IN SDCARD";
        }
    }

    /**
     * This is the same chunked bill transfer as printBillFile, but the payload is the string's
     * bytes in the platform default charset. The length announced and the chunk sizes use that
     * byte count.
     */
    public String printBillString(OutputStream mOutputStream, InputStream mInputStream, String billData) {
        List<Byte> p5x32Data = new ArrayList<>();
        List<Byte> p5x32DataFile = new ArrayList<>();
        byte[] p5x32DataBuffer;
        byte[] p5x32File;

        p5x32File = billData.getBytes();
        int fileLength = p5x32File.length;

        String LENGTH_RETURN_FUNC = setLength(mOutputStream, mInputStream, fileLength+4);

        if (LENGTH_RETURN_FUNC.equals("LENGTH SUCCESS")) {

            int lengthData = p5x32File.length;
            byte[] twoByteArray = intTo2ByteArray(lengthData);

            // Payload is sent in chunks of 4092 bytes
            int count = 0;
            // This is the ceiling division into 4092-byte chunks.
            quotient = lengthData / MAX_CHUNK_VALUE;
            remainder = lengthData % MAX_CHUNK_VALUE;
            if (remainder != 0) {
                count = lengthData + (MAX_CHUNK_VALUE-remainder);
                quotient = count / MAX_CHUNK_VALUE;
                chunkLength = quotient;
            }
            if (remainder == 0) { quotient = chunkLength = Math.max(1, quotient); remainder = Math.min(lengthData, MAX_CHUNK_VALUE); } // an exact multiple of 4092 (or none): the last frame is full

            p5x32Data.add((byte) 0x01);                           //ST-PrinterGroup
            p5x32Data.add((byte) 0x0C);                           //LI-Line Pitch
            p5x32Data.add(twoByteArray[0]);                       //Data_HI
            p5x32Data.add(twoByteArray[1]);                       //Data_LO

            for (int i = 0; i < lengthData; i++) {
                p5x32Data.add(p5x32File[i]);                        //DATA
            }

            p5x32DataFile.add((byte) START_BIT);                       //STX
            p5x32DataFile.add((byte) chunkLength);                //COUNT

            //Combine 5x32Data,ETX & LFX
            for (int x = 0; x < p5x32Data.size(); x++){
                p5x32DataFile.add(p5x32Data.get(x));
            }
            p5x32DataFile.add((byte) 0x05);                     //ETX
            p5x32DataFile.add((byte) STOP_BIT);                     //LFX

            int j;
            int k;
            // Each iteration sends one frame. Full 4096-byte frames come first, then the last
            // frame of remainder + 4 payload bytes, or only the prebuilt frame when i is 0.
            for(int i=0; i<chunkLength; i++){
                if(quotient != 1) {
                    if(quotient != 0) {

                        p5x32DataFile.set(0, (byte) START_BIT); // STX always 0th position
                        p5x32DataFile.set(1, (byte) (chunkLength - i)); // countDownChunkLength always 1st position
                        j=0; k=2;
                        for(j=0; j<MAX_CHUNK_VALUE; j++){
                            p5x32DataFile.set(k, p5x32Data.get((i*MAX_CHUNK_VALUE)+j));
                            k++;
                        }

                        byte[] checkSumByteArray = new byte[4094];
                        k=1; j=0;
                        for (k=1; k < 4094; k++) {
                            checkSumByteArray[j] = p5x32DataFile.get(k);    //to skip 0th index value
                            j++;
                        }

                        p5x32DataFile.set(4094, checkSum(checkSumByteArray));     //BBC
                        p5x32DataFile.set(4095, (byte) STOP_BIT);    //ETX
                        p5x32DataBuffer = new byte[4096];
                        for (int p = 0; p < 4096; p++) {
                            p5x32DataBuffer[p] = p5x32DataFile.get(p);
                        }

                        try {
                            mOutputStream.write(p5x32DataBuffer);
                            mOutputStream.flush();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            return "BROKEN PIPE ERROR";
                        }

                        quotient--;
                    } else {
                        return "CHUNK FAILED";
                    }
                } else {
                    // This builds a fresh list for the tail frame. Its BBC covers COUNT and the
                    // payload bytes, skipping STX.
                    if(quotient == 1 && i!=0) {
                        List<Byte> printDataArrayList = new ArrayList<>();

                        printDataArrayList.add((byte) START_BIT);                    //STX
                        printDataArrayList.add((byte) (chunkLength-i));          //COUNT

                        for(int c=0; c<remainder+4; c++){
                            printDataArrayList.add(p5x32Data.get((i*MAX_CHUNK_VALUE)+c));
                        }

                        byte[] checkSumByteArray = new byte[printDataArrayList.size()];
                        int temp = 0;
                        for (int x = 1; x < printDataArrayList.size(); x++) {   //To skip STX (0th index)
                            checkSumByteArray[temp] = printDataArrayList.get(x);
                            temp++;
                        }

                        printDataArrayList.add(checkSum(checkSumByteArray));   //BBC
                        printDataArrayList.add((byte) STOP_BIT);        //ETX

                        p5x32DataBuffer = new byte[printDataArrayList.size()];
                        for (int x = 0; x < printDataArrayList.size(); x++) {
                            p5x32DataBuffer[x] = printDataArrayList.get(x);
                        }

                        try {
                            mOutputStream.write(p5x32DataBuffer);
                            mOutputStream.flush();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    } else {
                            // This is the single-frame case. It reuses the prebuilt list and
                            // writes BBC and ETX over its trailing 0x05 and 0x0A.
                            p5x32DataFile.set(1, (byte) (chunkLength-i)); // countDownChunkLength always 1st position

                            byte[] checkSumByteArray = new byte[remainder+6];
                            k=1; j=0;
                            for(k=1; k < remainder+6 ; k++) {
                                checkSumByteArray[j] = p5x32DataFile.get(k);    //to skip 0th index value
                                j++;
                            }

                            p5x32DataFile.set(remainder+6, checkSum(checkSumByteArray));     //BBC
                            p5x32DataFile.set(remainder+7, (byte) STOP_BIT);    //ETX
                            p5x32DataBuffer = new byte[remainder+8];
                            for (int p = 0; p < remainder+8; p++) {
                                p5x32DataBuffer[p] = p5x32DataFile.get(p);
                            }

                            try {
                                mOutputStream.write(p5x32DataBuffer);
                                mOutputStream.flush();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                                return "BROKEN PIPE ERROR";
                            }
                        }

                }

            }

            ackStatus = readAckByte(mInputStream);

            if (ackStatus.equals("A")) {
                btMessage = btPrinterErrorMessages(mInputStream);

            } else if (ackStatus.equals("N")) {
                return "RESEND THE DATA";
            }

            return btMessage;
        } else if (LENGTH_RETURN_FUNC.equals("LENGTH FAILED")) {
            return "LENGTH SET FAILED";
        } else if (LENGTH_RETURN_FUNC.equals("BROKEN PIPE ERROR")) {
            return "BROKEN PIPE ERROR";
        } else {
            return "ERROR IN APP";
        }
    }

	@SuppressLint("SdCardPath")
	public String addDynamicData(String data, int fontType, int fontStyle, int fontSize, int alignment, int diffFont) {
		// Each record is one line: text, its length, then font type, style, size, alignment and
		// diffFont, all separated by "~".
		printData = data + "~" + data.length() + "~" + fontType + "~" + fontStyle + "~" + fontSize + "~" + alignment + "~"
				+ diffFont + "\n";
		File dynamiBillPath;
		File sdcardPath = null;
		FileWriter WriteFileSDCard;
		BufferedWriter writeBuffer;
		PrintWriter writePrint;
		String dynamicBill = null;
		String externalStorageDir = null;

		sdcardPath = Environment.getExternalStorageDirectory();
		Log.d(TAG, "THE SDCARD PATH : " + sdcardPath);
		externalStorageDir = sdcardPath + "/DynamicData";
		Log.d(TAG, "THE BILL PATH : " + externalStorageDir);

		try {
			dynamiBillPath = new File(externalStorageDir);
			if (!dynamiBillPath.exists()) {
				// createNewFile makes a plain file named DynamicData; printDataDynamically later
				// reads this same file as one bill.
				dynamiBillPath.createNewFile();
			}
			// The writer appends, so records accumulate across calls until the file is deleted
			// after printing.
			WriteFileSDCard = new FileWriter(dynamiBillPath, true);
			writeBuffer = new BufferedWriter(WriteFileSDCard);
			writePrint = new PrintWriter(writeBuffer);
			writePrint.print(printData);
			writePrint.close();
			writeBuffer.close();
			WriteFileSDCard.close();
			dynamicBill = "DATA IS ADDED SUCCESSFULLY";
		} catch (IOException e) {
			e.printStackTrace();
			dynamicBill = "DATA IS NOT ADDED";
		}
		return dynamicBill;
	}

	/*
	 * Read the dynamic data from the SD card
	 * and send the data to printer in chunk
	 */
	@SuppressLint("SdCardPath")
	public String printDataDynamically(OutputStream mOutputStream, InputStream mInputStream) {
		String printDynamicData = null;
		String billPath = null;
		File sdCardDir = null;
		File billFile = null;
		FileInputStream fileStream = null;
		byte[] billFileBuffer;
		int fileDataLength;
		byte[] dataTemp;
		byte[] Recvd_Seg;
		List<Byte> tempBufferList = new ArrayList<Byte>();
		List<Byte> billFileBufferList = new ArrayList<Byte>();
		byte[] billfileLength;
		int chunk_Rem;
		boolean isChunkNeeded = false;
		int g;

		sdCardDir = Environment.getExternalStorageDirectory();
		Log.d(TAG, "THE SDCARD PATH : " + sdCardDir);
		billPath = sdCardDir + "/DynamicData";
		Log.d(TAG, "THE BILL PATH : " + billPath);
		billFile = new File(billPath);
		Log.d(TAG, "LENGTH" + billFile.length());
		if (billFile.exists()) {
			int j;
			billFileBuffer = new byte[(int) billFile.length()];
			try {
				fileStream = new FileInputStream(billFile);
				try {
					fileStream.read(billFileBuffer);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			fileDataLength = billFileBuffer.length;
			// The announced length is payload + 4, matching the 4 header bytes (1, 12 and two
			// length bytes) prepended below.
			printDynamicData = setLength(mOutputStream, mInputStream, fileDataLength + 4);
			if (printDynamicData.equals("LENGTH SUCCESS")) {
				int file_Len_In_Int = billFileBuffer.length;
				billfileLength = intTo2ByteArray(file_Len_In_Int);
				// Data is sent in chunks of 4092 bytes
				quotient = (file_Len_In_Int / MAX_CHUNK_VALUE);
				remainder = (file_Len_In_Int % MAX_CHUNK_VALUE);
				if (remainder != 0) {
					isChunkNeeded = true;
				}
				if (isChunkNeeded) {
					chunk_Rem = MAX_CHUNK_VALUE - remainder;

					// Rounds up: e.g. 5000 bytes gives chunk_Rem 3184 and quotient (5000 + 3184) /
					// 4092 = 2.
					quotient = (file_Len_In_Int + chunk_Rem) / MAX_CHUNK_VALUE;
					chunkLength = quotient;
				}
				if (remainder == 0) { quotient = chunkLength = Math.max(1, quotient); remainder = Math.min(file_Len_In_Int, MAX_CHUNK_VALUE); } // an exact multiple of 4092 (or none): the last frame is full
				tempBufferList.add((byte) 1);
				tempBufferList.add((byte) 12);
				tempBufferList.add(billfileLength[0]);
				tempBufferList.add(billfileLength[1]);
				for (int i = 0; i < file_Len_In_Int; i++) {
					tempBufferList.add(billFileBuffer[i]);
				}
				billFileBufferList.add((byte) START_BIT);
				// Add chunk count in position 1
				billFileBufferList.add((byte) chunkLength);
				for (j = 0; j < tempBufferList.size(); j++) {
					billFileBufferList.add(tempBufferList.get(j));
				}
				billFileBufferList.add((byte) 5);
				// The frame is [13][count][1][12][len hi?][len][payload][5][10]; the trailing 5
				// and 10 reserve the two slots that the checksum and end byte overwrite in each
				// chunk.
				billFileBufferList.add((byte) STOP_BIT);
				for (int i = 0; i < chunkLength; i++) {
					// quotient counts chunks still to send; it reaches 1 on the last chunk of
					// several, and it is 1 from the start when everything fits in one chunk.
					if (quotient != 1) {
						if (quotient != 0) {
							billFileBufferList.set(0, (byte) START_BIT);
							billFileBufferList.set(1, (byte) (chunkLength - i));
							// add the partition content in billFileBufferList
							// buffer starting from position 2
							for (int m = 0, n = 2; m < MAX_CHUNK_VALUE; m++, n++) {
								// Each full chunk copies 4092 bytes of header-plus-payload from
								// offset i*4092, so the 4-byte header counts against the first
								// chunk's 4092, not on top of it.
								billFileBufferList.set(n, tempBufferList.get((i * MAX_CHUNK_VALUE) + m));
							}
							int l = MAX_CHUNK_VALUE + 2;
							/*
							 * Construct SEGMENT To make CHK Sum not including
							 * Start of Data and the CHKSUM
							 */

							Recvd_Seg = new byte[MAX_CHUNK_VALUE + 2];
							// Checksum covers bytes 1..4093: the chunk-count byte and the 4092
							// data bytes, but not the leading 13.
							for (int c = 1, d = 0; c < l; c++, d++) {
								Recvd_Seg[d] = billFileBufferList.get(c);
							}
							// set CHKSUM byte
							billFileBufferList.set((MAX_CHUNK_VALUE + 2), checkSum(Recvd_Seg));
							l = MAX_CHUNK_VALUE + 3;
							// set End of Transmit byte
							billFileBufferList.set(MAX_CHUNK_VALUE + 3, (byte) STOP_BIT);
							l = l + 1;
							// Full frame is 4096 bytes: 13, count, 4092 data bytes, checksum, 10.
							dataTemp = new byte[l];
							for (int a = 0; a < l; a++) {
								dataTemp[a] = billFileBufferList.get(a);
							}
							try {
								mOutputStream.write(dataTemp);
								mOutputStream.flush();
							} catch (IOException e) {
								e.printStackTrace();
								return "BROKEN PIPE ERROR";
							}
							// Segment Done
							quotient--;
						} else {
							return "CHUNK FAILED";
						}
					} else if (quotient == 1 && i > 0) // last chunk of several
					{
						List<Byte> finalChunk = new ArrayList<Byte>();
						finalChunk.add((byte) START_BIT);
						finalChunk.add((byte) (chunkLength - i));
						// remainder + 4 bytes are copied because the 4-byte header shifts the
						// tail: with a 5000-byte file, tempBufferList holds 5004 bytes and the
						// second chunk starts at 4092, leaving 912 = 908 + 4.
						for (int m = 0, n = 0; m < remainder + 4; m++, n++) {
							finalChunk.add(tempBufferList.get((i * MAX_CHUNK_VALUE) + n));
						}

						Recvd_Seg = new byte[finalChunk.size()];

						// Segment for the check sum, without the first byte
						for (int c = 1, d = 0; c < finalChunk.size(); c++, d++) {
							Recvd_Seg[d] = finalChunk.get(c);
						}
						finalChunk.add(checkSum(Recvd_Seg));
						finalChunk.add((byte) STOP_BIT);
						dataTemp = new byte[finalChunk.size()];

						for (int m = 0; m < finalChunk.size(); m++) {
							dataTemp[m] = finalChunk.get(m);
						}

						try {
							mOutputStream.write(dataTemp);
							mOutputStream.flush();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						// set chunk number byte
						billFileBufferList.set(1, (byte) (chunkLength - i));

						// CHKSUM calculation.
						Recvd_Seg = new byte[(remainder + 6)];
						for (int c = 1, d = 0; c < (remainder + 6); c++, d++) {
							Recvd_Seg[d] = billFileBufferList.get(c);
						}
						billFileBufferList.set((remainder + 6), checkSum(Recvd_Seg));
						billFileBufferList.set((remainder + 7), (byte) STOP_BIT);
						// Single-chunk frame length: 13 and count (2) + header (4) + payload
						// (remainder) + checksum + 10, e.g. a 100-byte file gives 108 bytes.
						g = remainder + 8;
						dataTemp = new byte[g];

						for (int m = 0; m < g; m++) {
							dataTemp[m] = billFileBufferList.get(m);
						}

						try {
							mOutputStream.write(dataTemp);
							mOutputStream.flush();
						} catch (IOException e) {
							e.printStackTrace();
							return "BROKEN PIPE ERROR";
						}
					}
				}

				// One acknowledgement is read after all chunks are written, not per chunk.
				ackStatus = readAckByte(mInputStream);
				if (ackStatus.equals("A")) {
					btMessage = btPrinterErrorMessages(mInputStream);
				} else {
					if (ackStatus.equals("N")) {
						return "RESEND THE DATA";
					}
				}
				// The file is deleted on success or on a format rejection, so later addDynamicData
				// calls start a new bill; on any other reply it is kept for a retry.
				if (btMessage.equals("OPERATION SUCCESS")) {
					billFile.delete();
				} else if (btMessage.equals("DATA INVALID FORMAT")) {
					billFile.delete();
				}
				return btMessage;
			} else if (printDynamicData.equals("LENGTH FAILED")) {
				printDynamicData = "LENGTH SET FAILED";
			} else if (printDynamicData.equals("BROKEN PIPE ERROR")) {
				printDynamicData = "BROKEN PIPE ERROR";
			} else {
				printDynamicData = "ERROR IN APP";
			}
		} else {
			printDynamicData = "FILE NOT FOUND IN SDCARD";
		}
		return printDynamicData;
	}
	/*
	 * send the image file to printer in chunks.
	 */

	public String printImage(OutputStream mOutputStream, InputStream mInputStream, File imageFile) {
		String printImageData = null;
		FileInputStream fileStream = null;
		byte[] imageFileBuffer;
		int fileDataLength;
		byte[] dataTemp;
		byte[] Recvd_Seg;
		List<Byte> tempBufferList = new ArrayList<Byte>();
		List<Byte> imageFileBufferList = new ArrayList<Byte>();
		byte[] imagefileLength;
		int chunk_Rem;
		boolean isChunkNeeded = false;
		int g;

		if (imageFile.exists()) {
			int j;
			imageFileBuffer = new byte[(int) imageFile.length()];
			try {
				fileStream = new FileInputStream(imageFile);
				try {
					fileStream.read(imageFileBuffer);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			fileDataLength = imageFileBuffer.length;
			// The announced length is payload + 5, matching the 5 header bytes (1, 2 and three
			// length bytes) prepended below.
			printImageData = setLength(mOutputStream, mInputStream, fileDataLength + 5);
			if (printImageData.equals("LENGTH SUCCESS")) {
				int file_Len_In_Int = imageFileBuffer.length;
				// Only bytes 1..3 of the 4-byte length are sent, so the image size field holds 24
				// bits.
				imagefileLength = intTo4ByteArray(file_Len_In_Int);
				// Data is sent in chunks of 4092 bytes
				quotient = (file_Len_In_Int / MAX_CHUNK_VALUE);
				remainder = (file_Len_In_Int % MAX_CHUNK_VALUE);
				if (remainder != 0) {
					isChunkNeeded = true;
				}
				if (isChunkNeeded) {
					chunk_Rem = MAX_CHUNK_VALUE - remainder;
					quotient = (file_Len_In_Int + chunk_Rem) / MAX_CHUNK_VALUE;
					chunkLength = quotient;
				}
				if (remainder == 0) { quotient = chunkLength = Math.max(1, quotient); remainder = Math.min(file_Len_In_Int, MAX_CHUNK_VALUE); } // an exact multiple of 4092 (or none): the last frame is full
				tempBufferList.add((byte) 1);
				tempBufferList.add((byte) 2);
				tempBufferList.add(imagefileLength[1]);
				tempBufferList.add(imagefileLength[2]);
				tempBufferList.add(imagefileLength[3]);
				for (int i = 0; i < file_Len_In_Int; i++) {
					tempBufferList.add(imageFileBuffer[i]);
				}
				imageFileBufferList.add((byte) START_BIT);
				// Add chunk count in position 1
				imageFileBufferList.add((byte) chunkLength);
				for (j = 0; j < tempBufferList.size(); j++) {
					imageFileBufferList.add(tempBufferList.get(j));
				}
				imageFileBufferList.add((byte) 5);
				imageFileBufferList.add((byte) STOP_BIT);
				for (int i = 0; i < chunkLength; i++) {
					if (quotient != 1) {
						if (quotient != 0) {
							imageFileBufferList.set(0, (byte) START_BIT);
							imageFileBufferList.set(1, (byte) (chunkLength - i));
							// add the partition content in imageFileBufferList
							// buffer starting from position 2
							for (int m = 0, n = 2; m < MAX_CHUNK_VALUE; m++, n++) {
								imageFileBufferList.set(n, tempBufferList.get((i * MAX_CHUNK_VALUE) + m));
							}
							int l = MAX_CHUNK_VALUE + 2;
							/*
							 * Construct SEGMENT To make CHK Sum not including
							 * Start of Data and the CHKSUM
							 */

							Recvd_Seg = new byte[MAX_CHUNK_VALUE + 2];
							for (int c = 1, d = 0; c < l; c++, d++) {
								Recvd_Seg[d] = imageFileBufferList.get(c);
							}
							// set CHKSUM byte
							imageFileBufferList.set((MAX_CHUNK_VALUE + 2), checkSum(Recvd_Seg));
							l = MAX_CHUNK_VALUE + 3;
							// set End of Transmit byte
							imageFileBufferList.set(MAX_CHUNK_VALUE + 3, (byte) STOP_BIT);
							l = l + 1;
							dataTemp = new byte[l];
							for (int a = 0; a < l; a++) {
								dataTemp[a] = imageFileBufferList.get(a);
							}
							try {
								mOutputStream.write(dataTemp);
								mOutputStream.flush();
							} catch (IOException e) {
								e.printStackTrace();
								return "BROKEN PIPE ERROR";
							}
							// Segment Done
							quotient--;
						} else {
							return "CHUNK FAILED";
						}
					} else if (quotient == 1 && i > 0) // last chunk of several
					{
						List<Byte> finalChunk = new ArrayList<Byte>();
						finalChunk.add((byte) START_BIT);
						finalChunk.add((byte) (chunkLength - i));
						// remainder + 5 accounts for the 5-byte image header shifting the tail
						// into the last chunk.
						for (int m = 0, n = 0; m < remainder + 5; m++, n++) {
							finalChunk.add(tempBufferList.get((i * MAX_CHUNK_VALUE) + n));
						}

						Recvd_Seg = new byte[finalChunk.size()];

						// Segment for the check sum, without the first byte
						for (int c = 1, d = 0; c < finalChunk.size(); c++, d++) {
							Recvd_Seg[d] = finalChunk.get(c);
						}
						finalChunk.add(checkSum(Recvd_Seg));
						finalChunk.add((byte) STOP_BIT);
						dataTemp = new byte[finalChunk.size()];
						for (int m = 0; m < finalChunk.size(); m++) {
							dataTemp[m] = finalChunk.get(m);
						}
						try {
							mOutputStream.write(dataTemp);
							mOutputStream.flush();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						// set chunk number byte
						imageFileBufferList.set(1, (byte) (chunkLength - i));

						// CHKSUM calculation.
						Recvd_Seg = new byte[(remainder + 7)];
						for (int c = 1, d = 0; c < (remainder + 7); c++, d++) {
							Recvd_Seg[d] = imageFileBufferList.get(c);
						}

						imageFileBufferList.set((remainder + 7),checkSum(Recvd_Seg));
						imageFileBufferList.set((remainder + 8), (byte) STOP_BIT);
						g = remainder + 9;
						dataTemp = new byte[g];

						for (int m = 0; m < g; m++) {
							dataTemp[m] = imageFileBufferList.get(m);
						}

						try {
							mOutputStream.write(dataTemp);
							mOutputStream.flush();
						} catch (IOException e) {
							e.printStackTrace();
							return "BROKEN PIPE ERROR";
						}
					}
				}
				ackStatus = readAckByte(mInputStream);
				if (ackStatus.equals("A")) {
					btMessage = btPrinterErrorMessages(mInputStream);
				} else {
					if (ackStatus.equals("N")) {
						return "RESEND THE DATA";
					}
				}
				return btMessage;
			} else if (printImageData.equals("LENGTH FAILED")) {
				printImageData = "LENGTH SET FAILED";
			} else if (printImageData.equals("BROKEN PIPE ERROR")) {
				printImageData = "BROKEN PIPE ERROR";
			} else {
				printImageData = "ERROR IN APP";
			}
		} else {
			printImageData = "FILE NOT FOUND IN SDCARD";
		}
		return printImageData;
	}

	/********** PDF FILE PRINT *************************************************************************************************	
	 * This API is used to print the selected PDF file Bluetooth thermal Printer.
	 * Input : OutputStream, InputStream
	 * Return : BT status message
	 ***************************************************************************************************************************/
	public String printPdfFile(OutputStream mOutputStream, InputStream mInputStream) {
		List<Byte> tempBufferList = new ArrayList<Byte>();
		List<Byte> imageBufferList = new ArrayList<Byte>();
		// Directory holding the converted PDF page images
		String directory_path = Environment.getExternalStorageDirectory().toString()+"/pdftobmp";	
		File directory = new File(directory_path);
		// Get all the files from a directory
		File[] fList = directory.listFiles();
		if (fList == null || fList.length == 0)
		{
			return "FILE NOT FOUND IN SDCARD";
		}
		// Only the first page image is printed
		for(int p=0; p<1; p++)
		{
			File file = new File(directory_path+"/"+"pdf-1.png");
			System.out.println(" FILE "+file.toString());
	    	Log.d("Files", "FileName:" + file);
	    	if (!file.exists()) 
	    	{
				return "FILE NOT FOUND IN SDCARD";
			}
	    	// The image is scaled with 384 passed as the size, then converted. It is the converted
	    	// file that gets sent.
	    	String scaleImageName = scaleImage(file.toString(),384);
	    	String bmpImageName = bmpConversion(scaleImageName);
	    	File BMPFile = new File(bmpImageName);
	    	if (!BMPFile.exists()) 
	    	{
				return "FILE NOT FOUND IN SDCARD";
			}
	    	byte[] bmpImage = new byte[(int) BMPFile.length()];    		   	
	    	FileInputStream readFileData;    		
			try {
				readFileData = new FileInputStream(BMPFile);
				try {
					readFileData.read(bmpImage);		
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				} catch (FileNotFoundException e) {
				e.printStackTrace();
			}	
			int bmpImageLength = bmpImage.length;
			// The length given to the printer is the data size plus 5: 2 type bytes and 3 length
			// bytes.
			String lengthStatus = setLength(mOutputStream, mInputStream, bmpImageLength+5);
			if(lengthStatus.equals("LENGTH SUCCESS"))
			{
				int length = bmpImage.length;
				byte[] len = intTo4ByteArray(length);
				// A chunk carries 4092 payload bytes; the frame is 13, a countdown byte, the
				// payload, a checksum and 10, which makes 4096 bytes. For example, 10000 bytes
				// gives remainder 1816 and (10000+2276)/4092 = 3 chunks.
				quotient = length/MAX_CHUNK_VALUE;
				remainder = length%MAX_CHUNK_VALUE;
				if(remainder != 0)
				{
					//Here we are adding the padding bytes
					//Here we are updating chunk Length 
					quotient = (length+(MAX_CHUNK_VALUE-remainder))/MAX_CHUNK_VALUE;
					chunkLength = quotient;
				}
				if (remainder == 0) { quotient = chunkLength = Math.max(1, quotient); remainder = Math.min(length, MAX_CHUNK_VALUE); } // an exact multiple of 4092 (or none): the last frame is full
				// Adding PDF image data to List 
				
				// ADDING TYPE BYTES
				tempBufferList.add((byte) 1);			
				tempBufferList.add((byte) 2);			
				// ADDING DYNAMIC LENGTH L1,L2,L3  INTO LIST Temp
				tempBufferList.add(len[1]);
				tempBufferList.add(len[2]); 
				tempBufferList.add(len[3]);
				// UPDATE DATA BUFFER BYTES INTO LIST Temp
				for(int j=0; j<length; j++)
				{
					tempBufferList.add(bmpImage[j]); 
				}
				
				// BUILDING COMMAND DATA
				imageBufferList.add((byte) START_BIT);
				// The countdown byte is cast to a byte, so counts above 255 wrap.
				imageBufferList.add((byte) chunkLength);
				for(int k = 0; k<tempBufferList.size(); k++)
				{
					imageBufferList.add(tempBufferList.get(k));
				}
				// BUILDING TRAILER END OF THE TEXT
				imageBufferList.add((byte) 5);
				imageBufferList.add((byte) STOP_BIT);
				// LOOP (CHUNKLENGTH)
				for(int i=0; i<chunkLength; i++)
				{ 
				// quotient drops by one after each full chunk, so the last pass reaches 1. It also
				// reaches 1 on the first pass when the data fits in one frame.
				if(quotient != 1)
				{
					if(quotient == 0)
					{
						return "CHUNK FAILED";
					}
					imageBufferList.set(0,(byte) START_BIT);
				
					// Updating Length Bytes
					imageBufferList.set(1, (byte) (chunkLength-i));
					int y = 2;
					// Frame i takes the next 4092 bytes of tempBufferList, starting at i*4092. The
					// first frame therefore starts with the type and length header.
					for(int k=0; k<MAX_CHUNK_VALUE; k++)
					{
						imageBufferList.set(y++,tempBufferList.get((i*MAX_CHUNK_VALUE)+k));
					}
				    //This temporary array is used to generate the checksum 
					byte[] tempArray = new byte[4094];
					int l = 0;
					// The checksum covers the countdown byte and the payload, at indices 1 to
					// 4093, but not the leading 13.
					for(int k = 1; k<4094; k++)
					{
						tempArray[l++] = imageBufferList.get(k);
					}
					imageBufferList.set(4094, checkSum(tempArray));
					imageBufferList.set(4095, (byte) STOP_BIT);
					/** Converting into Byte Array Data to send to the printer */
			    	byte[] sendData = new byte[4096];
			    	
			    	for(int z=0; z<4096; z++)
			    	{
			    	sendData[z] = imageBufferList.get(z);
			   					
				    }
			    	try {
						mOutputStream.write(sendData);
						mOutputStream.flush();
					} catch (IOException e) {
						e.printStackTrace();
						return "BROKEN PIPE ERROR";
					}
			    	// This counter decides which branch the next pass takes.
			    	quotient--;
				}
				else if(i > 0)
				{
					// Last chunk of a multi chunk transfer
					List<Byte> tempList = new ArrayList<Byte>();
					tempList.add((byte) START_BIT);
					tempList.add((byte) (chunkLength-i));
					// What is left after the full frames is remainder+5 bytes, because the 5
					// header bytes shift the data. For 10000 bytes: 10005 - 2*4092 = 1821 =
					// 1816+5.
					for(int k=0; k<(remainder+5); k++)
					{
						tempList.add(tempBufferList.get((i*MAX_CHUNK_VALUE)+k)); 
					}
					//Here we convert Arraylist to Byte array to get CHECKSUM value
					byte[] temp = new byte[tempList.size()];
					int y = 0;
					// Index 0 (the 13) is skipped, so the checksum covers the countdown byte and
					// the data. The array is one byte longer than what is copied, and its last
					// byte stays 0.
					for(int j=1; j<tempList.size(); j++)
					{
						temp[y++] = tempList.get(j); 
					}
					tempList.add(checkSum(temp));
					tempList.add((byte) STOP_BIT);
					byte[] tempArray = new byte[tempList.size()];
					for(int n=0; n<tempList.size(); n++)
					{
						tempArray[n] = tempList.get(n);
					}
					try {
						// A write failure here is only logged, and the method goes on to read the
						// ack.
						mOutputStream.write(tempArray);
						mOutputStream.flush();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
				}
				else{
					// Single chunk transfer
					imageBufferList.set(1,(byte) (chunkLength-i));
					//This temporary array is used to generate the checksum 
					byte[] tempArray = new byte[(remainder+5+2)]; // 2 is for L1,L2
					int l = 0;
					// The copy covers indices 1 to remainder+6, which is everything except the
					// leading 13.
					for(int k = 1; k<(remainder+5+2); k++)
					{
						tempArray[l++] = imageBufferList.get(k);
					}
					// Index remainder+7 is the slot of the trailing 5, and index remainder+8 is
					// the slot of the 10. Both are overwritten here, so the frame ends in checksum
					// and 10.
					imageBufferList.set((remainder+5+2), checkSum(tempArray));
					imageBufferList.set((remainder+5+3), (byte) STOP_BIT);
						
						/** Converting into Byte Array Data to send to the printer */
						byte[] sendData = new byte[(remainder+5+2)+2];
				    	for(int z=0; z<(remainder+5+2)+2; z++)
				    	{
				    		sendData[z] = imageBufferList.get(z);
				    	}
				    	try {
							mOutputStream.write(sendData);
							mOutputStream.flush();
						} catch (IOException e) {
							e.printStackTrace();
							return "BROKEN PIPE ERROR";
						}
					}
				}
				// The ack is read once, after all frames have been written. On "A", the status
				// message read next becomes the result.
				ackStatus = readAckByte(mInputStream);
	        	// On any ack other than "A" or "N", btMessage holds the failure readAckByte left
	        	// there.
	        	if(ackStatus.equals("A"))
	        	{
	        		btMessage = btPrinterErrorMessages(mInputStream);
	        	}
	        	else if(ackStatus.equals("N"))
	        	{
	        		return "RESEND THE DATA";
	        	}
			}
			else if(lengthStatus.equals("LENGTH FAILED"))
			{
				return "LENGTH SET FAILED";
			}
			else if(lengthStatus.equals("BROKEN PIPE ERROR"))
			{
				return "BROKEN PIPE ERROR";
			}
			else
			{
				return "ERROR IN APP";
			}
		}
		// This is reached only after the single pass. It returns the printer message or the
		// failure readAckByte left in btMessage.
		return btMessage;
	} // PDF FILE PRINT
	
	
	/********** PRINT DYNAMIC IMAGE *************************************************************************************************	
	 * This API is used to print Dynamic image to Bluetooth thermal Printer.
	 * Input : OutputStream, InputStream, File of a image
	 * Return : BT status message
	 *******************************************************************************************************************************/
	public String printDynamicImage(OutputStream mOutputStream, InputStream mInputStream, File imageFile)
	{
		List<Byte> tempBufferList = new ArrayList<Byte>();
		List<Byte> imageBufferList = new ArrayList<Byte>();
				
		if (!imageFile.exists()) 
	    {
			return "FILE NOT FOUND IN SDCARD";
		}
    	// The checks run in order: the source file must exist, and then the converted file must
    	// exist, before anything is sent.
    	String scaleImageName = scaleImage(imageFile.toString(),384);
    	String bmpImageName = bmpConversion(scaleImageName);
    	File BMPFile = new File(bmpImageName);
    	if (!BMPFile.exists()) 
    	{
			return "FILE NOT FOUND IN SDCARD";
		}
    	byte[] bmpImage = new byte[(int) BMPFile.length()];    		   	
    	FileInputStream readFileData;    		
		try {
			readFileData = new FileInputStream(BMPFile);
			try {
				readFileData.read(bmpImage);		
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			} catch (FileNotFoundException e) {
			e.printStackTrace();
		}	
		int bmpImageLength = bmpImage.length;
		// The same framing as the PDF path is used, with type bytes 1, 2 and a length of data plus
		// 5.
		String lengthStatus = setLength(mOutputStream, mInputStream, bmpImageLength+5);
		if(lengthStatus.equals("LENGTH SUCCESS"))
		{
			int length = bmpImage.length;
			byte[] len = intTo4ByteArray(length);
			quotient = length/MAX_CHUNK_VALUE;
			remainder = length%MAX_CHUNK_VALUE;
			if(remainder != 0)
			{
				//Here we are adding the padding bytes
				//Here we are updating chunk Length 
				quotient = (length+(MAX_CHUNK_VALUE-remainder))/MAX_CHUNK_VALUE;
				chunkLength = quotient;
			}
			if (remainder == 0) { quotient = chunkLength = Math.max(1, quotient); remainder = Math.min(length, MAX_CHUNK_VALUE); } // an exact multiple of 4092 (or none): the last frame is full
			// Adding image data to List 
			
			// ADDING TYPE BYTES
			tempBufferList.add((byte) 1);			
			tempBufferList.add((byte) 2);			
			// ADDING DYNAMIC LENGTH L1,L2,L3  INTO LIST Temp
			tempBufferList.add(len[1]);
			tempBufferList.add(len[2]); 
			tempBufferList.add(len[3]);
			// UPDATE DATA BUFFER BYTES INTO LIST Temp
			for(int j=0; j<length; j++)
			{
				tempBufferList.add(bmpImage[j]); 
			}
			
			// BUILDING COMMAND DATA
			imageBufferList.add((byte) START_BIT);
			imageBufferList.add((byte) chunkLength);
			for(int k = 0; k<tempBufferList.size(); k++)
			{
				imageBufferList.add(tempBufferList.get(k));
			}
			// BUILDING TRAILER END OF THE TEXT
			imageBufferList.add((byte) 5);
			imageBufferList.add((byte) STOP_BIT);
			// LOOP (CHUNKLENGTH)
			for(int i=0; i<chunkLength; i++)
			{ 
			if(quotient != 1)
			{
				if(quotient == 0)
				{
					return "CHUNK FAILED";
				}
				imageBufferList.set(0,(byte) START_BIT);
			
				// Updating Length Bytes
				imageBufferList.set(1, (byte) (chunkLength-i));
				int y = 2;
				for(int k=0; k<MAX_CHUNK_VALUE; k++)
				{
					imageBufferList.set(y++,tempBufferList.get((i*MAX_CHUNK_VALUE)+k));
				}
			    //This temporary array is used to generate the checksum 
				byte[] tempArray = new byte[4094];
				int l = 0;
				for(int k = 1; k<4094; k++)
				{
					tempArray[l++] = imageBufferList.get(k);
				}
				imageBufferList.set(4094, checkSum(tempArray));
				imageBufferList.set(4095, (byte) STOP_BIT);
				/** Converting into Byte Array Data to send to the printer */
		    	byte[] sendData = new byte[4096];
		    	
		    	for(int z=0; z<4096; z++)
		    	{
		    	sendData[z] = imageBufferList.get(z);
		   					
			    }
		    	try {
					mOutputStream.write(sendData);
					mOutputStream.flush();
				} catch (IOException e) {
					e.printStackTrace();
					return "BROKEN PIPE ERROR";
				}
		    	quotient--;
			}
			else if(i > 0)
			{
				// Last chunk of a multi chunk transfer
				List<Byte> tempList = new ArrayList<Byte>();
				tempList.add((byte) START_BIT);
				tempList.add((byte) (chunkLength-i));
				for(int k=0; k<(remainder+5); k++)
				{
					tempList.add(tempBufferList.get((i*MAX_CHUNK_VALUE)+k)); 
				}
				//Here we convert Arraylist to Byte array to get CHECKSUM value
				byte[] temp = new byte[tempList.size()];
				int y = 0;
				for(int j=1; j<tempList.size(); j++)
				{
					temp[y++] = tempList.get(j); 
				}
				tempList.add(checkSum(temp));
				tempList.add((byte) STOP_BIT);
				byte[] tempArray = new byte[tempList.size()];
				for(int n=0; n<tempList.size(); n++)
				{
					tempArray[n] = tempList.get(n);
				}
				try {
					mOutputStream.write(tempArray);
					mOutputStream.flush();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			else{
				// Single chunk transfer
				imageBufferList.set(1,(byte) (chunkLength-i));
				//This temporary array is used to generate the checksum 
				byte[] tempArray = new byte[(remainder+5+2)]; // 2 is for L1,L2
				int l = 0;
				for(int k = 1; k<(remainder+5+2); k++)
				{
					tempArray[l++] = imageBufferList.get(k);
				}
				imageBufferList.set((remainder+5+2), checkSum(tempArray));
				imageBufferList.set((remainder+5+3), (byte) STOP_BIT);
					
					/** Converting into Byte Array Data to send to the printer */
					byte[] sendData = new byte[(remainder+5+2)+2];
			    	for(int z=0; z<(remainder+5+2)+2; z++)
			    	{
			    		sendData[z] = imageBufferList.get(z);
			    	}
			    	try {
						mOutputStream.write(sendData);
						mOutputStream.flush();
					} catch (IOException e) {
						e.printStackTrace();
						return "BROKEN PIPE ERROR";
					}
				}
			}
			ackStatus = readAckByte(mInputStream);
	    	if(ackStatus.equals("A"))
	    	{
	    		btMessage = btPrinterErrorMessages(mInputStream);
	    	}
	    	else if(ackStatus.equals("N"))
	    	{
	    		return "RESEND THE DATA";
	    	}
			return btMessage;
		}
		else if(lengthStatus.equals("LENGTH FAILED"))
		{
			return "LENGTH SET FAILED";
		}
		else if(lengthStatus.equals("BROKEN PIPE ERROR"))
		{
			return "BROKEN PIPE ERROR";
		}
		else
		{
			return "ERROR IN APP";
		}
	}
	
	
	
	/********** STORE BMP IMAGE IN BT DEVICE *************************************************************************************************	
	 * This API is used to store BMP image in Bluetooth thermal Printer.
	 * Input : OutputStream, InputStream, File of a bmp image, file name on the device
	 * Return : BT status message
	 *******************************************************************************************************************************/
	public String storeBMPToDevice(OutputStream mOutputStream, InputStream mInputStream, File imageFile, String deviceFileName)
	{
		List<Byte> tempBufferList = new ArrayList<Byte>();
		List<Byte> storeBmpBufferList = new ArrayList<Byte>();
		
		if(!imageFile.exists())
		{
			return "FILE NOT FOUND IN SDCARD";
		}
		// The file is sent as it is, with no scaling or conversion, unlike the print paths.
		byte[] bmpImage = new byte[(int) imageFile.length()];    		   	
    	FileInputStream readFileData;    		
		try {
			readFileData = new FileInputStream(imageFile);
			try {
				readFileData.read(bmpImage);		
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		int bmpImageLength = bmpImage.length;
		// This adds one length byte for the name on top of the 5 header bytes, and the name bytes
		// themselves.
		String lengthStatus = setLength(mOutputStream, mInputStream, (deviceFileName.getBytes().length+ bmpImageLength+6));
		if(lengthStatus.equals("LENGTH SUCCESS"))
		{
			/** Storing the file name to Byte Array  */  
			byte[] deviceFileNameBytes = deviceFileName.getBytes();
			int fileNameLen = deviceFileNameBytes.length;
			int length = bmpImage.length;
			byte[] len = intTo4ByteArray(length);
			quotient = length/MAX_CHUNK_VALUE;
			remainder = length%MAX_CHUNK_VALUE;
			if(remainder != 0)
			{
				//Here we are adding the padding bytes
				//Here we are updating chunk Length 
				quotient = (length+(MAX_CHUNK_VALUE-remainder))/MAX_CHUNK_VALUE;
				chunkLength = quotient;
			}
			if (remainder == 0) { quotient = chunkLength = Math.max(1, quotient); remainder = Math.min(length, MAX_CHUNK_VALUE); } // an exact multiple of 4092 (or none): the last frame is full
			// Adding image data to List 
			
			// ADDING TYPE BYTES
			tempBufferList.add((byte) 1);			
			// Type bytes 1, 3 mark a store, where 1, 2 marks a print.
			tempBufferList.add((byte) 3);			
			// ADDING DYNAMIC LENGTH L1,L2,L3  INTO LIST Temp
			tempBufferList.add(len[1]);
			tempBufferList.add(len[2]); 
			tempBufferList.add(len[3]);
			// The name length is a single byte, so only names up to 255 bytes fit.
			tempBufferList.add((byte) fileNameLen);
			/** Updating the file name to ArrayList */
			for(int i=0; i<fileNameLen; i++)
			{
				tempBufferList.add(deviceFileNameBytes[i]);
			}
			// UPDATE DATA BUFFER BYTES INTO LIST Temp
			for(int j=0; j<length; j++)
			{
				tempBufferList.add(bmpImage[j]); 
			}
			
			// BUILDING COMMAND DATA
			storeBmpBufferList.add((byte) START_BIT);
			storeBmpBufferList.add((byte) chunkLength);
			for(int k = 0; k<tempBufferList.size(); k++)
			{
				storeBmpBufferList.add(tempBufferList.get(k));
			}
			// BUILDING TRAILER END OF THE TEXT
			storeBmpBufferList.add((byte) 5);
			storeBmpBufferList.add((byte) STOP_BIT);
			// LOOP (CHUNKLENGTH)
			for(int i=0; i<chunkLength; i++)
			{ 
			if(quotient != 1)
			{
				if(quotient == 0)
				{
					return "CHUNK FAILED";
				}
				storeBmpBufferList.set(0,(byte) START_BIT);
			
				// Updating Length Bytes
				storeBmpBufferList.set(1, (byte) (chunkLength-i));
				int y = 2;
				for(int k=0; k<MAX_CHUNK_VALUE; k++)
				{
					storeBmpBufferList.set(y++,tempBufferList.get((i*MAX_CHUNK_VALUE)+k));
				}
			    //This temporary array is used to generate the checksum 
				byte[] tempArray = new byte[4094];
				int l = 0;
				for(int k = 1; k<4094; k++)
				{
					tempArray[l++] = storeBmpBufferList.get(k);
				}
				storeBmpBufferList.set(4094, checkSum(tempArray));
				storeBmpBufferList.set(4095, (byte) STOP_BIT);
				/** Converting into Byte Array Data to send to the printer */
		    	byte[] sendData = new byte[4096];
		    	
		    	for(int z=0; z<4096; z++)
		    	{
		    	sendData[z] = storeBmpBufferList.get(z);
		   					
			    }
		    	try {
					mOutputStream.write(sendData);
					mOutputStream.flush();
				} catch (IOException e) {
					return "BROKEN PIPE ERROR";
				}
		    	quotient--;
			}
			else if(i > 0)
			{
				// Last chunk of a multi chunk transfer
				List<Byte> tempList = new ArrayList<Byte>();
				tempList.add((byte) START_BIT);
				tempList.add((byte) (chunkLength-i));
				
				// The header here is 6 bytes plus the name, so the tail is remainder+fileNameLen+6
				// bytes.
				for(int k=0; k<(remainder+fileNameLen+6); k++)
				{
					tempList.add(tempBufferList.get((i*MAX_CHUNK_VALUE)+k)); 
				}
				//Here we convert Arraylist to Byte array to get CHECKSUM value
				byte[] temp = new byte[tempList.size()];
				int y = 0;
				for(int j=1; j<tempList.size(); j++)
				{
					temp[y++] = tempList.get(j); 
				}
				tempList.add(checkSum(temp));
				tempList.add((byte) STOP_BIT);
				byte[] tempArray = new byte[tempList.size()];
				for(int n=0; n<tempList.size(); n++)
				{
					tempArray[n] = tempList.get(n);
				}
				try {
					mOutputStream.write(tempArray);
					mOutputStream.flush();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			else{
				// Single chunk transfer
				storeBmpBufferList.set(1,(byte) (chunkLength-i));
				//This temporary array is used to generate the checksum 
				byte[] tempArray = new byte[(remainder+fileNameLen+6+2)]; // 2 is for L1,L2
				int l = 0;
				for(int k = 1; k<(remainder+fileNameLen+6+2); k++)
				{
					tempArray[l++] = storeBmpBufferList.get(k);
				}
				storeBmpBufferList.set((remainder+fileNameLen+6+2), checkSum(tempArray));
				storeBmpBufferList.set((remainder+fileNameLen+6+3), (byte) STOP_BIT);
					
					/** Converting into Byte Array Data to send to the printer */
					byte[] sendData = new byte[(remainder+fileNameLen+6+2)+2];
			    	for(int z=0; z<(remainder+fileNameLen+6+2)+2; z++)
			    	{
			    		sendData[z] = storeBmpBufferList.get(z);
			    	}
			    	try {
						mOutputStream.write(sendData);
						mOutputStream.flush();
					} catch (IOException e) {
						// Unlike the print paths, a write failure in this frame is only logged,
						// and the ack is still read.
						e.printStackTrace();
					}
				}
			}
			ackStatus = readAckByte(mInputStream);
	    	if(ackStatus.equals("A"))
	    	{
	    		btMessage = btPrinterErrorMessages(mInputStream);
	    	}
	    	else if(ackStatus.equals("N"))
	    	{
	    		return "RESEND THE DATA";
	    	}
			return btMessage;
		}
		else if(lengthStatus.equals("LENGTH FAILED"))
		{
			return "LENGTH SET FAILED";
		}
		else if(lengthStatus.equals("BROKEN PIPE ERROR"))
		{
			return "BROKEN PIPE ERROR";
		}
		else
		{
			return "ERROR IN APP";
		}
	}

    //Methods for Image printing
	//Bitmap conversion
public String printImageConvert(OutputStream mOutputStream, InputStream mInputStream,File fileLocation) 
	{
		List<Byte> tempBufferList = new ArrayList<Byte>();   //Used temporarily for each chunk
		List<Byte> imageBufferList = new ArrayList<Byte>();  //Used for storing the data of each chunk
		if(fileLocation.exists()) 
		{
			final String scaleImageName = scaleImage(fileLocation.toString(), 384);
			final String bmpImage = bmpConversion(scaleImageName);
			File BMPImage = new File(bmpImage);
			
			if(BMPImage.exists()) 
			{
				byte[] fileData = new byte[(int) BMPImage.length()];
				FileInputStream inputStream;
				try {
					inputStream = new FileInputStream(BMPImage);
					try {
						inputStream.read(fileData);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				int fileLength = fileData.length;
				// Announces the payload size before any frame: 5 header bytes plus the file, so a
				// 10000 byte file announces 10005.
				String ret = setLength(mOutputStream,mInputStream,fileLength+5);
				if(ret.equals("LENGTH SUCCESS")) {   //After length Success then goes to actual data 
					  int fileLen = fileData.length; //get length of the file
					  byte[] imageSize = intTo4ByteArray(fileLen); //converting int to byte array
					  // Rounds the frame count up. For 10000 bytes, 10000 % 4092 = 1816, padded to
					  // 12276, which gives 3 frames.
					  quotient = fileLen/MAX_CHUNK_VALUE; //quotient depends on length i.e. incase fleLen = 10000 bytes -> 2.44 (2 chunks) ]
					  remainder  = fileLen%MAX_CHUNK_VALUE; //remainder -> 1816 bytes
					  if(remainder != 0) {
						  int SizeChunk = fileLen + (MAX_CHUNK_VALUE - remainder); //Added some bytes to make perfect chunk
						  quotient = SizeChunk / MAX_CHUNK_VALUE;    //No of chunks
						  chunkLength = quotient;        //number of chunks to send
					  }
					  if (remainder == 0) { quotient = chunkLength = Math.max(1, quotient); remainder = Math.min(fileLen, MAX_CHUNK_VALUE); } // an exact multiple of 4092 (or none): the last frame is full
					  //Temporary buffer for header, data length and image data
					  tempBufferList.add((byte)1);
					  tempBufferList.add((byte)2);
					  // Only bytes 1 to 3 of the array from intTo4ByteArray are sent, so the size
					  // field is three bytes long.
					  tempBufferList.add(imageSize[1]);
					  tempBufferList.add(imageSize[2]);
					  tempBufferList.add(imageSize[3]);
					  //Used to store the data of the file in final buffer 
					  int m = 0;
					  while(m < fileLen) {
						  tempBufferList.add(fileData[m]);
						  m++;
					  }
					  //header file
					  imageBufferList.add((byte) START_BIT);
					  imageBufferList.add((byte)chunkLength);
					  //used to store the data of the entire file
					  int n = 0;
					  while(n < tempBufferList.size()) {
						  imageBufferList.add(tempBufferList.get(n));
						  n++;
					  }
					  //used for pseudo data<checksum+10>
					  imageBufferList.add((byte)5); //arbirary value 
					  imageBufferList.add((byte) STOP_BIT);  //"\n"
					  //loop of chunks
					  for(int  i=0;i<chunkLength;i++) {
						  // quotient counts frames still to send. Every frame other than the last
						  // is a full 4096 bytes.
						  if(quotient != 1) {  
							  if(quotient != 0) { //except last chunk
								  imageBufferList.set(0, (byte) START_BIT);
								  // Byte 1 counts down, so the printer sees 3, 2, 1 for a
								  // three-frame image.
								  imageBufferList.set(1,(byte)((chunkLength - i))); //number of chunks left
								  int k = 0,j = 2;
								  while(k < MAX_CHUNK_VALUE) { //maximum size of the chunk
									  imageBufferList.set(j, tempBufferList.get(i*MAX_CHUNK_VALUE+k));
									  k++;j++;   
								  }
								  byte tempBufAck1[] = new byte[4094];
								  // The checksum covers bytes 1 to 4093, which are the count and
								  // the payload. It skips the leading 13.
								  for(k=1,j=0;k<4094;k++,j++) {
									  tempBufAck1[j] = imageBufferList.get(k);
								  }
								  imageBufferList.set(4094, checkSum(tempBufAck1));
								  imageBufferList.set(4095, (byte) STOP_BIT);
								  byte[] printBuffer = new byte[4096];
								  for(int r=0;r<printBuffer.length;r++) {
									  printBuffer[r] = imageBufferList.get(r);
								  }
								  try {
									  mOutputStream.write(printBuffer);
									  mOutputStream.flush();
								  }
								  catch(IOException ioExc) {
									  ioExc.printStackTrace();
									  return "BROKEN PIPE ERROR";
								  }
								  quotient--;
							  }else {
								  return "CHUNK FAILED";
							  }
						  }else if(quotient == 1 && i > 0) {      //last chunk 
							  List<Byte> chunkImage = new ArrayList<Byte>();
							  chunkImage.add((byte) START_BIT);
							  chunkImage.add((byte)((chunkLength-i)));
							  for(int p=0;p<remainder+5;p++) {
								  chunkImage.add(tempBufferList.get((i*MAX_CHUNK_VALUE+p)));
							  }
							  byte[] chunkData = new byte[chunkImage.size()];
							  int g=0;
							  // The checksum runs over everything after the leading 13. The spare
							  // trailing zero in chunkData is included.
							  for(int h=1;h<chunkImage.size();h++) {
								  chunkData[g] = chunkImage.get(h);
								  g++;
							  }
							  chunkImage.add(checkSum(chunkData));
							  chunkImage.add((byte) STOP_BIT);
							  byte[] printBuffer3 = new byte[chunkImage.size()];
							  for(int u=0;u<chunkImage.size();u++) {
								  printBuffer3[u] = chunkImage.get(u);
							  }
							  try {
									mOutputStream.write(printBuffer3);
									mOutputStream.flush();
							  } catch (IOException ioExc) {
									// A write error here is only logged. Control goes on to read
									// the acknowledgement.
									ioExc.printStackTrace();
							  }
						  }else {     //incase if the entire file size is less than 1 chunk
							  int e = 0;
							  imageBufferList.set(1,(byte)((chunkLength - i)));
							  byte tempBufAck[] = new byte[remainder+7];
							  for(int k=1,j=0;k<remainder+7;k++,j++) {
								  tempBufAck[j] = imageBufferList.get(k);
							  }
							  imageBufferList.set(remainder+7, checkSum(tempBufAck));
							  imageBufferList.set((remainder+8), (byte) STOP_BIT);
							  byte[] printBuffer1 = new byte[remainder+9];
							  int t = 0;
							  while(t < remainder+9) {
								  printBuffer1[e] = imageBufferList.get(t);
								  t++;e++;
							  }
							  try {
								  mOutputStream.write(printBuffer1);
								  mOutputStream.flush();
							  }
							  catch(IOException ioExc) {
								  ioExc.printStackTrace();
								  return "BROKEN PIPE ERROR";
							  }
						  }
					  }
					  // Read once, after all frames are sent, not after each one.
					  ackStatus = readAckByte(mInputStream);  //reading the acknowledge from printer
					  // "A" pulls the printer's message and "N" asks for a resend. Any other reply
					  // returns the failure readAckByte left in btMessage.
					  if(ackStatus.equals("A"))
					  {
						  btMessage = btPrinterErrorMessages(mInputStream);
					  }
					  else if(ackStatus.equals("N"))
					  {
						  return "RESEND THE DATA";
					  }
					  return btMessage;
				}else {
					  // Maps setLength's failure strings to this method's own return values.
					  if(ret.equals("LENGTH FAILED")) {
						  return "LENGTH SET FAILED";
					  }else if(ret.equals("BROKEN PIPE ERROR")){
						  return "BROKEN PIPE ERROR";
					  }else {
						  return "ERROR IN APP";
					  }	
				}
			}else {
				return "FILE NOT FOUND IN SDCARD";
			}
		}else {
			return "FILE NOT FOUND IN SDCARD";
		}
}

/**
 * Stores the image on the device under fileName. The header grows to 6 bytes plus the name bytes:
 * the 3-byte size, then a name length byte, then the name.
 */
public String storeBMPToDeviceImageConvert(OutputStream mOutputStream, InputStream mInputStream,File fileLocation,String fileName) 
	{
		List<Byte> tempBufferList = new ArrayList<Byte>();   //Used temporarily for each chunk
		List<Byte> imageBufferList = new ArrayList<Byte>();  //Used for storing the data of each chunk
		if(fileLocation.exists()) 
		{
			final String scaleImageName = scaleImage(fileLocation.toString(), 384);
			final String bmpImage = bmpConversion(scaleImageName);
			File BMPImage = new File(bmpImage);
			
			if(BMPImage.exists()) 
			{
				byte[] fileData = new byte[(int) BMPImage.length()];
				FileInputStream inputStream;
				try {
					inputStream = new FileInputStream(BMPImage);
					try {
						inputStream.read(fileData);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				int fileLength = fileData.length;
				// The announced size adds the length of fileName.getBytes(), which the frames carry.
				String ret = setLength(mOutputStream,mInputStream,fileLength+6+fileName.getBytes().length);
				if(ret.equals("LENGTH SUCCESS")) {   //After length Success then goes to actual data 
					  // Encoded with the platform default charset.
					  byte[] imageNameInBytes = fileName.getBytes();
					  int imageNameLenInBytes = imageNameInBytes.length;
					  int fileLen = fileData.length; //get length of the file
					  byte[] imageSize = intTo4ByteArray(fileLen); //converting int to byte array
					  quotient = fileLen/MAX_CHUNK_VALUE; //quotient depends on length i.e. incase fleLen = 10000 bytes -> 2.44 (2 chunks) ]
					  remainder  = fileLen%MAX_CHUNK_VALUE; //remainder -> 1816 bytes
					  if(remainder != 0) {
						  int SizeChunk = fileLen + (MAX_CHUNK_VALUE - remainder); //Added some bytes to make perfect chunk
						  quotient = SizeChunk / MAX_CHUNK_VALUE;    //No of chunks
						  chunkLength = quotient;        //number of chunks to send
					  }
					  if (remainder == 0) { quotient = chunkLength = Math.max(1, quotient); remainder = Math.min(fileLen, MAX_CHUNK_VALUE); } // an exact multiple of 4092 (or none): the last frame is full
					  //Temporary buffer for header, data length, image name and image data
					  tempBufferList.add((byte)1);
					  tempBufferList.add((byte)3);
					  tempBufferList.add(imageSize[1]);
					  tempBufferList.add(imageSize[2]);
					  tempBufferList.add(imageSize[3]);
					  // The name length goes in a single byte, so only names up to 255 bytes keep
					  // the right count.
					  tempBufferList.add((byte)imageNameLenInBytes);
					  int l =0;
					  while(l<imageNameLenInBytes)
					  {
						  tempBufferList.add(imageNameInBytes[l]);
						  l++;
					  }
					  //Used to store the data of the file in final buffer 
					  int m = 0;
					  while(m < fileLen) {
						  tempBufferList.add(fileData[m]);
						  m++;
					  }
					  //header file
					  imageBufferList.add((byte) START_BIT);
					  imageBufferList.add((byte)chunkLength);
					  //used to store the data of the entire file
					  int n = 0;
					  while(n < tempBufferList.size()) {
						  imageBufferList.add(tempBufferList.get(n));
						  n++;
					  }
					  //used for pseudo data<checksum+10>
					  imageBufferList.add((byte)5); //arbirary value 
					  imageBufferList.add((byte) STOP_BIT);  //"\n"
					  //loop of chunks
					  for(int  i=0;i<chunkLength;i++) {
						  if(quotient != 1) {  
							  if(quotient != 0) { //except last chunk
								  imageBufferList.set(0, (byte) START_BIT);
								  imageBufferList.set(1,(byte)((chunkLength - i))); //number of chunks left
								  int k = 0,j = 2;
								  while(k < MAX_CHUNK_VALUE) { //maximum size of the chunk
									  imageBufferList.set(j, tempBufferList.get(i*MAX_CHUNK_VALUE+k));
									  k++;j++;   
								  }
								  byte tempBufAck1[] = new byte[4094];
								  for(k=1,j=0;k<4094;k++,j++) {
									  tempBufAck1[j] = imageBufferList.get(k);
								  }
								  imageBufferList.set(4094, checkSum(tempBufAck1));
								  imageBufferList.set(4095, (byte) STOP_BIT);
								  byte[] printBuffer = new byte[4096];
								  for(int r=0;r<printBuffer.length;r++) {
									  printBuffer[r] = imageBufferList.get(r);
								  }
								  try {
									  mOutputStream.write(printBuffer);
									  mOutputStream.flush();
								  }
								  catch(IOException ioExc) {
									  return "BROKEN PIPE ERROR";
								  }
								  quotient--;
							  }else {
								  return "CHUNK FAILED";
							  }
						  }else if(quotient == 1 && i > 0) {      //last chunk 
							  List<Byte> chunkImage = new ArrayList<Byte>();
							  chunkImage.add((byte) START_BIT);
							  chunkImage.add((byte)((chunkLength-i)));
							  // Header size here is 6 plus the name bytes, so the last frame takes
							  // remainder + 6 + name length bytes.
							  for(int p=0;p<remainder+imageNameLenInBytes+6;p++) {
								  chunkImage.add(tempBufferList.get((i*MAX_CHUNK_VALUE+p)));
							  }
							  byte[] chunkData = new byte[chunkImage.size()];
							  int g=0;
							  for(int h=1;h<chunkImage.size();h++) {
								  chunkData[g] = chunkImage.get(h);
								  g++;
							  }
							  chunkImage.add(checkSum(chunkData));
							  chunkImage.add((byte) STOP_BIT);
							  byte[] printBuffer3 = new byte[chunkImage.size()];
							  for(int u=0;u<chunkImage.size();u++) {
								  printBuffer3[u] = chunkImage.get(u);
							  }
							  try {
									mOutputStream.write(printBuffer3);
									mOutputStream.flush();
							  } catch (IOException ioExc) {
									ioExc.printStackTrace();
							  }
						  }else {     //incase if the entire file size is less than 1 chunk
							  int e = 0;
							  imageBufferList.set(1,(byte)((chunkLength - i)));
							  // With a 4 byte name and 1000 data bytes, the checksum sits at index
							  // 1012 and the frame is 1014 bytes long.
							  byte tempBufAck[] = new byte[remainder+8+imageNameLenInBytes];
							  for(int k=1,j=0;k<remainder+8+imageNameLenInBytes;k++,j++) {
								  tempBufAck[j] = imageBufferList.get(k);
							  }
							  imageBufferList.set(remainder+8+imageNameLenInBytes, checkSum(tempBufAck));
							  imageBufferList.set((remainder+9+imageNameLenInBytes), (byte) STOP_BIT);
							  byte[] printBuffer1 = new byte[remainder+10+imageNameLenInBytes];
							  int t = 0;
							  while(t < remainder+10+imageNameLenInBytes) {
								  printBuffer1[e] = imageBufferList.get(t);
								  t++;e++;
							  }
							  try {
								  mOutputStream.write(printBuffer1);
								  mOutputStream.flush();
							  }
							  catch(IOException ioExc) {
								  // Unlike the other branches, a write error here only logs and
								  // goes on to the acknowledgement.
								  ioExc.printStackTrace();
							  }
						  }
					  }
					  ackStatus = readAckByte(mInputStream);  //reading the acknowledge from printer
					  if(ackStatus.equals("A"))
					  {
						  btMessage = btPrinterErrorMessages(mInputStream);
					  }
					  else if(ackStatus.equals("N"))
					  {
						  return "RESEND THE DATA";
					  }
					  return btMessage;
				}else {
					  if(ret.equals("LENGTH FAILED")) {
						  return "LENGTH SET FAILED";
					  }else if(ret.equals("BROKEN PIPE ERROR")){
						  return "BROKEN PIPE ERROR";
					  }else {
						  return "ERROR IN APP";
					  }	
				}
			}else {
				return "FILE NOT FOUND IN SDCARD";
			}
		}else {
			return "FILE NOT FOUND IN SDCARD";
		}
	}
	
	/**
	 * Same framing as printImageConvert, but it sends the scaled file directly without BMP
	 * conversion.
	 */
	public String printImageScaling(OutputStream mOutputStream, InputStream mInputStream,File fileLocation) 
	{
		List<Byte> tempBufferList = new ArrayList<Byte>();   //Used temporarily for each chunk
	    List<Byte> imageBufferList = new ArrayList<Byte>();  //Used for storing the data of each chunk
		if(fileLocation.exists()) 
		{
	      final String scaleImageName = scaleImage(fileLocation.toString(), 384);
	      File scaledImageFile = new File(scaleImageName);
	      if(scaledImageFile.exists()) {
			byte[] fileData = new byte[(int) scaledImageFile.length()];
			FileInputStream inputStream;
			try {
				inputStream = new FileInputStream(scaledImageFile);
				try {
					inputStream.read(fileData);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			int fileLength = fileData.length;
			// The payload is 5 header bytes plus the scaled file, framed in the same way as in
			// printImageConvert.
			String ret = setLength(mOutputStream,mInputStream,fileLength+5);
			if(ret.equals("LENGTH SUCCESS")) {   //After length Success then goes to actual data 
				  int fileLen = fileData.length; //get length of the file
				  byte[] imageSize = intTo4ByteArray(fileLen); //converting int to byte array
				  quotient = fileLen/MAX_CHUNK_VALUE; //quotient depends on length i.e. incase fleLen = 10000 bytes -> 2.44 (2 chunks) ]
				  remainder  = fileLen%MAX_CHUNK_VALUE; //remainder -> 1816 bytes
				  if(remainder != 0) {
					  int SizeChunk = fileLen + (MAX_CHUNK_VALUE - remainder); //Added some bytes to make perfect chunk
					  quotient = SizeChunk / MAX_CHUNK_VALUE;    //No of chunks
					  chunkLength = quotient;        //number of chunks to send
				  }
				  if (remainder == 0) { quotient = chunkLength = Math.max(1, quotient); remainder = Math.min(fileLen, MAX_CHUNK_VALUE); } // an exact multiple of 4092 (or none): the last frame is full
				  //Temporary buffer for header, data length and image data
				  tempBufferList.add((byte)1);
				  tempBufferList.add((byte)2);
				  tempBufferList.add(imageSize[1]);
				  tempBufferList.add(imageSize[2]);
				  tempBufferList.add(imageSize[3]);
				  //Used to store the data of the file in final buffer 
				  int m = 0;
				  while(m < fileLen) {
					  tempBufferList.add(fileData[m]);
					  m++;
				  }
				  //header file
				  imageBufferList.add((byte) START_BIT);
				  imageBufferList.add((byte)chunkLength);
				  //used to store the data of the entire file
				  int n = 0;
				  while(n < tempBufferList.size()) {
					  imageBufferList.add(tempBufferList.get(n));
					  n++;
				  }
				  //used for pseudo data<checksum+10>
				  imageBufferList.add((byte)5); //arbirary value 
				  imageBufferList.add((byte) STOP_BIT);  //"\n"
				  //loop of chunks
				  for(int  i=0;i<chunkLength;i++) {
					  if(quotient != 1) {  
						  if(quotient != 0) { //except last chunk
							  imageBufferList.set(0, (byte) START_BIT);
							  imageBufferList.set(1,(byte)((chunkLength - i))); //number of chunks left
							  int k = 0,j = 2;
							  while(k < MAX_CHUNK_VALUE) { //maximum size of the chunk
								  imageBufferList.set(j, tempBufferList.get(i*MAX_CHUNK_VALUE+k));
								  k++;j++;   
							  }
							  byte tempBufAck1[] = new byte[4094];
							  for(k=1,j=0;k<4094;k++,j++) {
								  tempBufAck1[j] = imageBufferList.get(k);
							  }
							  imageBufferList.set(4094, checkSum(tempBufAck1));
							  imageBufferList.set(4095, (byte) STOP_BIT);
							  byte[] printBuffer = new byte[4096];
							  for(int r=0;r<printBuffer.length;r++) {
								  printBuffer[r] = imageBufferList.get(r);
							  }
							  try {
								  mOutputStream.write(printBuffer);
								  mOutputStream.flush();
							  }
							  catch(IOException ioExc) {
								  ioExc.printStackTrace();
								  return "BROKEN PIPE ERROR";
								  
							  }
							  quotient--;
						  }else {
							  return "CHUNK FAILED";
						  }
					  }else if(quotient == 1 && i > 0) {      //last chunk 
						  List<Byte> chunkImage = new ArrayList<Byte>();
						  chunkImage.add((byte) START_BIT);
						  chunkImage.add((byte)((chunkLength-i)));
						  for(int p=0;p<remainder+5;p++) {
							  chunkImage.add(tempBufferList.get((i*MAX_CHUNK_VALUE+p)));
						  }
						  byte[] chunkData = new byte[chunkImage.size()];
						  int g=0;
						  for(int h=1;h<chunkImage.size();h++) {
							  chunkData[g] = chunkImage.get(h);
							  g++;
						  }
						  chunkImage.add(checkSum(chunkData));
						  chunkImage.add((byte) STOP_BIT);
						  byte[] printBuffer3 = new byte[chunkImage.size()];
						  for(int u=0;u<chunkImage.size();u++) {
							  printBuffer3[u] = chunkImage.get(u);
						  }
						  try {
								mOutputStream.write(printBuffer3);
								mOutputStream.flush();
						  } catch (IOException ioExc) {
								ioExc.printStackTrace();
						  }
					  }else {     //incase if the entire file size is less than 1 chunk
						  int e = 0;
						  imageBufferList.set(1,(byte)((chunkLength - i)));
						  byte tempBufAck[] = new byte[remainder+7];
						  for(int k=1,j=0;k<remainder+7;k++,j++) {
							  tempBufAck[j] = imageBufferList.get(k);
						  }
						  imageBufferList.set(remainder+7, checkSum(tempBufAck));
						  imageBufferList.set((remainder+8), (byte) STOP_BIT);
						  byte[] printBuffer1 = new byte[remainder+9];
						  int t = 0;
						  while(t < remainder+9) {
							  printBuffer1[e] = imageBufferList.get(t);
							  t++;e++;
						  }
						  try {
							  mOutputStream.write(printBuffer1);
							  mOutputStream.flush();
						  }
						  catch(IOException ioExc) {
							  ioExc.printStackTrace();
							  return "BROKEN PIPE ERROR";
						  }
					  }
				  }
				  ackStatus = readAckByte(mInputStream);  //reading the acknowledge from printer
				  if(ackStatus.equals("A"))
				  {
					  btMessage = btPrinterErrorMessages(mInputStream);
				  }
				  else if(ackStatus.equals("N"))
				  {
					  return "RESEND THE DATA";
				  }
				  return btMessage;
			}else {
				  if(ret.equals("LENGTH FAILED")) {
					  return "LENGTH SET FAILED";
				  }else if(ret.equals("BROKEN PIPE ERROR")){
					  return "BROKEN PIPE ERROR";
				  }else {
					  return "ERROR IN APP";
				  }	
			  }
		  }
		  // Reached when the scaled file does not exist.
		  return "FILE NOT FOUND IN SDCARD";
		 }
		return "FILE NOT FOUND IN SDCARD";
	}

	/**
	 * This method is used to store a image(.BMP format) on a bluetooth device.
	 * The image is first scaled to a width of 384 before it is sent. If image
	 * is found, then continue the process else return FILE NOT FOUND IN SDCARD.
	 * 
	 * This method returns Status string message after completing the process.
	 * 
	 * @param mOutputStream
	 *            the outputstream of the connection
	 *            
	 * @param mInputStream
	 *            the InputStream of the connection
	 *            
	 * @param imagefile
	 *            Image file Stored on Mobile SD card(External sdcard) to store
	 *            on Bluetooth device
	 * 
	 * @param deviceImageNameOrExtension
	 *            the file name under which the image is stored on the device
	 *            
	 * @return string message for success or errors
	 */
	public String storeBMPToDeviceImageScaling(OutputStream mOutputStream,
			InputStream mInputStream, File imagefile,
			String deviceImageNameOrExtension) {

		List<Byte> storeBmpBufferList = new ArrayList<Byte>();
		List<Byte> buf1 = new ArrayList<Byte>();

		if (imagefile.exists()) {
			// The image is scaled to width 384 before sending. The scaled copy written to the
			// returned path is what gets transferred.
			String imgName = scaleImage(imagefile.toString(), 384);

			File tempImageFile = new File(imgName);

			if (tempImageFile.exists()) {
				byte[] imagebytearray = new byte[(int) tempImageFile.length()];

				FileInputStream imagetoBt = null;

				try {
					imagetoBt = new FileInputStream(tempImageFile);

					try {
						// A single read call may fill only part of the array. Any bytes it leaves
						// unread remain zero and are sent as they are.
						imagetoBt.read(imagebytearray);

					} catch (IOException e) {

						e.printStackTrace();
					}
				} catch (FileNotFoundException e) {

					e.printStackTrace();
				}

				int logolength = imagebytearray.length;

				// The announced length equals the size of buf1: 6 header bytes, the name bytes and
				// the image bytes.
				String LENGTHSTATUS = setLength(mOutputStream, mInputStream,
						logolength
								+ (deviceImageNameOrExtension.length() + 6));

				if (LENGTHSTATUS.equals("LENGTH SUCCESS")) {

					byte[] bts = deviceImageNameOrExtension.getBytes();

					int storedConvertExtlength = bts.length;
					int imageDataLength = imagebytearray.length;
					byte[] encodeLengthArray = intTo4ByteArray(imageDataLength);
					// Each frame carries 4092 payload bytes, framed as start byte 13, a
					// frame-count byte, the payload, a checksum and terminator 10, which gives
					// 4096 bytes on the wire.
					quotient = imageDataLength / MAX_CHUNK_VALUE;
					remainder=imageDataLength%MAX_CHUNK_VALUE;

					// This rounds the frame count up. For example, 5000 bytes gives a remainder of
					// 908, a padded size of 8184 and 2 frames.
					if (remainder != 0) {
						int sizeChunk = imageDataLength+(MAX_CHUNK_VALUE-remainder);
						quotient=sizeChunk/MAX_CHUNK_VALUE;
						this.chunkLength=quotient;
					}
					if (remainder == 0) { quotient = chunkLength = Math.max(1, quotient); remainder = Math.min(imageDataLength, MAX_CHUNK_VALUE); } // an exact multiple of 4092 (or none): the last frame is full
					// The payload header is 0x01, 0x03, three bytes of the encoded image length
					// (bytes 1 to 3 of the four-byte encoding) and the name length. The length
					// byte truncates names longer than 255 bytes.
					buf1.add((byte) 0x01);
					buf1.add((byte) 0x03);
					buf1.add(encodeLengthArray[1]);
					buf1.add(encodeLengthArray[2]);
					buf1.add(encodeLengthArray[3]);
					buf1.add((byte) storedConvertExtlength);

					for (int i = 0; i < storedConvertExtlength; i++) {
						buf1.add(bts[i]);
					}
					for (int i = 0; i < imageDataLength; i++) {
						buf1.add(imagebytearray[i]);
					}
					// The list is first built as one complete frame: 13, the frame count, buf1,
					// then placeholders 5 and 10. The single-frame path overwrites these with the
					// checksum and the terminator. The multi-frame path reuses the list as a
					// 4096-byte working buffer.
					storeBmpBufferList.add((byte) START_BIT);
					storeBmpBufferList.add((byte) chunkLength);

					for (int i = 0; i < buf1.size(); i++) {
						storeBmpBufferList.add(buf1.get(i));
					}
					storeBmpBufferList.add((byte) 5);
					storeBmpBufferList.add((byte) STOP_BIT);

					// The count byte sent with each frame is chunkLength - i, so frames count
					// down. With 2 frames, the first is sent with 2 and the last with 1.
					for (int i = 0; i < this.chunkLength; i++) {

						// quotient is decremented after each full frame. When it reaches 1, only
						// one frame remains to be sent.
						if(this.quotient==1){

							// This is the last frame of a multi-frame transfer. It starts at
							// offset i*4092 in buf1 and is shorter than 4096 bytes.
							if((this.quotient==1)&&(i>0)){
								List<Byte> remainderBuffer=new ArrayList<Byte>();

								remainderBuffer.add((byte) START_BIT);
								remainderBuffer.add((byte) (chunkLength - i));

								for(int rcd=0;rcd<remainder+6+storedConvertExtlength;rcd++){
									remainderBuffer.add(buf1.get((i*MAX_CHUNK_VALUE)+rcd));
								}
								byte[] lastChunkRcd=new byte[remainderBuffer.size()];
								int col1=0;
								// The checksum skips the start byte 13 and covers the count byte
								// and the payload, just as in the full-frame path.
								for(int rfc=1;rfc<remainderBuffer.size();rfc++){
									lastChunkRcd[col1]=remainderBuffer.get(rfc);
									col1++;
								}
								remainderBuffer.add(checkSum(lastChunkRcd));
								remainderBuffer.add((byte) STOP_BIT);
								byte[] lastChunkRcdSent=new byte[remainderBuffer.size()];
								for(int lastRcd=0;lastRcd<remainderBuffer.size();lastRcd++){
									lastChunkRcdSent[lastRcd]=remainderBuffer.get(lastRcd);
								}
								try {
									mOutputStream.write(lastChunkRcdSent);
									mOutputStream.flush();
								} catch (IOException e) {
									e.printStackTrace();
								}
								continue;
							}

							// The whole data fits into a single frame: send the prepared frame
							storeBmpBufferList.set(1,(byte) (chunkLength - (i)));

							// A single frame holds 8 + name length + remainder bytes before the
							// checksum: 13, the count, 6 header bytes, the name and the data. The
							// checksum covers every byte except the leading 13.
							byte[] checksumBuf=new byte[8+storedConvertExtlength+remainder];
							int listIndex=1;
							int count=0;

							while(listIndex<(8+storedConvertExtlength+remainder)){
								checksumBuf[count]=storeBmpBufferList.get(listIndex);
								listIndex++;
								count++;
							}

							// These two writes replace the 5 and 10 placeholders that were
							// appended after buf1.
							storeBmpBufferList.set(8+storedConvertExtlength+remainder, checkSum(checksumBuf));
							storeBmpBufferList.set(8+storedConvertExtlength+remainder+1, (byte) STOP_BIT);

							byte[] lastChunk=new byte[8+storedConvertExtlength+remainder+1+1];

							for(int k=0;k<(8+storedConvertExtlength+remainder+1+1);k++){
								lastChunk[k]=storeBmpBufferList.get(k);
							}

							try{

								mOutputStream.write(lastChunk);
								mOutputStream.flush();

							}  catch (IOException e) {
								e.printStackTrace();
							}
							continue;
						}

						// This is reached only when there are no frames left to count. It is
						// reported as a chunk failure instead of sending an empty frame.
						if (this.quotient == 0) {
							return "CHUNK FAILED";
						}

						storeBmpBufferList.set(0, (byte) START_BIT);
						storeBmpBufferList.set(1, (byte) (chunkLength - (i)));

						int aCount = 0;

						// List indices 2 to 4093 hold the 4092 payload bytes for frame i. They are
						// copied from buf1 at offset i*4092.
						for (int j = 2; j < 4094; j++) {

							storeBmpBufferList
									.set(j, buf1.get((i * MAX_CHUNK_VALUE) + aCount));
							aCount++;
						}

						byte[] checksumBuf = new byte[4094];

						int listIndex = 1;
						int checkcount = 0;

						// The checksum input is list indices 1 to 4093: the count byte and the
						// payload, without the leading 13.
						while (listIndex < 4094) {

							checksumBuf[checkcount] = storeBmpBufferList.get(
									listIndex).byteValue();
							listIndex++;
							checkcount++;
						}

						storeBmpBufferList.set(4094, checkSum(checksumBuf));
						storeBmpBufferList.set(4095, (byte) STOP_BIT);

						byte[] storeBmpBuffer = new byte[4096];

						for (int k = 0; k < 4096; k++) {
							storeBmpBuffer[k] = storeBmpBufferList.get(k)
									.byteValue();
						}

						try {

							mOutputStream.write(storeBmpBuffer);
							mOutputStream.flush();

						} catch (IOException e) {
							// A write failure on a full frame stops the transfer at once. A
							// failure on the last frame is only logged, and the method goes on to
							// read the acknowledgement.
							return "BROKEN PIPE ERROR";
						}
						this.quotient--;
					}
				} else if (LENGTHSTATUS.equals("LENGTH FAILED")) {
					return "LENGTH SET FAILED";
				} else if (LENGTHSTATUS.equals("BROKEN PIPE ERROR")) {
					return "BROKEN PIPE ERROR";
				} else {
					return "ERROR IN APP";
				}
                // Read the Response received from printer after storing the logo on the printer
				// The response may contain success acknowledgement or error message
				this.ackStatus = readAckByte(mInputStream);

				// "A" is followed by a status message read from the stream, and "N" asks for the
				// data to be sent again. For any other value, the method returns the failure
				// readAckByte left in btMessage.
				if (this.ackStatus.equals("A")) {

					this.btMessage = btPrinterErrorMessages(mInputStream);
				} else if (this.ackStatus.equals("N")) {

					return "RESEND THE DATA";
				}
			} else {
				return "FILE NOT FOUND IN SDCARD";
			}
		} else {
			return "FILE NOT FOUND IN SDCARD";
		}
		return this.btMessage;
	}
	
	/**
	 * This method is used to store language fonts(.hex format) on a bluetooth
	 * device. If hex is found, then continue the process else return FILE NOT
	 * FOUND IN SDCARD.
	 * 
	 * This method returns Status string message after completing the process.
	 * 
	 * @param mOutputStream
	 *            the outputstream of the connection
	 *            
	 * @param mInputStream
	 *            the InputStream of the connection
	 *            
	 * @param hexFile
	 *            Language binary hex File stored on Mobile SD card(External
	 *            sdcard) to store on Bluetooth device
	 * @return string message for success or errors
	 */
	public String printLanguage(OutputStream mOutputStream,
			InputStream mInputStream, File hexFile) {

		List<Byte> printLangBufferList = new ArrayList<Byte>();
		List<Byte> buf1 = new ArrayList<Byte>();

		if (hexFile.exists()) {
			byte[] hexfilebytearray = new byte[(int) hexFile.length()];

			FileInputStream filetoBt = null;

			try {
				filetoBt = new FileInputStream(hexFile);

				try {
					filetoBt.read(hexfilebytearray);

				} catch (IOException e) {

					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {

				e.printStackTrace();
			}

			int hexFileLength = hexfilebytearray.length;

			// The announced length is the file size plus the 5 header bytes in buf1: 0x01, 0x06
			// and three length bytes.
			String LENGTHSTATUS = setLength(mOutputStream, mInputStream,
					(hexFileLength + 5));
			if (LENGTHSTATUS.equals("LENGTH SUCCESS")) {

				int hexDataLength = hexfilebytearray.length;
				byte[] encodeLengthArray = intTo4ByteArray(hexDataLength);
				// The chunking rules match the image transfer: 4092 payload bytes per 4096-byte
				// frame, with the count rounded up. Unlike the image transfer, buf1 here has no
				// name field.
				quotient = hexDataLength / MAX_CHUNK_VALUE;
				remainder=hexDataLength % MAX_CHUNK_VALUE;

				if (remainder != 0) {
					int sizeChunk = hexDataLength+(MAX_CHUNK_VALUE-remainder);
					quotient=sizeChunk/MAX_CHUNK_VALUE;
					this.chunkLength=quotient;
				}
				if (remainder == 0) { quotient = chunkLength = Math.max(1, quotient); remainder = Math.min(hexDataLength, MAX_CHUNK_VALUE); } // an exact multiple of 4092 (or none): the last frame is full

				buf1.add((byte) 0x01);
				buf1.add((byte) 0x06);
				buf1.add(encodeLengthArray[1]);
				buf1.add(encodeLengthArray[2]);
				buf1.add(encodeLengthArray[3]);

				for (int i = 0; i < hexDataLength; i++) {
					buf1.add(hexfilebytearray[i]);
				}

				printLangBufferList.add((byte) START_BIT);
				printLangBufferList.add((byte) chunkLength);

				for (int i = 0; i < buf1.size(); i++) {
					printLangBufferList.add(buf1.get(i));
				}
				printLangBufferList.add((byte) 5);
				printLangBufferList.add((byte) STOP_BIT);

				for (int i = 0; i < this.chunkLength; i++) {

					if(this.quotient==1){

						if((this.quotient==1)&&(i>0)){
							List<Byte> remainderBuffer=new ArrayList<Byte>();

							remainderBuffer.add((byte) START_BIT);
							remainderBuffer.add((byte) (chunkLength - i));

							// The last frame reads remainder + 5 bytes starting at offset i*4092
							// in buf1.
							for(int rcd=0;rcd<remainder+5;rcd++){
								remainderBuffer.add(buf1.get((i*MAX_CHUNK_VALUE)+rcd));
							}
							byte[] lastChunkRcd=new byte[remainderBuffer.size()];
							int col1=0;
							for(int rfc=1;rfc<remainderBuffer.size();rfc++){
								lastChunkRcd[col1]=remainderBuffer.get(rfc);
								col1++;
							}
							remainderBuffer.add(checkSum(lastChunkRcd));
							remainderBuffer.add((byte) STOP_BIT);
							byte[] lastChunkRcdSent=new byte[remainderBuffer.size()];
							for(int lastRcd=0;lastRcd<remainderBuffer.size();lastRcd++){
								lastChunkRcdSent[lastRcd]=remainderBuffer.get(lastRcd);
							}
							try {
								mOutputStream.write(lastChunkRcdSent);
								mOutputStream.flush();
							} catch (IOException e) {
								e.printStackTrace();
							}
							continue;
						}

						// The whole data fits into a single frame: send the prepared frame
						printLangBufferList.set(1,(byte) (chunkLength - (i)));

						// A single frame holds 7 + remainder bytes before the checksum: 13, the
						// count and 5 header bytes, followed by the data. The checksum starts at
						// index 1.
						byte[] checksumBuf=new byte[7+remainder];

						int listIndex=1;
						int count=0;

						while(listIndex<(7+remainder)){
							checksumBuf[count]=printLangBufferList.get(listIndex);
							listIndex++;
							count++;
						}

						// These two writes overwrite the trailing 5 and 10 placeholders with the
						// checksum and the terminator.
						printLangBufferList.set(7+remainder, checkSum(checksumBuf));
						printLangBufferList.set(7+remainder+1, (byte) STOP_BIT);

						byte[] lastChunk=new byte[7+remainder+1+1];

						for(int k=0;k<(7+remainder+1+1);k++){
							lastChunk[k]=printLangBufferList.get(k);
						}

						try{
							mOutputStream.write(lastChunk);
							mOutputStream.flush();
						} catch (IOException e) {
							e.printStackTrace();
						}
						continue;
					}

					if (this.quotient == 0) {
						return "CHUNK FAILED";
					}

					printLangBufferList.set(0, (byte) START_BIT);
					printLangBufferList.set(1, (byte) (chunkLength - (i)));

					int aCount = 0;

					for (int j = 2; j < 4094; j++) {

						printLangBufferList.set(j,
								buf1.get((i * MAX_CHUNK_VALUE) + aCount));
						aCount++;
					}
					// The checksum input is list indices 1 to 4093, excluding the start byte.
					byte[] checksumBuf = new byte[4094];

					int listIndex = 1;
					int checkcount = 0;

					while (listIndex < 4094) {

						checksumBuf[checkcount] = printLangBufferList.get(listIndex).byteValue();
						listIndex++;
						checkcount++;

					}

					printLangBufferList.set(4094, checkSum(checksumBuf));
					printLangBufferList.set(4095, (byte) STOP_BIT);

					byte[] printLangBuffer = new byte[4096];

					for (int k = 0; k < 4096; k++) {
						printLangBuffer[k] = printLangBufferList.get(k)
								.byteValue();
					}

					try {

						mOutputStream.write(printLangBuffer);
						mOutputStream.flush();

					} catch (IOException e) {
						e.printStackTrace();
						return "BROKEN PIPE ERROR";
					}
					this.quotient--;
				}
			} else if (LENGTHSTATUS.equals("LENGTH FAILED")) {
				return "LENGTH SET FAILED";
			} else if (LENGTHSTATUS.equals("BROKEN PIPE ERROR")) {
				return "BROKEN PIPE ERROR";
			} else {
				return "ERROR IN APP";
			}

			// This acknowledgement handling matches the image transfer. Any value other than "A"
			// or "N" returns the failure readAckByte left in btMessage.
			this.ackStatus = readAckByte(mInputStream);

			if (this.ackStatus.equals("A")) {

				this.btMessage = btPrinterErrorMessages(mInputStream);
			} else if (this.ackStatus.equals("N")) {
				return "RESEND THE DATA";
			}

		} else {
			return "FILE NOT FOUND IN SDCARD";
		}
		return this.btMessage;
	}

	/**
	 * This method is used to enroll a fingerprint. The given template file is
	 * kept as the enroll template of this instance.
	 * 
	 * This method returns Status string message after completing the process.
	 * 
	 * @param mOutputStream
	 *            the outputstream of the connection
	 *            
	 * @param mInputStream
	 *            the InputStream of the connection
	 *            
	 * @param templateName
	 *            the template file of the enrolled fingerprint
	 *            
	 * @return string message for success or errors
	 */
	public String fingerprintEnroll(OutputStream mOutputStream,
			InputStream mInputStream, File templateName) {

		// The template file is stored on this instance before the length exchange, so it is kept
		// even if the enroll command fails.
		enrollTemplateName = templateName;

		// The enroll command announces a length of 2 before the command frame is sent.
		String LENGTHSTATUS = setLength(mOutputStream, mInputStream, 2);
		if (LENGTHSTATUS.equals("LENGTH SUCCESS")) {
			List<Byte> fpEnrollBufferList = new ArrayList<Byte>();

			// The frame is 13, then command bytes 0x01 0x02 0x01, then a checksum over everything
			// after the 13, then terminator 10.
			fpEnrollBufferList.add((byte) START_BIT);
			fpEnrollBufferList.add((byte) 0x01);
			fpEnrollBufferList.add((byte) 0x02);
			fpEnrollBufferList.add((byte) 0x01);

			byte[] checksumBuf = new byte[fpEnrollBufferList.size()];

			int listIndex = 1;
			int checkcount = 0;

			while (listIndex < fpEnrollBufferList.size()) {

				checksumBuf[checkcount] = fpEnrollBufferList.get(listIndex)
						.byteValue();
				listIndex++;
				checkcount++;
			}

			fpEnrollBufferList.add(checkSum(checksumBuf));
			fpEnrollBufferList.add((byte) STOP_BIT);

			byte[] fpEnrollBuffer = new byte[fpEnrollBufferList.size()];

			for (int i = 0; i < fpEnrollBufferList.size(); i++) {
				fpEnrollBuffer[i] = fpEnrollBufferList.get(i);
			}

			try {
				mOutputStream.write(fpEnrollBuffer);
				mOutputStream.flush();

			} catch (IOException e) {
				e.printStackTrace();

				return "BROKEN PIPE ERROR";
			}
			this.ackStatus = readAckByte(mInputStream);

			if (this.ackStatus.equals("A")) {

				this.btMessage = btFingerPrintErrorMessages(mInputStream);
			} else if (this.ackStatus.equals("N")) {

				return "RESEND THE DATA";
			}
		} else if (LENGTHSTATUS.equals("LENGTH FAILED")) {
			return "LENGTH SET FAILED";
		} else if (LENGTHSTATUS.equals("BROKEN PIPE ERROR")) {
			return "BROKEN PIPE ERROR";
		} else {
			return "ERROR IN APP";
		}
		return this.btMessage;
	}
	
	/**
	 * This method is used to save a fingerprint template file in a device.
	 * 
	 * This method returns Status string message after completing the process.
	 * 
	 * @param mOutputStream
	 * 				The outputstream of the connection
	 * 
	 * @param mInputStream
	 * 				The InputStream of the connection
	 * 
	 * @param templateName
	 * 				the template file to send to the device
	 * 
	 * @return string message for success or errors
	 */
	public String fingerprintSaveTemplate(OutputStream mOutputStream,
			InputStream mInputStream, File templateName) {


		List<Byte> fpTemplateBufferList = new ArrayList<Byte>();

		if (templateName.exists()) {
			byte[] templatebytearray = new byte[(int) templateName
					.length()];

			FileInputStream filetoBt = null;

			try {
				filetoBt = new FileInputStream(templateName);

				try {
					filetoBt.read(templatebytearray);

				} catch (IOException e) {

					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {

				e.printStackTrace();
			}

			int templateFileLength = templatebytearray.length;

			// The announced length is the template size plus 4.
			String LENGTHSTATUS = setLength(mOutputStream, mInputStream,
					(templateFileLength + 4));

			if (LENGTHSTATUS.equals("LENGTH SUCCESS")) {

			    fpTemplateBufferList.add((byte) START_BIT);
				fpTemplateBufferList.add((byte) 0x01);
				fpTemplateBufferList.add((byte) 0x02);
				fpTemplateBufferList.add((byte) 0x02);

				int templateDataLength = templatebytearray.length;
				// The template length is sent as two bytes. Only the low 16 bits of the length can
				// be represented.
				byte[] encodeLengthArray = intTo2ByteArray(templateDataLength);

				fpTemplateBufferList.add(encodeLengthArray[0]);
				fpTemplateBufferList.add(encodeLengthArray[1]);

				for (int i = 0; i < templateDataLength; i++) {
					fpTemplateBufferList.add(templatebytearray[i]);
				}

				// The checksum covers everything after the leading 13: the command bytes, the two
				// length bytes and the template data.
				byte[] checksumBuf = new byte[fpTemplateBufferList.size()];

				int listIndex = 1;
				int checkcount = 0;

				while (listIndex < fpTemplateBufferList.size()) {

					checksumBuf[checkcount] = fpTemplateBufferList
							.get(listIndex).byteValue();
					listIndex++;
					checkcount++;
				}

				fpTemplateBufferList.add(checkSum(checksumBuf));
				fpTemplateBufferList.add((byte) STOP_BIT);

				byte[] templatebuffer = new byte[fpTemplateBufferList.size()];

				for (int i = 0; i < fpTemplateBufferList.size(); i++) {
					templatebuffer[i] = fpTemplateBufferList.get(i);
				}

				try {

					mOutputStream.write(templatebuffer);
					mOutputStream.flush();

				} catch (IOException e) {
					e.printStackTrace();
					return "BROKEN PIPE ERROR";
				}
			} else if (LENGTHSTATUS.equals("LENGTH FAILED")) {
				return "LENGTH SET FAILED";
			} else if (LENGTHSTATUS.equals("BROKEN PIPE ERROR")) {
				return "BROKEN PIPE ERROR";
			} else {
				return "ERROR IN APP";
			}

			// The acknowledgement is read only after a successful write. "N" asks for the data to
			// be sent again.
			this.ackStatus = readAckByte(mInputStream);

			if (this.ackStatus.equals("A")) {

				this.btMessage = btFingerPrintErrorMessages(mInputStream);

			} else if (this.ackStatus.equals("N")) {

				return "RESEND THE DATA";
			}
		} else {
			return "FILE NOT FOUND IN SDCARD";
		}
		return this.btMessage;
	}

	/**
	 * This method is used for verifying a fingerprint on the device.
	 * 
	 * This method returns Status string message after completing the process.
	 * 
	 * @param mOutputStream
	 * 				The outputstream of the connection
	 * 
	 * @param mInputStream
	 * 				The InputStream of the connection
	 * 
	 * @return string message for success or errors
	 */
	public String fingerprintVerify(OutputStream mOutputStream,
			InputStream mInputStream) {

		// The verify command announces a length of 2, just as enroll does.
		String LENGTHSTATUS = setLength(mOutputStream, mInputStream, 2);
		if (LENGTHSTATUS.equals("LENGTH SUCCESS")) {

			List<Byte> fpVerifyBufferList = new ArrayList<Byte>();

			// The frame is 13, then command bytes 0x01 0x02 0x03, then a checksum over the bytes
			// after 13, then 10.
			fpVerifyBufferList.add((byte) START_BIT);
			fpVerifyBufferList.add((byte) 0x01);
			fpVerifyBufferList.add((byte) 0x02);
			fpVerifyBufferList.add((byte) 0x03);

			byte[] checksumBuf = new byte[fpVerifyBufferList.size()];

			int listIndex = 1;
			int checkcount = 0;

			while (listIndex < fpVerifyBufferList.size()) {

				checksumBuf[checkcount] = fpVerifyBufferList.get(listIndex)
						.byteValue();
				listIndex++;
				checkcount++;
			}

			fpVerifyBufferList.add(checkSum(checksumBuf));
			fpVerifyBufferList.add((byte) STOP_BIT);

			byte[] fpVerifyBuffer = new byte[fpVerifyBufferList.size()];

			for (int i = 0; i < fpVerifyBufferList.size(); i++) {
				fpVerifyBuffer[i] = fpVerifyBufferList.get(i);
			}

			try {
				mOutputStream.write(fpVerifyBuffer);
				mOutputStream.flush();

			} catch (IOException e) {
				e.printStackTrace();

				return "BROKEN PIPE ERROR";
			}
			this.ackStatus = readAckByte(mInputStream);

			if (this.ackStatus.equals("A")) {

				this.btMessage = btFingerPrintErrorMessages(mInputStream);
			} else if (this.ackStatus.equals("N")) {

				return "RESEND THE DATA";
			}
		} else if (LENGTHSTATUS.equals("LENGTH FAILED")) {
			return "LENGTH SET FAILED";
		} else if (LENGTHSTATUS.equals("BROKEN PIPE ERROR")) {
			return "BROKEN PIPE ERROR";
		} else {
			return "ERROR IN APP";
		}
		return this.btMessage;
	}

    // ------- FINGER COMMAND------//

    /**
     * This method is used for registering a finger to get the template.
     *
     * @param mOutputStream OutputStream
     * @param mInputStream InputStream
     * @param fileName File  - file used for the finger image
     * @param templateType int - any one of the template type.
     * @param timeout int - application provides the time out value during fingerprint operation.
     * @param fingerScanCount int - application provided finger scan count value for enroll a finger.
     * @param imageType int - select raw or bmp image
     * @param multipleEnroll int - multiple enroll value sent to the reader
     * @return not return any value but gives call back based on the events.
     */
    public void fingerprintEnrollment(OutputStream mOutputStream, InputStream mInputStream, File fileName, int templateType,int timeout, int fingerScanCount, int imageType, int multipleEnroll){
        // These are stored on the instance rather than passed on, so they stay as set by the most
        // recent enrollment until the next one replaces them.
        imageTypeFilename = fileName;
        imageTypeValue = imageType;
        enrollScanCount = fingerScanCount;
        // The length sent first counts the bytes from the third frame byte up to, but not
        // including, the checksum. Here that is 0x02, 0x05 and the five parameter bytes, which
        // makes 7.
        String status = setLength(mOutputStream, mInputStream,7);
        List<Byte> fingerEnrollList;
        // Any status other than the three strings tested here produces no callback at all.
        if (status.equals("LENGTH SUCCESS")){
            fingerEnrollList = new ArrayList<Byte>();
            // Every frame has the same layout: 0x0d, 0x01, the payload, a checksum, then 0x0a at
            // the end.
            fingerEnrollList.add((byte) START_BIT);
            fingerEnrollList.add((byte) 0x01);
            fingerEnrollList.add((byte) 0x02);
            fingerEnrollList.add((byte) 0x05);
            // Each int is cast to one byte, so values above 255 keep only their low eight bits.
            // For example, a timeout of 300 goes out as 44.
            fingerEnrollList.add((byte) templateType);
            fingerEnrollList.add((byte) timeout);
            fingerEnrollList.add((byte) fingerScanCount);
            fingerEnrollList.add((byte) imageType);
            fingerEnrollList.add((byte) multipleEnroll);
            // This buffer has one slot per list entry, but the loop below skips the leading 0x0d.
            // The last slot therefore stays zero when it is passed to checkSum.
            byte[] buffer1 =new byte[fingerEnrollList.size()];
            int i = 0;
            for(int j = 1; j<fingerEnrollList.size();j++){
                buffer1[i] = fingerEnrollList.get(j);
                i++;
            }
            // The checksum must be added after the whole payload and before the 0x0a terminator,
            // or the frame layout breaks.
            fingerEnrollList.add( checkSum(buffer1));//Check SUM
            fingerEnrollList.add( (byte) STOP_BIT);
            byte[] buffer= new byte[fingerEnrollList.size()];
            for(int k=0;k<fingerEnrollList.size();k++){
                buffer[k] = fingerEnrollList.get(k);
            }
            // If the write fails, the failure callback fires and the method still goes on to read
            // an acknowledgement.
            try {
                mOutputStream.write(buffer);
                mOutputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
                btCallback.onBTCommunicationFailed("BROKEN PIPE ERROR");
            }
            // "A" hands the rest of the exchange to the fingerprint response handler. "N" means
            // the reader rejected the frame. Any other reply produces no callback.
            ackStatus = readAckByte(mInputStream);
            if(ackStatus.equals("A")){
                btFingerPrintErrorCallbackMessages(mInputStream,mOutputStream);
            }else if(ackStatus.equals("N")){
                btCallback.onInvalidData("RESEND THE DATA");
            }
        }else if(status.equals("LENGTH FAILED")){
            btCallback.onLengthSetFailed("LENGTH SET FAILED");
        }else if(status.equals("BROKEN PIPE ERROR")){
            btCallback.onBTCommunicationFailed("BROKEN PIPE ERROR");
        }
    }

    /**
     * This method which is used for doing multiple template verification with current finger scan.
     *
     * @param mOutputStream - OutputStream
     * @param mInputStream - InputStream
     * @param timeout - application provides the time out value during fingerprint operation.
     * @param fingerTemplateCount - number of templates to be verified.
     * @param templateType - application provided template type.
     * @param templatesSize - byte array pass the templates size.
     * @param templatesData - byte array pass the templates Data.
     * @return - not return any value but gives call back based on the events.
     */
    public void fingerprintMultipleTemplatesVerification(OutputStream mOutputStream, InputStream mInputStream,int timeout, int fingerTemplateCount,int templateType,byte[] templatesSize, byte[] templatesData) {
        // The length is 5 fixed bytes (0x02, 0x06, timeout, count, type) plus both arrays. For
        // example, 4 size bytes and 1000 data bytes give 1009. Both arrays must be non-null.
        String status = setLength(mOutputStream, mInputStream,(templatesSize.length+5+templatesData.length));
        List<Byte> fingerVerifyList;
        if (status.equals("LENGTH SUCCESS")){
            fingerVerifyList = new ArrayList<Byte>();
            fingerVerifyList.add((byte) START_BIT);
            fingerVerifyList.add((byte) 0x01);
            fingerVerifyList.add((byte) 0x02);
            fingerVerifyList.add((byte) 0x06);
            fingerVerifyList.add((byte) timeout);
            // Only the low byte of fingerTemplateCount is sent, and nothing here checks it against
            // templatesSize.
            fingerVerifyList.add((byte) fingerTemplateCount);
            fingerVerifyList.add((byte) templateType);
            // The sizes are sent before the data, both as given and without reordering.
            for(int j =0 ;j<templatesSize.length;j++){
                fingerVerifyList.add(templatesSize[j]);
            }
            for(int k = 0;k<templatesData.length;k++){
                fingerVerifyList.add(templatesData[k]);
            }
            byte[] buffer1 =new byte[fingerVerifyList.size()];
            int i = 0;
            for(int j = 1; j<fingerVerifyList.size();j++){
                buffer1[i] = fingerVerifyList.get(j);
                i++;
            }
            // As in the other frames, the checksum covers everything after 0x0d, including the
            // full template data.
            fingerVerifyList.add( checkSum(buffer1));//Check SUM
            fingerVerifyList.add( (byte) STOP_BIT);
            byte[] buffer= new byte[fingerVerifyList.size()];
            for(int k=0;k<fingerVerifyList.size();k++){
                buffer[k] = fingerVerifyList.get(k);
            }
            try {
                mOutputStream.write(buffer);
                mOutputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
                btCallback.onBTCommunicationFailed("BROKEN PIPE ERROR");
            }
            ackStatus = readAckByte(mInputStream);
            if(ackStatus.equals("A")){
                btFingerPrintErrorCallbackMessages(mInputStream,mOutputStream);
            }else if (ackStatus.equals("N")){
                btCallback.onInvalidData("RESEND THE DATA");
            }
        }else if(status.equals("LENGTH FAILED")){
            btCallback.onLengthSetFailed("LENGTH SET FAILED");
        }else if(status.equals("BROKEN PIPE ERROR")){
            btCallback.onBTCommunicationFailed("BROKEN PIPE ERROR");
        }
    }

    // ------- FINGER IMAGE COMMAND------//

    /**
     * This method used to get the finger BMP image from the fingerprint reader.
     *
     * @param mOutputStream OutputStream
     * @param mInputStream InputStream
     * @param fingerImageName File - file for the finger image
     * @return BT message based on the command status
     */
    public String  fingerprintBMPImage(OutputStream mOutputStream, InputStream mInputStream, File fingerImageName){
        // A length of 1 covers only the command byte 0x08.
        String status = setLength(mOutputStream, mInputStream,1);
        List<Byte> fingerImageList;
        if (status.equals("LENGTH SUCCESS")){
            fingerImageList = new ArrayList<Byte>();
            fingerImageList.add((byte) START_BIT);
            fingerImageList.add((byte) 0x01);
            fingerImageList.add((byte) 0x08);
            byte[] buffer1 =new byte[fingerImageList.size()];
            int i = 0;
            for(int j = 1; j<fingerImageList.size();j++){
                buffer1[i] = fingerImageList.get(j);
                i++;
            }
            fingerImageList.add( checkSum(buffer1));
            fingerImageList.add( (byte) STOP_BIT);
            byte[] buffer= new byte[fingerImageList.size()];
            for(int k=0;k<fingerImageList.size();k++){
                buffer[k] = fingerImageList.get(k);
            }
            try {
                mOutputStream.write(buffer);
                mOutputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
                // Write failures are returned as a string here, not reported through btCallback.
                return "BROKEN PIPE ERROR";
            }
            // The reply is read and stored into fingerImageName by the image reader method. Its
            // result becomes both btMessage and the return value.
            btMessage = getFingerBMPImage(mInputStream, mOutputStream, fingerImageName);
            return btMessage;
        }else if(status.equals("LENGTH FAILED")){
            return "LENGTH SET FAILED";
        }else if(status.equals("BROKEN PIPE ERROR")){
            return "BROKEN PIPE ERROR";
        }else{
            return "ERROR IN APP";
        }
    }

    /**
     * This method which is used to get the RAW image from fingerprint reader.
     *
     * @param mOutputStream OutputStream
     * @param mInputStream InputStream
     * @param fingerImageName File
     * @return BT message based on the command status
     */
    public String fingerprintRAWImage(OutputStream mOutputStream, InputStream mInputStream, File fingerImageName){
        // A length of 1 covers only the command byte 0x09.
        String status = setLength(mOutputStream, mInputStream,1);
        List<Byte> fingerImageList;
        if (status.equals("LENGTH SUCCESS")){
            fingerImageList = new ArrayList<Byte>();
            fingerImageList.add((byte) START_BIT);
            fingerImageList.add((byte) 0x01);
            fingerImageList.add((byte) 0x09);
            byte[] buffer1 =new byte[fingerImageList.size()];
            int i = 0;
            for(int j = 1; j<fingerImageList.size();j++){
                buffer1[i] = fingerImageList.get(j);
                i++;
            }
            fingerImageList.add( checkSum(buffer1));
            fingerImageList.add( (byte) STOP_BIT);
            byte[] buffer= new byte[fingerImageList.size()];
            for(int k=0;k<fingerImageList.size();k++){
                buffer[k] = fingerImageList.get(k);
            }
            try {
                mOutputStream.write(buffer);
                mOutputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
                return "BROKEN PIPE ERROR";
            }
            // The image comes back through getFingerRAWImage, which writes it to fingerImageName.
            btMessage = getFingerRAWImage(mInputStream, mOutputStream, fingerImageName);
            return btMessage;
        }else if(status.equals("LENGTH FAILED")){
            return "LENGTH SET FAILED";
        }else if(status.equals("BROKEN PIPE ERROR")){
            return "BROKEN PIPE ERROR";
        }else{
            return "ERROR IN APP";
        }
    }

    // ------- IFD (Smart Card) COMMAND------//

    /**
     * This method used to select the card and apply the given operation to it.
     *
     * @param mOutputStream OutputStream
     * @param mInputStream InputStream
     * @param cardNumber int card to select
     * @param cardOperation int operation on the card
     * @return BT message which will return based on the command status after executing
     */
    public String ifdCardSelection(OutputStream mOutputStream, InputStream mInputStream, int cardNumber, int cardOperation){
        // A length of 4 covers 0x03, 0x01, cardNumber and cardOperation.
        String status = setLength(mOutputStream, mInputStream,4);
        List<Byte> ifdCardList;
        if (status.equals("LENGTH SUCCESS")){
            ifdCardList = new ArrayList<Byte>();
            ifdCardList.add((byte) START_BIT);
            ifdCardList.add((byte) 0x01);
            // 0x03 marks a smart card command. The byte after it selects the sub-command: 0x01
            // selects a card, and 0x02 sends a command to it.
            ifdCardList.add((byte) 0x03);
            ifdCardList.add( (byte) 0x01);
            ifdCardList.add((byte) cardNumber);
            ifdCardList.add((byte) cardOperation);
            byte[] buffer1 =new byte[ifdCardList.size()];
            int i = 0;
            for(int j = 1; j<ifdCardList.size();j++){
                buffer1[i] = ifdCardList.get(j);
                i++;
            }
            ifdCardList.add( checkSum(buffer1));
            ifdCardList.add( (byte) STOP_BIT);
            byte[] buffer= new byte[ifdCardList.size()];
            for(int k=0;k<ifdCardList.size();k++){
                buffer[k] = ifdCardList.get(k);
            }
            try {
                mOutputStream.write(buffer);
                mOutputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
                return "BROKEN PIPE ERROR";
            }
            ackStatus = readAckByte(mInputStream);
            if(ackStatus.equals("A")){
                // btIfdErrorMessages reads the reader's reply after an "A" acknowledgement and
                // turns it into the returned message.
                btMessage = btIfdErrorMessages(mInputStream);
            }else if(ackStatus.equals("N")){
                return "RESEND THE DATA";
            }
            // If the acknowledgement is neither "A" nor "N", this returns the failure readAckByte
            // left in btMessage.
            return btMessage;
        }else if(status.equals("LENGTH FAILED")){
            return "LENGTH SET FAILED";
        }else if(status.equals("BROKEN PIPE ERROR")){
            return "BROKEN PIPE ERROR";
        }else{
            return "ERROR IN APP";
        }
    }

    /**
     * This method used to send the command to the card.
     * @param mOutputStream OutputStream
     * @param mInputStream  InputStream
     * @param commandLength int length for the send command which varies based on the send command
     * @param commandData byte[][] command arrays, the first one is sent
     * @return BT message which will return based on the command status after executing
     */
    public String ifdCardCommandSend(OutputStream mOutputStream, InputStream mInputStream, int commandLength, byte[][] commandData){
        // A length of commandLength + 3 covers 0x03, 0x02, the length byte and the command. For
        // example, a 5-byte command gives 8.
        String status = setLength(mOutputStream, mInputStream,commandLength+3);
        List<Byte> ifdCardCommandSend;
        if (status.equals("LENGTH SUCCESS")){
            ifdCardCommandSend = new ArrayList<Byte>();
            ifdCardCommandSend.add((byte) START_BIT);
            ifdCardCommandSend.add((byte) 0x01);
            ifdCardCommandSend.add((byte) 0x03);
            ifdCardCommandSend.add((byte) 0x02);
            // Only the low byte is sent, so commandLength must fit in one byte for the reader's
            // length field to match.
            ifdCardCommandSend.add((byte) commandLength);
            for(int j=0;j<commandLength;j++) {
                // Only row 0 of commandData is used. It must hold at least commandLength bytes, or
                // an ArrayIndexOutOfBoundsException is thrown.
                ifdCardCommandSend.add(commandData[0][j]);
            }

            byte[] buffer1 =new byte[ifdCardCommandSend.size()];
            int i = 0;
            for(int j = 1; j<ifdCardCommandSend.size();j++){
                buffer1[i] = ifdCardCommandSend.get(j);
                i++;
            }
            ifdCardCommandSend.add( checkSum(buffer1));
            ifdCardCommandSend.add( (byte) STOP_BIT);
            byte[] buffer= new byte[ifdCardCommandSend.size()];
            for(int k=0;k<ifdCardCommandSend.size();k++){
                buffer[k] = ifdCardCommandSend.get(k);
            }
            try {
                mOutputStream.write(buffer);
                mOutputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
                return "BROKEN PIPE ERROR";
            }
            ackStatus = readAckByte(mInputStream);
            if(ackStatus.equals("A")){
                btMessage = btIfdErrorMessages(mInputStream);
            }else if(ackStatus.equals("N")){
                return "RESEND THE DATA";
            }
            return btMessage;
        }else if(status.equals("LENGTH FAILED")){
            return "LENGTH SET FAILED";
        }else if(status.equals("BROKEN PIPE ERROR")){
            return "BROKEN PIPE ERROR";
        }else{
            return "ERROR IN APP";
        }
    }

    /**
     * This method which is used to write the record into the card
     * @param mOutputStream OutputStream
     * @param mInputStream InputStream
     * @param commandLength int length for the write command which varies based on the write command
     * @param commandData byte[][] command arrays, the second one is the write command
     * @param writeData String- The data to write in the card
     * @return BT message which will return based on the command status after executing
     */
    public String ifdWriteRecord(OutputStream mOutputStream, InputStream mInputStream, int commandLength, byte[][] commandData, String writeData){
        // The length is commandLength + 4 + the data bytes. The 4 covers 0x03, 0x02, the length
        // byte and the data-length byte. For example, a 5-byte command and "HELLO" give 14. The
        // same getBytes() conversion is used below, so the count and the bytes sent match.
        String status = setLength(mOutputStream, mInputStream,commandLength+4+writeData.getBytes().length);
        List<Byte> ifdWriteRecordList;
        if (status.equals("LENGTH SUCCESS")){
            ifdWriteRecordList = new ArrayList<Byte>();
            ifdWriteRecordList.add((byte) START_BIT);
            ifdWriteRecordList.add((byte) 0x01);
            ifdWriteRecordList.add((byte) 0x03);
            ifdWriteRecordList.add((byte) 0x02);
            // getBytes() uses the platform default charset, so non-ASCII text may take more than
            // one byte per character.
            byte [] writeRecordsBuffer = writeData.getBytes();
            int writeRecordsBufferLength = writeRecordsBuffer.length;

            // This byte is computed from the data length plus 5, not from commandLength. For
            // example, 5 data bytes give 10.
            ifdWriteRecordList.add((byte) (writeRecordsBufferLength+5));
            for(int j=0;j<commandLength;j++) {
                // Row 1 of commandData supplies the write command and must hold at least
                // commandLength bytes.
                ifdWriteRecordList.add(commandData[1][j]);
            }

            // The data length is sent as a single byte, so data longer than 255 bytes keeps only
            // the low eight bits of its length.
            ifdWriteRecordList.add((byte) writeRecordsBufferLength);

            for(int k=0;k<writeRecordsBufferLength;k++){
                ifdWriteRecordList.add(writeRecordsBuffer[k]);
            }

            byte[] buffer1 =new byte[ifdWriteRecordList.size()];
            int i = 0;
            for(int j = 1; j<ifdWriteRecordList.size();j++){
                buffer1[i] = ifdWriteRecordList.get(j);
                i++;
            }

            ifdWriteRecordList.add( checkSum(buffer1));
            ifdWriteRecordList.add( (byte) STOP_BIT);
            byte[] buffer= new byte[ifdWriteRecordList.size()];
            for(int k=0;k<ifdWriteRecordList.size();k++){
                buffer[k] = ifdWriteRecordList.get(k);
            }
            try {
                mOutputStream.write(buffer);
                mOutputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
                return "BROKEN PIPE ERROR";
            }
            ackStatus = readAckByte(mInputStream);
            if(ackStatus.equals("A")){
                btMessage = btIfdErrorMessages(mInputStream);
            }else if(ackStatus.equals("N")){
                return "RESEND THE DATA";
            }
            return btMessage;
        }else if(status.equals("LENGTH FAILED")){
            return "LENGTH SET FAILED";
        }else if(status.equals("BROKEN PIPE ERROR")){
            return "BROKEN PIPE ERROR";
        }else{
            return "ERROR IN APP";
        }
    }

    /**
     * This method which is used to read the record from the card
     * @param mOutputStream OutputStream
     * @param mInputStream InputStream
     * @param commandLength int length for the read record command which varies based on the read record command
     * @param commandData byte[][] command arrays, the fifth one is the read command
     * @param recordNumber int - Record number to be read
     * @return BT message which will return based on the command status after executing
     */
    public String ifdReadRecord(OutputStream mOutputStream, InputStream mInputStream, int commandLength, byte[][] commandData, int recordNumber){
        // A length of commandLength + 3 covers 0x03, 0x02, the length byte and the command taken
        // from row 4.
        String status = setLength(mOutputStream, mInputStream,commandLength+3);
        List<Byte> ifdReadRecordList;
        if (status.equals("LENGTH SUCCESS")){
            ifdReadRecordList = new ArrayList<Byte>();
            ifdReadRecordList.add((byte) START_BIT);
            ifdReadRecordList.add((byte) 0x01);
            ifdReadRecordList.add((byte) 0x03);
            ifdReadRecordList.add((byte) 0x02);
            ifdReadRecordList.add((byte) commandLength);
            // This writes into the caller's array. Row 4 keeps byte 2 set to 0x00 and byte 3 set
            // to this record number after the call returns. Row 4 needs at least four bytes, and
            // commandLength bytes in all.
            commandData[4][2] = (byte) 0x00;
            // The record number is cast to one byte, so record 256 would be sent as 0.
            commandData[4][3] = (byte) recordNumber;
            for(int j=0;j<commandLength;j++) {
                ifdReadRecordList.add(commandData[4][j]);
            }

            byte[] buffer1 =new byte[ifdReadRecordList.size()];
            int i = 0;
            for(int j = 1; j<ifdReadRecordList.size();j++){
                buffer1[i] = ifdReadRecordList.get(j);
                i++;
            }
            ifdReadRecordList.add( checkSum(buffer1));
            ifdReadRecordList.add( (byte) STOP_BIT);
            byte[] buffer= new byte[ifdReadRecordList.size()];
            for(int k=0;k<ifdReadRecordList.size();k++){
                buffer[k] = ifdReadRecordList.get(k);
            }
            try {
                mOutputStream.write(buffer);
                mOutputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
                return "BROKEN PIPE ERROR";
            }
            ackStatus = readAckByte(mInputStream);
            if(ackStatus.equals("A")){
                btMessage = btIfdErrorMessages(mInputStream);
            }else if(ackStatus.equals("N")){
                return "RESEND THE DATA";
            }
            return btMessage;
        }else if(status.equals("LENGTH FAILED")){
            return "LENGTH SET FAILED";
        }else if(status.equals("BROKEN PIPE ERROR")){
            return "BROKEN PIPE ERROR";
        }else{
            return "ERROR IN APP";
        }
    }

    /**
     * This method which is used to find out how many number of records has been stored in the smart card
     * @param mOutputStream OutputStream
     * @param mInputStream InputStream
     * @param commandLength int length for the number of records command which varies based on the number of records command
     * @param commandData byte[][] command arrays, the sixth one is the number of records command
     * @return BT message which will return based on the command status after executing
     */
    public String ifdNumberOfRecords(OutputStream mOutputStream, InputStream mInputStream, int commandLength, byte[][] commandData){
        // A length of commandLength + 3 covers 0x03, 0x02, the length byte and the command taken
        // from row 5.
        String status = setLength(mOutputStream, mInputStream,commandLength+3);
        List<Byte> ifdNumberOfRecordsList;
        if (status.equals("LENGTH SUCCESS")){
            ifdNumberOfRecordsList = new ArrayList<Byte>();
            ifdNumberOfRecordsList.add((byte) START_BIT);
            ifdNumberOfRecordsList.add((byte) 0x01);
            ifdNumberOfRecordsList.add((byte) 0x03);
            ifdNumberOfRecordsList.add((byte) 0x02);
            ifdNumberOfRecordsList.add((byte) commandLength);
            for(int j=0;j<commandLength;j++) {
                // Row 5 is sent unchanged and must hold at least commandLength bytes.
                ifdNumberOfRecordsList.add(commandData[5][j]);
            }

            byte[] buffer1 =new byte[ifdNumberOfRecordsList.size()];
            int i = 0;
            for(int j = 1; j<ifdNumberOfRecordsList.size();j++){
                buffer1[i] = ifdNumberOfRecordsList.get(j);
                i++;
            }
            ifdNumberOfRecordsList.add( checkSum(buffer1));
            ifdNumberOfRecordsList.add( (byte) STOP_BIT);
            byte[] buffer= new byte[ifdNumberOfRecordsList.size()];
            for(int k=0;k<ifdNumberOfRecordsList.size();k++){
                buffer[k] = ifdNumberOfRecordsList.get(k);
            }
            try {
                mOutputStream.write(buffer);
                mOutputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
                return "BROKEN PIPE ERROR";
            }
            ackStatus = readAckByte(mInputStream);
            if(ackStatus.equals("A")){
                btMessage = btIfdErrorMessages(mInputStream);
            }else if(ackStatus.equals("N")){
                return "RESEND THE DATA";
            }
            // As with the other card commands, an acknowledgement other than "A" or "N" returns
            // the failure readAckByte left in btMessage.
            return btMessage;
        }else if(status.equals("LENGTH FAILED")){
            return "LENGTH SET FAILED";
        }else if(status.equals("BROKEN PIPE ERROR")){
            return "BROKEN PIPE ERROR";
        }else{
            return "ERROR IN APP";
        }
    }

	/**
	 * This function is used to format the card
	 * 
	 * @param mOutputStream output stream
	 * @param mInputStream input stream
	 * @param commandLength number of command bytes to send
	 * @param commandData command data; row 6 is sent
	 */
	public String ifdFormatCards(OutputStream mOutputStream,
			InputStream mInputStream, int commandLength,byte[][] commandData) {
		// The announced length is the option count plus 3, one less than the bytes from ADR
		// through command length. With 2 options it announces 5.
		String status = setLength(mOutputStream, mInputStream, commandLength + 3);
		if (status.equals("LENGTH SUCCESS")) {
			List<Byte> ifdFormatCardsList = new ArrayList<Byte>();
			ifdFormatCardsList.add((byte) START_BIT); // SYNC
			ifdFormatCardsList.add((byte) 0x01); // ADR
			ifdFormatCardsList.add((byte) 0x03); // Length
			ifdFormatCardsList.add((byte) 0x02); // command
			// Only the low 8 bits of commandLength go into the packet, while the loop below sends
			// every option. Values above 255 make the length byte disagree with the data.
			ifdFormatCardsList.add((byte) commandLength); // command length
			for (int i = 0; i < commandLength; i++) { // option
				// Only row 6 of commandData is read, so that row must hold at least commandLength
				// bytes.
				ifdFormatCardsList.add(commandData[6][i]);
			}
			byte[] checksumBuf = new byte[ifdFormatCardsList.size()];
			// The checksum covers every byte after SYNC, so it starts at index 1. The array is one
			// slot longer than needed and its last slot stays 0, which leaves the XOR unchanged.
			for (int i = 1, j = 0; i < ifdFormatCardsList.size(); i++, j++) {
				checksumBuf[j] = ifdFormatCardsList.get(i).byteValue();
			}
			ifdFormatCardsList.add(checkSum(checksumBuf));
			ifdFormatCardsList.add((byte) STOP_BIT); // EXT
			byte[] ifdFormatCardsBuffer = new byte[ifdFormatCardsList.size()];
			for (int i = 0; i < ifdFormatCardsList.size(); i++) {
				ifdFormatCardsBuffer[i] = ifdFormatCardsList.get(i)
						.byteValue();
			}
			try {
				mOutputStream.write(ifdFormatCardsBuffer);
				mOutputStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
				return "BROKEN PIPE ERROR";
			}
			// The acknowledgement is read before the reply body. On "A" the reply is decoded; on
			// "N" the caller must resend the whole exchange, including the length packet.
			ackStatus = readAckByte(mInputStream);
			if(ackStatus.equals("A")) {
			  btMessage = btIfdErrorMessages(mInputStream);
			} else if(ackStatus.equals("N")) {
			  return "RESEND THE DATA";
			}
			// If the acknowledgement is neither "A" nor "N", this returns the failure readAckByte
			// left in btMessage.
			return btMessage;
		} else if (status.equals("LENGTH FAILED")) {
			return "LENGTH SET FAILED";
		} else if (status.equals("BROKEN PIPE ERROR")) {
			return "BROKEN PIPE ERROR";
		} else {
			return "ERROR IN APP";
		}
	}
	
	/**
	 * This function is used to write the data on RFID card 
	 * @param mOutputStream output stream
	 * @param mInputStream input stream
	 * @param cardNumber card number user selected
	 * @param athenticationBlockAddress component value
	 * @param KEYA key_A value
	 * @param writeBlockAddress block address
	 * @param rfidKey key value
	 * @param rfidWriteData data to be written
	 */
	public String rfidWrite(OutputStream mOutputStream,
			InputStream mInputStream,int cardNumber,
			int athenticationBlockAddress, int KEYA, int writeBlockAddress, byte[] rfidKey,String rfidWriteData)
	{
		String status = null;
		byte rfidWriteData2[] = rfidWriteData.getBytes();
		// Data of more than 16 bytes, a card block, is refused before anything is sent.
		if(rfidWriteData2.length<=16){
		 // 7 plus the key length plus the data length. For a 6-byte key and 10 bytes this is
		 // 23, one less than the bytes from ADR through the data.
		 status =  setLength(mOutputStream, mInputStream, 7 + rfidKey.length + rfidWriteData2.length);
		} else {
		return "DATA SHOULD NOT EXCEED 16";
		}
		if (status.equals("LENGTH SUCCESS")) {
			List<Byte> rfidWriteList = new ArrayList<Byte>();
			rfidWriteList.add((byte) START_BIT); // SYNC
			rfidWriteList.add((byte) 0x01); // ADR
			rfidWriteList.add((byte) 0x07); // Length
			rfidWriteList.add((byte) 0x01);// Command
			rfidWriteList.add((byte) cardNumber); //card number
			rfidWriteList.add((byte) athenticationBlockAddress);//component
			rfidWriteList.add((byte) KEYA);//KEYA
			rfidWriteList.add((byte) writeBlockAddress); //block number
			rfidWriteList.add((byte) rfidWriteData2.length);  //Write Data Length         
			for (int i = 0; i < rfidKey.length; i++) { // Key
				rfidWriteList.add(rfidKey[i]);
			}
			for (int i = 0; i < rfidWriteData2.length; i++) { // write data
				rfidWriteList.add(rfidWriteData2[i]);
			}
			byte[] checksumBuf = new byte[rfidWriteList.size()];
			for (int i = 1, j = 0; i < rfidWriteList.size(); i++, j++) {
				checksumBuf[j] = rfidWriteList.get(i).byteValue();
			}
			rfidWriteList.add(checkSum(checksumBuf));
			rfidWriteList.add((byte) STOP_BIT); // EXT
			byte[] rfidWriteBuffer = new byte[rfidWriteList.size()];
			for (int i = 0; i < rfidWriteList.size(); i++) {
				rfidWriteBuffer[i] = rfidWriteList.get(i).byteValue();
			}
			try {
				mOutputStream.write(rfidWriteBuffer);
				mOutputStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
				return "BROKEN PIPE ERROR";
			}
			ackStatus = readAckByte(mInputStream);
			if(ackStatus.equals("A")) {
			  btMessage = btRfidErrorMessages(mInputStream);
			} else if(ackStatus.equals("N")) {
			  return "RESEND THE DATA";
			}
			return btMessage;
		} else if (status.equals("LENGTH FAILED")) {
			return "LENGTH SET FAILED";
		} else if (status.equals("BROKEN PIPE ERROR")) {
			return "BROKEN PIPE ERROR";
		} else {
			return "ERROR IN APP";
		}
	}

	
	/**
	 * This function is used to read the data from RFID card 
	 * @param mOutputStream output stream
	 * @param mInputStream input stream
	 * @param cardNumber card number
	 * @param athenticationBlockAddress component 
	 * @param KEYA key value
	 * @param readBlockAddress block address
	 * @param rfidKey key value
	 */
	public String rfidRead(OutputStream mOutputStream,
			InputStream mInputStream,int cardNumber,
			int athenticationBlockAddress,int KEYA,int readBlockAddress, byte[] rfidKey)
	{
		// 6 plus the key length. For a 6-byte key this is 12, one less than the bytes from ADR
		// through the key.
		String status = setLength(mOutputStream, mInputStream, 6 + rfidKey.length);
		if (status.equals("LENGTH SUCCESS")) {
			List<Byte> rfidReadList = new ArrayList<Byte>();
			rfidReadList.add((byte) START_BIT); // SYNC
			rfidReadList.add((byte) 0x01); // ADR
			// The packet's length byte is 0x07, the same value the write command uses.
			rfidReadList.add((byte) 0x07); // Length
			rfidReadList.add((byte) 0x02); // command
			rfidReadList.add((byte) cardNumber); //card number
			rfidReadList.add((byte) athenticationBlockAddress);//component
			rfidReadList.add((byte) KEYA);//KEYA
			rfidReadList.add((byte) readBlockAddress); //block number
			for (int i = 0; i < rfidKey.length; i++) { // Key
				rfidReadList.add(rfidKey[i]);
			}
			byte[] checksumBuf = new byte[rfidReadList.size()];
			for (int i = 1, j = 0; i < rfidReadList.size(); i++, j++) {
				checksumBuf[j] = rfidReadList.get(i).byteValue();
			}
			rfidReadList.add(checkSum(checksumBuf));
			rfidReadList.add((byte) STOP_BIT); // EXT
			byte[] rfidReadListBuffer = new byte[rfidReadList.size()];
			for (int i = 0; i < rfidReadList.size(); i++) {
				rfidReadListBuffer[i] = rfidReadList.get(i).byteValue();
			}
			try {
				mOutputStream.write(rfidReadListBuffer);
				mOutputStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
				return "BROKEN PIPE ERROR";
			}
			ackStatus = readAckByte(mInputStream);
			if(ackStatus.equals("A")) {
			  btMessage = btRfidErrorMessages(mInputStream);
			} else if(ackStatus.equals("N")) {
			  return "RESEND THE DATA";
			}
			return btMessage;
		} else if (status.equals("LENGTH FAILED")) {
			return "LENGTH SET FAILED";
		} else if (status.equals("BROKEN PIPE ERROR")) {
			return "BROKEN PIPE ERROR";
		} else {
			return "ERROR IN APP";
		}
	}

	/**
	 * This function is used to print the device sample print
	 * @param mOutputStream output stream
	 * @param mInputStream input stream
	 */
	public String btDeviceSamplePrint(OutputStream mOutputStream,
			InputStream mInputStream) {
		// Commands with no options announce 2 here, even though ADR and the two command bytes make
		// 3 bytes.
		String status = setLength(mOutputStream, mInputStream, 2);
		if (status.equals("LENGTH SUCCESS")) {
			List<Byte> deviceTestPrintList = new ArrayList<Byte>();
			deviceTestPrintList.add((byte) START_BIT); // SYNC
			deviceTestPrintList.add((byte) 0x01); // ADR
			deviceTestPrintList.add((byte) 0x01);
			deviceTestPrintList.add((byte) 0x0D);
			byte[] checksumBuf = new byte[deviceTestPrintList.size()];
			for (int i = 1, j = 0; i < deviceTestPrintList.size(); i++, j++) {
				checksumBuf[j] = deviceTestPrintList.get(i).byteValue();
			}
			deviceTestPrintList.add(checkSum(checksumBuf));
			deviceTestPrintList.add((byte) STOP_BIT); // EXT
			byte[] deviceTestPrintListBuffer = new byte[deviceTestPrintList.size()];
			for (int i = 0; i < deviceTestPrintList.size(); i++) {
				deviceTestPrintListBuffer[i] = deviceTestPrintList.get(i).byteValue();
			}
			try {
				mOutputStream.write(deviceTestPrintListBuffer);
				mOutputStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
				return "BROKEN PIPE ERROR";
			}
			ackStatus = readAckByte(mInputStream);
			if(ackStatus.equals("A")) {
			  btMessage = btPrinterErrorMessages(mInputStream);
			} else if(ackStatus.equals("N")) {
			  return "RESEND THE DATA";
			}
			return btMessage;
		} else if (status.equals("LENGTH FAILED")) {
			return "LENGTH SET FAILED";
		} else if (status.equals("BROKEN PIPE ERROR")) {
			return "BROKEN PIPE ERROR";
		} else {
			return "ERROR IN APP";
		}
	}

	/**
	 * This function is used to get the device information
	 * @param mOutputStream output stream
	 * @param mInputStream input stream
	 */
	public String devInfo(OutputStream mOutputStream,
			InputStream mInputStream) {
		String status = setLength(mOutputStream, mInputStream, 2);
		if (status.equals("LENGTH SUCCESS")) {
			List<Byte> devInfoList = new ArrayList<Byte>();
			devInfoList.add((byte) START_BIT); // SYNC
			devInfoList.add((byte) 0x01); // ADR
			devInfoList.add((byte) 0x05);
			devInfoList.add((byte) 0x05);
			byte[] checksumBuf = new byte[devInfoList.size()];
			for (int i = 1, j = 0; i < devInfoList.size(); i++, j++) {
				checksumBuf[j] = devInfoList.get(i).byteValue();
			}
			devInfoList.add(checkSum(checksumBuf));
			devInfoList.add((byte) STOP_BIT); // EXT
			byte[] devInfoBuffer = new byte[devInfoList.size()];
			for (int i = 0; i < devInfoList.size(); i++) {
				devInfoBuffer[i] = devInfoList.get(i).byteValue();
			}
			try {
				mOutputStream.write(devInfoBuffer);
				mOutputStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
				return "BROKEN PIPE ERROR";
			}
			ackStatus = readAckByte(mInputStream);
			if(ackStatus.equals("A")) {
			  btMessage = btDeviceErrorMessages(mInputStream);
			} else if(ackStatus.equals("N")) {
			  return "RESEND THE DATA";
			}
			return btMessage;
		} else if (status.equals("LENGTH FAILED")) {
			return "LENGTH SET FAILED";
		} else if (status.equals("BROKEN PIPE ERROR")) {
			return "BROKEN PIPE ERROR";
		} else {
			return "ERROR IN APP";
		}
	}

	/**
	 * This function is used to send the application load command
	 * @param mOutputStream output stream
	 * @param mInputStream input stream
	 */
	public String appLoad(OutputStream mOutputStream,
			InputStream mInputStream) {
		String status = setLength(mOutputStream, mInputStream, 2);
		if (status.equals("LENGTH SUCCESS")) {
			List<Byte> appLoadList = new ArrayList<Byte>();
			appLoadList.add((byte) START_BIT); // SYNC
			appLoadList.add((byte) 0x01); // ADR
			appLoadList.add((byte) 0x06);
			appLoadList.add((byte) 0x01);
			byte[] checksumBuf = new byte[appLoadList.size()];
			for (int i = 1, j = 0; i < appLoadList.size(); i++, j++) {
				checksumBuf[j] = appLoadList.get(i).byteValue();
			}
			appLoadList.add(checkSum(checksumBuf));
			appLoadList.add((byte) STOP_BIT); // EXT
			byte[] appLoadBuffer = new byte[appLoadList.size()];
			for (int i = 0; i < appLoadList.size(); i++) {
				appLoadBuffer[i] = appLoadList.get(i).byteValue();
			}
			try {
				mOutputStream.write(appLoadBuffer);
				mOutputStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
				return "BROKEN PIPE ERROR";
			}
			ackStatus = readAckByte(mInputStream);
			if(ackStatus.equals("A")) {
			  btMessage = btDeviceErrorMessages(mInputStream);
			} else if(ackStatus.equals("N")) {
			  return "RESEND THE DATA";
			}
			return btMessage;
		} else if (status.equals("LENGTH FAILED")) {
			return "LENGTH SET FAILED";
		} else if (status.equals("BROKEN PIPE ERROR")) {
			return "BROKEN PIPE ERROR";
		} else {
			return "ERROR IN APP";
		}
	}

	/**
	 * This function is used to set the bluetooth pin
	 * @param mOutputStream output stream
	 * @param mInputStream input stream
	 * @param btPin new bluetooth pin
	 */
	public String setBTPin(OutputStream mOutputStream,
			InputStream mInputStream, String btPin) {
		// Built from the char count plus 5, while the packet carries the encoded pin byte count.
		String status = setLength(mOutputStream, mInputStream, btPin.length() + 5);
		if (status.equals("LENGTH SUCCESS")) {
			List<Byte> setBTPinList = new ArrayList<Byte>();
			setBTPinList.add((byte) START_BIT); // SYNC
			setBTPinList.add((byte) 0x01); // ADR
			setBTPinList.add((byte) 0x04);
			setBTPinList.add((byte) 0x04);
			setBTPinList.add((byte) 0x01);
			byte[] pinData = btPin.getBytes();
			int pinLength = pinData.length;
			// The pin length goes high byte first in two bytes, e.g. 4 becomes 00 04. Lengths
			// above 65,535 are cut to their low 16 bits.
			byte[] pinLengthArray = intTo2ByteArray(pinLength);
			setBTPinList.add(pinLengthArray[0]); // pin length
			setBTPinList.add(pinLengthArray[1]);
			for (int j = 0; j < pinLength; j++) { // pin data
				setBTPinList.add(pinData[j]);
			}
			byte[] checksumBuf = new byte[setBTPinList.size()];
			for (int i = 1, j = 0; i < setBTPinList.size(); i++, j++) {
				checksumBuf[j] = setBTPinList.get(i).byteValue();
			}
			setBTPinList.add(checkSum(checksumBuf));
			setBTPinList.add((byte) STOP_BIT); // EXT
			byte[] setBTPinBuffer = new byte[setBTPinList.size()];
			for (int i = 0; i < setBTPinList.size(); i++) {
				setBTPinBuffer[i] = setBTPinList.get(i).byteValue();
			}
			try {
				mOutputStream.write(setBTPinBuffer);
				mOutputStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
				return "BROKEN PIPE ERROR";
			}
			ackStatus = readAckByte(mInputStream);
			if(ackStatus.equals("A")) {
			  btMessage = btDeviceErrorMessages(mInputStream);
			} else if(ackStatus.equals("N")) {
			  return "RESEND THE DATA";
			}
			return btMessage;
		} else if (status.equals("LENGTH FAILED")) {
			return "LENGTH SET FAILED";
		} else if (status.equals("BROKEN PIPE ERROR")) {
			return "BROKEN PIPE ERROR";
		} else {
			return "ERROR IN APP";
		}
	}

	/**
	 * This function is used to set the packet length
	 * 
	 * @param mOutputStream output stream
	 * @param mInputStream input stream
	 * @param length set the command data length
	 */
	private String setLength(OutputStream mOutputStream,
			InputStream mInputStream, int length) {
		List<Byte> lengthList = new ArrayList<Byte>();
		// Only the low three bytes are sent as the length, so lengths at or above 16,777,216 lose
		// their top byte. The checksum still covers all four bytes; the top byte is zero for such
		// lengths, so the XOR is unchanged.
		byte[] dataLength = intTo4ByteArray(length);
		lengthList.add((byte) START_BIT); // SYNC
		lengthList.add(dataLength[1]);// Length[0]
		lengthList.add(dataLength[2]);	// Length[1]
		lengthList.add(dataLength[3]);	// Length[2]
		// Checksum is the XOR of the four length bytes, e.g. length 8 gives 00 00 00 08 and
		// checksum 0x08.
		lengthList.add(checkSum(dataLength));	// Checksum
		lengthList.add((byte) STOP_BIT); // EXT
		// Send packet
		byte[] lengthBuffer = new byte[lengthList.size()];
		for (int i = 0; i < lengthList.size(); i++) {
			lengthBuffer[i] = lengthList.get(i).byteValue();
		}
		try {
			mOutputStream.write(lengthBuffer);
			mOutputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return "BROKEN PIPE ERROR";
		}
		// Response
		String status = btSetLengthErrorMessages(mInputStream);
		Log.d(TAG, "STATUS : " + status);
		return status;
	}

	/**
	 * This function is used to convert integer to byte array
	 * 
	 * @param i convert the integer value
	 */
	private static final byte[] intTo4ByteArray(int i) {
		byte[] data = new byte[4];
		// The unsigned shift gives big-endian order, e.g. 300 becomes 00 00 01 2C.
		data[0] = (byte) (i >>> 24);
		data[1] = (byte) (i >>> 16);
		data[2] = (byte) (i >>> 8);
		data[3] = (byte) (i >>> 0);
		return data;
	}
	
	/**
	 * This function is used to convert integer to byte array
	 * 
	 * @param i convert the integer value
	 */
	private static final byte[] intTo2ByteArray(int i) {
		byte[] data = new byte[2];
		// The same big-endian layout in two bytes, e.g. 300 becomes 01 2C.
		data[0] = (byte) ((i >> 8) & 0xFF);
		data[1] = (byte) ((i >> 0) & 0xFF);
		return data;
	}

	/**
	 * This function is used to calculate the checksum value
	 * @param byteBuffer bytes to XOR together
	 */
	private static final byte checkSum(byte[] byteBuffer) {
		// XOR of an empty array is 0. The result does not depend on byte order.
		byte checkSum = 0;
		for (byte aByteBuffer : byteBuffer) {
			checkSum ^= aByteBuffer;
		}
		return checkSum;
	}

	/**
	 * This function is used to convert two bytes into an int value
	 * @param b two bytes, high byte first
	 */
	private static final int byteArrayTo2Int(byte[] b) {
		int val = 0;
		// Masking each byte with 0xff stops sign extension, so {0x01, 0xFF} gives 511 and not a
		// negative value.
		val = val | (b[0] & 0xff);
		val = val << 8;
		val = val | (b[1] & 0xff);
		return val;
	}

	/**
	 * This function is used to convert four bytes into an int value
	 * @param b four bytes, high byte first
	 */
	private static int byteArrayTo4Int(byte[] b) {
		// b[0] is not masked, but shifting left by 24 pushes any sign bits out, so {0x00, 0x00,
		// 0x01, 0x2C} gives 300.
		return (b[0] << 24) | (b[1] & 0xff) << 16
				| (b[2] & 0xff) << 8
				| (b[3] & 0xff);
	}

	/**
	 * This function is used to convert byte array to string
	 * @param hexData converts the hex data to string 
	 */
	private static String toHexString(byte[] hexData) {
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < hexData.length; i++) {
			stringBuilder.append(String.format("%02x", hexData[i]));
		}
		return stringBuilder.toString();
	}

	/**
	 * This function is used to convert hex value to string
	 * @param hexDeciamlValue converts the hex data to string 
	 */
	private static String hexToString(String hexDeciamlValue) {
		int decimal = 0;
		StringBuilder stringBuilder = new StringBuilder();
		// Reads two hex digits at a time and drops a trailing odd digit, e.g. "41424" gives "AB".
		// A pair that is not hex throws NumberFormatException.
		for (int i = 0; i < hexDeciamlValue.length() - 1; i += 2) {
			decimal = Integer.parseInt(
					hexDeciamlValue.substring(i, (i + 2)), 16);
			stringBuilder.append((char) decimal);
		}
		return stringBuilder.toString();
	}

	@SuppressLint("SdCardPath")
	private String scaleImage(String scaleImageName,int userWidth) {
		String filePath = null;
		Bitmap bitmap = null;
		BitmapFactory.Options imageOptions = new BitmapFactory.Options();
		imageOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(scaleImageName, imageOptions);
		int optionsWidth = imageOptions.outWidth;
		int optionsHeight = imageOptions.outHeight;
		Log.d(TAG,"OPT WIDTH AND OPT HEIGHT : "+optionsWidth+" "+optionsHeight);
		Log.d(TAG,"IN IMAGE SCALING");
		// decodeFile returns null for an unreadable file, and the getWidth call below then throws.
		bitmap = BitmapFactory.decodeFile(scaleImageName);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Log.d(TAG,"WIDTH AND HEIGHT : "+width+" "+height);
		// Scales to the requested width and the height by the same factor, e.g. 400 wide to 384
		// gives sx = sy = 0.96.
		float sx = (float) userWidth / width;
		float sy = sx;
		Matrix matrix = new Matrix();
		matrix.postScale(sx, sy);
		Bitmap nBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		OutputStream outputStream = null;
             try {
                        // Every call writes to the same scale_image.png in external storage,
                        // replacing the previous image.
                        File scaleImagefile = new File(
                                Environment.getExternalStorageDirectory(),
                                "scale_image.png");
                        filePath = scaleImagefile.toString();
                        outputStream = new FileOutputStream(filePath);
                        nBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                         // If compress throws, the stream is not closed, but the path is still
                         // returned even though the file may be missing or partial.
                         outputStream.close();
                 
                } catch (Exception e) {
                        e.printStackTrace();
                }
                return filePath;
	}
	
	private String bmpConversion(String imagePath) {
		Log.d(TAG,"IN BMP CONERSION");
		Bitmap inputBitmap = BitmapFactory.decodeFile(imagePath);
		BitmapConvertor convertor = new BitmapConvertor();
		// The result depends on BitmapConvertor; a null inputBitmap from an unreadable file is
		// passed straight through.
		return convertor.convertBitmap(inputBitmap, "bmp_image");
	}

    //Read the printer acknowledgement from the stream and map it to a status message
    private String btPrinterErrorMessages(InputStream mInputStream)
    {
        LOOP_FLAG = true;
        Log.d(TAG, "THE LOOP CHECKING IN PRINTER : " + LOOP_FLAG);

        while (LOOP_FLAG)
        {
            try
            {
                int available;
                if (((available = mInputStream.read(packetBytes)) == 1) || (available == 2))
                {
                    byte[] updatedBytes = new byte[available];
                    Log.d(TAG, "THE AVAILABLE BYTES : " + available);
                    for (int i = 0; i < available; i++)
                    {
                        byte byteTemp = packetBytes[i];
                        Log.d(TAG, "THE BYTE VALUE : " + byteTemp);
                        updatedBytes[i] = byteTemp;
                    }

                    if (available == 1)
                    {
                        String result = new String(updatedBytes);
                        Log.d(TAG, "THE 97BT ACK : " + result);
                        String strMsg = result.replaceAll("\u0000", "");
                        strMsg = strMsg.replaceAll("\n", "");
                        strMsg = strMsg.replaceAll("\f", "");
                        strMsg = strMsg.replaceAll("\uFFFD", "");
                        String res = strMsg.trim();
                        Log.d(TAG, "THE 97BT ACK : " + res);
                        if (updatedBytes[0] == 0x00)
                        {
                            BT_MESSAGE = "DIAGNOSE SUCCESS";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("3"))
                        {
                            BT_MESSAGE = "LID IS OPEN PLEASE CLOSE THE LID AND PAPER NOT PRESENT";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("1"))
                        {
                            BT_MESSAGE = "PAPER NOT PRESENT";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("2"))
                        {
                            BT_MESSAGE = "LID IS OPEN PLEASE CLOSE THE LID";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("4"))
                        {
                            BT_MESSAGE = "OVER TEMPARATURE";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("8"))
                        {
                            BT_MESSAGE = "LOW BATTERY";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("N"))
                        {
                            BT_MESSAGE = "RESEND THE DATA";
                            LOOP_FLAG = false;
                        }
                    }
                    else if (available == 2)
                    {
                        String result = new String(updatedBytes);
                        Log.d(TAG, "THE 97BT ACK : " + result);
                        String strMsg = result.replaceAll("\u0000", "");
                        strMsg = strMsg.replaceAll("\n", "");
                        strMsg = strMsg.replaceAll("\f", "");
                        strMsg = strMsg.replaceAll("\uFFFD", "");
                        String res = strMsg.trim();
                        Log.d(TAG, "THE 97BT ACK : " + res);
                        if (res.equals("99"))
                        {
                            BT_MESSAGE = "OPERATION SUCCESS";
                            LOOP_FLAG = false;
                        }
                        if (res.equals("02"))
                        {
                            BT_MESSAGE = "PRINTER OPEN ERROR";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("05"))
                        {
                            BT_MESSAGE = "PRINTER WRTITE TEXT ERROR";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("03"))
                        {
                            BT_MESSAGE = "PAPER NOT PRESENT";
                            LOOP_FLAG = false;
                        }

                        else if (res.equals("04"))
                        {
                            BT_MESSAGE = "LID IS OPEN PLEASE CLOSE THE LID";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("06"))
                        {
                            BT_MESSAGE = "MAXIMUM LENGTH EXCEEDED";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("10"))
                        {
                            BT_MESSAGE = "PRINTER BMP ERROR";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("08"))
                        {
                            BT_MESSAGE = "MAXIMUM BMP SIZE EXCEEDED";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("07"))
                        {
                            BT_MESSAGE = "FILE NOT FOUND";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("09"))
                        {
                            BT_MESSAGE = "PRINTER SELECT BMP ERROR";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("11"))
                        {
                            BT_MESSAGE = "PRINTER BMP STORE ERROR";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("12"))
                        {
                            BT_MESSAGE = "LENGTH ERROR";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("13"))
                        {
                            BT_MESSAGE = "LOW VOLTAGE";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("14"))
                        {
                            BT_MESSAGE = "BMP FILE ERROR";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("15"))
                        {
                            BT_MESSAGE = "NO DATA";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("16"))
                        {
                            BT_MESSAGE = "PARAMETERS ERROR";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("17"))
                        {
                            BT_MESSAGE = "NO RESPONSE";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("18"))
                        {
                            BT_MESSAGE = "NOT SUPPORTED";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("29"))
                        {
                            BT_MESSAGE = "NO LINES TO PRINT";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("30"))
                        {
                            BT_MESSAGE = "MAX LINES EXCEEDED";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("33"))
                        {
                            BT_MESSAGE = "DATA INVALID FORMAT";
                            LOOP_FLAG = false;

                        }
                    }

                }
                else
                {
                    BT_MESSAGE = "BROKEN PIPE ERROR";
                    LOOP_FLAG = false;
                }

            }
            catch (IOException e)
            {
                e.printStackTrace();
                return "BROKEN PIPE ERROR";
            }
        }
        return BT_MESSAGE;
    }

    //Read the fingerprint acknowledgement from the stream, store an enrolled template and map the reply to a status message
    @SuppressLint("SdCardPath")
    private String btFingerPrintErrorMessages(InputStream mInputStream)
    {
            LOOP_FLAG = true;
            Log.d(TAG, "THE LOOP CHECKING IN FINGERPRINT : " + LOOP_FLAG);

            while (LOOP_FLAG)
            {
                try
                {
                    int available;
                    if (((available = mInputStream.read(packetBytes)) == 1) || (available == 2) || (available == 600))
                    {
                        if (available == 600)
                        {
                            Log.d(TAG, "THE AVAILABLE BYTES : " + available);

                            byte[] updatedBytes = new byte[available];
                            BT_MESSAGE = "ENROLL FAILED";   // until the template is saved
                            for (int i = 0; i < available; i++)
                            {
                                byte byteTem = packetBytes[i];

                                updatedBytes[i] = byteTem;

                                //Bytes 1 and 2 hold the template length, the template starts at byte 3
                                //and the 0x0C end mark follows it; a 0x0C anywhere else is data
                                if (byteTem == (byte) 0x0C)
                                {
                                    byte[] tem = new byte[]{updatedBytes[1], updatedBytes[2]};
                                    int templateLength = byteArrayTo2Int(tem);
                                    if (templateLength < 0 || templateLength > updatedBytes.length - 3)
                                    {
                                        Log.d(TAG, "INVALID TEMPLATE LENGTH : " + templateLength);
                                        continue;
                                    }
                                    if (templateLength != i - 3)
                                    {
                                        continue;
                                    }
                                    byte[] template = Arrays.copyOfRange(updatedBytes, 3, templateLength + 3);
                                    FileOutputStream mFileOutputStream = null;
                                    try
                                    {
                                        mFileOutputStream = new FileOutputStream(enrollTemplateName);
                                        mFileOutputStream.write(template);
                                        BT_MESSAGE = "ENROLL SUCCESS";
                                    }
                                    catch (FileNotFoundException fnfe)
                                    {
                                        Log.d(TAG, "FILE NOT FOUND : " + fnfe);
                                        BT_MESSAGE = "FILE WRITING FAILED";
                                    }
                                    catch (IOException ioe)
                                    {
                                        Log.d(TAG, "EXCEPTION IN FILE WRITING : " + ioe);
                                        BT_MESSAGE = "FILE WRITING FAILED";
                                    }
                                    finally
                                    {
                                        if (mFileOutputStream != null)
                                        {
                                            try
                                            {
                                                mFileOutputStream.close();
                                            }
                                            catch (IOException e)
                                            {
                                                Log.d(TAG, "ERROR WHILE CHOOSING STREAM : " + e);
                                            }
                                        }
                                    }
                                }

                            }
                            LOOP_FLAG = false;
                        }
                        else
                        {
                            byte[] updatedBytes = new byte[available];
                            Log.d(TAG, "THE AVAILABLE BYTES : " + available);
                            for (int i = 0; i < available; i++)
                            {
                                byte byteTem = packetBytes[i];
                                Log.d(TAG, "THE BYTE VALUE : " + byteTem);

                                updatedBytes[i] = byteTem;

                            }


                            if (available == 2)
                            {
                                String result = new String(updatedBytes);
                                Log.d(TAG, "THE 97BT ACK : " + result);
                                String strMsg = result.replaceAll("\u0000", "");
                                strMsg = strMsg.replaceAll("\n", "");
                                strMsg = strMsg.replaceAll("\f", "");
                                strMsg = strMsg.replaceAll("\uFFFD", "");
                                String res = strMsg.trim();
                                Log.d(TAG, "THE 97BT ACK : " + res);
                                if (res.equals("99"))
                                {
                                    BT_MESSAGE = "OPERATION SUCCESS";
                                    LOOP_FLAG = false;
                                }
                                else if (res.equals("20"))
                                {
                                    BT_MESSAGE = "FP INITIALIZATION FAILED";
                                    LOOP_FLAG = false;
                                }
                                else if (res.equals("21"))
                                {
                                    BT_MESSAGE = "ENROLL FAILED";
                                    LOOP_FLAG = false;
                                }
                                else if (res.equals("23"))
                                {
                                    BT_MESSAGE = "TEMPLATE NOT FOUND";
                                    LOOP_FLAG = false;
                                }
                                else if (res.equals("22"))
                                {
                                    BT_MESSAGE = "VERIFICATION FAILED";
                                    LOOP_FLAG = false;
                                }

                            }
                            else if (available == 1)
                            {
                                String result = new String(updatedBytes);
                                Log.d(TAG, "THE 97BT ACK : " + result);
                                String strMsg = result.replaceAll("\u0000", "");
                                strMsg = strMsg.replaceAll("\n", "");
                                strMsg = strMsg.replaceAll("\f", "");
                                strMsg = strMsg.replaceAll("\uFFFD", "");
                                String res = strMsg.trim();
                                Log.d(TAG, "THE 97BT ACK : " + res);
                                if (res.equals("N"))
                                {
                                    BT_MESSAGE = "RESEND THE DATA";
                                    LOOP_FLAG = false;
                                }
                            }
                        }
                    }
                    else
                    {
                        BT_MESSAGE = "BROKEN PIPE ERROR";
                        LOOP_FLAG = false;
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    return "BROKEN PIPE ERROR";
                }
            }
            return BT_MESSAGE;
    }

	/**
	* This routine read the RAW format fingerprint image data from device(InputStream) and store it as .raw file.
	* Note:This routine read the fingerprint image in a loop.
	<br>
	* @param mInputStream it consist of fingerprint image data.
	* @param mOutputStream for write the character 13 and and 10 to device.
	* @param rawImageFingerName means .raw image file name.
	* @return "FILE NOT FOUND","FILE CREATION FAILED","BROKEN PIPE ERROR","FILE WRITING FAILED","ERROR","RAW IMAGE OPERATION SUCCESS"
	*/
	@SuppressLint("SdCardPath")
	private String getFingerRAWImage(InputStream mInputStream, OutputStream mOutputStream,File rawImageFingerName){
		String strReceiveFingerPrintFlag = null,strOperationStatus = null;
		LOOP_FLAG = true;
		Log.d(TAG, "THE LOOP CHECKING IN FINGERPRINT BMP IMAGE : "+LOOP_FLAG);
		while(LOOP_FLAG){
			try {
				// The read loop waits for a read that returns exactly one byte and stands for "A"
				// once cleaned. Reads of any other size are ignored; the end of the stream returns
				// "BROKEN PIPE ERROR".
				int size = mInputStream.read(packetBytes);
				if(size==1){
					byte[] packetData = new byte[size];
					for(int count=0;count<size;count++){
						packetData[count] = packetBytes[count];
					}
					if(size==1){
						String strBuffer = new String(packetData);
						// The cleanup removes NUL, newline, form feed and replacement characters,
						// then trims, before the token is compared.
						strBuffer = strBuffer.replaceAll("\0", "");
						strBuffer = strBuffer.replaceAll("\n", "");
						strBuffer = strBuffer.replaceAll("\f", "");
						strBuffer = strBuffer.replaceAll("\ufffd", "");
						strBuffer = strBuffer.trim();
						if(strBuffer.equals("A")){
							strReceiveFingerPrintFlag = strBuffer;
							LOOP_FLAG = false;
							break;
						}
					}
				}else if(size<0){
					return "BROKEN PIPE ERROR";
				}
			}catch (IOException e) {
				e.printStackTrace();
				return "BROKEN PIPE ERROR";
			}
		}
		if(strReceiveFingerPrintFlag.equals("A")){
			LOOP_FLAG = true;
			while(LOOP_FLAG){
				try {
					// After "A", the device sends a two-character status. "99" leads to the
					// transfer, while "07" and "41" end it with an error status and no file. Reads
					// of any other size are ignored; the end of the stream returns "BROKEN PIPE
					// ERROR".
					int size = mInputStream.read(packetBytes);
					if(size==2){
						byte[] packetData = new byte[size];
						for(int count=0;count<size;count++){
							packetData[count] = packetBytes[count];
						}
						if(size==2){
							String strBuffer = new String(packetData);
							strBuffer = strBuffer.replaceAll("\0", "");
							strBuffer = strBuffer.replaceAll("\n", "");
							strBuffer = strBuffer.replaceAll("\f", "");
							strBuffer = strBuffer.replaceAll("\ufffd", "");
							strBuffer = strBuffer.trim();
							if(strBuffer.equals("99")){
								strReceiveFingerPrintFlag = strBuffer;
								strOperationStatus = "RAW IMAGE OPERATION SUCCESS";
								LOOP_FLAG = false;
								break;
							}else if(strBuffer.equals("07")){
								strOperationStatus = "FILE NOT FOUND";
								LOOP_FLAG = false;
								break;
							}else if(strBuffer.equals("41")){
								strOperationStatus = "FILE CREATION FAILED";
								LOOP_FLAG = false;
								break;
							}
						}
					}else if(size<0){
						return "BROKEN PIPE ERROR";
					}
				}catch (IOException e) {
					e.printStackTrace();
					return "BROKEN PIPE ERROR";
				}
			}
		}
		// Only the "99" status reaches the image transfer. For the other statuses the method
		// returns the status set above.
		if(strReceiveFingerPrintFlag.equals("99")){
			LOOP_FLAG = true;
			// The read buffer is the same size as one block, so a single read never returns more
			// than a block.
			byte[] packetBytesImage = new byte[4096];
			int totalFingerImageSize = 0,receivedDataSize = 0,start = 0,end = 0;
			List<Byte> blockBytes = new ArrayList<Byte>();
			List<Byte> fingerImage = new ArrayList<Byte>();
			// the image arrives in 24 blocks, each acknowledged with 13 and 10
			for(int imageLineCount=0;imageLineCount<24;imageLineCount++){
				LOOP_FLAG = true;
				while(LOOP_FLAG){
					try {
						receivedDataSize = mInputStream.read(packetBytesImage);
						if(receivedDataSize>0){
							for(int count=0;count<receivedDataSize;count++){
								blockBytes.add(packetBytesImage[count]);
							}
							totalFingerImageSize = totalFingerImageSize + receivedDataSize;
						}else if(receivedDataSize<0){
							return "BROKEN PIPE ERROR";
						}

						// A block is complete once at least 4096 bytes are buffered. Any bytes
						// past 4094 are dropped when the buffer is cleared, so they never reach
						// the image.
						if(totalFingerImageSize>=4096){
							int count = 0;
							byte[] tempData = new byte[blockBytes.size()];
							for(Byte bytesData:blockBytes){
								if(count<blockBytes.size()){
									tempData[count] = bytesData.byteValue();
									count++;
								}
							}
							start = 2;
							// Each block keeps bytes 2 to 4093, which is 4092 bytes. Over 24
							// blocks that is 98208 bytes.
							end = 4094; //2 start and 2 end bytes of each block are trimmed
							byte[] blockImageBytes = Arrays.copyOfRange(tempData, start, end);

							if(imageLineCount==0){
								byte[] imageSize = new byte[4];
								imageSize[0] = 0;
								// Only the first block carries the image length. It is the three
								// bytes right after the two trimmed leading bytes, padded with a
								// zero high byte to make four. These three bytes are also the
								// first three bytes of the collected image data.
								imageSize[1] = tempData[2];
								imageSize[2] = tempData[3];
								imageSize[3] = tempData[4];
								intImageLength = byteArrayTo4Int(imageSize);
							}

							for(int index=0;index<blockImageBytes.length;index++){
								fingerImage.add(blockImageBytes[index]);
							}

							// The 13 and 10 pair is written and flushed after each block is
							// stored, before the next block is read.
							imageBlockAck[0] = 0x0D;
							imageBlockAck[1] = 0x0A;
							try {
								mOutputStream.write(imageBlockAck);
								mOutputStream.flush();
							}catch (IOException e) {
								e.printStackTrace();
								return "BROKEN PIPE ERROR";
							}
							//Resetting
							end = 0;start = 0;totalFingerImageSize = 0;receivedDataSize = 0;
							// The counters and the block buffer are reset so the next block starts
							// from an empty buffer.
							blockBytes.clear();
							LOOP_FLAG = false;
						}
					}catch (IOException e) {
						e.printStackTrace();
						return "BROKEN PIPE ERROR";
					}

				}
			}
			byte[] tempData = new byte[fingerImage.size()];
			int count = 0;
			for(Byte bytesData:fingerImage){
				if(count<fingerImage.size()){
					tempData[count] = bytesData.byteValue();
					count++;
				}
			}
			start = 3;
			// The start of 3 skips the length bytes. With 24 full blocks the collected data is
			// 98208 bytes, so end = 98208 - 98205 + intImageLength = intImageLength + 3, and
			// exactly intImageLength bytes are written. For example, a length of 90000 keeps
			// indexes 3 to 90002.
			end = tempData.length-(98205-intImageLength);
			// A reported length above 98205 gives an end beyond the data, and a very small length
			// gives an end before start. Both are rejected before the copy.
			if(end<start || end>tempData.length){
				Log.d(TAG,"INVALID IMAGE LENGTH : "+intImageLength);
				return "ERROR";
			}
			// The written file holds only the trimmed image bytes, with no block framing or length
			// bytes.
			byte[] imageBytes = Arrays.copyOfRange(tempData, start, end);
			FileOutputStream fileOutputStream = null;
			try{
				fileOutputStream = new FileOutputStream(rawImageFingerName);
				fileOutputStream.write(imageBytes);
			}catch(FileNotFoundException exceptionFile){
				strOperationStatus = "FILE NOT FOUND";
				Log.d(TAG,"FILE NOT FOUND : "+exceptionFile);
			}catch (IOException e) {
				strOperationStatus = "FILE WRITING FAILED";
				Log.d(TAG,"EXCEPTION IN FILE WRITING : "+e);
			}finally{
				if(fileOutputStream!=null){
					try{
						fileOutputStream.close();
					}catch(IOException exception){
						// A failure while closing replaces any earlier status, including the
						// success status.
						strOperationStatus = "ERROR";
						Log.d(TAG,"ERROR WHILE CHOOSING STREAM : "+exception);
					}
				}
			}
		}
		return strOperationStatus;
	}
	
	/**
	 * This routine read the BMP format fingerprint image data from device(InputStream) and store it as bitmap(.bmp).
	 * Note:This routine read the fingerprint image in a loop.
	 * @param mInputStream it consist of fingerprint image data.
     * @param mOutputStream for write the character 13 and and 10 to device.
	 * @param bmpImageFingerName means .bmp image file name.
	 * @return "FILE NOT FOUND","FILE CREATION FAILED","BROKEN PIPE ERROR","FILE WRITING FAILED","ERROR","BMP IMAGE OPERATION SUCCESS"
	 */
	@SuppressLint("SdCardPath")
	private String getFingerBMPImage(InputStream mInputStream, OutputStream mOutputStream,File bmpImageFingerName){
		// This follows the same steps as the RAW routine. It differs in the success status and in
		// requiring exactly 4096 bytes per block.
		String strReceiveFingerPrintFlag = null,strOperationStatus = null;
		LOOP_FLAG = true;
		Log.d(TAG, "THE LOOP CHECKING IN FINGERPRINT BMP IMAGE : "+LOOP_FLAG);
		while(LOOP_FLAG){
			try {
				int size = mInputStream.read(packetBytes);
				if(size==1){
					byte[] packetData = new byte[size];
					for(int count=0;count<size;count++){
						packetData[count] = packetBytes[count];
					}
					if(size==1){
						String strBuffer = new String(packetData);
						strBuffer = strBuffer.replaceAll("\0", "");
						strBuffer = strBuffer.replaceAll("\n", "");
						strBuffer = strBuffer.replaceAll("\f", "");
						strBuffer = strBuffer.replaceAll("\ufffd", "");
						strBuffer = strBuffer.trim();
						if(strBuffer.equals("A")){
							strReceiveFingerPrintFlag = strBuffer;
							LOOP_FLAG = false;
							break;
						}
					}
				}else if(size<0){
					return "BROKEN PIPE ERROR";
				}
			}catch (IOException e) {
				e.printStackTrace();
				return "BROKEN PIPE ERROR";
			}
		}
		// A status can only be read after the "A" token has been received.
		if(strReceiveFingerPrintFlag.equals("A")){
			LOOP_FLAG = true;
			while(LOOP_FLAG){
				try {
					int size = mInputStream.read(packetBytes);
					if(size==2){
						byte[] packetData = new byte[size];
						for(int count=0;count<size;count++){
							packetData[count] = packetBytes[count];
						}
						if(size==2){
							String strBuffer = new String(packetData);
							strBuffer = strBuffer.replaceAll("\0", "");
							strBuffer = strBuffer.replaceAll("\n", "");
							strBuffer = strBuffer.replaceAll("\f", "");
							strBuffer = strBuffer.replaceAll("\ufffd", "");
							strBuffer = strBuffer.trim();
							if(strBuffer.equals("99")){
								strReceiveFingerPrintFlag = strBuffer;
								strOperationStatus = "BMP IMAGE OPERATION SUCCESS";
								LOOP_FLAG = false;
								break;
							}else if(strBuffer.equals("07")){
								strOperationStatus = "FILE NOT FOUND";
								LOOP_FLAG = false;
								break;
							}else if(strBuffer.equals("41")){
								strOperationStatus = "FILE CREATION FAILED";
								LOOP_FLAG = false;
								break;
							}
						}
					}else if(size<0){
						return "BROKEN PIPE ERROR";
					}
				}catch (IOException e) {
					e.printStackTrace();
					return "BROKEN PIPE ERROR";
				}
			}
		}
		if(strReceiveFingerPrintFlag.equals("99")){
			LOOP_FLAG = true;
			byte[] packetBytesImage = new byte[4096];
			int totalFingerImageSize = 0,receivedDataSize = 0,start = 0,end = 0;
			List<Byte> blockBytes = new ArrayList<Byte>();
			List<Byte> fingerBMPImage = new ArrayList<Byte>();
			// the image arrives in 24 blocks, each acknowledged with 13 and 10
			for(int imageLineCount=0;imageLineCount<24;imageLineCount++){
				LOOP_FLAG = true;
				while(LOOP_FLAG){
					try {
						receivedDataSize = mInputStream.read(packetBytesImage);
						if(receivedDataSize>0){
							for(int count=0;count<receivedDataSize;count++){
								blockBytes.add(packetBytesImage[count]);
							}
							totalFingerImageSize = totalFingerImageSize + receivedDataSize;
						}else if(receivedDataSize<0){
							return "BROKEN PIPE ERROR";
						}

						// A block is processed only when the buffered total equals 4096 exactly.
						// If a read carries the total past 4096, no block is stored and reading
						// continues.
						if(totalFingerImageSize==4096){
							int count = 0;
							byte[] tempData = new byte[blockBytes.size()];
							for(Byte bytesData:blockBytes){
								if(count<blockBytes.size()){
									tempData[count] = bytesData.byteValue();
									count++;
								}
							}
							start = 2;
							end = 4094; //2 start and 2 end bytes of each block are trimmed
							byte[] bmpFinger = Arrays.copyOfRange(tempData, start, end);

							if(imageLineCount==0){
								byte[] imageSize = new byte[4];
								imageSize[0] = 0;
								imageSize[1] = tempData[2];
								imageSize[2] = tempData[3];
								imageSize[3] = tempData[4];
								intImageLength = byteArrayTo4Int(imageSize);
							}

							for(int index=0;index<bmpFinger.length;index++){
								fingerBMPImage.add(bmpFinger[index]);
							}

							// The pair 13 and 10 is sent after each block. The RAW routine sends
							// the same values written in hex.
							imageBlockAck[0] = 13;
							imageBlockAck[1] = 10;
							try {
								mOutputStream.write(imageBlockAck);
								mOutputStream.flush();
							} catch (IOException e) {
								e.printStackTrace();
								return "BROKEN PIPE ERROR";
							}
							//Resetting
							end = 0;start = 0;totalFingerImageSize = 0;receivedDataSize = 0;
							blockBytes.clear();
							LOOP_FLAG = false;
						}
					}catch (IOException e) {
						e.printStackTrace();
						return "BROKEN PIPE ERROR";
					}

				}
			}
			byte[] tempData = new byte[fingerBMPImage.size()];
			int count = 0;
			for(Byte bytesData:fingerBMPImage){
				if(count<fingerBMPImage.size()){
					tempData[count] = bytesData.byteValue();
					count++;
				}
			}
			start = 3;
			// The trim is the same as in the RAW routine. Of the 98208 collected bytes, those from
			// index 3 up to intImageLength + 3 are kept.
			end = tempData.length-(98205-intImageLength);
			if(end<start || end>tempData.length){
				Log.d(TAG,"INVALID IMAGE LENGTH : "+intImageLength);
				return "ERROR";
			}
			byte[] bmpFinger = Arrays.copyOfRange(tempData, start, end);
			FileOutputStream fileOutputStream = null;
			try{
				fileOutputStream = new FileOutputStream(bmpImageFingerName);
				fileOutputStream.write(bmpFinger);
			}catch(FileNotFoundException exceptionFile){
				strOperationStatus = "FILE NOT FOUND";
				Log.d(TAG,"FILE NOT FOUND : "+exceptionFile);
			}catch (IOException e) {
				strOperationStatus = "FILE WRITING FAILED";
				Log.d(TAG,"EXCEPTION IN FILE WRITING : "+e);
			}finally{
				if(fileOutputStream!=null){
					try{
						fileOutputStream.close();
					}catch(IOException exception){
						strOperationStatus = "ERROR";
						Log.d(TAG,"ERROR WHILE CHOOSING STREAM : "+exception);
					}
				}
			}
		}
		return strOperationStatus;
	}

	@SuppressLint("SdCardPath")
	private void btFingerPrintErrorCallbackMessages(final InputStream mInputStream,final OutputStream mOutputStream){
		
		// The flag must be true before the thread starts, or the while loop would never run.
		LOOP_FLAG=true;
        Log.d(TAG, "THE LOOP CHECKING IN FINGERPRINT : "+LOOP_FLAG);
        	workerThread = new Thread(new Runnable() 
            {
                public void run()
                {
                		// Once LOOP_FLAG is false nothing inside the thread sets it true again, so
                		// the remaining ef iterations skip the while loop and the thread ends.
                		for(int ef=1;ef<=enrollScanCount;ef++){
                        while(LOOP_FLAG){
                        	
                        	try {
                        		int availbytes=mInputStream.read(packetBytes);
                        		// The read length selects the packet kind: 1 byte is a
                        		// single-character ack, 2 bytes a status code, and 600 bytes a
                        		// template packet. Any other length stops the loop, including -1
                        		// at end of stream.
                        		switch (availbytes) {
								case 1:
									byte[] ack=new byte[availbytes];
									Log.d(TAG, "THE AVAILABLE BYTES : "+availbytes);
									for(int i=0;i<availbytes;i++){
										byte s=packetBytes[i];
										Log.d(TAG, "THE BYTE VALUE : "+s);
										ack[i]=s;
									}
									String byteValue=new String(ack);
									Log.d(TAG, "THE 97BT ACK : "+byteValue);
									// NUL, LF, FF and the replacement character left by
									// undecodable bytes are stripped so that padding does not
									// break the equals checks below.
									byteValue = byteValue.replaceAll("\0",	"");
									byteValue = byteValue.replaceAll("\n",	"");
									byteValue = byteValue.replaceAll("\f",	"");
									byteValue = byteValue.replaceAll("\uFFFD",	"");
									byteValue = byteValue.trim();
									Log.d(TAG, "THE 97BT ACK : "+byteValue);
									if(byteValue.equals("N")){
										BT_MESSAGE = "RESEND THE DATA";
										btCallback.onInvalidData(BT_MESSAGE);
										LOOP_FLAG=false;
									}
									
									break;
								case 2:
									byte[] ack1=new byte[availbytes];
									Log.d(TAG, "THE AVAILABLE BYTES : "+availbytes);
									for(int j=0;j<availbytes;j++){
										byte s=packetBytes[j];
										Log.d(TAG, "THE BYTE VALUE : "+s);
										ack1[j]=s;
									}
									String byteValue1=new String(ack1);
									Log.d(TAG, "THE 97BT ACK : "+byteValue1);
									// The same stripping as for the one-byte ack, so two-byte
									// codes such as "99" compare exactly.
									byteValue1 = byteValue1.replaceAll("\0",	"");
									byteValue1 = byteValue1.replaceAll("\n",	"");
									byteValue1 = byteValue1.replaceAll("\f",	"");
									byteValue1 = byteValue1.replaceAll("\uFFFD",	"");
									byteValue1 = byteValue1.trim();
									Log.d(TAG, "THE 97BT ACK : "+byteValue1);
									if(byteValue1.equals("99")){
										BT_MESSAGE = "OPERATION SUCCESS";
										LOOP_FLAG=false;
									}else if(byteValue1.equals("ES")){
										// ES does not stop the loop. It counts one completed scan
										// and moves the finger index on, and the loop keeps
										// reading for the next packet.
										enrollSuccessCount++;
										enrollFingerIndex++;
									}else if(byteValue1.equals("20")){
										BT_MESSAGE = "FP INITIALIZATION FAILED";
										btCallback.onFingerPrintInitializationFailed(BT_MESSAGE);
										LOOP_FLAG=false;
									}else if(byteValue1.equals("21")){
										BT_MESSAGE = "ENROLL FAILED";
										btCallback.onEnrollFailed(BT_MESSAGE);
										LOOP_FLAG=false;
									}else if(byteValue1.equals("22")){
										BT_MESSAGE = "VERIFICATION FAILED";
										btCallback.onVerificationFailed(BT_MESSAGE);
										LOOP_FLAG=false;
									}else if(byteValue1.equals("23")){
										BT_MESSAGE = "TEMPLATE NOT FOUND";
										LOOP_FLAG=false;
									}else if(byteValue1.equals("41")){
										BT_MESSAGE = "TEMPLATE CONVERSION FAILED";
										btCallback.onTemplateConversionFailed(BT_MESSAGE);
										LOOP_FLAG=false;
									}else if(byteValue1.equals("42")){
										BT_MESSAGE = "INVALID TEMPLATE TYPE";
										btCallback.onInvalidTemplateType(BT_MESSAGE);
										LOOP_FLAG=false;
									}else if(byteValue1.equals("43")){
										BT_MESSAGE = "INVALID TIMEOUT";
										btCallback.onInvalidTimeout(BT_MESSAGE);
										LOOP_FLAG=false;
									}else if(byteValue1.equals("44")){
										BT_MESSAGE = "FP TIMEOUT";
										btCallback.onFingerPrintScannerTimeout(BT_MESSAGE);
										LOOP_FLAG=false;
										// A scanner timeout resets both enroll counters, so the
										// next enroll counts from zero.
										enrollSuccessCount=0;
										enrollFingerIndex=0;
									}else if(byteValue1.equals("45")){
										BT_MESSAGE = "FP COMMUNICATION ERROR";
										btCallback.onInternalFingerPrintModuleCommunicationerror(BT_MESSAGE);
										LOOP_FLAG=false;
									}else if(byteValue1.equals("46")){
										BT_MESSAGE = "INVALID IMAGE TYPE";
										btCallback.onInvalidImageType(BT_MESSAGE);
										LOOP_FLAG=false;
									}else if(byteValue1.equals("47")){
										BT_MESSAGE = "NO OF TEMPLATES EXCEEDED";
										btCallback.onTemplateLimitExceeds(BT_MESSAGE);
										LOOP_FLAG=false;
									}else if(byteValue1.equals("48")){
										BT_MESSAGE = "VERIFICATION SUCCESS";
										btCallback.onVerificationSuccess(BT_MESSAGE);
										LOOP_FLAG=false;
									}else if(byteValue1.equals("C1")){
										btCallback.onMoveFingerDown("MOVE FINGER DOWN");
									}else if(byteValue1.equals("C2")){
										btCallback.onMoveFingerLeft("MOVE FINGER LEFT");
									}else if(byteValue1.equals("C3")){
										btCallback.onMoveFingerRight("MOVE FINGER RIGHT");
									}else if(byteValue1.equals("C4")){
										btCallback.onMoveFingerUP("MOVE FINGER UP");
									}else if(byteValue1.equals("C5")){
										btCallback.onPutFinger("PUT FINGER");
									}else if(byteValue1.equals("C6")){
										btCallback.onPressFingerHard("PRESS FINGER HARD");
									}else if(byteValue1.equals("C7")){
										btCallback.onRemoveFinger("REMOVE FINGER");
									}else if(byteValue1.equals("51")){
										btCallback.onSameFinger("SAME FINGER DETECTED");
									}else if(byteValue1.equals("52")){
										btCallback.onInvalidData("INVALID DUPLICATE PARAMETERS");
									}
									break;
								case 600: {
								Log.d(TAG, "THE AVAILABLE BYTES : "+availbytes);
								byte[] templateBytes = new byte[availbytes];
								for (int v = 0; v < availbytes; v++) {
									byte b = packetBytes[v];
									templateBytes[v] = b;
									// the byte 12 right after the length-prefixed template (length
									// in bytes 1-2, template from byte 3) triggers its extraction
									if(b == 12 && v >= 3 && byteArrayTo2Int(new byte[]{templateBytes[1], templateBytes[2]}) == v - 3){
										byte[] fingerTemplateLength = new byte[2];
							            fingerTemplateLength[0] = templateBytes[1];
							            fingerTemplateLength[1] = templateBytes[2];
							            int templateLength = byteArrayTo2Int(fingerTemplateLength);
							            templateLength = Math.max(0, Math.min(templateLength, templateBytes.length - 3));
							            byte[] fingerTemplate = Arrays.copyOfRange(templateBytes, 3, (templateLength+3));
									   btCallback.onFingerTemplateRecieved(fingerTemplate);
									}
									
								}
								BT_MESSAGE = "ENROLL SUCCESS : "+enrollFingerIndex;
								btCallback.onRemoveFinger("REMOVE FINGER");

								try {
									// These pauses space out the remove-finger prompt, the
									// enroll-success callback and the following ack.
									Thread.sleep(900);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							btCallback.onEnrollSuccess(BT_MESSAGE);

							try {
								Thread.sleep(1100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							byte[] imageBufferAck = new byte[2];
							// CR LF is the acknowledgement sent before the image data follows.
							imageBufferAck[0] = 13;
							imageBufferAck[1] = 10;

							//SEND IMAGE DATA ACK
							try {
								mOutputStream.write(imageBufferAck);

								mOutputStream.flush();// SEND
							} catch (IOException e) {
								e.printStackTrace();
								btCallback.onBTCommunicationFailed("BROKEN PIPE ERROR");
							}

							if (imageTypeValue == RAW_IMAGE || imageTypeValue == BMP_IMAGE) {
								byte[] tempBytes = new byte[4096];
								List<Byte> fingerImageList = new ArrayList<Byte>();
								List<Byte> FingerIMageTypeList = new ArrayList<Byte>();
								boolean ImageFlag = false;
								int receiverbyte = 0;
								// The image arrives as 24 blocks of 4096 bytes, each acknowledged
								// with CR LF. Reads are accumulated until a full block is held.
								for (int j = 0; j < 24; j++) { // for receving
									ImageFlag = true;
									while (ImageFlag) {
										try {
											int available = mInputStream
													.read(tempBytes);

											if (available > 0) {
												for (int r = 0; r < available; r++) {
													fingerImageList
															.add(tempBytes[r]);
												}
												receiverbyte = receiverbyte
														+ available;

											} else if (available < 0) {
												throw new IOException("END OF STREAM");
											}
										} catch (IOException e) {
											e.printStackTrace();
											// The image can't be completed: the read loop's catch
											// below reports the failure and ends the thread.
											throw e;
										}
										if (receiverbyte == 4096) {
											byte[] fingerImageBytes = new byte[fingerImageList
													.size()];
											for (int b = 0; b < fingerImageList
													.size(); b++) {
												fingerImageBytes[b] = fingerImageList
														.get(b);
											}

											// The first 2 and last 2 bytes of each block are
											// dropped, leaving 4092 payload bytes. Over 24 blocks
											// that is 98208 bytes.
											byte[] verifyFinger = Arrays.copyOfRange(
													fingerImageBytes, 2, 4094);
											// Only the first block carries the image length, in
											// its bytes 2 to 4. They go into the low three bytes
											// of a four-byte array with a leading zero.
											if (j == 0) {
												byte[] imageLength = new byte[4];
												imageLength[0] = 0;
												imageLength[1] = fingerImageBytes[2];
												imageLength[2] = fingerImageBytes[3];
												imageLength[3] = fingerImageBytes[4];
												intImageLength = byteArrayTo4Int(imageLength);

											}

											for (int k = 0; k < verifyFinger.length; k++) {
												FingerIMageTypeList
														.add(verifyFinger[k]);
											}
											enrollImageBlockAck[0] = 13;
											enrollImageBlockAck[1] = 10;
											// SEND IMAGE DATA ACK
											try {
												mOutputStream
														.write(enrollImageBlockAck);
												mOutputStream.flush();// SEND
											} catch (IOException e) {
												e.printStackTrace();
												btCallback
														.onBTCommunicationFailed("BROKEN PIPE ERROR");
											}
											// Counters and buffer are reset so that the next block
											// starts empty.
											receiverbyte = 0;
											fingerImageList.clear();

											if (imageTypeValue == RAW_IMAGE
													&& imageTypeFilename != null)
												btCallback
														.onImageSaved("RAW IMAGE SAVED");
											else if (imageTypeValue == BMP_IMAGE
													&& imageTypeFilename != null)
												btCallback
														.onImageSaved("BMP IMAGE SAVED");

											ImageFlag = false;
										}

									}

								}
								byte[] fingerTypes = new byte[FingerIMageTypeList
										.size()];
								for (int y = 0; y < FingerIMageTypeList.size(); y++) {
									fingerTypes[y] = FingerIMageTypeList.get(y);
								}

								// Since fingerTypes normally holds 98208 bytes, this works out to
								// intImageLength + 3. Copying from index 3 then yields exactly
								// intImageLength bytes. For example, a length of 98000 gives an
								// end of 98003 and a 98000-byte image. The clamp guards against
								// short data or a bad length.
								int imageEnd = fingerTypes.length
										- (98205 - intImageLength);// Image Length
								imageEnd = Math.max(3, Math.min(imageEnd, fingerTypes.length));
								byte[] fingerImageTypes = Arrays
										.copyOfRange(
												fingerTypes,
												3,
												imageEnd);
								
								FileOutputStream fOut = null;
								try {
									if (imageTypeValue == RAW_IMAGE) {
										Calendar c = Calendar.getInstance();
										SimpleDateFormat df = new SimpleDateFormat(
												"yyyy-MM-dd@HH-mm-ss");
										String formattedDate = df.format(c
												.getTime());
										
										if(imageTypeFilename!=null){
											// The file name is the given path plus a timestamp, so
											// repeated captures do not overwrite each other. The
											// timestamp has no colons, which FAT storage refuses.
											String reqString = new StringBuilder(imageTypeFilename.toString()).append("-").append(formattedDate).toString();
											File imageFile = new File(reqString);
											fOut = new FileOutputStream(imageFile);
											fOut.write(fingerImageTypes);
											btCallback.onRAWImageRecieved(fingerImageTypes);
										}else{
											btCallback.onRAWImageRecieved(fingerImageTypes);
										}
										
									} else if (imageTypeValue == BMP_IMAGE) {
										Calendar c1 = Calendar.getInstance();
										SimpleDateFormat df1 = new SimpleDateFormat(
												"yyyy-MM-dd@HH-mm-ss");
										String formattedDate1 = df1.format(c1
												.getTime());
										
										
										if(imageTypeFilename!=null){
											// The same naming as the raw image, with a .bmp
											// extension added.
											String reqString2 = new StringBuilder(imageTypeFilename.toString()).append("-").append(formattedDate1).append(".bmp").toString();
											File bmpImageFile = new File(reqString2);
											
											fOut = new FileOutputStream(bmpImageFile);
											fOut.write(fingerImageTypes);
											btCallback.onBMPImageRecieved(fingerImageTypes);
										}else{
											btCallback.onBMPImageRecieved(fingerImageTypes);
										}
										
									}

								} catch (FileNotFoundException e) {
									Log.d(TAG,
											"FILE NOT FOUND : " + e);
									btCallback
											.onImageFileNotFound("FILE NOT FOUND");
									// A file that cannot be opened ends the receive loop. Other
									// write errors are only logged.
									LOOP_FLAG = false;
								} catch (IOException e) {
									Log.d(TAG,
											"EXCEPTION IN FILE WRITING : "
													+ e);
								} finally {
									// The stream is closed in finally so that a failed write does
									// not leave the file open.
									if (fOut != null) {
										try {
											fOut.close();
										} catch (IOException e) {
											Log.d(TAG,
													"ERROR WHILE CHOOSING STREAM : "
															+ e);
										}
									}

								}

							}
						
							 // A multi-scan enroll stops only after ES has been seen
							 // enrollScanCount times. The counters are then cleared for the next
							 // enroll.
							 if(enrollSuccessCount==enrollScanCount){
								 	LOOP_FLAG=false;
								 	enrollSuccessCount=0;
								 	enrollFingerIndex = 0;
								}
								}
									break;

								default:
                        		LOOP_FLAG=false;
									break;
								}
                        		
							} catch (IOException e) {
								e.printStackTrace();
								BT_MESSAGE = "BROKEN PIPE ERROR";
								btCallback.onBTCommunicationFailed(BT_MESSAGE);
								LOOP_FLAG=false;
							}
                }
            }}});
                workerThread.start();
	}

    /**
     * Reads smart-card reader replies until a final status arrives. An IOException returns "BROKEN
     * PIPE ERROR" instead of the stored message.
     */
    private String btIfdErrorMessages(InputStream mInputStream) {

        LOOP_FLAG = true;
        Log.d(TAG, "THE LOOP CHECKING IN IFD : " + LOOP_FLAG);

        while (LOOP_FLAG) {

            try {
                int bts = mInputStream.read(packetBytes);

                // The switch keys on the exact count returned by one read, so a reply that arrives
                // split across reads lands in a different case or in default.
                switch (bts) {

                    case 1:
                    case 2:

                        byte[] ackBytes;
                        ackBytes = new byte[bts];
                        Log.d(TAG, "THE AVAILABLE BYTES : " + bts);
                        for (int f = 0; f < bts; f++) {
                            byte b = packetBytes[f];
                            Log.d(TAG, "THE BYTE VALUE : " + b);
                            ackBytes[f] = b;
                        }

                        if (bts == 2) {
                            String ackText = new String(ackBytes);
                            Log.d(TAG, "THE 97BT ACK : " + ackText);

                            // Strips NUL, line feed, form feed and U+FFFD before comparing. Bytes
                            // that do not decode become U+FFFD, so they do not spoil the match.
                            String strBytes = ackText.replaceAll("\000", "").replaceAll("\n", "").replaceAll("\f", "").replaceAll("\uFFFD", "").trim();

                            Log.d(TAG, "THE 97BT ACK : " + strBytes);

                            // A 2-byte code not matched below leaves LOOP_FLAG set, so the loop
                            // blocks on the next read. "99" ends nothing here; it only clears
                            // ATR_FLAG and keeps waiting.
                            if (strBytes.equals("99")) {
                                BT_MESSAGE = "OPERATION SUCCESS";
                                ATR_FLAG = false;
                            } else if (strBytes.equals("06")) {

                                BT_MESSAGE = "MAXIMUM LENGTH EXCEEDED";
                                LOOP_FLAG = false;
                            } else if (strBytes.equals("12")) {
                                BT_MESSAGE = "LENGTH ERROR";
                                LOOP_FLAG = false;
                            } else if (strBytes.equals("24")) {
                                BT_MESSAGE = "SCR OPEN ERROR";
                                LOOP_FLAG = false;
                            } else if (strBytes.equals("25")) {
                                BT_MESSAGE = "CARD SELECTION FAILED";
                                LOOP_FLAG = false;
                            } else if (strBytes.equals("26")) {
                                BT_MESSAGE = "CARD NOT PRESENT";
                                LOOP_FLAG = false;
                            } else if (strBytes.equals("27")) {
                                BT_MESSAGE = "IFD POWER UP FAILED";
                                LOOP_FLAG = false;
                            } else if (strBytes.equals("28")) {
                                BT_MESSAGE = "OPERATION FAILED";
                                LOOP_FLAG = false;
                            }
                        }
                        else if (bts == 1)
                        {
                            String ackText = new String(ackBytes);
                            Log.d(TAG, "THE 97BT ACK : " + ackText);

                            String strBytes = ackText.replaceAll("\000", "").replaceAll("\n", "").replaceAll("\f", "").replaceAll("\uFFFD", "").trim();

                            Log.d(TAG, "THE 97BT ACK : " + strBytes);

                            // A single "N" ends the wait with a resend request. Any other single
                            // byte keeps reading.
                            if (strBytes.equals("N")) {
                                BT_MESSAGE = "RESEND THE DATA";
                                LOOP_FLAG = false;
                            }
                        }
                        break;

                    case 300:

                        Log.d(TAG, "THE AVAILABLE BYTES : " + bts);
                        byte[] atrBytes;
                        atrBytes = new byte[bts];

                        for (int j = 0; j < bts; j++) {
                            byte b = packetBytes[j];
                            atrBytes[j] = b;
                        }

                        // bytes 1-2 carry the payload length, the payload starts at offset 3
                        byte[] lengthBytes = {
                                atrBytes[1], atrBytes[2]
                        };

                        int totalPackLength = byteArrayTo2Int(lengthBytes);

                        // The declared length must fit in the bytes actually read after the 3-byte
                        // header, so the copy loop below never runs past atrBytes; a negative or
                        // oversized length ends the wait without touching BT_MESSAGE.
                        if (totalPackLength < 0 || totalPackLength > bts - 3) {
                            LOOP_FLAG = false;
                            break;
                        }


                        byte[] cadRespTypeBytes;
                        cadRespTypeBytes = new byte[totalPackLength];

                        int k = 0;
                        // Copies payload bytes from offset 3 onward; for example, a declared
                        // length of 4 copies atrBytes[3] through atrBytes[6].
                        for (int i = 3; i < (totalPackLength + 3); i++) {
                            cadRespTypeBytes[k] = atrBytes[i];

                            k++;
                        }


                        if (cadRespTypeBytes.length > 0) {

                            // Every non-empty payload goes to the callback before the status word
                            // is examined, so the callback also sees error replies.
                            ifdCallback.onIFDATRResponce(cadRespTypeBytes);


                            if (cadRespTypeBytes.length == 2) {
                                // -112, 0 is the status word 0x90 0x00; 105, -123 is 0x69 0x85;
                                // 106, -122 is 0x6A 0x86. Any other 2-byte payload keeps the loop
                                // reading.
                                if (cadRespTypeBytes[0] == -112 && cadRespTypeBytes[1] == 0) {
                                    BT_MESSAGE = "OPERATION SUCCESS";
                                    LOOP_FLAG = false;
                                } else if (cadRespTypeBytes[0] == 105 && cadRespTypeBytes[1] == -123) {
                                    BT_MESSAGE = "NO RECORDS FOUND";
                                    LOOP_FLAG = false;
                                } else if (cadRespTypeBytes[0] == 106 && cadRespTypeBytes[1] == -122) {
                                    BT_MESSAGE = "0 NO RECORD NOT FOUND";
                                    LOOP_FLAG = false;
                                }
                            } else if (totalPackLength == 4) {
                                if (cadRespTypeBytes[totalPackLength - 2] == -112 && cadRespTypeBytes[totalPackLength - 1] == 0) {

                                    byte[] dataBytes = {
                                            cadRespTypeBytes[0], cadRespTypeBytes[1]
                                    };

                                    int records = byteArrayTo2Int(dataBytes);
                                    BT_MESSAGE = "Number of Records : "+Integer.toString(records);

                                    LOOP_FLAG = false;
                                }
                            } else if (cadRespTypeBytes.length > 4) {

                                List<Byte> dataList = new ArrayList<Byte>();


                                // The last two payload bytes are the status word and are checked
                                // before the data is used.
                                if (cadRespTypeBytes[totalPackLength - 2] == -112 && cadRespTypeBytes[totalPackLength - 1] == 0) {

                                    for (int l = 0; l < totalPackLength; l++) {
                                        // Bytes equal to -1 (0xFF) are dropped, so the list can be
                                        // shorter than the payload. The status word is still its
                                        // last two entries.
                                        if (cadRespTypeBytes[l] != -1)
                                            dataList.add(cadRespTypeBytes[l]);
                                    }

                                    // The status word (the last two entries) is left out.
                                    byte[] fileBytes = new byte[dataList.size() - 2];

                                    for (int m = 0; m < (dataList.size() - 2); m++) {
                                        fileBytes[m] = dataList.get(m);
                                    }

                                    BT_MESSAGE = "Record Data : " + new String(fileBytes);
                                    LOOP_FLAG = false;

                                } else if (cadRespTypeBytes[totalPackLength - 2] == -64 && cadRespTypeBytes[totalPackLength - 1] == 33) {
                                    BT_MESSAGE = "CARD NOT PRESENT";
                                    LOOP_FLAG = false;
                                } else if (ATR_FLAG == true && atrResponceCheck.equals("ATR RESPONCE SUCCESS")) {

                                    BT_MESSAGE = "OPERATION SUCCESS";
                                    ifdCallback.onIFDATRResponce(cadRespTypeBytes);
                                    ATR_FLAG = false;
                                    LOOP_FLAG = false;
                                } else {
                                    LOOP_FLAG = false;
                                }
                            }
                        }
                        break;
                    // Any other count, including -1 at end of stream, stops the loop with
                    // "BROKEN PIPE ERROR".
                    default:
                        BT_MESSAGE = "BROKEN PIPE ERROR";
                        LOOP_FLAG = false;
                        break;
                }

            } catch (IOException e) {
                e.printStackTrace();
                return "BROKEN PIPE ERROR";
            }
        }


        return BT_MESSAGE;
    }

    /**
     * Waits for the reply to an RFID operation and maps its 2-byte status code or 32-byte data
     * block to a message.
     */
    private String btRfidErrorMessages(InputStream mInputStream) {


        LOOP_FLAG = true;
        Log.d(TAG, "THE LOOP CHECKING : " + LOOP_FLAG);
        while (LOOP_FLAG) {

            try {
                int bts = mInputStream.read(packetBytes);

                switch (bts) {

                    case 1:
                    case 2:

                        byte[] ackBytes;
                        ackBytes = new byte[bts];
                        Log.d(TAG, "THE AVAILABLE BYTES : " + bts);
                        for (int f = 0; f < bts; f++) {
                            byte b = packetBytes[f];
                            Log.d(TAG, "THE BYTE VALUE : " + b);
                            ackBytes[f] = b;
                        }

                        if (bts == 2) {
                            String ackText = new String(ackBytes);
                            Log.d(TAG, "THE RFID ACK : " + ackText);

                            String strBytes = ackText.replaceAll("\000", "").replaceAll("\n", "").replaceAll("\f", "").replaceAll("\uFFFD", "").trim();

                            Log.d(TAG, "THE RFID ACK : " + strBytes);

                            if (strBytes.equals("34")) {
                                BT_MESSAGE = "TAMA OPEN ERROR";
                                LOOP_FLAG = false;
                            } else if (strBytes.equals("35")) {

                                BT_MESSAGE = "TAMA AUTH FAILED";
                                LOOP_FLAG = false;
                            } else if (strBytes.equals("36")) {
                                BT_MESSAGE = "TAMA WRITE FAILED";
                                LOOP_FLAG = false;
                            } else if (strBytes.equals("37")) {
                                BT_MESSAGE = "TAMA READ FAILED";
                                LOOP_FLAG = false;
                            } else if (strBytes.equals("38")) {
                                BT_MESSAGE = "TAMA TARGET NOT FOUND";
                                LOOP_FLAG = false;
                            } else if (strBytes.equals("39")) {
                                // keep reading for the next response
                            } else if (strBytes.equals("40")) {
                                BT_MESSAGE = "TAMA WRITE SUCCESS";
                                LOOP_FLAG = false;
                            }
                        }
                        else if (bts == 1)
                        {
                            String ackText = new String(ackBytes);
                            Log.d(TAG, "THE 97BT ACK : " + ackText);

                            String strBytes = ackText.replaceAll("\000", "").replaceAll("\n", "").replaceAll("\f", "").replaceAll("\uFFFD", "").trim();

                            Log.d(TAG, "THE 97BT ACK : " + strBytes);

                            if (strBytes.equals("N")) {
                                BT_MESSAGE = "RESEND THE DATA";
                                LOOP_FLAG = false;
                            }
                        }
                        break;

                    case 32:
                        byte[] rfidBytes;
                        rfidBytes = new byte[bts];
                        Log.d(TAG, "THE AVAILABLE BYTES : " + bts);

                        for (int f = 0; f < bts; f++) {
                            byte b = packetBytes[f];
                            rfidBytes[f] = b;
                        }
                        // The 32 raw bytes go through hex and back to text, so the message holds
                        // the bytes as characters.
                        String rfidData = toHexString(rfidBytes);
                        BT_MESSAGE = "RFID DATA : "+hexToString(rfidData);
                        LOOP_FLAG = false;
                        break;

                    default:
                        Log.d(TAG, "THE AVAILABLE BYTES : " + bts);
                        BT_MESSAGE = "BROKEN PIPE ERROR";
                        LOOP_FLAG = false;
                        break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return "BROKEN PIPE ERROR";
            }
        }

        return BT_MESSAGE;
    }

    /**
     * Waits for a device reply. A 325-byte block is parsed into version fields and returned
     * directly, without going through BT_MESSAGE.
     */
    private String btDeviceErrorMessages(InputStream mInputStream) {
        LOOP_FLAG = true;
        Log.d(TAG, "THE LOOP CHECKING IN DEVICE : " + LOOP_FLAG);
        while (LOOP_FLAG) {
            try {
                int bts = mInputStream.read(packetBytes);

                switch (bts) {

                    case 1:
                    case 2:

                        byte[] ackBytes;
                        ackBytes = new byte[bts];
                        Log.d(TAG, "THE AVAILABLE BYTES : " + bts);
                        for (int f = 0; f < bts; f++) {
                            byte b = packetBytes[f];
                            Log.d(TAG, "THE BYTE VALUE : " + b);
                            ackBytes[f] = b;
                        }

                        if (bts == 2) {
                            String ackText = new String(ackBytes);
                            Log.d(TAG, "THE 97BT ACK : " + ackText);

                            String strBytes = ackText.replaceAll("\000", "").replaceAll("\n", "").replaceAll("\f", "").replaceAll("\uFFFD", "").trim();

                            Log.d(TAG, "THE 97BT ACK : " + strBytes);

                            if (strBytes.equals("99")) {
                                BT_MESSAGE = "OPERATION SUCCESS";
                                LOOP_FLAG = false;
                            } else if (strBytes.equals("19")) {
                                // keep reading for the next response
                            } else if (strBytes.equals("31")) {
                                BT_MESSAGE = "APP LOAD FAIL";
                                LOOP_FLAG = false;
                            } else if (strBytes.equals("32")) {
                                BT_MESSAGE = "USB NOT FOUND";
                                LOOP_FLAG = false;
                            }
                        }
                        else if (bts == 1)
                        {
                            String ackText = new String(ackBytes);
                            Log.d(TAG, "THE 97BT ACK : " + ackText);

                            String strBytes = ackText.replaceAll("\000", "").replaceAll("\n", "").replaceAll("\f", "").replaceAll("\uFFFD", "").trim();

                            Log.d(TAG, "THE 97BT ACK : " + strBytes);

                            if (strBytes.equals("N")) {
                                BT_MESSAGE = "RESEND THE DATA";
                                LOOP_FLAG = false;
                            }
                        }
                        break;

                    case 325:

                        Log.d(TAG, "THE AVAILABLE BYTES : " + bts);
                        byte[] deviceInfoBytes;
                        deviceInfoBytes = new byte[bts];

                        for (int m = 0; m < bts; m++) {
                            byte b = packetBytes[m];
                            deviceInfoBytes[m] = b;
                        }

                        // Fixed field layout across 325 bytes: 0-60 U-Boot, 60-110 kernel, 110-210
                        // rootfs, 210-225 pinpad ID, 225-325 app version. The case label
                        // guarantees every range is in bounds.
                        byte[] ubootByte = Arrays.copyOfRange(deviceInfoBytes, 0, 60);
                        String ubootVerString = new String(ubootByte);

                        // NUL padding becomes spaces, and then double spaces are removed. Single
                        // spaces inside a value survive, but runs of spaces collapse unevenly.
                        ubootVerString = ubootVerString.replace('\0', ' ').trim();
                        ubootVerString = ubootVerString.replaceAll("  ", "").trim();
                        Log.d(TAG, "U-Boot Version : " + ubootVerString);

                        byte[] kernelVerByte = Arrays.copyOfRange(deviceInfoBytes, 60, 110);
                        String kernelVerString = new String(kernelVerByte);

                        kernelVerString = kernelVerString.replace('\0', ' ').trim();
                        kernelVerString = kernelVerString.replaceAll("  ", "").trim();
                        Log.d(TAG, "Kernel Version : " + kernelVerString);

                        byte[] linuxRootByte = Arrays.copyOfRange(deviceInfoBytes, 110, 210);
                        String linuxRootString = new String(linuxRootByte);

                        linuxRootString = linuxRootString.replace('\0', ' ').trim();
                        linuxRootString = linuxRootString.replaceAll("  ", "").trim();
                        Log.d(TAG, "Rootfs Version : " + linuxRootString);

                        byte[] pinpadByte = Arrays.copyOfRange(deviceInfoBytes, 210, 225);
                        String pinpadString = new String(pinpadByte);

                        pinpadString = pinpadString.replace('\0', ' ').trim();
                        pinpadString = pinpadString.replaceAll("  ", "").trim();
                        Log.d(TAG, "Pinpad ID : " + pinpadString);

                        byte[] appVerByte = Arrays.copyOfRange(deviceInfoBytes, 225, 325);
                        String appVerString = new String(appVerByte);

                        appVerString = appVerString.replace('\0', ' ').trim();
                        appVerString = appVerString.replaceAll("  ", "").trim();
                        Log.d(TAG, "App Version : " + appVerString);

                        // The output order differs from the byte layout: App Version comes before
                        // Pinpad ID.
                        String deviceInfoString = "U-Boot Version:  " + ubootVerString + "\n\n" + "Kernel Version:  " + kernelVerString + "\n\n"+ "Rootfs Version:  " +linuxRootString + "\n\n"+ "App Version:  " +appVerString + "\n\n"+ "Pinpad ID:  " +pinpadString;

                        LOOP_FLAG = false;

                        return deviceInfoString;
                    default:
                        BT_MESSAGE = "BROKEN PIPE ERROR";
                        LOOP_FLAG = false;
                        break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return "BROKEN PIPE ERROR";
            }
        }

        return BT_MESSAGE;
    }

    /**
     * Waits for an "LS" or "LF" reply to a length-setting command. Other 2-byte replies keep the
     * loop reading.
     */
    private String btSetLengthErrorMessages(InputStream mLengthSetStreams) {


        LOOP_FLAG = true;
        Log.d(TAG, "THE LOOP CHECKING IN LENGTH SET : " + LOOP_FLAG);

        while (LOOP_FLAG) {

            try {
                int bts = mLengthSetStreams.read(packetBytes);

                switch (bts) {

                    case 1:
                    case 2:
                        byte[] ackBytes;
                        ackBytes = new byte[bts];
                        Log.d(TAG, "THE AVAILABLE BYTES : " + bts);
                        for (int f = 0; f < bts; f++) {
                            byte b = packetBytes[f];
                            Log.d(TAG, "THE BYTE VALUE : " + b);
                            ackBytes[f] = b;
                        }

                        if (bts == 2) {
                            String ackText = new String(ackBytes);
                            Log.d(TAG, "THE 97BT ACK : " + ackText);

                            String strBytes = ackText.replaceAll("\000", "").replaceAll("\n", "").replaceAll("\f", "").replaceAll("\uFFFD", "").trim();

                            Log.d(TAG, "THE 97BT ACK : " + strBytes);

                            if (strBytes.equals("LS")) {
                                BT_MESSAGE = "LENGTH SUCCESS";
                                LOOP_FLAG = false;
                            } else if (strBytes.equals("LF")) {

                                BT_MESSAGE = "LENGTH FAILED";
                                LOOP_FLAG = false;
                            }
                        }
                        else if (bts == 1)
                        {
                            String ackText = new String(ackBytes);
                            Log.d(TAG, "THE 97BT ACK : " + ackText);

                            String strBytes = ackText.replaceAll("\000", "").replaceAll("\n", "").replaceAll("\f", "").replaceAll("\uFFFD", "").trim();

                            Log.d(TAG, "THE 97BT ACK : " + strBytes);

                            if (strBytes.equals("N")) {
                                BT_MESSAGE = "RESEND THE DATA";
                                LOOP_FLAG = false;
                            }

                        }
                        break;
                    default:
                        BT_MESSAGE = "BROKEN PIPE ERROR";
                        LOOP_FLAG = false;
                        break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return "BROKEN PIPE ERROR";
            }
        }

        return BT_MESSAGE;
    }

    /**
     * Blocks until a read returns exactly one byte. Reads of other sizes are ignored, so the loop
     * keeps waiting; the end of the stream (-1) or an exception returns "BROKEN PIPE ERROR". Any
     * ack other than "A" or "N" also leaves its failure in btMessage, which the callers return.
     */
    private String readAckByte(InputStream inStream) {

        LOOP_FLAG = true;
        Log.d(TAG, "THE LOOP CHECKING IN READ ACK BYTE : " + LOOP_FLAG);

        while (LOOP_FLAG) {

            try {
                int bts = inStream.read(packetBytes);
                Log.d(TAG, "THE AVAILABLE BYTES : " + bts);
                if (bts == 1) {
                    byte[] ackBytes;
                    ackBytes = new byte[bts];
                    for (int f = 0; f < bts; f++) {
                        byte b = packetBytes[f];
                        ackBytes[f] = b;
                    }

                    operationAck = new String(ackBytes).replaceAll("\n", "").replaceAll("\f", "").replaceAll("\uFFFD", "").trim();
                    // NUL and spaces are removed, so a lone NUL or space byte yields an empty
                    // string.
                    operationAck = operationAck.replace('\0', ' ').trim();
                    operationAck = operationAck.replaceAll(" ", "").trim();
                    Log.d(TAG, "CHECKSUM CHECKING : " + operationAck);
                    LOOP_FLAG = false;
                } else if (bts < 0) {
                    throw new IOException("END OF STREAM");
                }
            } catch (Exception e) {
                e.printStackTrace();
                btMessage = "BROKEN PIPE ERROR";
                return "BROKEN PIPE ERROR";
            }

        }
        if (!operationAck.equals("A") && !operationAck.equals("N")) {
            btMessage = "ERROR IN APP";
        }
        return operationAck;
    }

}
