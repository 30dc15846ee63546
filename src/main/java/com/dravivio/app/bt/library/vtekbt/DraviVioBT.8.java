package com.dravivio.app.bt.library.vtekbt;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Log;

import com.dravivio.app.bt.library.bmpconverter.BitmapConvertor;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/*
 * Builds and sends device commands over Bluetooth (format, RFID, printer,
 * device info, application load, PIN) and handles image scaling and BMP conversion.
 */
public class DraviVioBT {
	private String btMessage = null;
	private String ackStatus = null;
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
			ifdFormatCardsList.add((byte) 0x0D); // SYNC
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
			byte[] checkSum = new byte[ifdFormatCardsList.size()];
			// The checksum covers every byte after SYNC, so it starts at index 1. The array is one
			// slot longer than needed and its last slot stays 0, which leaves the XOR unchanged.
			for (int i = 1, j = 0; i < ifdFormatCardsList.size(); i++, j++) {
				checkSum[j] = ifdFormatCardsList.get(i).byteValue();
			}
			ifdFormatCardsList.add(checkSum(checkSum));
			ifdFormatCardsList.add((byte) 0x0A); // EXT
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
			// If the acknowledgement is neither "A" nor "N", this returns btMessage left over from
			// an earlier call, or null if no call has set it yet.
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
		// Data of 16 characters or more is refused before anything is sent, despite the message
		// text. The length check counts chars, while getBytes below may give more bytes for
		// non-ASCII text.
		if(rfidWriteData.length()<16){
		 // 7 plus the key length plus the data length. For a 6-byte key and 10 characters this is
		 // 23, one less than the bytes from ADR through the data.
		 status =  setLength(mOutputStream, mInputStream, 7 + rfidKey.length + rfidWriteData.length());
		} else {
		return "DATA SHOULD NOT EXCEED 16";
		}
		if (status.equals("LENGTH SUCCESS")) {
			List<Byte> rfidWriteList = new ArrayList<Byte>();
			rfidWriteList.add((byte) 0x0D); // SYNC
			rfidWriteList.add((byte) 0x01); // ADR
			rfidWriteList.add((byte) 0x07); // Length
			rfidWriteList.add((byte) 0x01);// Command
			rfidWriteList.add((byte) cardNumber); //card number
			rfidWriteList.add((byte) athenticationBlockAddress);//component
			rfidWriteList.add((byte) KEYA);//KEYA
			rfidWriteList.add((byte) writeBlockAddress); //block number
			// The length byte comes from the char count, while the bytes sent come from getBytes
			// in the platform charset. These match only when each char encodes to one byte.
			rfidWriteList.add((byte) rfidWriteData.length());  //Write Data Length         
			byte rfidWriteData2[] = rfidWriteData.getBytes();
			for (int i = 0; i < rfidKey.length; i++) { // Key
				rfidWriteList.add(rfidKey[i]);
			}
			for (int i = 0; i < rfidWriteData2.length; i++) { // write data
				rfidWriteList.add(rfidWriteData2[i]);
			}
			byte[] checkSum = new byte[rfidWriteList.size()];
			for (int i = 1, j = 0; i < rfidWriteList.size(); i++, j++) {
				checkSum[j] = rfidWriteList.get(i).byteValue();
			}
			rfidWriteList.add(checkSum(checkSum));
			rfidWriteList.add((byte) 0x0A); // EXT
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
			rfidReadList.add((byte) 0x0D); // SYNC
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
			byte[] checkSum = new byte[rfidReadList.size()];
			for (int i = 1, j = 0; i < rfidReadList.size(); i++, j++) {
				checkSum[j] = rfidReadList.get(i).byteValue();
			}
			rfidReadList.add(checkSum(checkSum));
			rfidReadList.add((byte) 0x0A); // EXT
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
			deviceTestPrintList.add((byte) 0x0D); // SYNC
			deviceTestPrintList.add((byte) 0x01); // ADR
			deviceTestPrintList.add((byte) 0x01);
			deviceTestPrintList.add((byte) 0x0D);
			byte[] checkSum = new byte[deviceTestPrintList.size()];
			for (int i = 1, j = 0; i < deviceTestPrintList.size(); i++, j++) {
				checkSum[j] = deviceTestPrintList.get(i).byteValue();
			}
			deviceTestPrintList.add(checkSum(checkSum));
			deviceTestPrintList.add((byte) 0x0A); // EXT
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
			devInfoList.add((byte) 0x0D); // SYNC
			devInfoList.add((byte) 0x01); // ADR
			devInfoList.add((byte) 0x05);
			devInfoList.add((byte) 0x05);
			byte[] checkSum = new byte[devInfoList.size()];
			for (int i = 1, j = 0; i < devInfoList.size(); i++, j++) {
				checkSum[j] = devInfoList.get(i).byteValue();
			}
			devInfoList.add(checkSum(checkSum));
			devInfoList.add((byte) 0x0A); // EXT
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
			appLoadList.add((byte) 0x0D); // SYNC
			appLoadList.add((byte) 0x01); // ADR
			appLoadList.add((byte) 0x06);
			appLoadList.add((byte) 0x01);
			byte[] checkSum = new byte[appLoadList.size()];
			for (int i = 1, j = 0; i < appLoadList.size(); i++, j++) {
				checkSum[j] = appLoadList.get(i).byteValue();
			}
			appLoadList.add(checkSum(checkSum));
			appLoadList.add((byte) 0x0A); // EXT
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
			setBTPinList.add((byte) 0x0D); // SYNC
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
			byte[] checkSum = new byte[setBTPinList.size()];
			for (int i = 1, j = 0; i < setBTPinList.size(); i++, j++) {
				checkSum[j] = setBTPinList.get(i).byteValue();
			}
			setBTPinList.add(checkSum(checkSum));
			setBTPinList.add((byte) 0x0A); // EXT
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
		lengthList.add((byte) 0x0D); // SYNC
		lengthList.add(dataLength[1]);// Length[0]
		lengthList.add(dataLength[2]);	// Length[1]
		lengthList.add(dataLength[3]);	// Length[2]
		// Checksum is the XOR of the four length bytes, e.g. length 8 gives 00 00 00 08 and
		// checksum 0x08.
		lengthList.add(checkSum(dataLength));	// Checksum
		lengthList.add((byte) 0x0A); // EXT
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
		Log.d("VISIONTEKBT", "STATUS : " + status);
		return status;
	}

