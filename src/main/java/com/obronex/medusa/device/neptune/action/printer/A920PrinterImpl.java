/*
 * Drives a PAX printer through the NeptuneLite DAL for images, plain text and key/value pairs.
 * init resolves the Android Context from MedusaConfig, stores the IDAL in the shared dal field and
 * initialises its printer. Each print method starts a worker thread and returns PENDING at once.
 * On that thread it re-runs init, queues the content, sets gray level and paper step, calls
 * start() and maps the integer result to a message. The outcome reaches the caller only through
 * PrintListener.statusUpdate: SUCCESS with {"success":true}, or PRINTER_ERROR built by
 * sendErrorJson.
 */
package com.obronex.medusa.device.neptune.action.printer;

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
import com.pax.dal.IDAL;
import com.pax.dal.exceptions.PrinterDevException;
import com.pax.neptunelite.api.NeptuneLiteUser;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The dal field is reassigned by every init call, and each print thread calls init, so overlapping
 * jobs read and replace the same field.
 */
public class A920PrinterImpl implements IPrinterInterface {

	private static final Logger LOGGER = LoggerFactory
			.getLogger(A920PrinterImpl.class);
	
	private Context context;
	
	/**
	 * Null until init succeeds; all printer access in the print threads goes through this
	 * reference.
	 */
	IDAL dal;
	
	@Override
	public boolean isPrinterSupported() {
		return true;
	}
	
	/**
	 * These fixed values describe the receipt callers should render: a JPG 384 pixels wide, at
	 * most 5000 pixels tall, in one-bit monochrome.
	 */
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

	/**
	 * Resolves the context and fetches the DAL on every call. An exception from getDal is logged
	 * and returned as DEV_NOT_CONNECTED.
	 */
	@Override
	public EzeStatus init() {
		// Resolved again on every call, so each print job picks up the context MedusaConfig
		// returns at that moment.
		this.context = MedusaConfig.resolve(IContextWrapper.class).getContext();
		try
        {
           dal = NeptuneLiteUser.getInstance().getDal(context);
        }
        catch (Exception e)
        {
        	LOGGER.info("Exception in initialize: " +e.getMessage());
        	return EzeStatus.DEV_NOT_CONNECTED;
        }
		// Only PrinterDevException is caught here and mapped to NOT_SUPPORTED. The print threads
		// test only for DEV_NOT_CONNECTED, so a NOT_SUPPORTED result still lets them go on and
		// queue data.
		try
        {
            if(isConnected())
            {
            	dal.getPrinter().init();
                return EzeStatus.SUCCESS;
            }
            else
            	return EzeStatus.DEV_NOT_CONNECTED;
        }
        catch (PrinterDevException e)
        {
        	LOGGER.info("PrinterDevException in initializePrinter: " +e.getMessage());
            return EzeStatus.NOT_SUPPORTED;
        }
	}
	
	/**
	 * Always true, so init() returns DEV_NOT_CONNECTED only when the DAL cannot be had.
	 */
	boolean isConnected() {
		return true;
	}

