/*
 * Saves "usb" as the communication type in the shared configuration, then gets the device manager
 * and, on a worker thread, makes it beep three times half a second apart. Any of the four
 * exception types the device calls declare is printed and ends the sequence early.
 */
package com.pax.mposapi.test;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.pax.mposapi.BaseSystemException;
import com.pax.mposapi.BaseSystemManager;
import com.pax.mposapi.CommonException;
import com.pax.mposapi.ConfigManager;
import com.pax.mposapi.ProtoException;
import com.pax.mposapi.R;

import java.io.IOException;

public class MainActivity extends Activity {

    private String TAG = MainActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    public void test(View view) {

        Log.d("###", "### test");
        ConfigManager cm = ConfigManager.getInstance(this);
        cm.commType = "usb";
        cm.save();

        // The manager is obtained after the configuration is saved, so any setting it reads from
        // the configuration already holds the new value.
        final BaseSystemManager dm = BaseSystemManager.getInstance(
                MainActivity.this);

        // The two 500 ms sleeps and the device I/O run off the UI thread so the screen stays
        // responsive.
        Thread th = new Thread(new Runnable() {

            @Override
            public void run() {
                // A failure on any beep skips the beeps after it, because all three calls share
                // one try block.
                try {
                    dm.beep();
                    SystemClock.sleep(500);
                    dm.beep();
                    SystemClock.sleep(500);
                    dm.beep();
                } catch (BaseSystemException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ProtoException e) {
                    e.printStackTrace();
                } catch (CommonException e) {
                    e.printStackTrace();
                }
            }
        });
        th.start();

    }

}
