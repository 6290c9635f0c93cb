/*
 * Reads the amount and pay_key from the launching intent and the agent id, email and mobile from
 * saved data. It then creates one transaction id and starts the SDK chain. Each SDK result comes
 * back to onActivityResult, which picks the next step from the request code. Every exit goes
 * through myBackActivity, which sets the result and finishes. If logging to the server fails, a
 * retry button appears in place of an exit.
 */
package in.co.garsaren.obronex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.eze.api.EzeAPI;

import in.co.garsaren.R;
import in.co.garsaren.network.NetworkConnection;
import in.co.garsaren.network.RetrofitClient;
import in.co.garsaren.network.model.obronex.ObroNexRequest;
import in.co.garsaren.network.model.obronex.ObroNexResponse;
import in.co.garsaren.util.BaseActivity;
import in.co.garsaren.util.L;
import in.co.garsaren.util.RandomNumber;
import in.co.garsaren.util.Utils;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Chains Obronex initialize, then prepare, then pay, each started from the previous step's result.
 * It then logs the outcome to the server and returns msg, response, status and serviceRequestId to
 * the caller.
 */
public class ObroNexPaymentActivity extends BaseActivity {
    private static final String TAG = ObroNexPaymentActivity.class.getSimpleName();

    private Context context;
    private Button btn_server;
    private TextView tv_msg;
    /**
     * amount stays a string until doPay, which parses it as a double.
     */
    private String amount, email, mobile;
    /**
     * These default to empty so that doPay's emptiness checks work when the extras are missing.
     * consumerName is filled from the "consumer_no" extra, and consumerNo from "consumer_mob".
     */
    private String consumerName = "", consumerNo = "", operator = "", serviceRequestId = "";

    private String serviceType; // OBRONEX FOR WHICH SERVICE FUND
    /**
     * Set only for a pay result, and cleared at the start of every result.
     */
    private JSONObject resultJson;
    /**
     * Holds the parsed response of the latest SDK result, or its "error" object when the result
     * code is not RESULT_OK. It is sent to the server and back to the caller.
     */
    private JSONObject response;
    private String obroNexStatus; // OBRONEX SUCCESS | FAILURE
    private String agentId, name;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        setContentView(R.layout.obronex_payment_activity);
        Objects.requireNonNull(getSupportActionBar()).hide();
        context = this;
        btn_server = findViewById(R.id.btn_server);
        tv_msg = findViewById(R.id.tv_msg);
        Utils.hideView(btn_server);
        Intent intent = getIntent();

        agentId = Utils.getData(getApplicationContext(), "agent_id"); // AGENT CODE
        email = Utils.getData(getApplicationContext(), "emailId");
        mobile = Utils.getData(getApplicationContext(), "mobile_number");

