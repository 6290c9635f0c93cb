/*
 * Holds the Obronex request codes and fixed settings, and wraps two EzeAPI calls. One builds the
 * initialize JSON from those settings; the other starts device preparation. Each uses the request
 * code the caller passes.
 */
package in.co.garsaren.obronex;

import android.content.Context;

import com.eze.api.EzeAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request codes and settings for the Obronex SDK; each SDK result comes back to onActivityResult
 * with the code passed in.
 */
public class EzeTabConstant {
    
    /**
     * Each step has its own code so that onActivityResult can tell which SDK call a result belongs
     * to.
     */
    public static final int REQUEST_CODE_INITIALIZE = 10001;
    public static final int REQUEST_CODE_PREPARE = 10002;
    public static final int REQUEST_CODE_PAY = 10003;
    public static final int REQUEST_CODE_PRINT = 10004;
    public static final int REQUEST_CODE_PRINT_BITMAP = 10005;

    public static final String OBRONEX_APP_KEY = "YOUR_OBRONEX_APP_KEY";
    public static final String OBRONEX_ORG_CODE = "SAMPLE_MERCHANT_ORG";
    public static final String OBRONEX_USERNAME ="YOUR_OBRONEX_USERNAME";
    public static final String OBRONEX_APP_MODE = "DEMO";
    public static final String OBRONEX_PAY_ACCOUNT ="SAMPLE_PAY_ACCOUNT";

    /**
     * A JSONException is only printed; initialize is still called with whatever fields were put
     * before the failure.
     */
    public static void doInitializeObroNex(Context context, int requestCode){
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("demoAppKey", OBRONEX_APP_KEY);
            // The same key is sent for both the demo and the prod fields, and appMode picks which
            // one applies.
            jsonRequest.put("prodAppKey", OBRONEX_APP_KEY);
            jsonRequest.put("merchantName", OBRONEX_ORG_CODE);
            jsonRequest.put("userName", OBRONEX_USERNAME);
            jsonRequest.put("currencyCode", "INR");
            jsonRequest.put("appMode", OBRONEX_APP_MODE);
            // Both flags are sent as the strings "true" and "false", not as JSON booleans.
            jsonRequest.put("captureSignature","true");
            // Sent as false because preparation runs as its own step through
            // doPrepareDeviceObroNex.
            jsonRequest.put("prepareDevice", "false");
        } catch(JSONException e) {
            e.printStackTrace();
        }
        EzeAPI.initialize(context, requestCode, jsonRequest);
    }

    public static void doPrepareDeviceObroNex(Context context, int requestCode){
        EzeAPI.prepareDevice(context, requestCode);
    }
}
