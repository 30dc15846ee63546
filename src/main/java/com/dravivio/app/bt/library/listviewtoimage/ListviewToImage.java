/*
 * Exports a ListView's contents to external storage in two ways. listViewItemsToBitmap renders
 * each adapter row into its own view, stacks the rows vertically into one bitmap, and has
 * storeImage write it as list.png, mapping the result to a status string. listViewItemsIntoFile
 * writes the items to list.txt with Java object serialization. Both use fixed file names, so each
 * call overwrites the previous output.
 */
package com.dravivio.app.bt.library.listviewtoimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Class for converting Listview items to image file.
 * 
 */

public class ListviewToImage {

	private static final String TAG = "LISTVIEWTOIMAGE";

	public String listViewItemsToBitmap(ListView listViewFiles) {

		ListAdapter adapter = listViewFiles.getAdapter();

		// get the items count of listview
		int itemsCount = adapter.getCount();
		if (itemsCount == 0) {
			return "FILE NOT SAVED IN SDCARD";   // no items: no image to make
		}
		// total height of all items
		int allItemsHeight = 0;
		// fetch bitmap of all items
		List<Bitmap> bmpList = new ArrayList<Bitmap>();

		for (int i = 0; i < itemsCount; i++) {

			// No recycled view is passed in, so each row gets a view whose drawing cache is not
			// shared with another row.
			View childView = adapter.getView(i, null, listViewFiles);
			// Width is forced to the list's width and height left unspecified, so each row takes
			// its natural height; layout must follow so the drawing cache has a size to draw into.
			childView.measure(
					View.MeasureSpec.makeMeasureSpec(listViewFiles.getWidth(),
							View.MeasureSpec.EXACTLY), View.MeasureSpec
							.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

			childView.layout(0, 0, childView.getMeasuredWidth(),
					childView.getMeasuredHeight());

			childView.setDrawingCacheEnabled(true);
			childView.buildDrawingCache();
			bmpList.add(childView.getDrawingCache());
			allItemsHeight += childView.getMeasuredHeight();

		}

		// Uses the list's own measured width together with the summed item heights.
		Bitmap imageListBitmap = Bitmap.createBitmap(
				listViewFiles.getMeasuredWidth(), allItemsHeight,
				Bitmap.Config.ARGB_8888);

		Canvas imageListCanvas = new Canvas(imageListBitmap);

		Paint imageListPaint = new Paint();
		imageListPaint.setColor(Color.BLACK);
		int iHeight = 0;

		for (int i = 0; i < bmpList.size(); i++) {
			Bitmap bmpImage = bmpList.get(i);
			// Rows are stacked top to bottom: rows 40 and 60 pixels tall are drawn at y=0 and y=40
			// in a 100-pixel-high image.
			imageListCanvas.drawBitmap(bmpImage, 0, iHeight, imageListPaint);
			iHeight += bmpImage.getHeight();
			// Each row bitmap is freed once copied, since its view is not used again.
			bmpImage.recycle();
		}
		String storeImageStatus = storeImage(imageListBitmap, "list.png");

		// storeImage returns either "IMAGE SAVED" or "IMAGE NOT SAVED IN SDCARD", so success maps
		// to "IMAGE SAVED IN SDCARD" and failure to the not-saved string.
		if (storeImageStatus.equals("IMAGE SAVED")) {		
			return "IMAGE SAVED IN SDCARD";
		} else if (storeImageStatus.equals("FILE SAVED")) {
			return "FILE SAVED IN SDCARD";
		} else {
			return "FILE NOT SAVED IN SDCARD";
		}
	}

	/**
	 * This method creates an image file for listview contents.
	 * 
	 */

	private String storeImage(Bitmap imageData, String filename) {

		File storeImageFile = new File(Environment.getExternalStorageDirectory(), filename);


		try {
			String listImagePath = storeImageFile.toString();
			FileOutputStream fileOutputStream = new FileOutputStream(
					listImagePath);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
					fileOutputStream);
			imageData.compress(Bitmap.CompressFormat.PNG, 100,
					bufferedOutputStream);
			bufferedOutputStream.flush();
			bufferedOutputStream.close();
			return "IMAGE SAVED";
		} catch (FileNotFoundException e) {
			Log.d(TAG, "Error saving image file: " + e.getMessage());
			return "IMAGE NOT SAVED IN SDCARD";
		} catch (IOException e) {
			Log.d(TAG, "Error saving image file: " + e.getMessage());
			return "IMAGE NOT SAVED IN SDCARD";
		}

	}

	/**
	 * This method creates a file for listview items.
	 * 
	 */

	public String listViewItemsIntoFile(ListView listViewFiles) {

		// Every item must be Serializable; otherwise writeObject throws NotSerializableException,
		// an IOException, which is caught and reported as not saved.
		File listViewFile = new File(Environment.getExternalStorageDirectory(), "list.txt");
	
		Object[] listViewObjects = new Object[listViewFiles.getCount()];
		
		for (int i = 0; i < listViewFiles.getCount(); i++) {
			listViewObjects[i] = listViewFiles.getItemAtPosition(i);
		}
		
		try {
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(
					new FileOutputStream(listViewFile));
			objectOutputStream.writeObject(listViewObjects);			
			objectOutputStream.flush();
			objectOutputStream.close();
			return "FILE SAVED";
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return "IMAGE NOT SAVED IN SDCARD";
		} catch (IOException e) {
			e.printStackTrace();
			return "IMAGE NOT SAVED IN SDCARD";
		}

	}

}
