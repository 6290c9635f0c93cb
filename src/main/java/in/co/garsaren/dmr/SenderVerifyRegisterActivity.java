/*
 * Handles the OTP step after sender registration. onCreate parses SenderRegisterData from the
 * intent. verifyOtp sends the entered OTP tagged "benVerification". On success, a dialog shows the
 * message saved from registration. Confirming that dialog runs findSenderRequest, which looks the
 * sender up by mobile number, saves its id, mobile and full JSON for later screens, then opens
 * MoneyTransferActivity and finishes. Closing the dialog instead leaves the user on this screen.
 */
package in.co.garsaren.dmr;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import in.co.garsaren.R;
import in.co.garsaren.network.NetworkConnection;
import in.co.garsaren.network.RetrofitClient;
import in.co.garsaren.network.model.dmr.OtpGenerateVerifyRequest;
import in.co.garsaren.network.model.dmr.OtpGenerateVerifyResponse;
import in.co.garsaren.network.model.dmr.Sender;
import in.co.garsaren.network.model.dmr.SenderDetailsResponse;
import in.co.garsaren.network.model.dmr.SenderRegisterData;
import in.co.garsaren.util.BaseActivity;
import in.co.garsaren.util.L;
import in.co.garsaren.util.Utils;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SenderVerifyRegisterActivity extends BaseActivity {

    private EditText editOTP;
    private Button btnResister;
    private TextView tv_otp_ms;
    private Context context;
    /**
     * Parsed once in onCreate, it supplies the sender and beneficiary ids and the mobile number
     * for both requests.
     */
    private SenderRegisterData data;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dmr_sender_verify_register);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle("Sender Verify");
        context = this;
        ScrollView scrollview = findViewById(R.id.scrollView);
        // Same focus handling as the registration form: touching empty space takes focus from the
        // OTP field without blocking scrolling.
        scrollview.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollview.setFocusable(true);
        scrollview.setFocusableInTouchMode(true);
        scrollview.setOnTouchListener((v, event) -> {
            v.requestFocusFromTouch();
            return false;
        });

        // The "senderRegisterData" extra must be present, because verifyOtp and findSenderRequest
        // read from data without a null check.
        data = Utils.getGson().fromJson(getIntent().getStringExtra("senderRegisterData"), SenderRegisterData.class);
        editOTP = findViewById(R.id.sender_otp);
        btnResister = findViewById(R.id.btn_resister);
        btnResister.setOnClickListener(v -> {
            // Only an empty or blank OTP is rejected here; the length and digits are left to the
            // server.
            if (TextUtils.isEmpty(editOTP.getText().toString().trim())) {
                editOTP.requestFocus();
                L.toast(getApplicationContext(), "Please Enter OTP");
            } else {
                verifyOtp();
            }
        });
    }

    private void verifyOtp() {
        if (NetworkConnection.checkConnection(context)) {
            pd = new ProgressDialog(context);
            pd = ProgressDialog.show(context, "", "Loading. Please wait...", true);
            pd.setProgress(1);
            pd.setCanceledOnTouchOutside(true);
            OtpGenerateVerifyRequest request = new OtpGenerateVerifyRequest();
            request.setBeneficiaryId(data.getBeneficiaryId());
            request.setSenderId(data.getSenderId());
            request.setSenderMobileNo(data.getSenderMobileNo());
            request.setBeneficiaryId(data.getBeneficiaryId());
            // This tag tells the OTP endpoint which check the code is for.
            request.setRequestFor("benVerification");
            request.setOtp(editOTP.getText().toString().trim());
            RetrofitClient.getClient(context).verifyOTP(request).enqueue(new Callback<OtpGenerateVerifyResponse>() {
                @Override
                public void onResponse(Call<OtpGenerateVerifyResponse> call, Response<OtpGenerateVerifyResponse> response) {
                    // An HTTP error or an empty body only closes the dialog, so the user can edit
                    // the OTP and tap again.
                    pd.dismiss();
                    if (response.isSuccessful() && response.body() != null) {
                        OtpGenerateVerifyResponse res = response.body();
                        if (res.getResponseCode() == 0) {
                            // The dialog text comes from the registration data, not from this OTP
                            // response; without a msg it falls back to "Successfully Registered".
                            if (data != null && data.getMsg() != null)
                                showConfirmationDialog(data.getMsg());
                            else
                                showConfirmationDialog("Successfully Registered");
                        } else
                            L.toast(context, res.getResponseMessage());
                    }
                }

                @Override
                public void onFailure(Call<OtpGenerateVerifyResponse> call, Throwable t) {
                    pd.dismiss();
                }
            });
        }
    }

    public void showConfirmationDialog(String msg) {
        Dialog d = new Dialog(this);
        d.setCancelable(false);
        Objects.requireNonNull(d.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        d.setContentView(R.layout.dmr_confirmation_dialog);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button btnSubmit = d.findViewById(R.id.btn_push_submit);
        Button btnClosed = d.findViewById(R.id.close_push_button);
        TextView tvConfirmation = d.findViewById(R.id.tv_confirmation_dialog);
        tvConfirmation.setText(msg);
        btnSubmit.setOnClickListener(v -> {
            // The lookup is asynchronous, so the dialog is cancelled at once while the request
            // continues.
            findSenderRequest();
            d.cancel();
        });
        btnClosed.setOnClickListener(v -> {
            d.cancel();
        });

        d.show();
    }

    private void findSenderRequest() {
        if (NetworkConnection.checkConnection(context)) {
            pd = new ProgressDialog(context);
            pd = ProgressDialog.show(context, "", "Loading. Please wait...", true);
            pd.setProgress(1);
            pd.setCanceledOnTouchOutside(true);
            RetrofitClient.getClient(context).findSenderDetails(data.getSenderMobileNo()).enqueue(new Callback<SenderDetailsResponse>() {
                @Override
                public void onResponse(Call<SenderDetailsResponse> call, Response<SenderDetailsResponse> response) {
                    pd.dismiss();
                    if (response.isSuccessful() && response.body() != null) {
                        SenderDetailsResponse res = response.body();
                        if (res.getResponseCode() == 0) {
                            Sender sender = res.getData();
                            // A code of 0 with no sender does nothing visible; the user stays on
                            // this screen.
                            if (sender != null) {
                                // These keys are the ones SenderHistoryFragment and
                                // SenderRegistrationActivity read back, so they must keep these
                                // exact names.
                                Utils.saveData(context, "senderId", sender.getSenderId());
                                Utils.saveData(context, "senderMobile", sender.getSenderMobileNo());
                                Utils.saveData(context, "sender", Utils.getGson().toJson(sender));
                                Intent intent = new Intent(context, MoneyTransferActivity.class);
                                startActivity(intent);
                                // Finishing drops the OTP screen so back from the money-transfer
                                // screen does not return to it.
                                finish();
                            }
                        } else {
                            L.toast(context, res.getResponseMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<SenderDetailsResponse> call, Throwable t) {
                    pd.dismiss();
                }
            });
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
