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
 * This is the main class for communicating with bluetooth printer devices and
 * bluetooth fingerprint scanner devices.
 */
public class DraviVioBT {

	/**
	 * This holds the last template file passed to fingerprintEnroll.
	 */
	private File enrollTemplateName;
	/**
	 * These fields carry transfer state between calls. The instance is not meant for concurrent
	 * transfers.
	 */
	private int chunkLength = 0;
	private int quotient=0;
	private int remainder=0;
	private String btMessage = null;
	private String ackStatus=null;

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

		String BT_LENGTH_ERROR = null;
		String BT_BROKEN_PIPE = null;
		String BT_CHUNK_FAILED = null;
		String BT_APP_ERROR = null;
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
					int imadgatarraylngth = imagebytearray.length;
					byte[] encodeLengthArray = intTo4ByteArray(imadgatarraylngth);
					// Each frame carries 4092 payload bytes, framed as start byte 13, a
					// frame-count byte, the payload, a checksum and terminator 10, which gives
					// 4096 bytes on the wire.
					quotient = imadgatarraylngth / 4092;
					remainder=imadgatarraylngth%4092;

					// This rounds the frame count up. For example, 5000 bytes gives a remainder of
					// 908, a padded size of 8184 and 2 frames. When the length is an exact
					// multiple of 4092, chunkLength is not assigned here and keeps the value left
					// in the field.
					if (remainder != 0) {
						int sizeChunk = imadgatarraylngth+(4092-remainder);
						quotient=sizeChunk/4092;
						this.chunkLength=quotient;
					}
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
					for (int i = 0; i < imadgatarraylngth; i++) {
						buf1.add(imagebytearray[i]);
					}
					// The list is first built as one complete frame: 13, the frame count, buf1,
					// then placeholders 5 and 10. The single-frame path overwrites these with the
					// checksum and the terminator. The multi-frame path reuses the list as a
					// 4096-byte working buffer.
					storeBmpBufferList.add((byte) 13);
					storeBmpBufferList.add((byte) chunkLength);

					for (int i = 0; i < buf1.size(); i++) {
						storeBmpBufferList.add(buf1.get(i));
					}
					storeBmpBufferList.add((byte) 5);
					storeBmpBufferList.add((byte) 10);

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

								remainderBuffer.add((byte) 13);
								remainderBuffer.add((byte) (chunkLength - i));

								for(int rcd=0;rcd<remainder+6+storedConvertExtlength;rcd++){
									remainderBuffer.add(buf1.get((i*4092)+rcd));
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
								remainderBuffer.add((byte) 10);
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
							int checksum=1;
							int count=0;

							while(checksum<(8+storedConvertExtlength+remainder)){
								checksumBuf[count]=storeBmpBufferList.get(checksum);
								checksum++;
								count++;
							}

							// These two writes replace the 5 and 10 placeholders that were
							// appended after buf1.
							storeBmpBufferList.set(8+storedConvertExtlength+remainder, checkSum(checksumBuf));
							storeBmpBufferList.set(8+storedConvertExtlength+remainder+1, (byte) 10);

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
							BT_CHUNK_FAILED = "CHUNK FAILED";
							return BT_CHUNK_FAILED;
						}

						storeBmpBufferList.set(0, (byte) 13);
						storeBmpBufferList.set(1, (byte) (chunkLength - (i)));

						int aCount = 0;

						// List indices 2 to 4093 hold the 4092 payload bytes for frame i. They are
						// copied from buf1 at offset i*4092.
						for (int j = 2; j < 4094; j++) {

							storeBmpBufferList
									.set(j, buf1.get((i * 4092) + aCount));
							aCount++;
						}

						byte[] checksumBuf = new byte[4094];

						int checksum = 1;
						int checkcount = 0;

						// The checksum input is list indices 1 to 4093: the count byte and the
						// payload, without the leading 13.
						while (checksum < 4094) {

							checksumBuf[checkcount] = storeBmpBufferList.get(
									checksum).byteValue();
							checksum++;
							checkcount++;
						}

