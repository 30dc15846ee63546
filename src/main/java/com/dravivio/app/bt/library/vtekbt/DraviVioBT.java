package com.dravivio.app.bt.library.vtekbt;

import com.dravivio.app.bt.library.callback.BTCallback;
import com.dravivio.app.bt.library.callback.IFDCallback;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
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
    private byte[] fingerBMPIMage = new byte[2];
    private byte[] fingerIMageTypes = new byte[2];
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
            // Any other reply returns whatever btMessage still holds from an earlier call, because
            // it is a shared field.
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
            // The announced length uses the character count, while the payload uses the encoded
            // byte count from getBytes. The two agree only when every character encodes to one
            // byte.
            String printTextStatus = setLength(mOutputStream, mInputStream, (4 + text.length()));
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
        String barCodeStatus = setLength(mOutputStream, mInputStream, (5 + barCodeText.length()));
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
        String barCodeStatus = setLength(mOutputStream, mInputStream, 6);
        if(barCodeStatus.equals("LENGTH SUCCESS")){
            List<Byte> barCodeTextList = new ArrayList<>();
            // Command 0x07 is shared with setFontAlign. The byte after it selects the setting:
            // 0x01 for font here, 0x02 for alignment.
            barCodeTextList.add((byte) START_BIT); barCodeTextList.add((byte) 0x01); barCodeTextList.add((byte) 0x01); barCodeTextList.add((byte) 0x07);

            barCodeTextList.add((byte) 0x01); //Font Value Type...
            // Each font value is cast to a byte, so only values 0 to 255 reach the printer
            // unchanged.
            barCodeTextList.add((byte) fontType);
            barCodeTextList.add((byte) fontStyle);
            barCodeTextList.add((byte) fontSize);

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

    // Reset...
    public String printerReset(OutputStream mOutputStream, InputStream mInputStream){
        // Reset carries no payload, so only the fixed length 2 is announced.
        String barCodeStatus = setLength(mOutputStream, mInputStream, 2);
        if(barCodeStatus.equals("LENGTH SUCCESS")){
            List<Byte> barCodeResetList = new ArrayList<>();
            // Command byte 0x08 with no payload bytes: the checksum covers just the two 0x01 bytes
            // and the command byte.
            barCodeResetList.add((byte) START_BIT); barCodeResetList.add((byte) 0x01); barCodeResetList.add((byte) 0x01); barCodeResetList.add((byte) 0x08);

            byte[] barCodeTChecksum = new byte[barCodeResetList.size()]; int barCodeChecksumIndex = 0;
            for(int loop = 1; loop<barCodeResetList.size(); loop++)
                barCodeTChecksum[barCodeChecksumIndex++] = barCodeResetList.get(loop);

            barCodeResetList.add(checkSum(barCodeTChecksum)); barCodeResetList.add((byte) STOP_BIT);

            byte[] barCodeResetBuffer = new byte[barCodeResetList.size()];
            for(int a = 0; a< barCodeResetList.size(); a++){
                barCodeResetBuffer[a] = barCodeResetList.get(a);
            }

            try {
                mOutputStream.write(barCodeResetBuffer); mOutputStream.flush();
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
        String barCodeStatus = setLength(mOutputStream, mInputStream, 4);
        if(barCodeStatus.equals("LENGTH SUCCESS")){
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
        } else if(barCodeStatus.equals("LENGTH FAILED"))
            return "LENGTH SET FAILED";
        else if(barCodeStatus.equals("BROKEN PIPE ERROR"))
            return "BROKEN PIPE ERROR";
        else
            return "ERROR IN APP";
    }

}