        // A launch without an "amount" extra finishes straight away and shows a toast.
        if (intent != null && intent.hasExtra("amount")) {
            amount = intent.getStringExtra("amount");
            serviceType = intent.getStringExtra("pay_key");
            L.m2("Service", "Type : " + serviceType);
            if (intent.hasExtra("consumer_no"))
                consumerName = intent.getStringExtra("consumer_no");
            if (intent.hasExtra("consumer_mob"))
                consumerNo = intent.getStringExtra("consumer_mob");
            if (intent.hasExtra("operator"))
                operator = intent.getStringExtra("operator");
            // With no connection the activity finishes without setResult, so the caller gets
            // RESULT_CANCELED with no data.
            if (NetworkConnection.checkConnection(context)) {

                // One id per launch, sent as reference1 to Obronex and again with the server log,
                // so both records carry the same id.
                serviceRequestId = RandomNumber.getTranId_14(); // TRANSACTION ID FOR FAILURE AND SUCCESS
                doInitializeObroNex();
            } else {
                finish();
            }
        } else {
            finish();
            L.toast(getApplicationContext(), "Amount is grater than 0.");
        }
        // Hiding the button first stops a second tap while the log call is in flight; a failure
        // shows it again.
        btn_server.setOnClickListener(v -> {
            Utils.hideView(btn_server);
            submitRecordsToServer();
        });

    }

    private void doInitializeObroNex(){
        EzeTabConstant.doInitializeObroNex(this, EzeTabConstant.REQUEST_CODE_INITIALIZE);
    }

    private void doPrepareDeviceObroNex(){
        EzeTabConstant.doPrepareDeviceObroNex(this, EzeTabConstant.REQUEST_CODE_PREPARE);
    }

    /**
     * Builds the pay request from the customer contact, the references, the pay-to account and the
     * amount. Any exception, including a bad amount, returns a failure to the caller instead of
     * calling pay.
     */
    private void doPay(){
        try {
            JSONObject jsonRequest = new JSONObject();
            JSONObject jsonOptionalParams = new JSONObject();
            JSONObject jsonReferences  = new JSONObject();
            JSONObject jsonCustomer = new JSONObject();

            jsonCustomer.put("name", name);
            jsonCustomer.put("mobileNo", mobile);
            jsonCustomer.put("email", email);


            jsonReferences.put("reference1", serviceRequestId); // PAY SUCCESS AND FAILURE TRANs
            // An empty value is replaced with fixed text: with consumerNo "" the request gets
            // reference2 "Reference 2", while "9876543210" is sent as it is.
            if(!consumerNo.isEmpty())
            jsonReferences.put("reference2", consumerNo); //CONSUMER MOBILE NO OR CONSUMER NO.
            else
                jsonReferences.put("reference2", "Reference 2");
            if(!consumerName.isEmpty())
            jsonReferences.put("reference3", consumerName);
            else
                jsonReferences.put("reference3", "Reference 3");
            // reference4 is left out entirely when operator is empty; it gets no placeholder.
            if(!operator.isEmpty())
            jsonReferences.put("reference4", operator); // operator name
            JSONArray additionalReferences = new JSONArray();
            additionalReferences.put("addRef_xx1");
            additionalReferences.put("addRef_xx2");

            jsonReferences.put("additionalReferences", additionalReferences);

            jsonOptionalParams.put("references", jsonReferences);
            jsonOptionalParams.put("customer", jsonCustomer);
            jsonOptionalParams.put("payToAccount", EzeTabConstant.OBRONEX_PAY_ACCOUNT);

            // Double.valueOf throws on a null or non-numeric amount; the catch below returns the
            // failure to the caller.
            jsonRequest.put("amount", Double.valueOf(amount)); // amount is String format MUST BE IN DOUBLE FORMAT
            jsonRequest.put("options", jsonOptionalParams);
            EzeAPI.pay(this, EzeTabConstant.REQUEST_CODE_PAY, jsonRequest);
        } catch (Exception e) {
            myBackActivity(e.getLocalizedMessage(), false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String result = "";
        resultJson = null;
        response = null;

        try {

            if (data.hasExtra("response")) {
                response = new JSONObject(Objects.requireNonNull(data.getStringExtra("response")));

                if (resultCode == RESULT_OK) {
                    switch (requestCode) {

                        case EzeTabConstant.REQUEST_CODE_INITIALIZE:
                            L.m2("response Init", response.toString());
                            obroNexStatus = response.getString("status");
                            L.m2("result Init", response.getString("result"));
                            // On success the "obronex_init" flag is saved as "True" and prepare
                            // starts; otherwise it is saved as "False" and the flow ends as a
                            // failure.
                            if (obroNexStatus.equalsIgnoreCase("success")) {
                                Utils.saveData(getApplicationContext(),"obronex_init", "True");
                                doPrepareDeviceObroNex();
                            } else {
                                Utils.saveData(getApplicationContext(),"obronex_init", "False");
                                L.toast(getApplicationContext(), "Device Not Initialised");
                                myBackActivity("Device Not Initialised", false);
                            }
                            break;
                        case EzeTabConstant.REQUEST_CODE_PREPARE:
                            L.m2("response Prepare", response.toString());
                            obroNexStatus = response.getString("status");
                            L.m2("obroNexStatus 2 :: ", obroNexStatus);
                            // A successful prepare saves "obronex_prepared" and calls doPay, which
                            // is the only place pay is started.
                            if (obroNexStatus.equalsIgnoreCase("success")) {
                                Utils.saveData(getApplicationContext(),"obronex_prepared", "True");
                                doPay();
                            } else {
                                L.toast(getApplicationContext(), "Device Not PREPARE");
                                Utils.saveData(getApplicationContext(),"obronex_prepared", "False");
                                myBackActivity("Device Not PREPARE", false);
                            }
                            break;
                        case EzeTabConstant.REQUEST_CODE_PAY:
                            // Missing "result" or "txn" objects throw here, so the catch returns a
                            // failure before anything is logged to the server.
                            resultJson = response.getJSONObject("result");
                            resultJson.getJSONObject("txn");
                            L.m2("response Pay", response.toString());
                            obroNexStatus = response.getString("status");
                            // The payment is logged to the server whether Obronex reported success
                            // or failure.
                            submitRecordsToServer();
                            break;
                        default:
                            result = "No Request Code";
                            myBackActivity(result, false);
                            break;
                    }
                } else {
                    // For a non-OK result, response is replaced by its "error" object and the
                    // error message is returned. obroNexStatus keeps the value from the last step
                    // that set it.
                    response = response.getJSONObject("error");
                    response.getString("code");
                    result = response.getString("message");
                    myBackActivity(result, false);
                    L.m2("SampleAppLogs", response.toString());
                }

            } else {
                result = "No Response From ObroNex";
                myBackActivity(result, false);
                L.m2("SampleAppLogs", result);
            }
        } catch (Exception e) {
            result = e.getLocalizedMessage();
            myBackActivity(result, false);
            L.m2("SampleAppLogs", result);
        }
    }

    /**
     * Sends the pay outcome to the server log, using the same serviceRequestId that went to
     * Obronex as reference1. With no connection it shows the retry button and sends nothing.
     */
    private void submitRecordsToServer() {
        // Check for Internet Connection
        if (NetworkConnection.checkConnection(context)) {
            final ProgressDialog pd = ProgressDialog.show(context, "", "Loading. Please wait...", true);
            pd.setProgress(1);
            pd.setCanceledOnTouchOutside(true);
            ObroNexRequest request = new ObroNexRequest();
            request.setObronexForService(serviceType); // PAY OBRONEX TYPES
            // At this point response holds the full pay result from onActivityResult, whether it
            // reported success or failure.
            request.setObronexResponse(response.toString()); //OBRONEX RESPONSE FOR SUCCESS AND FAILURE
            request.setObronexServiceRequestId(serviceRequestId); // PASS SERVICE REQUEST TR
            request.setObronexStatus(obroNexStatus); //SUCCESS OR FAILURE
            request.setLoginid(agentId); //AGENT ID OR LOGIN ID

            RetrofitClient.getClient(getApplicationContext()).obroNexPaymentTransactionLog(request).enqueue(new Callback<ObroNexResponse>() {
                @Override
                public void onResponse(Call<ObroNexResponse> call, Response<ObroNexResponse> response) {
                    pd.dismiss();
                    try {
                        ObroNexResponse res = response.body();
                        // Only a body whose status is "success" (any case) ends the flow with
                        // RESULT_OK. A null body or another status shows the retry button instead.
                        if (res != null && res.getStatus().equalsIgnoreCase("success")) { // SUCCESS
                            myBackActivity("Payment success", true);
                        } else {
                            // FAILURE
                            Utils.showView(btn_server);
                        }
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onFailure(Call<ObroNexResponse> call, Throwable t) {
                    pd.dismiss();
                    setServerError();
                }
            });

        } else setServerError();
    }

    /**
     * Returns msg, the response JSON, the status and serviceRequestId, then finishes. Only a
     * server-confirmed log reaches this with isSuccess true.
     */
    private void myBackActivity(String msg, boolean isSuccess) {
        Intent intent = new Intent();

        intent.putExtra("msg", msg);
        // response is null when the flow ends before any Obronex result was parsed.
        intent.putExtra("response", response != null ? response.toString() : null);
        intent.putExtra("status", obroNexStatus);
        intent.putExtra("serviceRequestId", serviceRequestId);

        if (isSuccess) setResult(RESULT_OK, intent);
        else setResult(RESULT_CANCELED, intent);

        finish();
    }

    /**
     * Used both when there is no connection and when the log call fails, so the user can retry the
     * same request with the button.
     */
    private void setServerError() {
        Utils.showView(btn_server);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
