/*
 * Turns an Android Bitmap into a 1-bit monochrome BMP file on external storage. convertBitmap
 * sizes the buffers, convertArgbToGrayscale thresholds each pixel into one byte of mDataArray,
 * createRawMonochromeData packs those bytes eight to a byte into mRawBitmapData, and saveImage
 * hands that to BMPFile. The steps share state through the fields, so they must run in this order,
 * and an instance keeps only the last conversion's data.
 */
package com.dravivio.app.bt.library.bmpconverter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapConvertor
{
    private byte[] mDataArray;
    private byte[] mRawBitmapData;
    private int mWidth;
    private int mHeight;
    private int mDataWidth;
    private String mFileName;
    private static final String TAG = "BMPCONVERTER";
    private String mStatus;
    private String targetBmpFile;


    public String convertBitmap(Bitmap inputBitmap, String fileName)
    {

        // Width is fixed at 384 whatever the input width is: a wider input is cut at 384, and
        // columns past a narrower input's width are white.
        mWidth = 384;
        mHeight =  inputBitmap.getHeight();
        mFileName = fileName;

        // Row width in pixels, rounded up to a multiple of 32: (384+31)/32 = 12, and 12*4*8 = 384,
        // so the fixed width needs no padding.
        mDataWidth = ((mWidth+31)/32)*4*8;
        mDataArray = new byte[ mDataWidth * mHeight ];
        // Eight pixel entries pack into one output byte, so each row takes 384/8 = 48 bytes.
        mRawBitmapData = new byte[(mDataWidth * mHeight) / 8];

        convertArgbToGrayscale(inputBitmap, mWidth, mHeight);

        createRawMonochromeData();

        mStatus = saveImage(mFileName, mWidth, mHeight);
        return mStatus;
    }


    private void convertArgbToGrayscale(Bitmap bmpOriginal, int width, int height)
    {
        int pixel;
        int k = 0;
        int blue;
        int red;
        int green;
        int gray;
        try
        {
            for(int i = 0; i < height; ++i)
            {
                for(int j = 0; j < width; ++j)
                {
                    // Reads past the input's right edge as white instead of calling getPixel out
                    // of range.
                    pixel= j < bmpOriginal.getWidth() ? bmpOriginal.getPixel(j, i) : Color.WHITE;
                    red = ((pixel>>16)&0xFF);
                    green = ((pixel>>8)&0XFF);
                    blue = (pixel & 0XFF);
                    // Weighted luma, then a threshold: white (255,255,255) gives 255 and stores 0,
                    // black gives 0 and stores 1, so 1 marks a dark pixel.
                    gray = (int)(0.299 * red + 0.587 * green + 0.114 * blue);

                    if(gray > 128)
                        mDataArray[k] = 0;
                    else
                        mDataArray[k] = 1;

                    k++;
                }
                // With the fixed width of 384, mDataWidth equals width, so this padding loop does
                // not run.
                if( mDataWidth > width )
                {
                    for(int p = width; p < mDataWidth; p++)
                    {
                        mDataArray[k] = 1;
                        k++;
                    }
                }
            }
        }catch(Exception e){
            // The error is only logged; entries not yet written stay 0 and the conversion goes on
            // to packing and saving.
            Log.e(TAG, e.toString());
        }
    }


    /*
     *    eight horizontal pixels in source bitmap is represented by one byte in raw bitmap data array
     *    Ex: 8 horizontal pixels in bitmap (0,0)-(0,7) are converted to single byte of bitmap data array rawBitmapData(0).
     */
    private void createRawMonochromeData()
    {
        byte temp;
        int k = 0;
        for(int j = 0; j < mDataArray.length; j += 8)
        {
            temp = mDataArray[j];
            for(int i=1;i<8;i++)
            {
                // The first pixel ends up in the highest bit: entries 1,0,0,0,0,0,0,1 pack to
                // 0x81.
                temp = (byte) ((temp << 1) | mDataArray[j+i]);
            }
            mRawBitmapData[k] = temp;
            k++;
        }
    }


    /**
     * Returns the full path of the .bmp on success, or "Memory Access Denied" if the file cannot
     * be created or opened.
     */
    private String saveImage(String fileName, int width, int height)
    {
        BMPFile bmpFile = new BMPFile();

        String Status = "Memory Access Denied";
        FileOutputStream mFileOutputStream = null;
        File sdcard = Environment.getExternalStorageDirectory();
        File mFile = new File(sdcard, (fileName + ".bmp"));
        targetBmpFile = mFile.toString();


        try
        {
            mFile.createNewFile();
            mFileOutputStream = new FileOutputStream(mFile);
        }
        catch (IOException exception)
        {
            return (Status);
        }
        bmpFile.saveBitmap(mFileOutputStream, mRawBitmapData, width, height);
        Status = targetBmpFile;

        return (Status);
    }


}
