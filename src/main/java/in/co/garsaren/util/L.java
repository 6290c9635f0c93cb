/*
 * Thin wrappers over Toast, Log and AlertDialog, so each use is one short call.
 */
package in.co.garsaren.util;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Short helpers for toasts, debug logs and a plain message dialog.
 */
public class L {

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void m(String msg) {
        // Logs under the fixed tag "L".
        m2("L", msg);
    }

    public static void m2(String tag, String msg) {
        // String.valueOf turns a null message into "null", because Log.d does not accept a null
        // message.
        Log.d(tag, String.valueOf(msg));
    }

    public static void showDialog(Context context, String title, String msg) {
        // The OK button has a null listener, so pressing it only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("OK", null)
                .show();
    }
}
