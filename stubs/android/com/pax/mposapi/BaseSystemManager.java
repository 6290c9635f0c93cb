// Stand-in for the PAX mPOS API (drives an external PAX pinpad, not to be had here): the pinpad
// beeps over the configured link and counts its beeps.
package com.pax.mposapi;

import android.content.Context;

import java.io.IOException;

public class BaseSystemManager {
    private static BaseSystemManager instance;
    private final Context context;
    /** Beeps the pinpad has given. */
    public static int beeps;

    private BaseSystemManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BaseSystemManager getInstance(Context context) {
        if (instance == null) instance = new BaseSystemManager(context);
        return instance;
    }

    public void beep() throws BaseSystemException, IOException, ProtoException, CommonException {
        String link = ConfigManager.getInstance(context).commType;
        if (!"usb".equals(link) && !"bluetooth".equals(link)) throw new CommonException("Unknown link " + link);
        synchronized (BaseSystemManager.class) {
            beeps++;
        }
    }
}
