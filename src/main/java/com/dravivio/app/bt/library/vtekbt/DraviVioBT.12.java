package com.dravivio.app.bt.library.vtekbt;

import android.util.Log;
import com.dravivio.app.bt.library.callback.IFDCallback;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DraviVioBT {

    /**
     * LOOP_FLAG, BT_MESSAGE and packetBytes are shared by every reader method, so two reads on one
     * instance must not run at the same time.
     */
    private boolean LOOP_FLAG;
    private byte[] packetBytes = new byte[PACKETBYTES_LENGTH];
    private boolean ATR_FLAG = false;
    private String BT_MESSAGE = null;
    private String operationAck = null;
    private String atrResponceCheck = null;

    IFDCallback ifdCallback = null;
    /**
     * Reads smart-card reader replies until a final status arrives. An IOException returns "BROKEN
     * PIPE ERROR" instead of the stored message.
     */
    private String btIfdErrorMessages(InputStream mInputStream) {

        LOOP_FLAG = true;
        Log.d("VISIONTEKBT", "THE LOOP CHECKING IN IFD : " + LOOP_FLAG);

        while (LOOP_FLAG) {

            try {
                int bts = mInputStream.read(packetBytes);

                // The switch keys on the exact count returned by one read, so a reply that arrives
                // split across reads lands in a different case or in default.
                switch (bts) {

                    case 1:
                    case 2:

                        byte[] ackBytr;
                        ackBytr = new byte[bts];
                        Log.d("VISIONTEKBT", "THE AVAILABLE BYTES : " + bts);
                        for (int f = 0; f < bts; f++) {
                            byte b = packetBytes[f];
                            Log.d("VISIONTEKBT", "THE BYTE VALUE : " + b);
                            ackBytr[f] = b;
                        }

                        if (bts == 2) {
                            String byt = new String(ackBytr).toString();
                            Log.d("VISIONTEKBT", "THE 97BT ACK : " + byt);

                            // Strips NUL, line feed, form feed and U+FFFD before comparing. Bytes
                            // that do not decode become U+FFFD, so they do not spoil the match.
                            String strBytes = byt.replaceAll("\000", "").replaceAll("\n", "").replaceAll("\f", "").replaceAll("\uFFFD", "").trim();

                            Log.d("VISIONTEKBT", "THE 97BT ACK : " + strBytes);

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
                            String byt = new String(ackBytr).toString();
                            Log.d("VISIONTEKBT", "THE 97BT ACK : " + byt);

                            String strBytes = byt.replaceAll("\000", "").replaceAll("\n", "").replaceAll("\f", "").replaceAll("\uFFFD", "").trim();

                            Log.d("VISIONTEKBT", "THE 97BT ACK : " + strBytes);

                            // A single "N" ends the wait with a resend request. Any other single
                            // byte keeps reading.
                            if (strBytes.equals("N")) {
                                BT_MESSAGE = "RESEND THE DATA";
                                LOOP_FLAG = false;
                            }
                        }
                        break;

                    case 300:

                        Log.d("VISIONTEKBT", "THE AVAILABLE BYTES : " + bts);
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
                                            dataList.add((byte) cadRespTypeBytes[l]);
                                    }

                                    // fileBytes has the full list size, but only size - 2 entries
                                    // are filled, so the last two stay zero. They come out as NUL
                                    // characters in the message.
                                    byte[] fileBytes = new byte[dataList.size()];

                                    for (int m = 0; m < (dataList.size() - 2); m++) {
                                        fileBytes[m] = dataList.get(m);
                                    }

                                    BT_MESSAGE = "Record Data : " + new String(fileBytes).toString();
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
                    // Any other count, including -1 at end of stream, stops the loop and returns
                    // whatever BT_MESSAGE already holds, which may be left over from an earlier
                    // call.
                    default:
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
    private String btRfidErrorMessages(InputStream mtemInputStream) {


        LOOP_FLAG = true;
        Log.d("VISIONTEKBT", "THE LOOP CHECKING : " + LOOP_FLAG);
        while (LOOP_FLAG) {

            try {
                int bts = mtemInputStream.read(packetBytes);

                switch (bts) {

                    case 1:
                    case 2:

                        byte[] ackBytr;
                        ackBytr = new byte[bts];
                        Log.d("VISIONTEKBT", "THE AVAILABLE BYTES : " + bts);
                        for (int f = 0; f < bts; f++) {
                            byte b = packetBytes[f];
                            Log.d("VISIONTEKBT", "THE BYTE VALUE : " + b);
                            ackBytr[f] = b;
                        }

                        if (bts == 2) {
                            String byt = new String(ackBytr).toString();
                            Log.d("VISIONTEKBT", "THE RFID ACK : " + byt);

                            String strBytes = byt.replaceAll("\000", "").replaceAll("\n", "").replaceAll("\f", "").replaceAll("\uFFFD", "").trim();

                            Log.d("VISIONTEKBT", "THE RFID ACK : " + strBytes);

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
                            String byt = new String(ackBytr).toString();
                            Log.d("VISIONTEKBT", "THE 97BT ACK : " + byt);

                            String strBytes = byt.replaceAll("\000", "").replaceAll("\n", "").replaceAll("\f", "").replaceAll("\uFFFD", "").trim();

                            Log.d("VISIONTEKBT", "THE 97BT ACK : " + strBytes);

                            if (strBytes.equals("N")) {
                                BT_MESSAGE = "RESEND THE DATA";
                                LOOP_FLAG = false;
                            }
                        }
                        break;

                    case 32:
                        byte[] atrBytes;
                        atrBytes = new byte[bts];
                        Log.d("VISIONTEKBT", "THE AVAILABLE BYTES : " + bts);

                        for (int f = 0; f < bts; f++) {
                            byte b = packetBytes[f];
                            atrBytes[f] = b;
                        }
                        // The 32 raw bytes go through hex and back to text, so the message holds
                        // the bytes as characters.
                        String rfidData = toHexString(atrBytes);
                        BT_MESSAGE = "RFID DATA : "+hexToString(rfidData);
                        LOOP_FLAG = false;
                        break;

                    default:
                        Log.d("VISIONTEKBT", "THE AVAILABLE BYTES : " + bts);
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
    private String btDeviceErrorMessages(InputStream mtemInputStream) {
        LOOP_FLAG = true;
        Log.d("VISIONTEKBT", "THE LOOP CHECKING IN DEVICE : " + LOOP_FLAG);
        while (LOOP_FLAG) {
            try {
                int bts = mtemInputStream.read(packetBytes);

                switch (bts) {

                    case 1:
                    case 2:

                        byte[] ackBytr;
                        ackBytr = new byte[bts];
                        Log.d("VISIONTEKBT", "THE AVAILABLE BYTES : " + bts);
                        for (int f = 0; f < bts; f++) {
                            byte b = packetBytes[f];
                            Log.d("VISIONTEKBT", "THE BYTE VALUE : " + b);
                            ackBytr[f] = b;
                        }

                        if (bts == 2) {
                            String byt = new String(ackBytr).toString();
                            Log.d("VISIONTEKBT", "THE 97BT ACK : " + byt);

                            String strBytes = byt.replaceAll("\000", "").replaceAll("\n", "").replaceAll("\f", "").replaceAll("\uFFFD", "").trim();

                            Log.d("VISIONTEKBT", "THE 97BT ACK : " + strBytes);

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
                            String byt = new String(ackBytr).toString();
                            Log.d("VISIONTEKBT", "THE 97BT ACK : " + byt);

                            String strBytes = byt.replaceAll("\000", "").replaceAll("\n", "").replaceAll("\f", "").replaceAll("\uFFFD", "").trim();

                            Log.d("VISIONTEKBT", "THE 97BT ACK : " + strBytes);

                            if (strBytes.equals("N")) {
                                BT_MESSAGE = "RESEND THE DATA";
                                LOOP_FLAG = false;
                            }
                        }
                        break;

                    case 325:

                        Log.d("VISIONTEKBT", "THE AVAILABLE BYTES : " + bts);
                        byte[] ubootBtyes;
                        ubootBtyes = new byte[bts];

                        for (int m = 0; m < bts; m++) {
                            byte b = packetBytes[m];
                            ubootBtyes[m] = b;
                        }

                        // Fixed field layout across 325 bytes: 0-60 U-Boot, 60-110 kernel, 110-210
                        // rootfs, 210-225 pinpad ID, 225-325 app version. The case label
                        // guarantees every range is in bounds.
                        byte[] ubootByte = Arrays.copyOfRange(ubootBtyes, 0, 60);
                        String ubootVerString = new String(ubootByte).toString();

                        // NUL padding becomes spaces, and then double spaces are removed. Single
                        // spaces inside a value survive, but runs of spaces collapse unevenly.
                        ubootVerString = ubootVerString.replace('\0', ' ').trim();
                        ubootVerString = ubootVerString.replaceAll("  ", "").trim();
                        Log.d("VISIONTEKBT", "U-Boot Version : " + ubootVerString);

                        byte[] linuxCrnlByte = Arrays.copyOfRange(ubootBtyes, 60, 110);
                        String linuxCrnlString = new String(linuxCrnlByte).toString();

                        linuxCrnlString = linuxCrnlString.replace('\0', ' ').trim();
                        linuxCrnlString = linuxCrnlString.replaceAll("  ", "").trim();
                        Log.d("VISIONTEKBT", "Kernel Version : " + linuxCrnlString);

                        byte[] linuxRootByte = Arrays.copyOfRange(ubootBtyes, 110, 210);
                        String linuxRootString = new String(linuxRootByte).toString();

                        linuxRootString = linuxRootString.replace('\0', ' ').trim();
                        linuxRootString = linuxRootString.replaceAll("  ", "").trim();
                        Log.d("VISIONTEKBT", "Rootfs Version : " + linuxRootString);

                        byte[] pinpadByte = Arrays.copyOfRange(ubootBtyes, 210, 225);
                        String pinpadString = new String(pinpadByte).toString();

                        pinpadString = pinpadString.replace('\0', ' ').trim();
                        pinpadString = pinpadString.replaceAll("  ", "").trim();
                        Log.d("VISIONTEKBT", "Pinpad ID : " + pinpadString);

                        byte[] appVerByte = Arrays.copyOfRange(ubootBtyes, 225, 325);
                        String appVerString = new String(appVerByte).toString();

                        appVerString = appVerString.replace('\0', ' ').trim();
                        appVerString = appVerString.replaceAll("  ", "").trim();
                        Log.d("VISIONTEKBT", "App Version : " + appVerString);

                        // The output order differs from the byte layout: App Version comes before
                        // Pinpad ID.
                        String deviceInfoString = "U-Boot Version:  " + ubootVerString + "\n\n" + "Kernel Version:  " + linuxCrnlString + "\n\n"+ "Rootfs Version:  " +linuxRootString + "\n\n"+ "App Version:  " +appVerString + "\n\n"+ "Pinpad ID:  " +pinpadString;

                        LOOP_FLAG = false;

                        return deviceInfoString;
                    default:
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
        Log.d("VISIONTEKBT", "THE LOOP CHECKING IN LENGTH SET : " + LOOP_FLAG);

        while (LOOP_FLAG) {

            try {
                int bts = mLengthSetStreams.read(packetBytes);

                switch (bts) {

                    case 1:
                    case 2:
                        byte[] ackBytr;
                        ackBytr = new byte[bts];
                        Log.d("VISIONTEKBT", "THE AVAILABLE BYTES : " + bts);
                        for (int f = 0; f < bts; f++) {
                            byte b = packetBytes[f];
                            Log.d("VISIONTEKBT", "THE BYTE VALUE : " + b);
                            ackBytr[f] = b;
                        }

                        if (bts == 2) {
                            String byt = new String(ackBytr).toString();
                            Log.d("VISIONTEKBT", "THE 97BT ACK : " + byt);

                            String strBytes = byt.replaceAll("\000", "").replaceAll("\n", "").replaceAll("\f", "").replaceAll("\uFFFD", "").trim();

                            Log.d("VISIONTEKBT", "THE 97BT ACK : " + strBytes);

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
                            String byt = new String(ackBytr).toString();
                            Log.d("VISIONTEKBT", "THE 97BT ACK : " + byt);

                            String strBytes = byt.replaceAll("\000", "").replaceAll("\n", "").replaceAll("\f", "").replaceAll("\uFFFD", "").trim();

                            Log.d("VISIONTEKBT", "THE 97BT ACK : " + strBytes);

                            if (strBytes.equals("N")) {
                                BT_MESSAGE = "RESEND THE DATA";
                                LOOP_FLAG = false;
                            }

                        }
                        break;
                    default:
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
     * Blocks until a read returns exactly one byte. Reads of any other size, including -1, are
     * ignored, so the loop keeps waiting.
     */
    private String readAckByte(InputStream inStream) {

        LOOP_FLAG = true;
        Log.d("VISIONTEKBT", "THE LOOP CHECKING IN READ ACK BYTE : " + LOOP_FLAG);

        while (LOOP_FLAG) {

            try {
                int bts = inStream.read(packetBytes);
                Log.d("VISIONTEKBT", "THE AVAILABLE BYTES : " + bts);
                if (bts == 1) {
                    byte[] ackBytr;
                    ackBytr = new byte[bts];
                    for (int f = 0; f < bts; f++) {
                        byte b = packetBytes[f];
                        ackBytr[f] = b;
                    }

                    operationAck = new String(ackBytr).toString().replaceAll("\n", "").replaceAll("\f", "").replaceAll("\uFFFD", "").trim();
                    // NUL and spaces are removed, so a lone NUL or space byte yields an empty
                    // string.
                    operationAck = operationAck.replace('\0', ' ').trim();
                    operationAck = operationAck.replaceAll(" ", "").trim();
                    Log.d("VISIONTEKBT", "CHECKSUM CHECKING : " + operationAck);
                    LOOP_FLAG = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "BROKEN PIPE ERROR";
            }

        }
        return operationAck;
    }

}
