/*
 * Drives a Telpo USB thermal printer through UsbThermalPrinter for images, plain text and
 * key/value pairs. init builds a new printer object in the shared mUsbThermalPrinter field, starts
 * and resets it, and turns checkStatus into SUCCESS or PRINTER_ERROR. The print methods never call
 * init; they use whatever printer the last init left, so init must run before any print call. Each
 * print method returns PENDING and, on a new thread, checks status, prints, feeds paper and stops
 * the printer. It then reports through PrintListener.statusUpdate, using sendErrorJson for
 * failures.
 */
package com.obronex.medusa.device.telpo.action.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obronex.medusa.config.MedusaConfig;
import com.obronex.medusa.device.printer.IPrinterInterface;
import com.obronex.medusa.platform.android.IContextWrapper;
import com.obronex.medusa.sdk.EzeBlob;
import com.obronex.medusa.sdk.EzeImage;
import com.obronex.medusa.sdk.EzeStatus;
import com.obronex.utils.StringUtils;
import com.telpo.tps550.api.printer.UsbThermalPrinter;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TelpoPrinterImpl implements IPrinterInterface {

	private static final Logger LOGGER = LoggerFactory
			.getLogger(TelpoPrinterImpl.class);
	
	private Context context;
	
	/**
	 * Null until init runs, and replaced by a fresh instance on every init call; all print threads
	 * share it.
	 */
	UsbThermalPrinter  mUsbThermalPrinter = null;
	
	@Override
	public boolean isPrinterSupported() {
		return true;
	}
	
	@Override
	public String getFileFormat() {
		return "JPG";
	}

	@Override
	public int getWidthInPixel() {
		return 384;
	}

	@Override
	public int getMaxHeightInPixel() {
		return 5000;
	}

	@Override
	public String getReceiptImageType() {
		return "MONOCHROME_ONE_BIT";
	}

	@Override
	public EzeStatus init() {
		this.context = MedusaConfig.resolve(IContextWrapper.class).getContext();
		try
        {
			// The printer is started and reset before its status is read, so the status reflects
			// the device after reset.
			mUsbThermalPrinter = new  UsbThermalPrinter(context);
			mUsbThermalPrinter.start(0);
			mUsbThermalPrinter.reset();
			int st = mUsbThermalPrinter.checkStatus();
			LOGGER.info("status of printer = "+st);
			// status 0 means the printer is ready
			if(st == 0)
               return EzeStatus.SUCCESS;
			else
				return EzeStatus.PRINTER_ERROR;
        }
        catch (Exception e)
        {
			e.printStackTrace();
        	LOGGER.info("PrinterDevException in initializePrinter: " +e.getMessage());
            return EzeStatus.NOT_SUPPORTED;
        }
	}

	@Override
	public EzeStatus printImage(final EzeImage image, final PrintListener printListener) {
		new Thread(new Runnable() {
			
        	@Override 
        	public void run(){
        		// Declared outside the try so the null-image path keeps -1 and lands in the error
        		// branch.
        		int status = -1;
        		try
                {
	                String message = null;
	                if(image == null)
	                	message = "Print Data not found";
	                else
	                {
	                	 // This code comes from checkStatus before printing, not from the print
	                	 // itself, and its numbering differs from the A920 start() codes. Example:
	                	 // 1 here means "Out of paper ", so the job sends that error and prints
	                	 // nothing.
	                	 status = mUsbThermalPrinter.checkStatus();
	                	 switch (status) {
	                     case 0:
	                       message = "Success ";
	                        break;
	                     case 1:
	                        message = "Out of paper ";
	                        break;
	                     case 2:
	                     message = "Printer over heats ";
	                      break;
	                     case 3:
	                      message = "Printer over flow ";
	                     break;
	                     case 4:
	                      message = "Printer malfunctions ";
	                     break;
	                     default:
	                     message = "Printer Generic Error";
	                     break;
	                 }
	            }
                // Printing happens only when the pre-print status is 0. Success is reported after
                // walkPaper and stop return without throwing.
                if(status == 0)
                {
            		BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inScaled = true;
                    if (image != null)
                    {
                    	EzeBlob blob = image.getDataBlob();
                        // Decodes the blob's first getLength() bytes; a decode or print failure
                        // surfaces through the catch below.
                        Bitmap bmap = BitmapFactory.decodeByteArray(blob.getData(), 0, blob.getLength());
                    	
                    	// The printer is reset again before gray and alignment are set for this
                    	// job.
                    	mUsbThermalPrinter.reset();
                        mUsbThermalPrinter.setGray(5);
                        mUsbThermalPrinter.setAlgin(1);
                        mUsbThermalPrinter.printLogo(bmap, false);     
                        
                    }
                    mUsbThermalPrinter.walkPaper(
                    		10);
                    mUsbThermalPrinter.stop();
	                JSONObject obj = new JSONObject();
	                obj.put("success", true);
	                printListener.statusUpdate(EzeStatus.SUCCESS,obj.toString());
                }else
                	sendErrorJson(printListener,message);
                }
	        	catch(Exception ex)
	        	{
					// Catches every exception. A missing or blank message is replaced by "Printer
					// Generic Error", so errorMessage is never empty.
					ex.printStackTrace();
					String msg = ex.getMessage();
					if(!StringUtils.hasText(msg))
	                      msg = "Printer Generic Error";
	                  sendErrorJson(printListener,msg);
	        	}
        	}

			 
		}).start();
        return EzeStatus.PENDING;
		
	}
	
	@Override
	public EzeStatus printText(final String text, final PrintListener printListener) {
		new Thread(new Runnable() {
			
        	@Override 
        	public void run(){
        		int status = -1;
        		try
                {
	                String message = null;
	                // Blank text keeps status at -1, so the job reports "Print Data not found"
	                // without querying the printer.
	                if(!StringUtils.hasText(text))
	                	message = "Print Data not found";
	                else
	                {
	                	 status = mUsbThermalPrinter.checkStatus();
	                	 switch (status) {
	                     case 0:
	                       message = "Success ";
	                        break;
	                     case 1:
	                        message = "Out of paper ";
	                        break;
	                     case 2:
	                     message = "Printer over heats ";
	                      break;
	                     case 3:
	                      message = "Printer over flow ";
	                     break;
	                     case 4:
	                      message = "Printer malfunctions ";
	                     break;
	                     default:
	                     message = "Printer Generic Error";
	                     break;
	                 }
	            }
                if(status == 0)
                {
            		BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inScaled = true;
                   
                    if (StringUtils.hasText(text))
                    {
                        // Text is added to the printer first and sent by printString, then the
                        // paper is advanced and the printer stopped.
                        mUsbThermalPrinter.setAlgin(0);
                        mUsbThermalPrinter.addString(text);
                        mUsbThermalPrinter.printString(); 
                        mUsbThermalPrinter.walkPaper(10);
                    }
                    mUsbThermalPrinter.stop();
	                JSONObject obj = new JSONObject();
	                obj.put("success", true);
	                printListener.statusUpdate(EzeStatus.SUCCESS,obj.toString());
                }else
                	sendErrorJson(printListener,message);
                }
	        	catch(Exception ex)
	        	{
					ex.printStackTrace();
					String msg = ex.getMessage();
					if(!StringUtils.hasText(msg))
	                      msg = "Printer Generic Error";
	                  sendErrorJson(printListener,msg);
	        	}
        	}

			 
		}).start();
        return EzeStatus.PENDING;
		
	}

	@Override
	public EzeStatus printTextPairs(final String[] text1, final String[] text2, final PrintListener printListener) {
		new Thread(new Runnable() {
			
        	@Override 
        	public void run(){
        		try
                {
            		String textContent = "";
	                String message = null;
	                int status = -1;
	                // The status check runs only when both arrays are non-empty and equal in
	                // length; otherwise status stays -1.
	                if(text1.length <=0 ||text2.length <=0)
	                	message = "Print Data not found";
	                else if (text1.length != text2.length)
	                	message = "Key Value pair not matching";
	                else
	                {
	                	 status = mUsbThermalPrinter.checkStatus();
	                	 switch (status) {
	                     case 0:
	                       message = "Success ";
	                        break;
	                     case 1:
	                        message = "Out of paper ";
	                        break;
	                     case 2:
	                     message = "Printer over heats ";
	                      break;
	                     case 3:
	                      message = "Printer over flow ";
	                     break;
	                     case 4:
	                      message = "Printer malfunctions ";
	                     break;
	                     default:
	                     message = "Printer Generic Error";
	                     break;
	                 }
	                }
	                
	               	// Unlike the A920 version, this loop skips any pair where either side lacks
	               	// text. Example: text1 {"A","B"} and text2 {"1",""} give "A    1\n".
	               	for (int i = 0; i < text1.length; i++) {
	              		if(StringUtils.hasText(text1[i]) && StringUtils.hasText(text2[i]))
	              		 textContent = textContent+text1[i]+"    "+text2[i]+"\n";
	              	}
	                
	               	// If every pair was skipped, this message replaces the status message, so a
	               	// ready printer still reports "Print Data not found".
	               	if(!StringUtils.hasText(textContent))
	            		message = "Print Data not found";
	                
                // Printing needs both a ready printer and non-empty content; failing either sends
                // the current message as an error.
                if(status == 0 && StringUtils.hasText(textContent))
                {
                    if (StringUtils.hasText(textContent))
                    {
                        mUsbThermalPrinter.setAlgin(0);
                        mUsbThermalPrinter.addString(textContent);
                        mUsbThermalPrinter.printString(); 
                        mUsbThermalPrinter.walkPaper(10);
        				// Here stop is called inside the success block, after the paper is
        				// advanced.
        				mUsbThermalPrinter.stop();
                        JSONObject obj = new JSONObject();
                        obj.put("success", true);
                        printListener.statusUpdate(EzeStatus.SUCCESS,obj.toString());
                    }
                    
                }else
                	sendErrorJson(printListener,message);
                }
	        	catch(Exception ex)
	        	{
	        		  ex.printStackTrace();
	        		  String msg = ex.getMessage();
	        		  if(!StringUtils.hasText(msg))
	                      msg = "Printer Generic Error";
	                  sendErrorJson(printListener,msg);
	        	}
        	}

			 
		}).start();
        return EzeStatus.PENDING;
	}

	
	
	/**
	 * Sends PRINTER_ERROR with JSON holding errorCode and errorMessage. If building the JSON
	 * throws, an empty JSONObject is passed in place of the string.
	 */
	private void sendErrorJson(PrintListener printListener,String errorMessage){
		JSONObject receiptjson;
		try {
			receiptjson = new JSONObject();
			receiptjson.put("errorCode",EzeStatus.PRINTER_ERROR.toString());
            receiptjson.put("errorMessage",errorMessage);
            printListener.statusUpdate(EzeStatus.PRINTER_ERROR, receiptjson.toString());
		} catch (JSONException e1) {
			printListener.statusUpdate(EzeStatus.PRINTER_ERROR, new JSONObject());
		}
		
	}
	
}
