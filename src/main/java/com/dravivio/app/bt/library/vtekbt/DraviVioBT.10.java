package com.dravivio.app.bt.library.vtekbt;

import android.annotation.SuppressLint;
import android.util.Log;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DraviVioBT {
	/**
	* Loop control flag for the read loops
	*/
	private boolean LOOP_FLAG;
	/**
	* store packet bytes from device(byte array)
	*/
	private byte[] packetBytes = new byte[PACKETBYTES_LENGTH];
	/**
	* acknowledge bytes (13 and 10) sent to the device after each image block
	*/
	private byte[] fingerBMPIMage = new byte[2];
	/**
	* store image length reported by the device
	*/
	private int intImageLength = 0;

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
		Log.d("VISIONTEKBT", "THE LOOP CHECKING IN FINGERPRINT BMP IMAGE : "+LOOP_FLAG);
		while(LOOP_FLAG){
			try {
				// The read loop waits for a read that returns exactly one byte and stands for "A"
				// once cleaned. Reads of any other size are ignored.
				int size = mInputStream.read(packetBytes);
				if(size==1){
					byte[] packetData = new byte[size];
					for(int count=0;count<size;count++){
						packetData[count] = (byte)packetBytes[count];
					}
					if(size==1){
						String strBuffer = new String(packetData).toString();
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
					// of any other size are ignored.
					int size = mInputStream.read(packetBytes);
					if(size==2){
						byte[] packetData = new byte[size];
						for(int count=0;count<size;count++){
							packetData[count] = (byte)packetBytes[count];
						}
						if(size==2){
							String strBuffer = new String(packetData).toString();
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
			List<Byte> obj = new ArrayList<Byte>();
			List<Byte> fingerBMPImage = new ArrayList<Byte>();
			// the image arrives in 24 blocks, each acknowledged with 13 and 10
			for(int imageLineCount=0;imageLineCount<24;imageLineCount++){
				LOOP_FLAG = true;
				while(LOOP_FLAG){
					try {
						receivedDataSize = mInputStream.read(packetBytesImage);
						if(receivedDataSize>0){
							for(int count=0;count<receivedDataSize;count++){
								obj.add((Byte)packetBytesImage[count]);
							}
							totalFingerImageSize = totalFingerImageSize + receivedDataSize;
						}

						// A block is complete once at least 4096 bytes are buffered. Any bytes
						// past 4094 are dropped when the buffer is cleared, so they never reach
						// the image.
						if(totalFingerImageSize>=4096){
							int count = 0;
							byte[] tempData = new byte[obj.size()];
							for(Byte bytesData:obj){
								if(count<obj.size()){
									tempData[count] = bytesData.byteValue();
									count++;
								}
							}
							start = 2;
							// Each block keeps bytes 2 to 4093, which is 4092 bytes. Over 24
							// blocks that is 98208 bytes.
							end = 4094; //2 start and 2 end bytes of each block are trimmed
							byte[] bmpFinger = Arrays.copyOfRange(tempData, start, end);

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

							for(int index=0;index<bmpFinger.length;index++){
								fingerBMPImage.add(bmpFinger[index]);
							}

							// The 13 and 10 pair is written and flushed after each block is
							// stored, before the next block is read.
							fingerBMPIMage[0] = 0x0D;
							fingerBMPIMage[1] = 0x0A;
							try {
								mOutputStream.write(fingerBMPIMage);
								mOutputStream.flush();
							}catch (IOException e) {
								e.printStackTrace();
								return "BROKEN PIPE ERROR";
							}
							//Resetting
							end = 0;start = 0;totalFingerImageSize = 0;receivedDataSize = 0;
							// The counters and the block buffer are reset so the next block starts
							// from an empty buffer.
							obj.clear();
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
			// The start of 3 skips the length bytes. With 24 full blocks the collected data is
			// 98208 bytes, so end = 98208 - 98205 + intImageLength = intImageLength + 3, and
			// exactly intImageLength bytes are written. For example, a length of 90000 keeps
			// indexes 3 to 90002.
			end = tempData.length-(98205-intImageLength);
			// A reported length above 98205 gives an end beyond the data, and a very small length
			// gives an end before start. Both are rejected before the copy.
			if(end<start || end>tempData.length){
				Log.d("VISIONTEKBT","INVALID IMAGE LENGTH : "+intImageLength);
				return "ERROR";
			}
			// The written file holds only the trimmed image bytes, with no block framing or length
			// bytes.
			byte[] bmpFinger = Arrays.copyOfRange(tempData, start, end);
			FileOutputStream fileOutputStream = null;
			try{
				fileOutputStream = new FileOutputStream(rawImageFingerName);
				fileOutputStream.write(bmpFinger);
			}catch(FileNotFoundException exceptionFile){
				strOperationStatus = "FILE NOT FOUND";
				Log.d("VISIONTEKBT","FILE NOT FOUND : "+exceptionFile);
			}catch (IOException e) {
				strOperationStatus = "FILE WRITING FAILED";
				Log.d("VISIONTEKBT","EXCEPTION IN FILE WRITING : "+e);
			}finally{
				if(fileOutputStream!=null){
					try{
						fileOutputStream.close();
					}catch(IOException exception){
						// A failure while closing replaces any earlier status, including the
						// success status.
						strOperationStatus = "ERROR";
						Log.d("VISIONTEKBT","ERROR WHILE CHOOSING STREAM : "+exception);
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
		Log.d("VISIONTEKBT", "THE LOOP CHECKING IN FINGERPRINT BMP IMAGE : "+LOOP_FLAG);
		while(LOOP_FLAG){
			try {
				int size = mInputStream.read(packetBytes);
				if(size==1){
					byte[] packetData = new byte[size];
					for(int count=0;count<size;count++){
						packetData[count] = (byte)packetBytes[count];
					}
					if(size==1){
						String strBuffer = new String(packetData).toString();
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
							packetData[count] = (byte)packetBytes[count];
						}
						if(size==2){
							String strBuffer = new String(packetData).toString();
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
			List<Byte> obj = new ArrayList<Byte>();
			List<Byte> fingerBMPImage = new ArrayList<Byte>();
			// the image arrives in 24 blocks, each acknowledged with 13 and 10
			for(int imageLineCount=0;imageLineCount<24;imageLineCount++){
				LOOP_FLAG = true;
				while(LOOP_FLAG){
					try {
						receivedDataSize = mInputStream.read(packetBytesImage);
						if(receivedDataSize>0){
							for(int count=0;count<receivedDataSize;count++){
								obj.add((Byte)packetBytesImage[count]);
							}
							totalFingerImageSize = totalFingerImageSize + receivedDataSize;
						}

						// A block is processed only when the buffered total equals 4096 exactly.
						// If a read carries the total past 4096, no block is stored and reading
						// continues.
						if(totalFingerImageSize==4096){
							int count = 0;
							byte[] tempData = new byte[obj.size()];
							for(Byte bytesData:obj){
								if(count<obj.size()){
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
							fingerBMPIMage[0] = 13;
							fingerBMPIMage[1] = 10;
							try {
								mOutputStream.write(fingerBMPIMage);
								mOutputStream.flush();
							} catch (IOException e) {
								e.printStackTrace();
								return "BROKEN PIPE ERROR";
							}
							//Resetting
							end = 0;start = 0;totalFingerImageSize = 0;receivedDataSize = 0;
							obj.clear();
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
				Log.d("VISIONTEKBT","INVALID IMAGE LENGTH : "+intImageLength);
				return "ERROR";
			}
			byte[] bmpFinger = Arrays.copyOfRange(tempData, start, end);
			FileOutputStream fileOutputStream = null;
			try{
				fileOutputStream = new FileOutputStream(bmpImageFingerName);
				fileOutputStream.write(bmpFinger);
			}catch(FileNotFoundException exceptionFile){
				strOperationStatus = "FILE NOT FOUND";
				Log.d("VISIONTEKBT","FILE NOT FOUND : "+exceptionFile);
			}catch (IOException e) {
				strOperationStatus = "FILE WRITING FAILED";
				Log.d("VISIONTEKBT","EXCEPTION IN FILE WRITING : "+e);
			}finally{
				if(fileOutputStream!=null){
					try{
						fileOutputStream.close();
					}catch(IOException exception){
						strOperationStatus = "ERROR";
						Log.d("VISIONTEKBT","ERROR WHILE CHOOSING STREAM : "+exception);
					}
				}
			}
		}
		return strOperationStatus;
	}

}
