/*
 * Renders every page of a PDF to PNG files in a pdftobmp folder on external storage, using the
 * com.sun.pdfview renderer. pdfToImage reads the whole file into memory, and pdfLoadImages renders
 * page 1 to fix a scale and then the remaining pages at that same scale. SaveImage writes each
 * page as pdf-N.png. Status strings kept in fields carry results between the methods, and the
 * first failed save stops the remaining pages.
 */
package com.dravivio.app.bt.library.pdftoimage;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFImage;
import com.sun.pdfview.PDFPage;
import com.sun.pdfview.PDFPaint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

import net.sf.andpdf.nio.ByteBuffer;
import net.sf.andpdf.refs.HardReference;

/**
 * Class for converting PDF file to image file.
 * 
 */

public class PdfToImage {

	private String pdfErrorCode = null;
	private String returnError = null;
	private String pdfImageErrorCode = null;
	private String pdfImageSaveErrorCode = null;	
	
	/**
	 * Target width in pixels from which the rendering scale is derived.
	 */
	private int ViewSize = 750;
	
	/**
	 * This method fetch pdf file and send it to pdfLoadImages()
	 * 
	 */
	
	public  String pdfToImage(File pdfFilePath) {
		
	
		// These are static settings of the PDF library, so setting them here affects all rendering
		// in the process.
		PDFImage.sShowImages = true;
		PDFPaint.s_doAntiAlias = true;
		HardReference.sKeepCaches = true;
		
		RandomAccessFile file = null;
		
		try{
			
			file = new RandomAccessFile(pdfFilePath, "r");			
				
			// The whole file is buffered in memory; its long length is cast to int.
			byte[] buf = new byte[(int) file.length()];
			file.readFully(buf);
			returnError = pdfLoadImages(buf);
			pdfErrorCode = "SUCCESS";
		}		
		catch (Exception e) {
			pdfErrorCode = "PDF FILE NOT FOUND";
		}
		
		// Success requires pdfLoadImages to report success (every page rendered and saved); a file
		// read error leaves returnError null, which leads to "FAILED".
		if("PDF TO BMP CONVERSION SUCCESS".equals(returnError)){
			return pdfErrorCode;
		}else{
			return "FAILED";
		}
	}
	
	/**
	 * This method convert pdf file to image bitmap and send it for saving.
	 * 
	 */


	@SuppressLint("NewApi")
	private String pdfLoadImages(byte[] pdf) {
		
		Bitmap bitmapPdfPage = null;
		PDFFile pdfFile = null;
		
		try {

						
			ByteBuffer buf = ByteBuffer.NEW(pdf);			
			pdfFile = new PDFFile(buf);
			
			PDFPage page = pdfFile.getPage(1, true);			
			// The scale comes from page 1 only: a 600-wide page gives 750/600*0.95 = 1.1875, and
			// the image width is 600*1.1875*0.95 ≈ 676 pixels. Later pages reuse this scale, so a
			// wider page yields a wider image.
			float scale2= ViewSize/page.getWidth()*0.95f;
            bitmapPdfPage = page.getImage(
                    (int) (page.getWidth() * scale2*0.95f),
                    (int) (page.getHeight() * scale2*0.95f), null, true, true);
            
            // A failed save throws with the save status and lands in the catch, so the whole
            // conversion reports failure; PNGs already written stay on disk.
            if (!SaveImage(bitmapPdfPage,1).equals("IMAGE SAVED")) throw new Exception(pdfImageSaveErrorCode);
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmapPdfPage.compress(Bitmap.CompressFormat.PNG, 100, baos);
			baos.reset();
			/*** Loop to access the remaining pages of PDF file *************/
			for (int i = 2; i <= pdfFile.getNumPages(); i++) {
				page = pdfFile.getPage(i, true);
				
	            bitmapPdfPage = page.getImage(
	                    (int) (page.getWidth() * scale2*0.95f),
	                    (int) (page.getHeight() * scale2*0.95f), null, true, true);
	             
	            bitmapPdfPage.compress(Bitmap.CompressFormat.PNG, 100, baos);	            
				
				if (!SaveImage(bitmapPdfPage,i).equals("IMAGE SAVED")) throw new Exception(pdfImageSaveErrorCode);
			}
			pdfImageErrorCode ="PDF TO BMP CONVERSION SUCCESS";
			
			baos.close();
				
		} catch ( Exception e) {
			Log.d("error",e.toString());
			pdfImageErrorCode ="PDF TO BMP CONVERSION FAILED";
		}		
		
		System.gc();
		
		return pdfImageErrorCode;	
	}

	
	/**
	 * This method save the bitmap to external storage.
	 * 
	 */
	
	private String SaveImage(Bitmap pdfBitmap, int pageNo) {
		String file_path = Environment.getExternalStorageDirectory().toString();
		File dir = new File(file_path + "/pdftobmp");
		dir.mkdirs();
		String pdfToImgName = "pdf" + "-" + pageNo + ".png";
		File file = new File(dir, pdfToImgName);

		if (file.exists()) {
			file.delete();
		}
		try {
			FileOutputStream fOut;
			fOut = new FileOutputStream(file);
			pdfBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
			pdfImageSaveErrorCode ="IMAGE SAVED";
		} catch (Exception e) {
			e.printStackTrace();
			pdfImageSaveErrorCode ="IMAGE NOT SAVED";
		}

		return pdfImageSaveErrorCode;
	}
	
	

}
