// Stand-in for the card terminal's SDK (a device, not to be had here). Each call opens the SDK's
// screen (EzeActivity) for a result, as the SDK does; that screen answers from the request.
package com.eze.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public class EzeAPI {

    public static void initialize(Context context, int requestCode, JSONObject params) {
        start(context, requestCode, "initialize", params);
    }

    public static void prepareDevice(Context context, int requestCode) {
        start(context, requestCode, "prepareDevice", new JSONObject());
    }

    public static void pay(Context context, int requestCode, JSONObject params) {
        start(context, requestCode, "pay", params);
    }

    public static void printBitmap(Context context, int requestCode, JSONObject params) {
        start(context, requestCode, "printBitmap", params);
    }

    private static void start(Context context, int requestCode, String call, JSONObject params) {
        Intent intent = new Intent(context, EzeActivity.class).putExtra("call", call).putExtra("request", params.toString());
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