	/**
	 * This function is used to convert integer to byte array
	 * 
	 * @param i convert the integer value
	 */
	private static final byte[] intTo4ByteArray(int i) {
		byte[] data = new byte[4];
		int first = 24;
		// The unsigned shift gives big-endian order, e.g. 300 becomes 00 00 01 2C.
		data[0] = (byte) (i >>> first);
		int second = 16;
		data[1] = (byte) (i >>> second);
		int third = 8;
		data[2] = (byte) (i >>> third);
		int fourth = 0;
		data[3] = (byte) (i >>> fourth);
		return data;
	}
	
	/**
	 * This function is used to convert integer to byte array
	 * 
	 * @param i convert the integer value
	 */
	private static final byte[] intTo2ByteArray(int i) {
		byte[] data = new byte[2];
		int first = 8;
		// The same big-endian layout in two bytes, e.g. 300 becomes 01 2C.
		data[0] = (byte) ((i >> first) & 0xFF);
		int second = 0;
		data[1] = (byte) ((i >> second) & 0xFF);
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
		int first = 8;
		int second = 0xff; 
		// Masking each byte with 0xff stops sign extension, so {0x01, 0xFF} gives 511 and not a
		// negative value.
		val = val | (b[0] & second);
		val = val << first;
		val = val | (b[1] & second);
		return val;
	}

	/**
	 * This function is used to convert four bytes into an int value
	 * @param b four bytes, high byte first
	 */
	private static int byteArrayTo4Int(byte[] b) {
		int first = 24;
		int second = 0xff;
		// b[0] is not masked, but shifting left by 24 pushes any sign bits out, so {0x00, 0x00,
		// 0x01, 0x2C} gives 300.
		return (int) (b[0] << first) | (b[1] & second) << 16
				| (b[2] & second) << 8
				| (b[3] & second);
	}

	/**
	 * This function is used to convert byte array to string
	 * @param hexData converts the hex data to string 
	 */
	private static String toHexString(byte[] hexData) {
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < hexData.length; i++) {
			// "%x" prints no leading zero, so 0x05 becomes "5" and 0x50 becomes "50". Different
			// arrays can therefore give the same string, and hexToString cannot reliably reverse
			// the output.
			stringBuilder.append(String.format("%x", (byte) hexData[i]));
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
		// This bounds-only decode fills in the size without making a bitmap, so optionsHeight
		// matches the full decode below. That makes sy 1, and only the width is scaled.
		BitmapFactory.decodeFile(scaleImageName, imageOptions);
		int optionsWidth = imageOptions.outWidth;
		int optionsHeight = imageOptions.outHeight;
		Log.d("VISIONTEKBT","OPT WIDTH AND OPT HEIGHT : "+optionsWidth+" "+optionsHeight);
		Log.d("VISIONTEKBT","IN IMAGE SCALING");
		// decodeFile returns null for an unreadable file, and the getWidth call below then throws.
		bitmap = BitmapFactory.decodeFile(scaleImageName);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Log.d("VISIONTEKBT","WIDTH AND HEIGHT : "+width+" "+height);
		// Scales to the requested width without keeping the aspect ratio, e.g. 400 wide to 384
		// gives sx = 0.96 and height unchanged.
		float sx = (float) userWidth / width;
		float sy = (float) optionsHeight/ height;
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
	
	private String bmpConversion(String bmpfile) {
		Log.d("VISIONTEKBT","IN BMP CONERSION");
		Bitmap inputBitmap = BitmapFactory.decodeFile(bmpfile);
		String bmpPath = null;
		BitmapConvertor convertor = new BitmapConvertor();
		// The result depends on BitmapConvertor; a null inputBitmap from an unreadable file is
		// passed straight through.
		bmpPath = convertor.convertBitmap(inputBitmap, "bmp_image");
		return bmpPath;
	}
	
	
}
