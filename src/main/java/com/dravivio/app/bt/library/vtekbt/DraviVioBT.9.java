package com.dravivio.app.bt.library.vtekbt;

import android.annotation.SuppressLint;
import android.util.Log;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class DraviVioBT
{

    private byte[] packetBytes = new byte[PACKETBYTES_LENGTH];
    private File enrollTemplateName;
    private String BT_MESSAGE = null;

    private boolean LOOP_FLAG;

    //Read the printer acknowledgement from the stream and map it to a status message
    private String btPrinterErrorMessages(InputStream mInputStream)
    {
        LOOP_FLAG = true;
        Log.d("VISIONTEKBT", "THE LOOP CHECKING IN PRINTER : " + LOOP_FLAG);

        while (LOOP_FLAG)
        {
            try
            {
                int available;
                if (((available = mInputStream.read(packetBytes)) == 1) || (available == 2))
                {
                    byte[] updatedBytes = new byte[available];
                    Log.d("VISIONTEKBT", "THE AVAILABLE BYTES : " + available);
                    for (int i = 0; i < available; i++)
                    {
                        byte byteTemp = packetBytes[i];
                        Log.d("VISIONTEKBT", "THE BYTE VALUE : " + byteTemp);
                        updatedBytes[i] = byteTemp;
                    }

                    if (available == 1)
                    {
                        String result = new String(updatedBytes).toString();
                        Log.d("VISIONTEKBT", "THE 97BT ACK : " + result);
                        String strMsg = result.replaceAll("\u0000", "");
                        strMsg = strMsg.replaceAll("\n", "");
                        strMsg = strMsg.replaceAll("\f", "");
                        strMsg = strMsg.replaceAll("\uFFFD", "");
                        String res = strMsg.trim();
                        Log.d("VISIONTEKBT", "THE 97BT ACK : " + res);
                        if (updatedBytes[0] == 0x00)
                        {
                            BT_MESSAGE = "DIAGNOSE SUCCESS";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("3"))
                        {
                            BT_MESSAGE = "LID IS OPEN PLEASE CLOSE THE LID AND PAPER NOT PRESENT";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("1"))
                        {
                            BT_MESSAGE = "PAPER NOT PRESENT";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("2"))
                        {
                            BT_MESSAGE = "LID IS OPEN PLEASE CLOSE THE LID";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("4"))
                        {
                            BT_MESSAGE = "OVER TEMPARATURE";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("8"))
                        {
                            BT_MESSAGE = "LOW BATTERY";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("N"))
                        {
                            BT_MESSAGE = "RESEND THE DATA";
                            LOOP_FLAG = false;
                        }
                    }
                    else if (available == 2)
                    {
                        String result = new String(updatedBytes).toString();
                        Log.d("VISIONTEKBT", "THE 97BT ACK : " + result);
                        String strMsg = result.replaceAll("\u0000", "");
                        strMsg = strMsg.replaceAll("\n", "");
                        strMsg = strMsg.replaceAll("\f", "");
                        strMsg = strMsg.replaceAll("\uFFFD", "");
                        String res = strMsg.trim();
                        Log.d("VISIONTEKBT", "THE 97BT ACK : " + res);
                        if (res.equals("99"))
                        {
                            BT_MESSAGE = "OPERATION SUCCESS";
                            LOOP_FLAG = false;
                        }
                        if (res.equals("02"))
                        {
                            BT_MESSAGE = "PRINTER OPEN ERROR";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("05"))
                        {
                            BT_MESSAGE = "PRINTER WRTITE TEXT ERROR";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("03"))
                        {
                            BT_MESSAGE = "PAPER NOT PRESENT";
                            LOOP_FLAG = false;
                        }

                        else if (res.equals("04"))
                        {
                            BT_MESSAGE = "LID IS OPEN PLEASE CLOSE THE LID";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("06"))
                        {
                            BT_MESSAGE = "MAXIMUM LENGTH EXCEEDED";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("10"))
                        {
                            BT_MESSAGE = "PRINTER BMP ERROR";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("08"))
                        {
                            BT_MESSAGE = "MAXIMUM BMP SIZE EXCEEDED";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("07"))
                        {
                            BT_MESSAGE = "FILE NOT FOUND";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("09"))
                        {
                            BT_MESSAGE = "PRINTER SELECT BMP ERROR";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("11"))
                        {
                            BT_MESSAGE = "PRINTER BMP STORE ERROR";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("12"))
                        {
                            BT_MESSAGE = "LENGTH ERROR";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("13"))
                        {
                            BT_MESSAGE = "LOW VOLTAGE";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("14"))
                        {
                            BT_MESSAGE = "BMP FILE ERROR";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("15"))
                        {
                            BT_MESSAGE = "NO DATA";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("16"))
                        {
                            BT_MESSAGE = "PARAMETERS ERROR";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("17"))
                        {
                            BT_MESSAGE = "NO RESPONSE";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("18"))
                        {
                            BT_MESSAGE = "NOT SUPPORTED";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("29"))
                        {
                            BT_MESSAGE = "NO LINES TO PRINT";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("30"))
                        {
                            BT_MESSAGE = "MAX LINES EXCEEDED";
                            LOOP_FLAG = false;
                        }
                        else if (res.equals("33"))
                        {
                            BT_MESSAGE = "DATA INVALID FORMAT";
                            LOOP_FLAG = false;

                        }
                    }

                }
                else
                {
                    LOOP_FLAG = false;
                }

            }
            catch (IOException e)
            {
                e.printStackTrace();
                return "BROKEN PIPE ERROR";
            }
        }
        return BT_MESSAGE;
    }

    //Read the fingerprint acknowledgement from the stream, store an enrolled template and map the reply to a status message
    @SuppressLint("SdCardPath")
    private String btFingerPrintErrorMessages(InputStream mInputStream)
    {
        try
        {
            LOOP_FLAG = true;
            Log.d("VISIONTEKBT", "THE LOOP CHECKING IN FINGERPRINT : " + LOOP_FLAG);

            while (LOOP_FLAG)
            {
                try
                {
                    int available;
                    if (((available = mInputStream.read(packetBytes)) == 1) || (available == 2) || (available == 600))
                    {
                        if (available == 600)
                        {
                            Log.d("VISIONTEKBT", "THE AVAILABLE BYTES : " + available);

                            byte[] updatedBytes = new byte[available];
                            for (int i = 0; i < available; i++)
                            {
                                byte byteTem = packetBytes[i];

                                if (byteTem != (byte) 0x0C)
                                {
                                    updatedBytes[i] = byteTem;
                                }

                                //Bytes 1 and 2 hold the template length, the template starts at byte 3
                                if (byteTem == (byte) 0x0C)
                                {
                                    byte[] tem = new byte[]{updatedBytes[1], updatedBytes[2]};
                                    int templateLength = byteArrayTo2Int(tem);
                                    if (templateLength < 0 || templateLength > updatedBytes.length - 3)
                                    {
                                        Log.d("VISIONTEKBT", "INVALID TEMPLATE LENGTH : " + templateLength);
                                        continue;
                                    }
                                    byte[] s = Arrays.copyOfRange(updatedBytes, 3, templateLength + 3);
                                    FileOutputStream mFileOutputStream = null;
                                    try
                                    {
                                        mFileOutputStream = new FileOutputStream(enrollTemplateName);
                                        mFileOutputStream.write(s);
                                    }
                                    catch (FileNotFoundException fnfe)
                                    {
                                        Log.d("VISIONTEKBT", "FILE NOT FOUND : " + fnfe);
                                    }
                                    catch (IOException ioe)
                                    {
                                        Log.d("VISIONTEKBT", "EXCEPTION IN FILE WRITING : " + ioe);
                                    }
                                    finally
                                    {
                                        if (mFileOutputStream != null)
                                        {
                                            try
                                            {
                                                mFileOutputStream.close();
                                            }
                                            catch (IOException e)
                                            {
                                                Log.d("VISIONTEKBT", "ERROR WHILE CHOOSING STREAM : " + e);
                                            }
                                        }
                                    }
                                }

                            }
                            BT_MESSAGE = "ENROLL SUCCESS";
                            LOOP_FLAG = false;
                        }
                        else
                        {
                            byte[] updatedBytes = new byte[available];
                            Log.d("VISIONTEKBT", "THE AVAILABLE BYTES : " + available);
                            for (int i = 0; i < available; i++)
                            {
                                byte byteTem = packetBytes[i];
                                Log.d("VISIONTEKBT", "THE BYTE VALUE : " + byteTem);

                                updatedBytes[i] = byteTem;

                            }


                            if (available == 2)
                            {
                                String result = new String(updatedBytes).toString();
                                Log.d("VISIONTEKBT", "THE 97BT ACK : " + result);
                                String strMsg = result.replaceAll("\u0000", "");
                                strMsg = strMsg.replaceAll("\n", "");
                                strMsg = strMsg.replaceAll("\f", "");
                                strMsg = strMsg.replaceAll("\uFFFD", "");
                                String res = strMsg.trim();
                                Log.d("VISIONTEKBT", "THE 97BT ACK : " + res);
                                if (res.equals("99"))
                                {
                                    BT_MESSAGE = "OPERATION SUCCESS";
                                    LOOP_FLAG = false;
                                }
                                else if (res.equals("20"))
                                {
                                    BT_MESSAGE = "FP INITIALIZATION FAILED";
                                    LOOP_FLAG = false;
                                }
                                else if (res.equals("21"))
                                {
                                    BT_MESSAGE = "ENROLL FAILED";
                                    LOOP_FLAG = false;
                                }
                                else if (res.equals("23"))
                                {
                                    BT_MESSAGE = "TEMPLATE NOT FOUND";
                                    LOOP_FLAG = false;
                                }
                                else if (res.equals("22"))
                                {
                                    BT_MESSAGE = "VERIFICATION FAILED";
                                    LOOP_FLAG = false;
                                }

                            }
                            else if (available == 1)
                            {
                                String result = new String(updatedBytes).toString();
                                Log.d("VISIONTEKBT", "THE 97BT ACK : " + result);
                                String strMsg = result.replaceAll("\u0000", "");
                                strMsg = strMsg.replaceAll("\n", "");
                                strMsg = strMsg.replaceAll("\f", "");
                                strMsg = strMsg.replaceAll("\uFFFD", "");
                                String res = strMsg.trim();
                                Log.d("VISIONTEKBT", "THE 97BT ACK : " + res);
                                if (res.equals("N"))
                                {
                                    BT_MESSAGE = "RESEND THE DATA";
                                    LOOP_FLAG = false;
                                }
                            }
                        }
                    }
                    else
                    {
                        LOOP_FLAG = false;
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    return "BROKEN PIPE ERROR";
                }
            }
            return BT_MESSAGE;
        }
        catch (Throwable undeclared$)
        {
            throw rethrow$(undeclared$);
        }
    }


}
