// Stand-in for the card terminal's SDK screen (a device, not to be had here): it answers the call
// it was opened for with a "response" extra made from the request, then closes.
package com.eze.api;

import android.app.Activity;
import android.os.Bundle;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class EzeActivity extends Activity {
    private static boolean initialized, prepared;
    private static int nextTxn = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject response = new JSONObject();
        boolean ok;
        try {
            JSONObject request = new JSONObject(getIntent().getStringExtra("request"));
            JSONObject result = new JSONObject();
            switch (getIntent().getStringExtra("call")) {
                case "initialize":
                    ok = initialized = request.has("demoAppKey") && request.has("merchantName") && request.has("userName");
                    result.put("message", ok ? "Initialized for " + request.getString("merchantName") + " in " + request.optString("appMode") + " mode" : "Missing app key, merchant or user");
                    break;
                case "prepareDevice":
                    ok = prepared = initialized;
                    result.put("message", ok ? "Device ready" : "SDK not initialized");
                    break;
                case "pay":
                    double amount = request.optDouble("amount", 0);
                    ok = prepared && amount > 0;
                    if (!ok) {
                        result.put("message", prepared ? "Amount must be above zero" : "Device not prepared");
                        break;
                    }
                    JSONObject references = request.getJSONObject("options").getJSONObject("references");
                    JSONObject txn = new JSONObject();
                    txn.put("txnId", String.format("EZ%08d", nextTxn++));
                    txn.put("amount", amount);
                    txn.put("status", "AUTHORIZED");
                    txn.put("reference1", references.optString("reference1"));
                    txn.put("reference2", references.optString("reference2"));
                    txn.put("reference3", references.optString("reference3"));
                    result.put("txn", txn);
                    break;
                case "printBitmap":
                    String image = request.getJSONObject("image").optString("imageData");
                    ok = prepared && !image.isEmpty();
                    result.put("message", ok ? "Printed an image of " + image.length() + " characters" : "Nothing to print");
                    break;
                default:
                    ok = false;
            }
            if (ok) {
                response.put("status", "success");
                response.put("result", result);
                if (result.has("message")) response.put("message", result.getString("message"));
            } else {
                response.put("status", "failure");
                response.put("error", new JSONObject().put("code", "EZETAP_" + getIntent().getStringExtra("call")).put("message", result.optString("message")));
            }
        } catch (JSONException e) {
            ok = false;
        }
        setResult(ok ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra("response", response.toString()));
        finish();
    }
}
