/*
 * Declares a terminal printer as capability queries, init, and print calls. Each print call
 * returns an EzeStatus and takes a PrintListener that is given EzeStatus updates with data.
 */
package com.obronex.medusa.device.printer;

import com.obronex.medusa.sdk.EzeImage;
import com.obronex.medusa.sdk.EzeStatus;

/**
 * A terminal's receipt printer.
 */
public interface IPrinterInterface {
    boolean isPrinterSupported();

    String getFileFormat();

    int getWidthInPixel();

    int getMaxHeightInPixel();

    String getReceiptImageType();

    EzeStatus init();

    EzeStatus printImage(EzeImage image, PrintListener listener);

    EzeStatus printText(String text, PrintListener listener);

    EzeStatus printTextPairs(String[] text1, String[] text2, PrintListener listener);

    interface PrintListener {
        void statusUpdate(EzeStatus status, Object data);
    }
}
