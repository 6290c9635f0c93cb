// Stand-in for the thermal printer of a Telpo terminal (a device, not to be had here): it keeps
// what is printed in memory and reports no paper when paperLoaded is false.
package com.telpo.tps550.api.printer;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class UsbThermalPrinter {
    public static boolean paperLoaded = true;
    /** Each page printed: its lines, and "[image WxH]" for an image. */
    public static final List<String> printed = new ArrayList<>();
    private final StringBuilder page = new StringBuilder();

    public UsbThermalPrinter(Context context) {
    }

    public void start(int mode) {
    }

    public void reset() {
        page.setLength(0);
    }

    /** 0 ready, 1 no paper. */
    public int checkStatus() {
        return paperLoaded ? 0 : 1;
    }

    public void setGray(int level) {
    }

    public void setAlgin(int align) {
    }

    public void addString(String text) {
        page.append(text).append('\n');
    }

    public void printLogo(Bitmap bitmap, boolean isBuffer) {
        page.append("[image ").append(bitmap.getWidth()).append('x').append(bitmap.getHeight()).append("]\n");
    }

    public void printString() {
        if (!paperLoaded) throw new IllegalStateException("No paper");
        printed.add(page.toString());
        page.setLength(0);
    }

    public void walkPaper(int lines) {
    }

    public void stop() {
        if (page.length() > 0) printString();
    }
}
