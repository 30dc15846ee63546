package com.dravivio.app.bt.library.vtekbt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds framed commands for a Bluetooth printer and writes them to a caller-supplied stream pair.
 * The chunk counters and the last ack and message are kept in fields, so every call on one
 * instance reads and overwrites the same values.
 */
public class DraviVioBT {
    /**
     * Holds the number of chunks for a bill. It is assigned only when the payload length is not a
     * multiple of 4092, so in every other case it keeps whatever value an earlier call left.
     */
    private int chunkLength = 0;
    private int quotient = 0;
    private int remainder = 0;
    /**
     * Holds the status text from the most recent "A" ack. A reply other than "A" or "N" returns
     * this field unchanged, which may be a previous call's text or null.
     */
    private String btMessage = null;
    private String ackStatus = null;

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
            languageArrayList.add((byte) 0x0D);             //STX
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

            languageArrayList.add((byte) 0x0A);             //ETX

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

        // The announced length is CMD, LENGTH and BBC (3) plus the name length in chars. For
        // example, "logo.bmp" gives 3 + 8 = 11.
        String LENGTH_RETURN_FUNC = setLength(mOutputStream, mInputStream, 3 + bmpFileName.length());

        if (LENGTH_RETURN_FUNC.equals("LENGTH SUCCESS")) {

            printStoredBMPFile = new ArrayList<>();
            printStoredBMPFile.add((byte) 0x0D);        //STX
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

            printStoredBMPFile.add((byte) 0x0A);        //ETX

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
        String LENGTH_RETURN_FUNC = setLength(mOutputStream, mInputStream, 7 + 1 + addData.length());

        if (LENGTH_RETURN_FUNC.equals("LENGTH SUCCESS")) {

            addDataArrayList = new ArrayList<>();
            addDataArrayList.add((byte) 0x0D);        //STX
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

            addDataArrayList.add((byte) 0x0A);        //ETX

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
            printDataArrayList.add((byte) 0x0D);        //STX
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

            printDataArrayList.add((byte) 0x0A);        //ETX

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
                quotient = lengthData / 4092;
                remainder = lengthData % 4092;
                if (remainder != 0) {
                    count = lengthData + (4092-remainder);
                    quotient = count / 4092;
                    chunkLength = quotient;
                }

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
                p5x32DataFile.add((byte) 0x0D);                       //STX
                p5x32DataFile.add((byte) chunkLength);                //COUNT

                //Combine 5x32Data,ETX & LFX
                for (int x = 0; x < p5x32Data.size(); x++){
                    p5x32DataFile.add(p5x32Data.get(x));
                }
                p5x32DataFile.add((byte) 0x05);                     //ETX
                p5x32DataFile.add((byte) 0x0A);                     //LFX

                // The COUNT byte counts down from chunkLength to 1, so the printer can tell the
                // last frame by COUNT 1.
                for(int i=0; i<chunkLength; i++){
                    // While more than one chunk remains, each frame is exactly 4096 bytes. It
                    // holds STX, COUNT, 4092 payload bytes from offset i*4092, BBC at index 4094
                    // and ETX at index 4095.
                    if(quotient != 1) {
                        if(quotient != 0) {

                            p5x32DataFile.set(0, (byte) 0x0D); // STX always 0th position
                            p5x32DataFile.set(1, (byte) (chunkLength - i)); // countDownChunkLength always 1st position
                            j=0; k=2;
                            for(j=0; j<4092; j++){
                                p5x32DataFile.set(k, p5x32Data.get((i*4092)+j));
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
                            p5x32DataFile.set(4095, (byte) 0x0A);    //ETX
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

                            printDataArrayList.add((byte) 0x0D);                    //STX
                            printDataArrayList.add((byte) (chunkLength-i));          //COUNT

                            for(int c=0; c<remainder+4; c++){
                                printDataArrayList.add(p5x32Data.get((i*4092)+c));
                            }

                            byte[] checkSumByteArray = new byte[printDataArrayList.size()];
                            int temp = 0;
                            for (int x = 1; x < printDataArrayList.size(); x++) {   //To skip STX (0th index)
                                checkSumByteArray[temp] = printDataArrayList.get(x);
                                temp++;
                            }

                            printDataArrayList.add(checkSum(checkSumByteArray));   //BBC
                            printDataArrayList.add((byte) 0x0A);        //ETX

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
                            p5x32DataFile.set(remainder+7, (byte) 0x0A);    //ETX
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
            // This is the ceiling division into 4092-byte chunks. Exact multiples leave
            // chunkLength at its previous field value.
            quotient = lengthData / 4092;
            remainder = lengthData % 4092;
            if (remainder != 0) {
                count = lengthData + (4092-remainder);
                quotient = count / 4092;
                chunkLength = quotient;
            }

            p5x32Data.add((byte) 0x01);                           //ST-PrinterGroup
            p5x32Data.add((byte) 0x0C);                           //LI-Line Pitch
            p5x32Data.add(twoByteArray[0]);                       //Data_HI
            p5x32Data.add(twoByteArray[1]);                       //Data_LO

            for (int i = 0; i < lengthData; i++) {
                p5x32Data.add(p5x32File[i]);                        //DATA
            }

            p5x32DataFile.add((byte) 0x0D);                       //STX
            p5x32DataFile.add((byte) chunkLength);                //COUNT

            //Combine 5x32Data,ETX & LFX
            for (int x = 0; x < p5x32Data.size(); x++){
                p5x32DataFile.add(p5x32Data.get(x));
            }
            p5x32DataFile.add((byte) 0x05);                     //ETX
            p5x32DataFile.add((byte) 0x0A);                     //LFX

            int j;
            int k;
            // Each iteration sends one frame. Full 4096-byte frames come first, then the last
            // frame of remainder + 4 payload bytes, or only the prebuilt frame when i is 0.
            for(int i=0; i<chunkLength; i++){
                if(quotient != 1) {
                    if(quotient != 0) {

                        p5x32DataFile.set(0, (byte) 0x0D); // STX always 0th position
                        p5x32DataFile.set(1, (byte) (chunkLength - i)); // countDownChunkLength always 1st position
                        j=0; k=2;
                        for(j=0; j<4092; j++){
                            p5x32DataFile.set(k, p5x32Data.get((i*4092)+j));
                            k++;
                        }

                        byte[] checkSumByteArray = new byte[4094];
                        k=1; j=0;
                        for (k=1; k < 4094; k++) {
                            checkSumByteArray[j] = p5x32DataFile.get(k);    //to skip 0th index value
                            j++;
                        }

                        p5x32DataFile.set(4094, checkSum(checkSumByteArray));     //BBC
                        p5x32DataFile.set(4095, (byte) 0x0A);    //ETX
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

                        printDataArrayList.add((byte) 0x0D);                    //STX
                        printDataArrayList.add((byte) (chunkLength-i));          //COUNT

                        for(int c=0; c<remainder+4; c++){
                            printDataArrayList.add(p5x32Data.get((i*4092)+c));
                        }

                        byte[] checkSumByteArray = new byte[printDataArrayList.size()];
                        int temp = 0;
                        for (int x = 1; x < printDataArrayList.size(); x++) {   //To skip STX (0th index)
                            checkSumByteArray[temp] = printDataArrayList.get(x);
                            temp++;
                        }

                        printDataArrayList.add(checkSum(checkSumByteArray));   //BBC
                        printDataArrayList.add((byte) 0x0A);        //ETX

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
                            p5x32DataFile.set(remainder+7, (byte) 0x0A);    //ETX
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
}
