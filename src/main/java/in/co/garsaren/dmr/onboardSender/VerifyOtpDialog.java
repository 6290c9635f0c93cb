/*
 * A dialog for checking an OTP against a request object passed in as JSON. When the arguments'
 * isGenerateOtp flag is false, opening it sends the request to generateOTP; when the flag is true,
 * it skips that call and hides the OTP layout. Tapping Verify puts the typed OTP on the same
 * request and sends it to verifyOTP. A response code of 0 stores the returned data and opens a
 * confirmation dialog, whose button passes that data to the listener and closes both dialogs.
 */
package in.co.garsaren.dmr.onboardSender;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import in.co.garsaren.R;
import in.co.garsaren.network.NetworkConnection;
import in.co.garsaren.network.RetrofitClient;
import in.co.garsaren.network.model.dmr.OtpGenerateVerifyData;
import in.co.garsaren.network.model.dmr.OtpGenerateVerifyRequest;
import in.co.garsaren.network.model.dmr.OtpGenerateVerifyResponse;
import in.co.garsaren.util.L;
import in.co.garsaren.util.Utils;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerifyOtpDialog extends DialogFragment {

    /**
     * Set only by setListener/newInstance and not kept in the arguments, so an instance the system
     * recreates from its arguments has no listener, and its confirm only closes the dialogs.
     */
    private VerifyOTPListener listener;
    /**
     * Read from the "isGenerateOtp" argument: true hides ll_otp and sends no generate request;
     * false sends one as soon as the view exists, provided request parsed to non-null.
     */
    private boolean isGenerateOtp;
    private ProgressDialog pd;
    /**
     * Parsed back from the "object" JSON argument, so this is a new object rather than the
     * caller's instance; the same object goes to generateOTP and, once the OTP is set on it, to
     * verifyOTP.
     */
    private OtpGenerateVerifyRequest request;
    /**
     * Set only by a verify response with code 0, and may still be null then; it is what the
     * listener receives on confirm.
     */
    private OtpGenerateVerifyData data;
    private String otp = "";
    private Context context;
    /**
     * Shows the server message from a generate call that returned code 0.
     */
    private TextView tv_otp_ms;

    public void setListener(VerifyOTPListener listener) {
        this.listener = listener;
    }

    @Override
    public int getTheme() {
        return R.style.DialogTheme;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dmr_onboard_sender_verify_otp, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        context = requireActivity();
        TextView tv_toolbar_title = v.findViewById(R.id.tv_toolbar_title);
        TextView tv_done = v.findViewById(R.id.tv_done);
        ImageView iv_close = v.findViewById(R.id.iv_close);
        tv_otp_ms = v.findViewById(R.id.tv_otp_ms);
        TextView tv_resend = v.findViewById(R.id.tv_resend);
        EditText et_otp = v.findViewById(R.id.et_otp);

        LinearLayout ll_otp = v.findViewById(R.id.ll_otp);

        tv_toolbar_title.setText("Verify OTP");
        tv_done.setText("Verify");

        // Without arguments, isGenerateOtp stays false and request stays null, so no generate call
        // is made.
        Bundle bundle = getArguments();
        if (bundle != null) {
            isGenerateOtp = bundle.getBoolean("isGenerateOtp");
            request = Utils.getGson().fromJson(bundle.getString("object"), OtpGenerateVerifyRequest.class);
            if (isGenerateOtp) {
                Utils.hideView(ll_otp);
            } else {
                if (request != null)
                    generateOtp();
            }
        }

        iv_close.setOnClickListener(view -> dismiss());

        // The input is trimmed, so whitespace alone counts as empty: the user gets a toast and no
        // request is sent. Otherwise the OTP is set on request before verifyOtp, so the verify
        // call carries it.
        tv_done.setOnClickListener(view -> {
            otp = et_otp.getText().toString().trim();
            if (otp.isEmpty())
                L.toast(context, "Enter OTP");
            else {
                request.setOtp(otp);
                verifyOtp();
            }
        });
        tv_resend.setOnClickListener(view -> {

        });
    }


    /**
     * Does nothing when there is no connection; otherwise it shows a blocking progress dialog,
     * which both callbacks dismiss. Code 0 writes the message to tv_otp_ms and any other code
     * toasts it; an unsuccessful HTTP status, an empty body or a network failure shows nothing.
     */
    private void generateOtp() {
        if (NetworkConnection.checkConnection(context)) {
            pd = new ProgressDialog(context);
            pd = ProgressDialog.show(context, "", "Loading. Please wait...", true);
            pd.setProgress(1);
            pd.setCanceledOnTouchOutside(true);

            RetrofitClient.getClient(context).generateOTP(request).enqueue(new Callback<OtpGenerateVerifyResponse>() {
                @Override
                public void onResponse(Call<OtpGenerateVerifyResponse> call, Response<OtpGenerateVerifyResponse> response) {
                    pd.dismiss();
                    if (response.isSuccessful() && response.body() != null) {
                        OtpGenerateVerifyResponse res = response.body();
                        if (res.getResponseCode() == 0) {
                            tv_otp_ms.setText(res.getResponseMessage());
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

    /**
     * Follows the same connection and progress pattern as generateOtp, but posts to verifyOTP;
     * only code 0 leads to the confirmation dialog, and other codes toast the server message.
     */
    private void verifyOtp() {
        if (NetworkConnection.checkConnection(context)) {
            pd = new ProgressDialog(context);
            pd = ProgressDialog.show(context, "", "Loading. Please wait...", true);
            pd.setProgress(1);
            pd.setCanceledOnTouchOutside(true);

            RetrofitClient.getClient(context).verifyOTP(request).enqueue(new Callback<OtpGenerateVerifyResponse>() {
                @Override
                public void onResponse(Call<OtpGenerateVerifyResponse> call, Response<OtpGenerateVerifyResponse> response) {
                    pd.dismiss();
                    if (response.isSuccessful() && response.body() != null) {
                        OtpGenerateVerifyResponse res = response.body();
                        if (res.getResponseCode() == 0) {
                            data = res.getData();
                            // Uses the server's msg when both data and msg are present; otherwise
                            // it falls back to a fixed success text.
                            if (data != null && data.getMsg() != null) {
                                showConfirmationDialog(data.getMsg());
                            } else showConfirmationDialog("Successfully verified");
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

    private void showConfirmationDialog(String msg) {
        Dialog d = new Dialog(context);
        // Not cancelable and its close button is hidden, so the submit button is the only way out;
        // it notifies the listener, if it has one, and dismisses both dialogs.
        d.setCancelable(false);
        // The no-title feature has to be requested before setContentView, because Android rejects
        // requestFeature once content has been added.
        Objects.requireNonNull(d.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        d.setContentView(R.layout.dmr_confirmation_dialog);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button btnSubmit = d.findViewById(R.id.btn_push_submit);
        Button btnClosed = d.findViewById(R.id.close_push_button);
        Utils.hideView(btnClosed);
        TextView tvConfirmation = d.findViewById(R.id.tv_confirmation_dialog);
        tvConfirmation.setText(msg);
        btnSubmit.setOnClickListener(view -> {
            if (listener != null) listener.onVerifyOtp(data);
            d.cancel();
            dismiss();
        });
        btnClosed.setOnClickListener(view -> {
            d.cancel();
        });

        d.show();
    }


    /**
     * Stores the request as Gson JSON and the flag in the arguments. The listener is set straight
     * on the instance.
     */
    public static VerifyOtpDialog newInstance(Boolean isGenerateOtp, OtpGenerateVerifyRequest request, VerifyOTPListener listener) {
        Bundle args = new Bundle();
        args.putString("object", Utils.getGson().toJson(request));
        // isGenerateOtp is a Boolean unboxed here, so passing null throws a NullPointerException.
        args.putBoolean("isGenerateOtp", isGenerateOtp);
        VerifyOtpDialog fragment = new VerifyOtpDialog();
        fragment.setArguments(args);
        fragment.setListener(listener);
        return fragment;
    }

    /**
     * Called once per confirm tap, with the data from the last successful verify, which may be
     * null.
     */
    public interface VerifyOTPListener {
        public void onVerifyOtp(OtpGenerateVerifyData data);
    }
}
