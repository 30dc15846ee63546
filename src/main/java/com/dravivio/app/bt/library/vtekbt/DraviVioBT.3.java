package com.dravivio.app.bt.library.vtekbt;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class DraviVioBT {
	private int chunkLength = 0;
	private int quotient = 0;
	private int remainder = 0;
	private String btMessage = null;
	private String ackStatus = null;
	private String printData = null;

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
		Log.d("VISIONTEKBT", "THE SDCARD PATH : " + sdcardPath);
		externalStorageDir = sdcardPath + "/DynamicData";
		Log.d("VISIONTEKBT", "THE BILL PATH : " + externalStorageDir);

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
		String imageBillPath = null;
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
		Log.d("VISIONTEKBT", "THE SDCARD PATH : " + sdCardDir);
		imageBillPath = "/sdcard/DynamicData";
		Log.d("VISIONTEKBT", "THE BILL PATH : " + imageBillPath);
		billFile = new File(imageBillPath);
		Log.d("VISIONTEKBT", "LENGTH" + billFile.length());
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
				quotient = (file_Len_In_Int / (4092));
				remainder = (file_Len_In_Int % (4092));
				if (remainder != 0) {
					isChunkNeeded = true;
				}
				if (isChunkNeeded) {
					chunk_Rem = 4092 - remainder;

					// Rounds up: e.g. 5000 bytes gives chunk_Rem 3184 and quotient (5000 + 3184) /
					// 4092 = 2.
					quotient = (file_Len_In_Int + chunk_Rem) / (4092);
					chunkLength = quotient;
				}
				tempBufferList.add((byte) 1);
				tempBufferList.add((byte) 12);
				tempBufferList.add((byte) billfileLength[0]);
				tempBufferList.add((byte) billfileLength[1]);
				for (int i = 0; i < file_Len_In_Int; i++) {
					tempBufferList.add((byte) billFileBuffer[i]);
				}
				billFileBufferList.add((byte) 13);
				// Add chunk count in position 1
				billFileBufferList.add((byte) chunkLength);
				for (j = 0; j < tempBufferList.size(); j++) {
					billFileBufferList.add(tempBufferList.get(j));
				}
				billFileBufferList.add((byte) 5);
				// The frame is [13][count][1][12][len hi?][len][payload][5][10]; the trailing 5
				// and 10 reserve the two slots that the checksum and end byte overwrite in each
				// chunk.
				billFileBufferList.add((byte) 10);
				for (int i = 0; i < chunkLength; i++) {
					// quotient counts chunks still to send; it reaches 1 on the last chunk of
					// several, and it is 1 from the start when everything fits in one chunk.
					if (quotient != 1) {
						if (quotient != 0) {
							billFileBufferList.set(0, (byte) 13);
							billFileBufferList.set(1, (byte) (chunkLength - i));
							// add the partition content in billFileBufferList
							// buffer starting from position 2
							for (int m = 0, n = 2; m < 4092; m++, n++) {
								// Each full chunk copies 4092 bytes of header-plus-payload from
								// offset i*4092, so the 4-byte header counts against the first
								// chunk's 4092, not on top of it.
								billFileBufferList.set(n, tempBufferList.get((i * 4092) + m));
							}
							int l = 4092 + 2;
							/*
							 * Construct SEGMENT To make CHK Sum not including
							 * Start of Data and the CHKSUM
							 */

							Recvd_Seg = new byte[4092 + 2];
							// Checksum covers bytes 1..4093: the chunk-count byte and the 4092
							// data bytes, but not the leading 13.
							for (int c = 1, d = 0; c < l; c++, d++) {
								Recvd_Seg[d] = billFileBufferList.get(c);
							}
							// set CHKSUM byte
							billFileBufferList.set((4092 + 2), (byte)checkSum(Recvd_Seg));
							l = 4092 + 3;
							// set End of Transmit byte
							billFileBufferList.set(4092 + 3, (byte) 10);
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
								String SocketError = "BROKEN PIPE ERROR";
								return SocketError;
							}
							// Segment Done
							quotient--;
						} else {
							String returnDownload = "CHUNK FAILED";
							return returnDownload;
						}
					} else if (quotient == 1 && i > 0) // last chunk of several
					{
						List<Byte> finalChunk = new ArrayList<Byte>();
						finalChunk.add((byte) 13);
						finalChunk.add((byte) (chunkLength - i));
						// remainder + 4 bytes are copied because the 4-byte header shifts the
						// tail: with a 5000-byte file, tempBufferList holds 5004 bytes and the
						// second chunk starts at 4092, leaving 912 = 908 + 4.
						for (int m = 0, n = 0; m < remainder + 4; m++, n++) {
							finalChunk.add(tempBufferList.get((i * 4092) + n));
						}

						Recvd_Seg = new byte[finalChunk.size()];

						// Segment for the check sum, without the first byte
						for (int c = 1, d = 0; c < finalChunk.size(); c++, d++) {
							Recvd_Seg[d] = finalChunk.get(c);
						}
						finalChunk.add(checkSum(Recvd_Seg));
						finalChunk.add((byte) 10);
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
						billFileBufferList.set((remainder + 6), (byte)checkSum(Recvd_Seg));
						billFileBufferList.set((remainder + 7), (byte) 10);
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
							String Sock_ERR = "BROKEN PIPE ERROR";
							return Sock_ERR;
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
				quotient = (file_Len_In_Int / (4092));
				remainder = (file_Len_In_Int % (4092));
				if (remainder != 0) {
					isChunkNeeded = true;
				}
				if (isChunkNeeded) {
					chunk_Rem = 4092 - remainder;
					quotient = (file_Len_In_Int + chunk_Rem) / (4092);
					chunkLength = quotient;
				}
				tempBufferList.add((byte) 1);
				tempBufferList.add((byte) 2);
				tempBufferList.add((byte) imagefileLength[1]);
				tempBufferList.add((byte) imagefileLength[2]);
				tempBufferList.add((byte) imagefileLength[3]);
				for (int i = 0; i < file_Len_In_Int; i++) {
					tempBufferList.add((byte) imageFileBuffer[i]);
				}
				imageFileBufferList.add((byte) 13);
				// Add chunk count in position 1
				imageFileBufferList.add((byte) chunkLength);
				for (j = 0; j < tempBufferList.size(); j++) {
					imageFileBufferList.add(tempBufferList.get(j));
				}
				imageFileBufferList.add((byte) 5);
				imageFileBufferList.add((byte) 10);
				for (int i = 0; i < chunkLength; i++) {
					if (quotient != 1) {
						if (quotient != 0) {
							imageFileBufferList.set(0, (byte) 13);
							imageFileBufferList.set(1, (byte) (chunkLength - i));
							// add the partition content in imageFileBufferList
							// buffer starting from position 2
							for (int m = 0, n = 2; m < 4092; m++, n++) {
								imageFileBufferList.set(n, tempBufferList.get((i * 4092) + m));
							}
							int l = 4092 + 2;
							/*
							 * Construct SEGMENT To make CHK Sum not including
							 * Start of Data and the CHKSUM
							 */

							Recvd_Seg = new byte[4092 + 2];
							for (int c = 1, d = 0; c < l; c++, d++) {
								Recvd_Seg[d] = imageFileBufferList.get(c);
							}
							// set CHKSUM byte
							imageFileBufferList.set((4092 + 2), (byte)checkSum(Recvd_Seg));
							l = 4092 + 3;
							// set End of Transmit byte
							imageFileBufferList.set(4092 + 3, (byte) 10);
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
								String SocketError = "BROKEN PIPE ERROR";
								return SocketError;
							}
							// Segment Done
							quotient--;
						} else {
							String returnDownload = "CHUNK FAILED";
							return returnDownload;
						}
					} else if (quotient == 1 && i > 0) // last chunk of several
					{
						List<Byte> finalChunk = new ArrayList<Byte>();
						finalChunk.add((byte) 13);
						finalChunk.add((byte) (chunkLength - i));
						// remainder + 5 accounts for the 5-byte image header shifting the tail
						// into the last chunk.
						for (int m = 0, n = 0; m < remainder + 5; m++, n++) {
							finalChunk.add(tempBufferList.get((i * 4092) + n));
						}

						Recvd_Seg = new byte[finalChunk.size()];

						// Segment for the check sum, without the first byte
						for (int c = 1, d = 0; c < finalChunk.size(); c++, d++) {
							Recvd_Seg[d] = finalChunk.get(c);
						}
						finalChunk.add(checkSum(Recvd_Seg));
						finalChunk.add((byte) 10);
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

						imageFileBufferList.set((remainder + 7),(byte) checkSum(Recvd_Seg));
						imageFileBufferList.set((remainder + 8), (byte) 10);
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
							String Sock_ERR = "BROKEN PIPE ERROR";
							return Sock_ERR;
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
}
