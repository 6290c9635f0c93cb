// Stand-in for the printer of PAX's device access layer (a device, not to be had here).
package com.pax.dal;

import android.graphics.Bitmap;

import com.pax.dal.exceptions.PrinterDevException;

public interface IPrinter {
    void init() throws PrinterDevException;

    void printBitmap(Bitmap bitmap) throws PrinterDevException;

    void printStr(String text, String charset) throws PrinterDevException;

    void setGray(int level) throws PrinterDevException;

    void step(int pixels) throws PrinterDevException;

    int start() throws PrinterDevException;
}