						storeBmpBufferList.set(4094, checkSum(checksumBuf));
						storeBmpBufferList.set(4095, (byte) 10);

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
							BT_BROKEN_PIPE = "BROKEN PIPE ERROR";
							return BT_BROKEN_PIPE;
						}
						this.quotient--;
					}
				} else if (LENGTHSTATUS.equals("LENGTH FAILED")) {
					BT_LENGTH_ERROR = "LENGTH SET FAILED";
					return BT_LENGTH_ERROR;
				} else if (LENGTHSTATUS.equals("BROKEN PIPE ERROR")) {
					BT_BROKEN_PIPE = "BROKEN PIPE ERROR";
					return BT_BROKEN_PIPE;
				} else {
					BT_APP_ERROR = "ERROR IN APP";
					return BT_APP_ERROR;
				}
                // Read the Response received from printer after storing the logo on the printer
				// The response may contain success acknowledgement or error message
				this.ackStatus = readAckByte(mInputStream);

				// "A" is followed by a status message read from the stream, and "N" asks for the
				// data to be sent again. For any other value, the method returns whatever
				// btMessage already holds from an earlier call on this instance.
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

		String BT_LENGTH_ERROR = null;
		String BT_BROKEN_PIPE = null;
		String BT_CHUNK_FAILED = null;
		String BT_APP_ERROR = null;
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

				int hexarraylngth = hexfilebytearray.length;
				byte[] encodeLengthArray = intTo4ByteArray(hexarraylngth);
				// The chunking rules match the image transfer: 4092 payload bytes per 4096-byte
				// frame, with the count rounded up. Unlike the image transfer, buf1 here has no
				// name field.
				quotient = hexarraylngth / 4092;
				remainder=hexarraylngth % 4092;

				if (remainder != 0) {
					int sizeChunk = hexarraylngth+(4092-remainder);
					quotient=sizeChunk/4092;
					this.chunkLength=quotient;
				}

				buf1.add((byte) 0x01);
				buf1.add((byte) 0x06);
				buf1.add(encodeLengthArray[1]);
				buf1.add(encodeLengthArray[2]);
				buf1.add(encodeLengthArray[3]);

				for (int i = 0; i < hexarraylngth; i++) {
					buf1.add(hexfilebytearray[i]);
				}

				printLangBufferList.add((byte) 13);
				printLangBufferList.add((byte) chunkLength);

				for (int i = 0; i < buf1.size(); i++) {
					printLangBufferList.add(buf1.get(i));
				}
				printLangBufferList.add((byte) 5);
				printLangBufferList.add((byte) 10);

				for (int i = 0; i < this.chunkLength; i++) {

					if(this.quotient==1){

						if((this.quotient==1)&&(i>0)){
							List<Byte> remainderBuffer=new ArrayList<Byte>();

							remainderBuffer.add((byte) 13);
							remainderBuffer.add((byte) (chunkLength - i));

							// The last frame reads remainder + 5 bytes starting at offset i*4092
							// in buf1.
							for(int rcd=0;rcd<remainder+5;rcd++){
								remainderBuffer.add(buf1.get((i*4092)+rcd));
							}
							byte[] lastChunkRcd=new byte[remainderBuffer.size()];
							int col1=0;
							for(int rfc=1;rfc<remainderBuffer.size();rfc++){
								lastChunkRcd[col1]=remainderBuffer.get(rfc);
								col1++;
							}
							remainderBuffer.add(checkSum(lastChunkRcd));
							remainderBuffer.add((byte) 10);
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

						int checksum=1;
						int count=0;

						while(checksum<(7+remainder)){
							checksumBuf[count]=printLangBufferList.get(checksum);
							checksum++;
							count++;
						}

						// These two writes overwrite the trailing 5 and 10 placeholders with the
						// checksum and the terminator.
						printLangBufferList.set(7+remainder, checkSum(checksumBuf));
						printLangBufferList.set(7+remainder+1, (byte) 10);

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
						BT_CHUNK_FAILED = "CHUNK FAILED";
						return BT_CHUNK_FAILED;
					}

					printLangBufferList.set(0, (byte) 13);
					printLangBufferList.set(1, (byte) (chunkLength - (i)));

					int aCount = 0;

					for (int j = 2; j < 4094; j++) {

						printLangBufferList.set(j,
								buf1.get((i * 4092) + aCount));
						aCount++;
					}
					// The checksum input is list indices 1 to 4093, excluding the start byte.
					byte[] checksumBuf = new byte[4094];

					int checksum = 1;
					int checkcount = 0;

					while (checksum < 4094) {

						checksumBuf[checkcount] = printLangBufferList.get(checksum).byteValue();
						checksum++;
						checkcount++;

					}

					printLangBufferList.set(4094, checkSum(checksumBuf));
					printLangBufferList.set(4095, (byte) 10);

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
						BT_BROKEN_PIPE = "BROKEN PIPE ERROR";
						return BT_BROKEN_PIPE;
					}
					this.quotient--;
				}
			} else if (LENGTHSTATUS.equals("LENGTH FAILED")) {
				BT_LENGTH_ERROR = "LENGTH SET FAILED";
				return BT_LENGTH_ERROR;
			} else if (LENGTHSTATUS.equals("BROKEN PIPE ERROR")) {
				BT_BROKEN_PIPE = "BROKEN PIPE ERROR";
				return BT_BROKEN_PIPE;
			} else {
				BT_APP_ERROR = "ERROR IN APP";
				return BT_APP_ERROR;
			}

			// This acknowledgement handling matches the image transfer. Any value other than "A"
			// or "N" returns the existing btMessage.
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

		String BT_LENGTH_ERROR = null;
		String BT_BROKEN_PIPE = null;
		// The enroll command announces a length of 2 before the command frame is sent.
		String LENGTHSTATUS = setLength(mOutputStream, mInputStream, 2);
		if (LENGTHSTATUS.equals("LENGTH SUCCESS")) {
			List<Byte> fpEnrollBufferList = new ArrayList<Byte>();

			// The frame is 13, then command bytes 0x01 0x02 0x01, then a checksum over everything
			// after the 13, then terminator 10.
			fpEnrollBufferList.add((byte) 13);
			fpEnrollBufferList.add((byte) 0x01);
			fpEnrollBufferList.add((byte) 0x02);
			fpEnrollBufferList.add((byte) 0x01);

			byte[] checksumBuf = new byte[fpEnrollBufferList.size()];

			int checksum = 1;
			int checkcount = 0;

			while (checksum < fpEnrollBufferList.size()) {

				checksumBuf[checkcount] = fpEnrollBufferList.get(checksum)
						.byteValue();
				checksum++;
				checkcount++;
			}

			fpEnrollBufferList.add(checkSum(checksumBuf));
			fpEnrollBufferList.add((byte) 10);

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
			BT_LENGTH_ERROR = "LENGTH SET FAILED";
			return BT_LENGTH_ERROR;
		} else if (LENGTHSTATUS.equals("BROKEN PIPE ERROR")) {
			BT_BROKEN_PIPE = "BROKEN PIPE ERROR";
			return BT_BROKEN_PIPE;
		} else {
			BT_BROKEN_PIPE = "ERROR IN APP";
			return BT_BROKEN_PIPE;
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

		String BT_LENGTH_ERROR = null;
		String BT_BROKEN_PIPE = null;
		String BT_APP_ERROR = null;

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

			int hexFileLength = templatebytearray.length;

			// The announced length is the template size plus 4.
			String LENGTHSTATUS = setLength(mOutputStream, mInputStream,
					(hexFileLength + 4));

			if (LENGTHSTATUS.equals("LENGTH SUCCESS")) {

			    fpTemplateBufferList.add((byte) 13);
				fpTemplateBufferList.add((byte) 0x01);
				fpTemplateBufferList.add((byte) 0x02);
				fpTemplateBufferList.add((byte) 0x02);

				int hexarraylngth = templatebytearray.length;
				// The template length is sent as two bytes. Only the low 16 bits of the length can
				// be represented.
				byte[] encodeLengthArray = intTo2ByteArray(hexarraylngth);

				fpTemplateBufferList.add(encodeLengthArray[0]);
				fpTemplateBufferList.add(encodeLengthArray[1]);

				for (int i = 0; i < hexarraylngth; i++) {
					fpTemplateBufferList.add(templatebytearray[i]);
				}

				// The checksum covers everything after the leading 13: the command bytes, the two
				// length bytes and the template data.
				byte[] checksumBuf = new byte[fpTemplateBufferList.size()];

				int checksum = 1;
				int checkcount = 0;

				while (checksum < fpTemplateBufferList.size()) {

					checksumBuf[checkcount] = fpTemplateBufferList
							.get(checksum).byteValue();
					checksum++;
					checkcount++;
				}

				fpTemplateBufferList.add(checkSum(checksumBuf));
				fpTemplateBufferList.add((byte) 10);

				byte[] templatebuffer = new byte[fpTemplateBufferList.size()];

				for (int i = 0; i < fpTemplateBufferList.size(); i++) {
					templatebuffer[i] = fpTemplateBufferList.get(i);
				}

				try {

					mOutputStream.write(templatebuffer);
					mOutputStream.flush();

				} catch (IOException e) {
					e.printStackTrace();
					BT_BROKEN_PIPE = "BROKEN PIPE ERROR";
					return BT_BROKEN_PIPE;
				}
			} else if (LENGTHSTATUS.equals("LENGTH FAILED")) {
				BT_LENGTH_ERROR = "LENGTH SET FAILED";
				return BT_LENGTH_ERROR;
			} else if (LENGTHSTATUS.equals("BROKEN PIPE ERROR")) {
				BT_BROKEN_PIPE = "BROKEN PIPE ERROR";
				return BT_BROKEN_PIPE;
			} else {
				BT_APP_ERROR = "ERROR IN APP";
				return BT_APP_ERROR;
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

		String BT_LENGTH_ERROR = null;
		String BT_BROKEN_PIPE = null;
		// The verify command announces a length of 2, just as enroll does.
		String LENGTHSTATUS = setLength(mOutputStream, mInputStream, 2);
		if (LENGTHSTATUS.equals("LENGTH SUCCESS")) {

			List<Byte> fpVerifyBufferList = new ArrayList<Byte>();

			// The frame is 13, then command bytes 0x01 0x02 0x03, then a checksum over the bytes
			// after 13, then 10.
			fpVerifyBufferList.add((byte) 13);
			fpVerifyBufferList.add((byte) 0x01);
			fpVerifyBufferList.add((byte) 0x02);
			fpVerifyBufferList.add((byte) 0x03);

			byte[] checksumBuf = new byte[fpVerifyBufferList.size()];

			int checksum = 1;
			int checkcount = 0;

			while (checksum < fpVerifyBufferList.size()) {

				checksumBuf[checkcount] = fpVerifyBufferList.get(checksum)
						.byteValue();
				checksum++;
				checkcount++;
			}

			fpVerifyBufferList.add(checkSum(checksumBuf));
			fpVerifyBufferList.add((byte) 10);

			byte[] fpVerifyBuffer = new byte[fpVerifyBufferList.size()];

			for (int i = 0; i < fpVerifyBufferList.size(); i++) {
				fpVerifyBuffer[i] = fpVerifyBufferList.get(i);
			}

			try {
				mOutputStream.write(fpVerifyBuffer);
				mOutputStream.flush();

			} catch (IOException e) {
				e.printStackTrace();

				BT_BROKEN_PIPE = "BROKEN PIPE ERROR";
				return BT_BROKEN_PIPE;
			}
			this.ackStatus = readAckByte(mInputStream);

			if (this.ackStatus.equals("A")) {

				this.btMessage = btFingerPrintErrorMessages(mInputStream);
			} else if (this.ackStatus.equals("N")) {

				return "RESEND THE DATA";
			}
		} else if (LENGTHSTATUS.equals("LENGTH FAILED")) {
			BT_LENGTH_ERROR = "LENGTH SET FAILED";
			return BT_LENGTH_ERROR;
		} else if (LENGTHSTATUS.equals("BROKEN PIPE ERROR")) {
			BT_BROKEN_PIPE = "BROKEN PIPE ERROR";
			return BT_BROKEN_PIPE;
		} else {
			BT_BROKEN_PIPE = "ERROR IN APP";
			return BT_BROKEN_PIPE;
		}
		return this.btMessage;
	}
}
