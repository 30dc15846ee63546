package com.dravivio.app.bt.library.vtekbt;

import android.os.Environment;
import android.util.Log;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DraviVioBT {
	
	/** Global Instances */
	private int chunkLength = 0;
	private int quotient = 0;
	private int remainder = 0;
	private String btMessage = null;
	private String ackStatus = null;
	
	/********** PDF FILE PRINT *************************************************************************************************	
	 * This API is used to print the selected PDF file Bluetooth thermal Printer.
	 * Input : OutputStream, InputStream
	 * Return : BT status message
	 ***************************************************************************************************************************/
	public String printPdfFile(OutputStream mOutputStream, InputStream mInputStream) {
		List<Byte> tempBufferList = new ArrayList<Byte>();
		List<Byte> imageBufferList = new ArrayList<Byte>();
		// Directory holding the converted PDF page images
		String directory_path = Environment.getExternalStorageDirectory().toString()+"/pdftobmp";	
		File directory = new File(directory_path);
		// Get all the files from a directory
		File[] fList = directory.listFiles();
		// Only the first page image is printed
		for(int p=0; p<1; p++)
		{
			fList[p].getName(); 
			File file = new File(directory_path+"/"+"pdf-1.png");
			System.out.println(" FILE "+file.toString());
	    	Log.d("Files", "FileName:" + file);
	    	if (!file.exists()) 
	    	{
				return "FILE NOT FOUND IN SDCARD";
			}
	    	// The image is scaled with 384 passed as the size, then converted. It is the converted
	    	// file that gets sent.
	    	String scaleImageName = scaleImage(file.toString(),384);
	    	String bmpImageName = bmpConversion(scaleImageName);
	    	File BMPFile = new File(bmpImageName);
	    	if (!BMPFile.exists()) 
	    	{
				return "FILE NOT FOUND IN SDCARD";
			}
	    	byte[] bmpImage = new byte[(int) BMPFile.length()];    		   	
	    	FileInputStream readFileData;    		
			try {
				readFileData = new FileInputStream(BMPFile);
				try {
					readFileData.read(bmpImage);		
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				} catch (FileNotFoundException e) {
				e.printStackTrace();
			}	
			int bmpImageLength = bmpImage.length;
			// The length given to the printer is the data size plus 5: 2 type bytes and 3 length
			// bytes.
			String lengthStatus = setLength(mOutputStream, mInputStream, bmpImageLength+5);
			if(lengthStatus.equals("LENGTH SUCCESS"))
			{
				int length = bmpImage.length;
				byte[] len = intTo4ByteArray(length);
				// A chunk carries 4092 payload bytes; the frame is 13, a countdown byte, the
				// payload, a checksum and 10, which makes 4096 bytes. For example, 10000 bytes
				// gives remainder 1816 and (10000+2276)/4092 = 3 chunks.
				quotient = length/4092;
				remainder = length%4092;
				// chunkLength is only updated here. When the length is an exact multiple of 4092,
				// it keeps the value from an earlier call on this instance, and 0 on a new
				// instance.
				if(remainder != 0)
				{
					//Here we are adding the padding bytes
					//Here we are updating chunk Length 
					quotient = (length+(4092-remainder))/4092;
					chunkLength = quotient;
				}
				// Adding PDF image data to List 
				
				// ADDING TYPE BYTES
				tempBufferList.add((byte) 1);			
				tempBufferList.add((byte) 2);			
				// ADDING DYNAMIC LENGTH L1,L2,L3  INTO LIST Temp
				tempBufferList.add((byte) len[1]);
				tempBufferList.add((byte) len[2]); 
				tempBufferList.add((byte)len[3]);
				// UPDATE DATA BUFFER BYTES INTO LIST Temp
				for(int j=0; j<length; j++)
				{
					tempBufferList.add(bmpImage[j]); 
				}
				
				// BUILDING COMMAND DATA
				imageBufferList.add((byte) 13);
				// The countdown byte is cast to a byte, so counts above 255 wrap.
				imageBufferList.add((byte) chunkLength);
				for(int k = 0; k<tempBufferList.size(); k++)
				{
					imageBufferList.add(tempBufferList.get(k));
				}
				// BUILDING TRAILER END OF THE TEXT
				imageBufferList.add((byte) 5);
				imageBufferList.add((byte) 10);
				// LOOP (CHUNKLENGTH)
				for(int i=0; i<chunkLength; i++)
				{ 
				// quotient drops by one after each full chunk, so the last pass reaches 1. It also
				// reaches 1 on the first pass when the data fits in one frame.
				if(quotient != 1)
				{
					if(quotient == 0)
					{
						return "CHUNK FAILED";
					}
					imageBufferList.set(0,(byte) 13);
				
					// Updating Length Bytes
					imageBufferList.set(1, (byte) (chunkLength-i));
					int y = 2;
					// Frame i takes the next 4092 bytes of tempBufferList, starting at i*4092. The
					// first frame therefore starts with the type and length header.
					for(int k=0; k<4092; k++)
					{
						imageBufferList.set(y++,tempBufferList.get((i*4092)+k));
					}
				    //This temporary array is used to generate the checksum 
					byte[] tempArray = new byte[4094];
					int l = 0;
					// The checksum covers the countdown byte and the payload, at indices 1 to
					// 4093, but not the leading 13.
					for(int k = 1; k<4094; k++)
					{
						tempArray[l++] = imageBufferList.get(k);
					}
					imageBufferList.set(4094, checkSum(tempArray));
					imageBufferList.set(4095, (byte) 10);
					/** Converting into Byte Array Data to send to the printer */
			    	byte[] sendData = new byte[4096];
			    	
			    	for(int z=0; z<4096; z++)
			    	{
			    	sendData[z] = imageBufferList.get(z);
			   					
				    }
			    	try {
						mOutputStream.write(sendData);
						mOutputStream.flush();
					} catch (IOException e) {
						e.printStackTrace();
						return "BROKEN PIPE ERROR";
					}
			    	// This counter decides which branch the next pass takes.
			    	quotient--;
				}
				else if(i > 0)
				{
					// Last chunk of a multi chunk transfer
					List<Byte> tempList = new ArrayList<Byte>();
					tempList.add((byte) 13);
					tempList.add((byte) (chunkLength-i));
					// What is left after the full frames is remainder+5 bytes, because the 5
					// header bytes shift the data. For 10000 bytes: 10005 - 2*4092 = 1821 =
					// 1816+5.
					for(int k=0; k<(remainder+5); k++)
					{
						tempList.add(tempBufferList.get((i*4092)+k)); 
					}
					//Here we convert Arraylist to Byte array to get CHECKSUM value
					byte[] temp = new byte[tempList.size()];
					int y = 0;
					// Index 0 (the 13) is skipped, so the checksum covers the countdown byte and
					// the data. The array is one byte longer than what is copied, and its last
					// byte stays 0.
					for(int j=1; j<tempList.size(); j++)
					{
						temp[y++] = tempList.get(j); 
					}
					tempList.add(checkSum(temp));
					tempList.add((byte) 10);
					byte[] tempArray = new byte[tempList.size()];
					for(int n=0; n<tempList.size(); n++)
					{
						tempArray[n] = tempList.get(n);
					}
					try {
						// A write failure here is only logged, and the method goes on to read the
						// ack.
						mOutputStream.write(tempArray);
						mOutputStream.flush();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
				}
				else{
					// Single chunk transfer
					imageBufferList.set(1,(byte) (chunkLength-i));
					//This temporary array is used to generate the checksum 
					byte[] tempArray = new byte[(remainder+5+2)]; // 2 is for L1,L2
					int l = 0;
					// The copy covers indices 1 to remainder+6, which is everything except the
					// leading 13.
					for(int k = 1; k<(remainder+5+2); k++)
					{
						tempArray[l++] = imageBufferList.get(k);
					}
					// Index remainder+7 is the slot of the trailing 5, and index remainder+8 is
					// the slot of the 10. Both are overwritten here, so the frame ends in checksum
					// and 10.
					imageBufferList.set((remainder+5+2), checkSum(tempArray));
					imageBufferList.set((remainder+5+3), (byte) 10);
						
						/** Converting into Byte Array Data to send to the printer */
						byte[] sendData = new byte[(remainder+5+2)+2];
				    	for(int z=0; z<(remainder+5+2)+2; z++)
				    	{
				    		sendData[z] = imageBufferList.get(z);
				    	}
				    	try {
							mOutputStream.write(sendData);
							mOutputStream.flush();
						} catch (IOException e) {
							e.printStackTrace();
							return "BROKEN PIPE ERROR";
						}
					}
				}
				// The ack is read once, after all frames have been written. On "A", the status
				// message read next becomes the result.
				ackStatus = readAckByte(mInputStream);
	        	// On any ack other than "A" or "N", btMessage keeps the value from an earlier
	        	// call, which is null at first.
	        	if(ackStatus.equals("A"))
	        	{
	        		btMessage = btPrinterErrorMessages(mInputStream);
	        	}
	        	else if(ackStatus.equals("N"))
	        	{
	        		return "RESEND THE DATA";
	        	}
			}
			else if(lengthStatus.equals("LENGTH FAILED"))
			{
				return "LENGTH SET FAILED";
			}
			else if(lengthStatus.equals("BROKEN PIPE ERROR"))
			{
				return "BROKEN PIPE ERROR";
			}
			else
			{
				return "ERROR IN APP";
			}
		}
		// This is reached only after the single pass. It returns the printer message or the value
		// left in btMessage.
		return btMessage;
	} // PDF FILE PRINT
	
	
	/********** PRINT DYNAMIC IMAGE *************************************************************************************************	
	 * This API is used to print Dynamic image to Bluetooth thermal Printer.
	 * Input : OutputStream, InputStream, File of a image
	 * Return : BT status message
	 *******************************************************************************************************************************/
	public String printDynamicImage(OutputStream mOutputStream, InputStream mInputStream, File imageFile)
	{
		List<Byte> tempBufferList = new ArrayList<Byte>();
		List<Byte> imageBufferList = new ArrayList<Byte>();
				
		if (!imageFile.exists()) 
	    {
			return "FILE NOT FOUND IN SDCARD";
		}
    	// The checks run in order: the source file must exist, and then the converted file must
    	// exist, before anything is sent.
    	String scaleImageName = scaleImage(imageFile.toString(),384);
    	String bmpImageName = bmpConversion(scaleImageName);
    	File BMPFile = new File(bmpImageName);
    	if (!BMPFile.exists()) 
    	{
			return "FILE NOT FOUND IN SDCARD";
		}
    	byte[] bmpImage = new byte[(int) BMPFile.length()];    		   	
    	FileInputStream readFileData;    		
		try {
			readFileData = new FileInputStream(BMPFile);
			try {
				readFileData.read(bmpImage);		
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			} catch (FileNotFoundException e) {
			e.printStackTrace();
		}	
		int bmpImageLength = bmpImage.length;
		// The same framing as the PDF path is used, with type bytes 1, 2 and a length of data plus
		// 5.
		String lengthStatus = setLength(mOutputStream, mInputStream, bmpImageLength+5);
		if(lengthStatus.equals("LENGTH SUCCESS"))
		{
			int length = bmpImage.length;
			byte[] len = intTo4ByteArray(length);
			quotient = length/4092;
			remainder = length%4092;
			if(remainder != 0)
			{
				//Here we are adding the padding bytes
				//Here we are updating chunk Length 
				quotient = (length+(4092-remainder))/4092;
				chunkLength = quotient;
			}
			// Adding image data to List 
			
			// ADDING TYPE BYTES
			tempBufferList.add((byte) 1);			
			tempBufferList.add((byte) 2);			
			// ADDING DYNAMIC LENGTH L1,L2,L3  INTO LIST Temp
			tempBufferList.add((byte) len[1]);
			tempBufferList.add((byte) len[2]); 
			tempBufferList.add((byte)len[3]);
			// UPDATE DATA BUFFER BYTES INTO LIST Temp
			for(int j=0; j<length; j++)
			{
				tempBufferList.add(bmpImage[j]); 
			}
			
			// BUILDING COMMAND DATA
			imageBufferList.add((byte) 13);
			imageBufferList.add((byte) chunkLength);
			for(int k = 0; k<tempBufferList.size(); k++)
			{
				imageBufferList.add(tempBufferList.get(k));
			}
			// BUILDING TRAILER END OF THE TEXT
			imageBufferList.add((byte) 5);
			imageBufferList.add((byte) 10);
			// LOOP (CHUNKLENGTH)
			for(int i=0; i<chunkLength; i++)
			{ 
			if(quotient != 1)
			{
				if(quotient == 0)
				{
					return "CHUNK FAILED";
				}
				imageBufferList.set(0,(byte) 13);
			
				// Updating Length Bytes
				imageBufferList.set(1, (byte) (chunkLength-i));
				int y = 2;
				for(int k=0; k<4092; k++)
				{
					imageBufferList.set(y++,tempBufferList.get((i*4092)+k));
				}
			    //This temporary array is used to generate the checksum 
				byte[] tempArray = new byte[4094];
				int l = 0;
				for(int k = 1; k<4094; k++)
				{
					tempArray[l++] = imageBufferList.get(k);
				}
				imageBufferList.set(4094, checkSum(tempArray));
				imageBufferList.set(4095, (byte) 10);
				/** Converting into Byte Array Data to send to the printer */
		    	byte[] sendData = new byte[4096];
		    	
		    	for(int z=0; z<4096; z++)
		    	{
		    	sendData[z] = imageBufferList.get(z);
		   					
			    }
		    	try {
					mOutputStream.write(sendData);
					mOutputStream.flush();
				} catch (IOException e) {
					e.printStackTrace();
					return "BROKEN PIPE ERROR";
				}
		    	quotient--;
			}
			else if(i > 0)
			{
				// Last chunk of a multi chunk transfer
				List<Byte> tempList = new ArrayList<Byte>();
				tempList.add((byte) 13);
				tempList.add((byte) (chunkLength-i));
				for(int k=0; k<(remainder+5); k++)
				{
					tempList.add(tempBufferList.get((i*4092)+k)); 
				}
				//Here we convert Arraylist to Byte array to get CHECKSUM value
				byte[] temp = new byte[tempList.size()];
				int y = 0;
				for(int j=1; j<tempList.size(); j++)
				{
					temp[y++] = tempList.get(j); 
				}
				tempList.add(checkSum(temp));
				tempList.add((byte) 10);
				byte[] tempArray = new byte[tempList.size()];
				for(int n=0; n<tempList.size(); n++)
				{
					tempArray[n] = tempList.get(n);
				}
				try {
					mOutputStream.write(tempArray);
					mOutputStream.flush();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			else{
				// Single chunk transfer
				imageBufferList.set(1,(byte) (chunkLength-i));
				//This temporary array is used to generate the checksum 
				byte[] tempArray = new byte[(remainder+5+2)]; // 2 is for L1,L2
				int l = 0;
				for(int k = 1; k<(remainder+5+2); k++)
				{
					tempArray[l++] = imageBufferList.get(k);
				}
				imageBufferList.set((remainder+5+2), checkSum(tempArray));
				imageBufferList.set((remainder+5+3), (byte) 10);
					
					/** Converting into Byte Array Data to send to the printer */
					byte[] sendData = new byte[(remainder+5+2)+2];
			    	for(int z=0; z<(remainder+5+2)+2; z++)
			    	{
			    		sendData[z] = imageBufferList.get(z);
			    	}
			    	try {
						mOutputStream.write(sendData);
						mOutputStream.flush();
					} catch (IOException e) {
						e.printStackTrace();
						return "BROKEN PIPE ERROR";
					}
				}
			}
			ackStatus = readAckByte(mInputStream);
	    	if(ackStatus.equals("A"))
	    	{
	    		btMessage = btPrinterErrorMessages(mInputStream);
	    	}
	    	else if(ackStatus.equals("N"))
	    	{
	    		return "RESEND THE DATA";
	    	}
			return btMessage;
		}
		else if(lengthStatus.equals("LENGTH FAILED"))
		{
			return "LENGTH SET FAILED";
		}
		else if(lengthStatus.equals("BROKEN PIPE ERROR"))
		{
			return "BROKEN PIPE ERROR";
		}
		else
		{
			return "ERROR IN APP";
		}
	}
	
	
	
	/********** STORE BMP IMAGE IN BT DEVICE *************************************************************************************************	
	 * This API is used to store BMP image in Bluetooth thermal Printer.
	 * Input : OutputStream, InputStream, File of a bmp image, file name on the device
	 * Return : BT status message
	 *******************************************************************************************************************************/
	public String storeBMPToDevice(OutputStream mOutputStream, InputStream mInputStream, File imageFile, String deviceFileName)
	{
		List<Byte> tempBufferList = new ArrayList<Byte>();
		List<Byte> storeBmpBufferList = new ArrayList<Byte>();
		
		if(!imageFile.exists())
		{
			return "FILE NOT FOUND IN SDCARD";
		}
		// The file is sent as it is, with no scaling or conversion, unlike the print paths.
		byte[] bmpImage = new byte[(int) imageFile.length()];    		   	
    	FileInputStream readFileData;    		
		try {
			readFileData = new FileInputStream(imageFile);
			try {
				readFileData.read(bmpImage);		
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		int bmpImageLength = bmpImage.length;
		// This adds one length byte for the name on top of the 5 header bytes, and the name bytes
		// themselves.
		String lengthStatus = setLength(mOutputStream, mInputStream, (deviceFileName.length()+ bmpImageLength+6));
		if(lengthStatus.equals("LENGTH SUCCESS"))
		{
			/** Storing the file name to Byte Array  */  
			byte[] pngFileName = deviceFileName.getBytes();
			int fileNameLen = pngFileName.length;
			int length = bmpImage.length;
			byte[] len = intTo4ByteArray(length);
			quotient = length/4092;
			remainder = length%4092;
			if(remainder != 0)
			{
				//Here we are adding the padding bytes
				//Here we are updating chunk Length 
				quotient = (length+(4092-remainder))/4092;
				chunkLength = quotient;
			}
			// Adding image data to List 
			
			// ADDING TYPE BYTES
			tempBufferList.add((byte) 1);			
			// Type bytes 1, 3 mark a store, where 1, 2 marks a print.
			tempBufferList.add((byte) 3);			
			// ADDING DYNAMIC LENGTH L1,L2,L3  INTO LIST Temp
			tempBufferList.add((byte) len[1]);
			tempBufferList.add((byte) len[2]); 
			tempBufferList.add((byte)len[3]);
			// The name length is a single byte, so only names up to 255 bytes fit.
			tempBufferList.add((byte) fileNameLen);
			/** Updating the file name to ArrayList */
			for(int i=0; i<fileNameLen; i++)
			{
				tempBufferList.add(pngFileName[i]);
			}
			// UPDATE DATA BUFFER BYTES INTO LIST Temp
			for(int j=0; j<length; j++)
			{
				tempBufferList.add(bmpImage[j]); 
			}
			
			// BUILDING COMMAND DATA
			storeBmpBufferList.add((byte) 13);
			storeBmpBufferList.add((byte) chunkLength);
			for(int k = 0; k<tempBufferList.size(); k++)
			{
				storeBmpBufferList.add(tempBufferList.get(k));
			}
			// BUILDING TRAILER END OF THE TEXT
			storeBmpBufferList.add((byte) 5);
			storeBmpBufferList.add((byte) 10);
			// LOOP (CHUNKLENGTH)
			for(int i=0; i<chunkLength; i++)
			{ 
			if(quotient != 1)
			{
				if(quotient == 0)
				{
					return "CHUNK FAILED";
				}
				storeBmpBufferList.set(0,(byte) 13);
			
				// Updating Length Bytes
				storeBmpBufferList.set(1, (byte) (chunkLength-i));
				int y = 2;
				for(int k=0; k<4092; k++)
				{
					storeBmpBufferList.set(y++,tempBufferList.get((i*4092)+k));
				}
			    //This temporary array is used to generate the checksum 
				byte[] tempArray = new byte[4094];
				int l = 0;
				for(int k = 1; k<4094; k++)
				{
					tempArray[l++] = storeBmpBufferList.get(k);
				}
				storeBmpBufferList.set(4094, checkSum(tempArray));
				storeBmpBufferList.set(4095, (byte) 10);
				/** Converting into Byte Array Data to send to the printer */
		    	byte[] sendData = new byte[4096];
		    	
		    	for(int z=0; z<4096; z++)
		    	{
		    	sendData[z] = storeBmpBufferList.get(z);
		   					
			    }
		    	try {
					mOutputStream.write(sendData);
					mOutputStream.flush();
				} catch (IOException e) {
					return "BROKEN PIPE ERROR";
				}
		    	quotient--;
			}
			else if(i > 0)
			{
				// Last chunk of a multi chunk transfer
				List<Byte> tempList = new ArrayList<Byte>();
				tempList.add((byte) 13);
				tempList.add((byte) (chunkLength-i));
				
				// The header here is 6 bytes plus the name, so the tail is remainder+fileNameLen+6
				// bytes.
				for(int k=0; k<(remainder+fileNameLen+6); k++)
				{
					tempList.add(tempBufferList.get((i*4092)+k)); 
				}
				//Here we convert Arraylist to Byte array to get CHECKSUM value
				byte[] temp = new byte[tempList.size()];
				int y = 0;
				for(int j=1; j<tempList.size(); j++)
				{
					temp[y++] = tempList.get(j); 
				}
				tempList.add(checkSum(temp));
				tempList.add((byte) 10);
				byte[] tempArray = new byte[tempList.size()];
				for(int n=0; n<tempList.size(); n++)
				{
					tempArray[n] = tempList.get(n);
				}
				try {
					mOutputStream.write(tempArray);
					mOutputStream.flush();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			else{
				// Single chunk transfer
				storeBmpBufferList.set(1,(byte) (chunkLength-i));
				//This temporary array is used to generate the checksum 
				byte[] tempArray = new byte[(remainder+fileNameLen+6+2)]; // 2 is for L1,L2
				int l = 0;
				for(int k = 1; k<(remainder+fileNameLen+6+2); k++)
				{
					tempArray[l++] = storeBmpBufferList.get(k);
				}
				storeBmpBufferList.set((remainder+fileNameLen+6+2), checkSum(tempArray));
				storeBmpBufferList.set((remainder+fileNameLen+6+3), (byte) 10);
					
					/** Converting into Byte Array Data to send to the printer */
					byte[] sendData = new byte[(remainder+fileNameLen+6+2)+2];
			    	for(int z=0; z<(remainder+fileNameLen+6+2)+2; z++)
			    	{
			    		sendData[z] = storeBmpBufferList.get(z);
			    	}
			    	try {
						mOutputStream.write(sendData);
						mOutputStream.flush();
					} catch (IOException e) {
						// Unlike the print paths, a write failure in this frame is only logged,
						// and the ack is still read.
						e.printStackTrace();
					}
				}
			}
			ackStatus = readAckByte(mInputStream);
	    	if(ackStatus.equals("A"))
	    	{
	    		btMessage = btPrinterErrorMessages(mInputStream);
	    	}
	    	else if(ackStatus.equals("N"))
	    	{
	    		return "RESEND THE DATA";
	    	}
			return btMessage;
		}
		else if(lengthStatus.equals("LENGTH FAILED"))
		{
			return "LENGTH SET FAILED";
		}
		else if(lengthStatus.equals("BROKEN PIPE ERROR"))
		{
			return "BROKEN PIPE ERROR";
		}
		else
		{
			return "ERROR IN APP";
		}
	}
	
	 
}
