/*
 * Shows an image read from a file path, or takes a transaction id, and after the print button is
 * tapped chains the card-terminal SDK calls, each started from the result of the one before.
 * onCreate reads the intent extras and decodes the image into the ImageView. onActivityResult
 * dispatches on the request code, saves the init and prepare outcomes through Utils.saveData, and
 * starts the next step. obroNexStatus holds the last SDK "status" and goes back as the "status"
 * extra, so it is null if the flow ends before any step reports one.
 */
package in.co.garsaren.obronex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.eze.api.EzeAPI;

import in.co.garsaren.R;
import in.co.garsaren.util.BaseActivity;
import in.co.garsaren.util.ImageUtils;
import in.co.garsaren.util.L;
import in.co.garsaren.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the ObroNex sequence of initialise, then prepare device, then print. Every step after the
 * button tap is driven from onActivityResult, and the outcome goes back to the caller through
 * myBackActivity with the extras "msg" and "status".
 */
public class ObroNexPrintActivity extends BaseActivity {

    private String obroNexStatus;
    private static final String TAG = ObroNexPrintActivity.class.getSimpleName();
    private String txnId = "";
    /**
     * Read at prepare-success time to choose between printByID and printByBitmap; false when the
     * "isPrintById" extra is absent.
     */
    private boolean isPrintById = false;
    private Button btn_print;
    private TextView tv_msg;

    private String filePath;
    private Bitmap bitmap;
    private ImageView img;

    private JSONObject resultJson;