	@Override
	public EzeStatus printImage(final EzeImage image, final PrintListener printListener) {
		// The listener is called on this worker thread, not on the caller's thread, and the
		// PENDING return value carries no print result.
		new Thread(new Runnable() {
			
        	@Override 
        	public void run(){
        		try
                {
	                // Each job re-initialises the printer before any data is queued. Without a DAL
	                // the job ends as an error at once.
	                if (init() == EzeStatus.DEV_NOT_CONNECTED) {
	                	sendErrorJson(printListener, "Printer not connected");
	                	return;
	                }
	                // Starting status at -1 makes the null-image path fall into the error branch
	                // below, because only 0 counts as success.
	                String message = null;
	                int status = -1;
	                if(image == null)
	                	message = "Print Data not found";
	                else
	                {
	            		BitmapFactory.Options options = new BitmapFactory.Options();
	                    options.inScaled = true;
	                    if (image != null)
	                    {
	                    	EzeBlob blob = image.getDataBlob();
	                        // Decodes the blob's first getLength() bytes, so the blob must hold an
	                        // image encoding BitmapFactory can read.
	                        Bitmap bmap = BitmapFactory.decodeByteArray(blob.getData(), 0, blob.getLength());
	                        dal.getPrinter().printBitmap(bmap);
	                    }
	                    // Content, gray level and step are all set before start(); the value
	                    // start() returns is the only result this job reports.
	                    dal.getPrinter().setGray(4);
	                    dal.getPrinter().step(150);
	                    status = dal.getPrinter().start();
	                    // Example: start() returning 2 sets "Out of paper ", and since 2 is not 0
	                    // it is sent through sendErrorJson with errorCode PRINTER_ERROR. An
	                    // unlisted code such as 5 yields "Printer Generic Error".
	                    switch (status) {
	                    case 0:
	                        message = "Print success ";
	                        break;
	                    case 1:
	                       message = "Printer is busy ";
	                       break;
	                    case 2:
	                       message = "Out of paper ";
	                       break;
	                    case 3:
	                     message = "The format of print data packet error ";
	                     break;
	                    case 4:
	                     message = "Printer malfunctions ";
	                    break;
	                    case 8:
	                    message = "Printer over heats ";
	                    break;
	                    case 9:
	                    message = "Printer voltage is too low";
	                    break;
	                    case 240:
	                     message = "Printing is unfinished ";
	                    break;
	                    case 252:
	                     message = "The printer has not installed font library ";
	                    break;
	                    case 254:
	                     message = "Data package is too long ";
	                    break;
	                    default:
	                     message = "Printer Generic Error";
	                    break;
	                }
	            }
	                // Success is reported only when start() ran and returned 0. Every other path,
	                // including missing data with status still -1, reports its message as an
	                // error.
	                if(status == 0)
	                {
		                JSONObject receiptjson = new JSONObject();
		                receiptjson.put("success", true);
		                printListener.statusUpdate(EzeStatus.SUCCESS, receiptjson.toString());
	                }
	                else
	                	sendErrorJson(printListener,message);
                }
	        	catch(PrinterDevException | JSONException ex)
	        	{
	            	// The exception's own message becomes errorMessage. Other exception types are
	            	// not caught here and end the thread without notifying the listener.
	            	LOGGER.info("Exception in printBitmap: " +ex.getMessage());
	                sendErrorJson(printListener,ex.getMessage());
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
        		try
                {
	                if (init() == EzeStatus.DEV_NOT_CONNECTED) {
	                	sendErrorJson(printListener, "Printer not connected");
	                	return;
	                }
	                String message = null;
	                int status = -1;
	                // Text that StringUtils.hasText rejects leaves status at -1, so the job ends
	                // with "Print Data not found" after init and sends nothing to the printer.
	                if(!StringUtils.hasText(text))
	                	message = "Print Data not found";
	                else
	                {
	                	// Queued with the same gray and step settings as the image path, then sent
	                	// by start().
	                	dal.getPrinter().printStr(text, null);
	                    dal.getPrinter().setGray(4);
	                    dal.getPrinter().step(150);
	                    status = dal.getPrinter().start();
	                    switch (status) {
	                    case 0:
	                        message = "Print success ";
	                        break;
	                    case 1:
	                       message = "Printer is busy ";
	                       break;
	                    case 2:
	                       message = "Out of paper ";
	                       break;
	                    case 3:
	                     message = "The format of print data packet error ";
	                     break;
	                    case 4:
	                     message = "Printer malfunctions ";
	                    break;
	                    case 8:
	                    message = "Printer over heats ";
	                    break;
	                    case 9:
	                    message = "Printer voltage is too low";
	                    break;
	                    case 240:
	                     message = "Printing is unfinished ";
	                    break;
	                    case 252:
	                     message = "The printer has not installed font library ";
	                    break;
	                    case 254:
	                     message = "Data package is too long ";
	                    break;
	                    default:
	                     message = "Printer Generic Error";
	                    break;
	                }
	            }
	                if(status == 0)
	                {
		                JSONObject receiptjson = new JSONObject();
		                receiptjson.put("success", true);
		                printListener.statusUpdate(EzeStatus.SUCCESS, receiptjson.toString());
	                }
	                else
	                	sendErrorJson(printListener,message);
                }
	        	catch(PrinterDevException | JSONException ex)
	        	{
	            	// Same handling as printImage, including the log text, which names printBitmap
	            	// even for text jobs.
	            	LOGGER.info("Exception in printBitmap: " +ex.getMessage());
	                sendErrorJson(printListener,ex.getMessage());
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
        		// Declared outside the try, so the text is built up across the loop below.
        		String textContent = "";
        		try
                {
	                if (init() == EzeStatus.DEV_NOT_CONNECTED) {
	                	sendErrorJson(printListener, "Printer not connected");
	                	return;
	                }
	                String message = null;
	                int status = -1;
	                // Empty arrays report "Print Data not found" and unequal lengths report "Key
	                // Value pair not matching". Both leave status at -1, so they are sent as
	                // errors without printing.
	                if(text1.length <=0 ||text2.length <=0)
	                	message = "Print Data not found";
	                else if (text1.length != text2.length)
	                	message = "Key Value pair not matching";
	                else
	                {
	                	for (int i = 0; i < text1.length; i++) {
	               		 // Example: text1 {"Amount","Tip"} and text2 {"10.00","1.00"} build
	               		 // "Amount    10.00\nTip    1.00\n", with four spaces per pair and one
	               		 // line each.
	               		 textContent = textContent+text1[i]+"    "+text2[i]+"\n";
	               		}
	               		// The whole pair list goes out as a single string, so one start() call
	               		// prints all lines.
	               		dal.getPrinter().printStr(textContent, null);
	                    dal.getPrinter().setGray(4);
	                    dal.getPrinter().step(150);
	                    status = dal.getPrinter().start();
	                    switch (status) {
	                    case 0:
	                        message = "Print success ";
	                        break;
	                    case 1:
	                       message = "Printer is busy ";
	                       break;
	                    case 2:
	                       message = "Out of paper ";
	                       break;
	                    case 3:
	                     message = "The format of print data packet error ";
	                     break;
	                    case 4:
	                     message = "Printer malfunctions ";
	                    break;
	                    case 8:
	                    message = "Printer over heats ";
	                    break;
	                    case 9:
	                    message = "Printer voltage is too low";
	                    break;
	                    case 240:
	                     message = "Printing is unfinished ";
	                    break;
	                    case 252:
	                     message = "The printer has not installed font library ";
	                    break;
	                    case 254:
	                     message = "Data package is too long ";
	                    break;
	                    default:
	                     message = "Printer Generic Error";
	                    break;
	                }
	            }
	                if(status == 0)
	                {
		                JSONObject receiptjson = new JSONObject();
		                receiptjson.put("success", true);
		                printListener.statusUpdate(EzeStatus.SUCCESS, receiptjson.toString());
	                }
	                else
	                	sendErrorJson(printListener,message);
                }
	        	catch(PrinterDevException | JSONException ex)
	        	{
	            	LOGGER.info("Exception in printBitmap: " +ex.getMessage());
	                sendErrorJson(printListener,ex.getMessage());
	        	}
        	}

			 
		}).start();
        return EzeStatus.PENDING;
	}

	
	
	/**
	 * Sends PRINTER_ERROR with JSON holding errorCode (the enum's toString) and errorMessage. If
	 * building the JSON throws, the fallback passes an empty JSONObject itself instead of a
	 * string.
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
