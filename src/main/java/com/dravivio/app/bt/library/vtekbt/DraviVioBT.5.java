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
 * Drives a printer over a pair of byte streams: an image is scaled, sent as numbered frames, and
 * the printer's reply is turned into a status string.
 */
public class DraviVioBT {
	
	private String btMessage = null;  //last message read from the printer
	
	/**
	 * Frame state is shared by all three send methods, so calls on one instance must not overlap.
	 */
	private int chunkLength = 0;
	private int quotient = 0;
	private int remainder = 0;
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
					  quotient = fileLen/4092; //quotient depends on length i.e. incase fleLen = 10000 bytes -> 2.44 (2 chunks) ]
					  remainder  = fileLen%4092; //remainder -> 1816 bytes
					  if(remainder != 0) {
						  int SizeChunk = fileLen + (4092 - remainder); //Added some bytes to make perfect chunk
						  quotient = SizeChunk / 4092;    //No of chunks
						  chunkLength = quotient;        //number of chunks to send
					  }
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
					  imageBufferList.add((byte)13);
					  imageBufferList.add((byte)chunkLength);
					  //used to store the data of the entire file
					  int n = 0;
					  while(n < tempBufferList.size()) {
						  imageBufferList.add(tempBufferList.get(n));
						  n++;
					  }
					  //used for pseudo data<checksum+10>
					  imageBufferList.add((byte)5); //arbirary value 
					  imageBufferList.add((byte)10);  //"\n"
					  //loop of chunks
					  for(int  i=0;i<chunkLength;i++) {
						  // quotient counts frames still to send. Every frame other than the last
						  // is a full 4096 bytes.
						  if(quotient != 1) {  
							  if(quotient != 0) { //except last chunk
								  imageBufferList.set(0, (byte)13);
								  // Byte 1 counts down, so the printer sees 3, 2, 1 for a
								  // three-frame image.
								  imageBufferList.set(1,(byte)((chunkLength - i))); //number of chunks left
								  int k = 0,j = 2;
								  while(k < 4092) { //maximum size of the chunk
									  imageBufferList.set(j, tempBufferList.get(i*4092+k));
									  k++;j++;   
								  }
								  byte tempBufAck1[] = new byte[4094];
								  // The checksum covers bytes 1 to 4093, which are the count and
								  // the payload. It skips the leading 13.
								  for(k=1,j=0;k<4094;k++,j++) {
									  tempBufAck1[j] = imageBufferList.get(k);
								  }
								  imageBufferList.set(4094, checkSum(tempBufAck1));
								  imageBufferList.set(4095, (byte)10);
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
							  chunkImage.add((byte)13);
							  chunkImage.add((byte)((chunkLength-i)));
							  for(int p=0;p<remainder+5;p++) {
								  chunkImage.add(tempBufferList.get((i*4092+p)));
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
							  chunkImage.add((byte)10);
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
							  imageBufferList.set((remainder+8), (byte)10);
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
					  // returns the message kept from an earlier call, which can be null.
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

private String ackStatus = null;
 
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
				// The announced size adds the name length in characters. The frames carry
				// fileName.getBytes(), whose length matches it only when each character encodes to
				// one byte.
				String ret = setLength(mOutputStream,mInputStream,fileLength+6+fileName.length());
				if(ret.equals("LENGTH SUCCESS")) {   //After length Success then goes to actual data 
					  // Encoded with the platform default charset.
					  byte[] imageNameInBytes = fileName.getBytes();
					  int imageNameLenInBytes = imageNameInBytes.length;
					  int fileLen = fileData.length; //get length of the file
					  byte[] imageSize = intTo4ByteArray(fileLen); //converting int to byte array
					  quotient = fileLen/4092; //quotient depends on length i.e. incase fleLen = 10000 bytes -> 2.44 (2 chunks) ]
					  remainder  = fileLen%4092; //remainder -> 1816 bytes
					  if(remainder != 0) {
						  int SizeChunk = fileLen + (4092 - remainder); //Added some bytes to make perfect chunk
						  quotient = SizeChunk / 4092;    //No of chunks
						  chunkLength = quotient;        //number of chunks to send
					  }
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
					  imageBufferList.add((byte)13);
					  imageBufferList.add((byte)chunkLength);
					  //used to store the data of the entire file
					  int n = 0;
					  while(n < tempBufferList.size()) {
						  imageBufferList.add(tempBufferList.get(n));
						  n++;
					  }
					  //used for pseudo data<checksum+10>
					  imageBufferList.add((byte)5); //arbirary value 
					  imageBufferList.add((byte)10);  //"\n"
					  //loop of chunks
					  for(int  i=0;i<chunkLength;i++) {
						  if(quotient != 1) {  
							  if(quotient != 0) { //except last chunk
								  imageBufferList.set(0, (byte)13);
								  imageBufferList.set(1,(byte)((chunkLength - i))); //number of chunks left
								  int k = 0,j = 2;
								  while(k < 4092) { //maximum size of the chunk
									  imageBufferList.set(j, tempBufferList.get(i*4092+k));
									  k++;j++;   
								  }
								  byte tempBufAck1[] = new byte[4094];
								  for(k=1,j=0;k<4094;k++,j++) {
									  tempBufAck1[j] = imageBufferList.get(k);
								  }
								  imageBufferList.set(4094, checkSum(tempBufAck1));
								  imageBufferList.set(4095, (byte)10);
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
							  chunkImage.add((byte)13);
							  chunkImage.add((byte)((chunkLength-i)));
							  // Header size here is 6 plus the name bytes, so the last frame takes
							  // remainder + 6 + name length bytes.
							  for(int p=0;p<remainder+imageNameLenInBytes+6;p++) {
								  chunkImage.add(tempBufferList.get((i*4092+p)));
							  }
							  byte[] chunkData = new byte[chunkImage.size()];
							  int g=0;
							  for(int h=1;h<chunkImage.size();h++) {
								  chunkData[g] = chunkImage.get(h);
								  g++;
							  }
							  chunkImage.add(checkSum(chunkData));
							  chunkImage.add((byte)10);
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
							  imageBufferList.set((remainder+9+imageNameLenInBytes), (byte)10);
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
	      File BMPImage = new File(scaleImageName);
	      if(BMPImage.exists()) {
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
			// The payload is 5 header bytes plus the scaled file, framed in the same way as in
			// printImageConvert.
			String ret = setLength(mOutputStream,mInputStream,fileLength+5);
			if(ret.equals("LENGTH SUCCESS")) {   //After length Success then goes to actual data 
				  int fileLen = fileData.length; //get length of the file
				  byte[] imageSize = intTo4ByteArray(fileLen); //converting int to byte array
				  quotient = fileLen/4092; //quotient depends on length i.e. incase fleLen = 10000 bytes -> 2.44 (2 chunks) ]
				  remainder  = fileLen%4092; //remainder -> 1816 bytes
				  if(remainder != 0) {
					  int SizeChunk = fileLen + (4092 - remainder); //Added some bytes to make perfect chunk
					  quotient = SizeChunk / 4092;    //No of chunks
					  chunkLength = quotient;        //number of chunks to send
				  }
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
				  imageBufferList.add((byte)13);
				  imageBufferList.add((byte)chunkLength);
				  //used to store the data of the entire file
				  int n = 0;
				  while(n < tempBufferList.size()) {
					  imageBufferList.add(tempBufferList.get(n));
					  n++;
				  }
				  //used for pseudo data<checksum+10>
				  imageBufferList.add((byte)5); //arbirary value 
				  imageBufferList.add((byte)10);  //"\n"
				  //loop of chunks
				  for(int  i=0;i<chunkLength;i++) {
					  if(quotient != 1) {  
						  if(quotient != 0) { //except last chunk
							  imageBufferList.set(0, (byte)13);
							  imageBufferList.set(1,(byte)((chunkLength - i))); //number of chunks left
							  int k = 0,j = 2;
							  while(k < 4092) { //maximum size of the chunk
								  imageBufferList.set(j, tempBufferList.get(i*4092+k));
								  k++;j++;   
							  }
							  byte tempBufAck1[] = new byte[4094];
							  for(k=1,j=0;k<4094;k++,j++) {
								  tempBufAck1[j] = imageBufferList.get(k);
							  }
							  imageBufferList.set(4094, checkSum(tempBufAck1));
							  imageBufferList.set(4095, (byte)10);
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
						  chunkImage.add((byte)13);
						  chunkImage.add((byte)((chunkLength-i)));
						  for(int p=0;p<remainder+5;p++) {
							  chunkImage.add(tempBufferList.get((i*4092+p)));
						  }
						  byte[] chunkData = new byte[chunkImage.size()];
						  int g=0;
						  for(int h=1;h<chunkImage.size();h++) {
							  chunkData[g] = chunkImage.get(h);
							  g++;
						  }
						  chunkImage.add(checkSum(chunkData));
						  chunkImage.add((byte)10);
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
						  imageBufferList.set((remainder+8), (byte)10);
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
	
}
