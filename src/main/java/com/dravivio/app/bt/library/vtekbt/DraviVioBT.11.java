package com.dravivio.app.bt.library.vtekbt;

import android.annotation.SuppressLint;
import android.util.Log;
import com.dravivio.app.bt.library.callback.BTCallback;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class DraviVioBT {

	private boolean LOOP_FLAG;
	private byte[] fingerIMageTypes = new byte[2];
	private byte[] packetBytes = new byte[PACKETBYTES_LENGTH];
	private String BT_MESSAGE=null;
	private int imageTypeValue=0;
	private int enrollScanCount=1;
	private int enrollSuccessCount=0;
	private int enrollFingerIndex=0;
	private int intImageLength=0;
	private Thread workerThread = null;
	private File imageTypeFilename=null;
	BTCallback btCallback=null;
	
	@SuppressLint("SdCardPath")
	private void btFingerPrintErrorCallbackMessages(final InputStream mInputStream,final OutputStream mOutputStream){
		
		// The flag must be true before the thread starts, or the while loop would never run.
		LOOP_FLAG=true;
        Log.d("VISIONTEKBT", "THE LOOP CHECKING IN FINGERPRINT : "+LOOP_FLAG);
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
									Log.d("VISIONTEKBT", "THE AVAILABLE BYTES : "+availbytes);
									for(int i=0;i<availbytes;i++){
										byte s=packetBytes[i];
										Log.d("VISIONTEKBT", "THE BYTE VALUE : "+s);
										ack[i]=s;
									}
									String byteValue=new String(ack).toString();
									Log.d("VISIONTEKBT", "THE 97BT ACK : "+byteValue);
									// NUL, LF, FF and the replacement character left by
									// undecodable bytes are stripped so that padding does not
									// break the equals checks below.
									byteValue = byteValue.replaceAll("\0",	"");
									byteValue = byteValue.replaceAll("\n",	"");
									byteValue = byteValue.replaceAll("\f",	"");
									byteValue = byteValue.replaceAll("\uFFFD",	"");
									byteValue = byteValue.trim();
									Log.d("VISIONTEKBT", "THE 97BT ACK : "+byteValue);
									if(byteValue.equals("N")){
										BT_MESSAGE = "RESEND THE DATA";
										btCallback.onInvalidData(BT_MESSAGE);
										LOOP_FLAG=false;
									}
									
									break;
								case 2:
									byte[] ack1=new byte[availbytes];
									Log.d("VISIONTEKBT", "THE AVAILABLE BYTES : "+availbytes);
									for(int j=0;j<availbytes;j++){
										byte s=packetBytes[j];
										Log.d("VISIONTEKBT", "THE BYTE VALUE : "+s);
										ack1[j]=s;
									}
									String byteValue1=new String(ack1).toString();
									Log.d("VISIONTEKBT", "THE 97BT ACK : "+byteValue1);
									// The same stripping as for the one-byte ack, so two-byte
									// codes such as "99" compare exactly.
									byteValue1 = byteValue1.replaceAll("\0",	"");
									byteValue1 = byteValue1.replaceAll("\n",	"");
									byteValue1 = byteValue1.replaceAll("\f",	"");
									byteValue1 = byteValue1.replaceAll("\uFFFD",	"");
									byteValue1 = byteValue1.trim();
									Log.d("VISIONTEKBT", "THE 97BT ACK : "+byteValue1);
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
                        	final int bytesAvailable=availbytes;
								Log.d("VISIONTEKBT", "THE AVAILABLE BYTES : "+bytesAvailable);
								byte[] templateBytes = new byte[bytesAvailable];
								for (int v = 0; v < bytesAvailable; v++) {
									byte b = packetBytes[v];
									if(b != 12){
										templateBytes[v] = b;
									}
									// byte 12 triggers extraction of the length-prefixed template
									if(b == 12){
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

							if (imageTypeValue == 1 || imageTypeValue == 2) {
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

											}
										} catch (IOException e) {
											e.printStackTrace();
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
											fingerIMageTypes[0] = 13;
											fingerIMageTypes[1] = 10;
											// SEND IMAGE DATA ACK
											try {
												mOutputStream
														.write(fingerIMageTypes);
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

											if (imageTypeValue == 1
													&& imageTypeFilename != null)
												btCallback
														.onImageSaved("RAW IMAGE SAVED");
											else if (imageTypeValue == 2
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
									if (imageTypeValue == 1) {
										Calendar c = Calendar.getInstance();
										SimpleDateFormat df = new SimpleDateFormat(
												"yyyy-MM-dd@HH:mm:ss");
										String formattedDate = df.format(c
												.getTime());
										
										if(imageTypeFilename!=null){
											// The file name is the given path plus a timestamp, so
											// repeated captures do not overwrite each other.
											String reqString = new StringBuilder(String.valueOf(imageTypeFilename.toString())).append("-").append(formattedDate).toString();
											File storageDirectory = new File(reqString);
											fOut = new FileOutputStream(storageDirectory);
											fOut.write(fingerImageTypes);
											btCallback.onRAWImageRecieved(fingerImageTypes);
										}else{
											btCallback.onRAWImageRecieved(fingerImageTypes);
										}
										
									} else if (imageTypeValue == 2) {
										Calendar c1 = Calendar.getInstance();
										SimpleDateFormat df1 = new SimpleDateFormat(
												"yyyy-MM-dd@HH:mm:ss");
										String formattedDate1 = df1.format(c1
												.getTime());
										
										
										if(imageTypeFilename!=null){
											// The same naming as the raw image, with a .bmp
											// extension added.
											String reqString2 = new StringBuilder(String.valueOf(imageTypeFilename.toString())).append("-").append(formattedDate1).append(".bmp").toString();
											File storageDirectory2 = new File(reqString2);
											
											fOut = new FileOutputStream(storageDirectory2);
											fOut.write(fingerImageTypes);
											btCallback.onBMPImageRecieved(fingerImageTypes);
										}else{
											btCallback.onBMPImageRecieved(fingerImageTypes);
										}
										
									}

								} catch (FileNotFoundException e) {
									Log.d("VISIONTEKBT",
											"FILE NOT FOUND : " + e);
									btCallback
											.onImageFileNotFound("FILE NOT FOUND");
									// A file that cannot be opened ends the receive loop. Other
									// write errors are only logged.
									LOOP_FLAG = false;
								} catch (IOException e) {
									Log.d("VISIONTEKBT",
											"EXCEPTION IN FILE WRITING : "
													+ e);
								} finally {
									// The stream is closed in finally so that a failed write does
									// not leave the file open.
									if (fOut != null) {
										try {
											fOut.close();
										} catch (IOException e) {
											Log.d("VISIONTEKBT",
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
							}
                }
            }}});
                workerThread.start();
	}
}
