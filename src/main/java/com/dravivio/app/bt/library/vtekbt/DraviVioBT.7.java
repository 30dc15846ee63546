package com.dravivio.app.bt.library.vtekbt;

import com.dravivio.app.bt.library.callback.BTCallback;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the state of one command exchange at a time. The fields are overwritten by each call, so
 * one instance should not run two commands at once. btCallback must be set before a fingerprint
 * method runs, because those methods call it without a null check.
 */
public class DraviVioBT {

    private String btMessage = null;
    private String ackStatus = null;
    private int imageTypeValue = 0;
    private int enrollScanCount = 1;
    private File imageTypeFilename = null;
    BTCallback btCallback= null;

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
            fingerEnrollList.add((byte) 0x0d);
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
            fingerEnrollList.add( (byte) 0x0a);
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
            fingerVerifyList.add((byte) 0x0d);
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
            fingerVerifyList.add( (byte) 0x0a);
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
            fingerImageList.add((byte) 0x0d);
            fingerImageList.add((byte) 0x01);
            fingerImageList.add((byte) 0x08);
            byte[] buffer1 =new byte[fingerImageList.size()];
            int i = 0;
            for(int j = 1; j<fingerImageList.size();j++){
                buffer1[i] = fingerImageList.get(j);
                i++;
            }
            fingerImageList.add( checkSum(buffer1));
            fingerImageList.add( (byte) 0x0a);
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
            fingerImageList.add((byte) 0x0d);
            fingerImageList.add((byte) 0x01);
            fingerImageList.add((byte) 0x09);
            byte[] buffer1 =new byte[fingerImageList.size()];
            int i = 0;
            for(int j = 1; j<fingerImageList.size();j++){
                buffer1[i] = fingerImageList.get(j);
                i++;
            }
            fingerImageList.add( checkSum(buffer1));
            fingerImageList.add( (byte) 0x0a);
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
            ifdCardList.add((byte) 0x0d);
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
            ifdCardList.add( (byte) 0x0a);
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
            // If the acknowledgement is neither "A" nor "N", this returns whatever btMessage held
            // from an earlier call, or null if no call has set it yet.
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
            ifdCardCommandSend.add((byte) 0x0d);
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
            ifdCardCommandSend.add( (byte) 0x0a);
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
            ifdWriteRecordList.add((byte) 0x0d);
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
            ifdWriteRecordList.add( (byte) 0x0a);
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
            ifdReadRecordList.add((byte) 0x0d);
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
            ifdReadRecordList.add( (byte) 0x0a);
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
            ifdNumberOfRecordsList.add((byte) 0x0d);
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
            ifdNumberOfRecordsList.add( (byte) 0x0a);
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
            // the previous btMessage.
            return btMessage;
        }else if(status.equals("LENGTH FAILED")){
            return "LENGTH SET FAILED";
        }else if(status.equals("BROKEN PIPE ERROR")){
            return "BROKEN PIPE ERROR";
        }else{
            return "ERROR IN APP";
        }
    }

}
