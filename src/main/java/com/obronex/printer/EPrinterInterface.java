/*
 * App-facing printer contract. init takes the app's Context. The print calls take a bitmap, text,
 * or key and value arrays, and each returns an EPrintStatus and reports to a PrintListener.
 */
package com.obronex.printer;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The terminal's receipt printer, for the app.
 */
public interface EPrinterInterface {
    EPrintStatus init(Context context);

    boolean isPrinterSupported();

    EPrintStatus printBitmap(Bitmap bitmap, PrintListener listener);

    EPrintStatus printText(String text, PrintListener listener);

    EPrintStatus printTextPairs(String[] keys, String[] values, PrintListener listener);

    interface PrintListener {
        void statusUpdate(EPrintStatus status, Object data);
    }
}