    /**
     * Holds the parsed "response" extra of the latest result; on a non-OK result it is replaced by
     * its nested "error" object.
     */
    private JSONObject response;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.obronex_print_activity);
        // requireNonNull throws a NullPointerException if the theme supplies no action bar, so
        // onCreate stops here instead of continuing without one.
        Objects.requireNonNull(getSupportActionBar()).hide();

        context = this;

        btn_print = findViewById(R.id.btn_print);
        tv_msg = findViewById(R.id.tv_msg);
        img = findViewById(R.id.iv_img);

        Intent intent = getIntent();

        // The assignment inside the condition stores the flag and branches on it in one step.
        if ((isPrintById = intent.getBooleanExtra("isPrintById", false))) {
            txnId = intent.getStringExtra("txnId");
        } else {

            filePath = intent.getStringExtra("image");
            L.m2(TAG, "File Path : " + filePath);

            // An empty path finishes the screen without calling setResult, so the caller receives
            // RESULT_CANCELED with no extras.
            if (!filePath.isEmpty()) {
                File f = new File(filePath);

                BitmapFactory.Options options = new BitmapFactory.Options();
                // ARGB_8888 keeps full colour in the decoded bitmap.
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // decodeStream returns null for data it cannot decode, which leaves the ImageView
                // without a picture. The file is closed once it is read.
                try (FileInputStream in = new FileInputStream(f)) {
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                    img.setImageBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                finish();
                L.toast(getApplicationContext(),"");
            }

        }

        // The SDK chain starts only from this tap, and each further tap starts a new initialise.
        btn_print.setOnClickListener(view -> {
            doInitializeObroNex();
        });
    }

    private void doInitializeObroNex() {
        // The SDK answer comes back in onActivityResult under REQUEST_CODE_INITIALIZE, which calls
        // doPrepareDeviceObroNex on success.
        EzeTabConstant.doInitializeObroNex(this, EzeTabConstant.REQUEST_CODE_INITIALIZE);
    }

    private void doPrepareDeviceObroNex() {
        // The SDK answer comes back under REQUEST_CODE_PREPARE, which starts printing on success.
        EzeTabConstant.doPrepareDeviceObroNex(this, EzeTabConstant.REQUEST_CODE_PREPARE);
    }

    private void printByID() {
    }

    private void printByBitmap() {

        JSONObject jsonRequest = new JSONObject();
        JSONObject jsonImageObj = new JSONObject();
        try {

            // Encodes what the ImageView currently holds in its drawing cache, not the bitmap
            // field, so the printed image is the view as drawn.
            img.buildDrawingCache();
            Bitmap bmap = img.getDrawingCache();

            String encodedImageData = ImageUtils.getEncoded64ImageStringFromBitmap(bmap);

            jsonImageObj.put("imageData", encodedImageData);
            jsonImageObj.put("imageType", "JPEG");
            jsonImageObj.put("height", "");
            jsonImageObj.put("weight", "");
            jsonRequest.put("image", jsonImageObj);

            // The outcome arrives in onActivityResult under REQUEST_CODE_PRINT_BITMAP.
            EzeAPI.printBitmap(this, EzeTabConstant.REQUEST_CODE_PRINT_BITMAP, jsonRequest);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both are cleared first so that nothing from an earlier result is carried into this one.
        resultJson = null;
        response = null;
        try {
            // A null data intent throws here and ends in the catch block, so the screen still
            // closes with RESULT_CANCELED.
            if (data.hasExtra("response")) {
                response = new JSONObject(Objects.requireNonNull(data.getStringExtra("response")));
                if (resultCode == Activity.RESULT_OK) {
                    switch (requestCode) {
                        case EzeTabConstant.REQUEST_CODE_INITIALIZE:
                            L.m2("response Init", response.toString());
                            obroNexStatus = response.getString("status");
                            L.m2("result Init", response.getString("result"));

                            // For example, a status of "SUCCESS" also passes because the test
                            // ignores case; a missing "status" key throws JSONException and ends
                            // in the catch block.
                            if (obroNexStatus.equalsIgnoreCase("success")) {
                                Utils.saveData(ObroNexPrintActivity.this.getApplicationContext(), "obronex_init", "True");
                                doPrepareDeviceObroNex();
                            } else {
                                // On failure the screen stays open with only a toast, so the user
                                // can tap print again to retry from initialise.
                                Utils.saveData(ObroNexPrintActivity.this.getApplicationContext(), "obronex_init", "False");
                                L.toast(getApplicationContext(), "Device Not Initialised");
                            }
                            break;
                        case EzeTabConstant.REQUEST_CODE_PREPARE:
                            // obroNexStatus is assigned inside the log call.
                            L.m2("obroNexStatus 2 :: ", obroNexStatus = response.getString("status"));
                            if (obroNexStatus.equalsIgnoreCase("success")) {
                                Utils.saveData(ObroNexPrintActivity.this.getApplicationContext(), "obronex_prepared", "True");
                                // onActivityResult runs on the main thread, so runOnUiThread runs
                                // printByBitmap at once.
                                if (isPrintById)
                                    printByID();
                                else
                                    runOnUiThread(() -> printByBitmap());
                            } else {
                                L.toast(getApplicationContext(), "Device Not PREPARE");
                                Utils.saveData(ObroNexPrintActivity.this.getApplicationContext(), "obronex_prepared", "False");
                            }
                            break;

                        // Ends the screen with RESULT_OK and the SDK "message" as "msg".
                        case EzeTabConstant.REQUEST_CODE_PRINT:
                            obroNexStatus = response.getString("status");
                            myBackActivity(response.getString("message"), true);
                            break;

                        // The print and print-bitmap codes both return RESULT_OK whatever the SDK status is.
                        // The caller has to check the "status" extra.
                        case EzeTabConstant.REQUEST_CODE_PRINT_BITMAP:
                            obroNexStatus = response.getString("status");
                            myBackActivity(response.getString("message"), true);
                            break;

                        default:
                            myBackActivity("No Request Code", false);
                            break;
                    }
                } else { // If resultCode is not equals RESULT_OK
                    // The SDK places failure details under "error"; obroNexStatus keeps the value
                    // from the last successful step.
                    response = response.getJSONObject("error");
                    // The value is not kept, but a missing "code" key still throws and sends the
                    // flow to the catch block.
                    response.getString("code");
                    myBackActivity(response.getString("message"), false);
                    L.m2("SampleAppLogs", response.toString());
                }
            } else {
                String msg1 = "No Response From ObroNex";
                myBackActivity(msg1, false);
                L.m2("SampleAppLogs", msg1);
            }
        } catch (Exception e) {
            // The exception text becomes "msg" and may be null; obroNexStatus keeps whatever an
            // earlier step set.
            String msg1 = e.getLocalizedMessage();
            myBackActivity(msg1, false);
            L.m2("SampleAppLogs", msg1);
        }
    }

    /**
     * b selects RESULT_OK or RESULT_CANCELED; "status" is whatever obroNexStatus holds at this
     * moment.
     */
    private void myBackActivity(String s, boolean b) {
        Intent mIntent = new Intent();
        mIntent.putExtra("msg", s);
        mIntent.putExtra("status", obroNexStatus);
        if (b)
            setResult(Activity.RESULT_OK, mIntent);
        else
            setResult(Activity.RESULT_CANCELED, mIntent);
        finish();
    }
}
