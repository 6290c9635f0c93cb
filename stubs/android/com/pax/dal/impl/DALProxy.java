// Stand-in for the DAL implementation a PAX terminal loads from its dex file (a device, not to be
// had here): a printer that keeps what is printed in memory and reports no paper (code 2) when
// paperLoaded is false.
package com.pax.dal.impl;

import android.content.Context;
import android.graphics.Bitmap;

import com.pax.dal.IDAL;
import com.pax.dal.IPrinter;
import com.pax.dal.proxy.IDALProxy;

import java.util.ArrayList;
import java.util.List;

public class DALProxy implements IDALProxy {
    public static boolean paperLoaded = true;
    /** Each page printed: its text lines, and "[image WxH]" for an image. */
    public static final List<String> printed = new ArrayList<>();

    public DALProxy(Context context) {
    }

    @Override
    public IDAL getDal() {
        StringBuilder page = new StringBuilder();
        IPrinter printer = new IPrinter() {
            @Override
            public void init() {
                page.setLength(0);
            }

            @Override
            public void printBitmap(Bitmap bitmap) {
                page.append("[image ").append(bitmap.getWidth()).append('x').append(bitmap.getHeight()).append("]\n");
            }

            @Override
            public void printStr(String text, String charset) {
                page.append(text);
            }

            @Override
            public void setGray(int level) {
            }

            @Override
            public void step(int pixels) {
            }

            @Override
            public int start() {
                if (!paperLoaded) return 2;
                printed.add(page.toString());
                page.setLength(0);
                return 0;
            }
        };
        return () -> printer;
    }
}
