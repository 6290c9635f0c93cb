/*
 * Runs a full-screen dialog that registers a money-transfer sender together with a first
 * beneficiary. The sender mobile comes from stored data under "senderMobile" and cannot be edited.
 * The register button checks the form field by field, then sends the registration. On success it
 * opens an OTP dialog, and when that dialog completes, the sender details are fetched, saved and
 * the money transfer screen is started. A checkbox can instead ask the server to verify the
 * account and fill in the beneficiary name. One progress-dialog field is shared by all three
 * network calls.
 */
package in.co.garsaren.dmr.onboardSender;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import fr.ganfra.materialspinner.MaterialSpinner;

import in.co.garsaren.R;
import in.co.garsaren.dmr.MoneyTransferActivity;
import in.co.garsaren.network.NetworkConnection;
import in.co.garsaren.network.RetrofitClient;
import in.co.garsaren.network.model.dmr.AccountVerifyRequest;
import in.co.garsaren.network.model.dmr.AccountVerifyResponse;
import in.co.garsaren.network.model.dmr.OtpGenerateVerifyRequest;
import in.co.garsaren.network.model.dmr.Sender;
import in.co.garsaren.network.model.dmr.SenderBeneficiary;
import in.co.garsaren.network.model.dmr.SenderDetailsResponse;
import in.co.garsaren.network.model.dmr.SenderRegisterData;
import in.co.garsaren.network.model.dmr.SenderRegisterRequest;
import in.co.garsaren.network.model.dmr.SenderRegisterResponse;
import in.co.garsaren.util.L;
import in.co.garsaren.util.Service;
import in.co.garsaren.util.Utils;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SenderRegisterDialog extends DialogFragment {

    /**
     * View references bound in onViewCreated and read later by the listeners and the request
     * builders.
     */
    private EditText et_sender_mobile, et_sender_name, et_bene_name, et_ifsc, et_confirm_acc, et_acc, et_bene_mobile, et_bene_email;
    private MaterialSpinner sp_gender, sp_acc_type;
    private CheckBox addwithverify;
    private Button btn_regis_resister;

    /**
     * Reassigned by each of the three request methods, and dismissed in both the response and the
     * failure callback of whichever request last assigned it.
     */
    private ProgressDialog pd;
    private Context context;

    /**
     * senderName, gender, beneAccount and the other form values are filled only when register is
     * clicked; mobileNumber is the stored number, and every request sends it rather than the text
     * field's value.
     */
    private String mobileNumber, senderMobile, senderName, gender, beneName, beneAccount, beneAccountConfirm, beneMobile, beneEmail,
            SenderId, SenderName, ifsc, accountType;

    @Override
    public int getTheme() {
        return R.style.DialogTheme;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.dmr_onboard_sender_registration_activity, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // FOCUS_BEFORE_DESCENDANTS plus focusable-in-touch-mode lets the scroll view itself hold
        // focus, so a touch on empty space pulls focus off an open EditText; the listener returns
        // false so scrolling is still handled.
        ScrollView scrollview = view.findViewById(R.id.scrollView);
        scrollview.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollview.setFocusable(true);
        scrollview.setFocusableInTouchMode(true);

        scrollview.setOnTouchListener((v, event) -> {
            v.requestFocusFromTouch();
            return false;
        });

        // requireActivity() throws if the fragment is not attached; this activity is the context
        // for every toast, dialog, request and startActivity below.
        context = requireActivity();
        mobileNumber = Utils.getData(context, "senderMobile");
        et_sender_mobile = view.findViewById(R.id.et_sender_mobile);
        et_sender_name = view.findViewById(R.id.et_sender_name);
        sp_gender = view.findViewById(R.id.sp_gender);
        et_bene_name = view.findViewById(R.id.et_bene_name);
        et_ifsc = view.findViewById(R.id.et_ifsc);
        sp_acc_type = view.findViewById(R.id.sp_acc_type);
        et_bene_mobile = view.findViewById(R.id.et_bene_mobile);
        et_bene_email = view.findViewById(R.id.et_bene_email);
        et_confirm_acc = view.findViewById(R.id.et_confirm_acc);
        et_acc = view.findViewById(R.id.et_acc);
        addwithverify = view.findViewById(R.id.addwithverify);
        btn_regis_resister = view.findViewById(R.id.btn_regis_resister);

        // The number is shown, disabled and given TYPE_NULL input so no keyboard opens; the sender
        // mobile can only come from storage.
        et_sender_mobile.setText(mobileNumber);
        et_sender_mobile.setEnabled(false);
        Utils.hideView(addwithverify);
        et_sender_mobile.setInputType(InputType.TYPE_NULL);

        // Only the checked state acts: it checks IFSC, account, then an exact match with the
        // confirm field, and on the first failure unchecks the box (which re-enters this listener
        // with false, a no-op) and focuses that field. This match is untrimmed, so "123 " against
        // "123" fails here yet passes at register.
        addwithverify.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                if (TextUtils.isEmpty(et_ifsc.getText().toString().trim())) {
                    addwithverify.setChecked(false);
                    et_ifsc.requestFocus();
                    L.toast(context, "Please Enter IFSC Code!");
                } else if (TextUtils.isEmpty(et_acc.getText().toString().trim())) {
                    addwithverify.setChecked(false);
                    et_acc.requestFocus();
                    L.toast(context, "Please Enter Account Number!");
                } else if (!et_acc.getText().toString().equals(et_confirm_acc.getText().toString())) {
                    addwithverify.setChecked(false);
                    et_confirm_acc.requestFocus();
                    L.toast(context,"Please Enter Correct Account No.!");
                }
                else {
                        // Mode 3: the verification request is sent only if the user taps submit in
                        // the confirmation dialog.
                        showConfirmationDialog(3,"Account verification fee will be applied on auto fetch beneficiary name");
                    }
                }
        });

        btn_regis_resister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All values are trimmed before checking; the checks run in order and the first
                // failure shows one toast and stops, so nothing is sent until every check passes.
                senderMobile = et_sender_mobile.getText().toString().trim();
                senderName = et_sender_name.getText().toString().trim();
                beneName = et_bene_name.getText().toString().trim();
                beneAccount = et_acc.getText().toString().trim();
                beneAccountConfirm = et_confirm_acc.getText().toString().trim();
                beneMobile = et_bene_mobile.getText().toString().trim();
                beneEmail = et_bene_email.getText().toString().trim();
                ifsc = et_ifsc.getText().toString().trim();

                // Only a minimum length is enforced: 8 characters is rejected, 9 or more is
                // accepted, with no upper limit or digit check.
                if (senderMobile.isEmpty() || senderMobile.length() < 9) {
                    et_sender_mobile.requestFocus();
                    L.toast(context, "Please Enter Valid Mobile Number");
                } else if (senderName.isEmpty()) {
                    et_sender_name.requestFocus();
                    L.toast(context, "Please Enter Name");
                } else if (sp_gender.getSelectedItem() == null) {
                    L.toast(context, "Please Select Gender");
                } else if (beneAccount.isEmpty()) {
                    et_acc.requestFocus();
                    L.toast(context, "Please Enter Beneficiary Account");
                } else if (beneAccountConfirm.isEmpty()) {
                    et_confirm_acc.requestFocus();
                    L.toast(context, "Please Re-Enter Beneficiary Account");
                } else if (!beneAccount.equals(beneAccountConfirm)) {
                    L.toast(context, "Beneficiary Account does not match");
                } else if (ifsc.isEmpty()) {
                    L.toast(context, "Please Enter Beneficiary IFSC Code");
                } else if (sp_acc_type.getSelectedItem() == null) {
                    L.toast(context, "Please Select Beneficiary Account Type");
                } else if (beneMobile.isEmpty() || beneMobile.length() < 9) {
                    et_bene_mobile.requestFocus();
                    L.toast(context, "Please Enter Correct Beneficiary Mobile");
                } else if (!Service.isValidEmail(beneEmail)) {
                    et_bene_email.requestFocus();
                    L.toast(context, "Please Enter Correct Beneficiary Email");
                } else if (beneName.isEmpty()) {
                    et_bene_name.requestFocus();
                    L.toast(context, "Please Enter Beneficiary Name");
                } else {
                    // Spinner values are read only after both null checks passed; gender is
                    // upper-cased when the request is built.
                    gender = sp_gender.getSelectedItem().toString();
                    accountType = sp_acc_type.getSelectedItem().toString();
                    senderRegistrationRequest();
                }
            }
        });

    }

    /**
     * Mode i picks text and action: 1 shows a fixed question, 2 and 3 show msg; submit only
     * dismisses in modes 1 and 2, while mode 3 first starts account verification. Any other value
     * keeps the layout's text and submit does nothing. The dialog is not cancelable, so only its
     * three buttons close it.
     */
    public void showConfirmationDialog(final int i, String msg){
        final Dialog d = new Dialog(context);
        d.setCancelable(false);
        // requestFeature must run before setContentView, or the window throws; requireNonNull
        // turns a missing window into an immediate exception.
        Objects.requireNonNull(d.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        d.setContentView(R.layout.dmr_confirmation_dialog);

        Button close_push_button = d.findViewById(R.id.close_push_button);
        Button btnSubmit = d.findViewById(R.id.btn_push_submit);
        // The button with the resend-OTP id serves here as the "no" button and only closes the
        // dialog.
        Button btn_no = d.findViewById(R.id.btn_resend_otp);
        TextView tvConfirmation = d.findViewById(R.id.tv_confirmation_dialog);
        if(i == 1)
        tvConfirmation.setText("Are you sure, you want to add Beneficiary!");
      
        if(i == 2 || i == 3)
        tvConfirmation.setText(msg);

        btnSubmit.setOnClickListener(v -> {

            if (i == 1){
                d.dismiss();

            }

            if(i == 2){
                d.dismiss();
            }

            if(i == 3){
                verifyAccountRequest();
                d.dismiss();
            }

        });
        btn_no.setOnClickListener(view -> d.dismiss());
        close_push_button.setOnClickListener(view -> d.dismiss());
        d.show();
    }

    /**
     * Without a connection nothing happens and no message is shown. Sender and beneficiary ids are
     * sent empty, with IMPS as the transfer type. On response code 0 with nested verify data
     * present, the beneficiary name field is overwritten; other codes toast the server message;
     * HTTP errors and failures only dismiss the progress dialog.
     */
    private void verifyAccountRequest() {
        if(NetworkConnection.checkConnection(context)) {
            // The first ProgressDialog is replaced at once by the one show() returns; this one can
            // be closed by touching outside it.
            pd = new ProgressDialog(context);
            pd = ProgressDialog.show(context, "", "Loading. Please wait...", true);
            pd.setProgress(1);
            pd.setCanceledOnTouchOutside(true);

            AccountVerifyRequest request = new AccountVerifyRequest();
            request.setSenderId("");
            request.setSenderMobileNo(mobileNumber);
            request.setBeneficiaryId("");
            request.setAccountNo(et_acc.getText().toString().trim());
            request.setBeneficiaryMobile(et_bene_mobile.getText().toString().trim());
            request.setBeneficiaryId("");
            request.setTransferType("IMPS");
            // A fresh random reference is generated for every verification attempt.
            request.setReferenceNumber(Utils.get14DigitRandomNumber());

            RetrofitClient.getClient(context).verifyAccount(request).enqueue(new Callback<AccountVerifyResponse>() {
                @Override
                public void onResponse(Call<AccountVerifyResponse> call, Response<AccountVerifyResponse> response) {
                    pd.dismiss();
                    if (response.isSuccessful() && response.body() != null) {
                        AccountVerifyResponse res = response.body();
                        if (res.getResponseCode() == 0) {
                            if (res.getData() != null && res.getData().getVerifyBeneficiaryData() != null) {
                                et_bene_name.setText(res.getData().getVerifyBeneficiaryData().getName());
                            }
                        } else
                            L.toast(context, res.getResponseMessage());
                    }
                }

                @Override
                public void onFailure(Call<AccountVerifyResponse> call, Throwable t) {
                    pd.dismiss();
                }
            });
        }
    }

    /**
     * Runs only after every form check passed, so gender and accountType are non-null. The
     * progress dialog is not cancelable, so the user waits for a callback. toUpperCase uses the
     * default locale, for example "Male" becomes "MALE".
     */
    private void senderRegistrationRequest() {
        if(NetworkConnection.checkConnection(context)) {
            pd = ProgressDialog.show(context, "", "Loading. Please wait...", true);
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();

            SenderRegisterRequest request = new SenderRegisterRequest();
            request.setSenderMobileNo(mobileNumber);
            request.setSenderGender(gender.toUpperCase());
            request.setSenderName(senderName);
            request.setMechantCode("");

            SenderBeneficiary beneficiary = new SenderBeneficiary();
            beneficiary.setAccountNumber(beneAccount);
            beneficiary.setName(beneName);
            beneficiary.setAccountType(accountType);
            // IFSC is read again from the field; since this runs right after the click handler, it
            // equals the trimmed value checked there.
            beneficiary.setIfsc(et_ifsc.getText().toString().trim());
            beneficiary.setMobileNo(beneMobile);
            beneficiary.setEmailId(beneEmail);
            // Transfer type is sent as null here, unlike the IMPS value used for verification.
            beneficiary.setTransferType(null);
            request.setSenderBeneficiary(beneficiary);

            RetrofitClient.getClient(context).registerSender(request).enqueue(new Callback<SenderRegisterResponse>() {
                @Override
                public void onResponse(Call<SenderRegisterResponse> call, Response<SenderRegisterResponse> response) {
                    pd.dismiss();
                    if (response.isSuccessful() && response.body() != null) {
                        SenderRegisterResponse res = response.body();
                        // On code 0 the OTP dialog is shown through this fragment's activity
                        // before dismiss(), while requireActivity() still has an attached host;
                        // other codes leave this dialog open with the server message.
                        if (res.getResponseCode() == 0) {
                            L.toast(context, res.getResponseMessage());
                            verifyOtpDialog(res.getData());
                            dismiss();
                        } else
                            L.toast(context, res.getResponseMessage());
                    }
                }

                @Override
                public void onFailure(Call<SenderRegisterResponse> call, Throwable t) {
                    pd.dismiss();
                }
            });
        }
    }

    /**
     * Copies the ids and mobile from the registration result into an OTP request marked
     * "benVerification". The completion callback runs findSenderRequest on this instance, whose
     * context and mobileNumber fields still hold their values after the dialog is dismissed.
     */
    private void verifyOtpDialog(SenderRegisterData data) {


        OtpGenerateVerifyRequest request = new OtpGenerateVerifyRequest();
        request.setBeneficiaryId(data.getBeneficiaryId());
        request.setSenderId(data.getSenderId());
        request.setSenderMobileNo(data.getSenderMobileNo());
        request.setBeneficiaryId(data.getBeneficiaryId());
        request.setRequestFor("benVerification");

        VerifyOtpDialog dialogFrag = VerifyOtpDialog.newInstance(false, request, otpGenerateVerifyData -> findSenderRequest());
        dialogFrag.show(requireActivity().getSupportFragmentManager(), "OTP Verify");
    }

    /**
     * Fetches the sender by the stored mobile. On code 0 with a non-null sender it saves the id,
     * the mobile and the whole sender as Gson JSON, then opens MoneyTransferActivity. Code 0 with
     * null data only dismisses the progress dialog; other codes toast the message.
     */
    private void findSenderRequest() {
        if (NetworkConnection.checkConnection(context)) {
            pd = new ProgressDialog(context);
            pd = ProgressDialog.show(context, "", "Loading. Please wait...", true);
            pd.setProgress(1);
            pd.setCanceledOnTouchOutside(true);

            RetrofitClient.getClient(context).findSenderDetails(mobileNumber).enqueue(new Callback<SenderDetailsResponse>() {
                @Override
                public void onResponse(Call<SenderDetailsResponse> call, Response<SenderDetailsResponse> response) {
                    pd.dismiss();
                    if (response.isSuccessful() && response.body() != null) {
                        SenderDetailsResponse res = response.body();
                        if (res.getResponseCode() == 0) {
                            Sender sender = res.getData();
                            if (sender != null) {
                                // This overwrites the "senderMobile" value that onViewCreated read
                                // into mobileNumber.
                                Utils.saveData(context, "senderId", sender.getSenderId());
                                Utils.saveData(context, "senderMobile", sender.getSenderMobileNo());
                                Utils.saveData(context, "sender", Utils.getGson().toJson(sender));

                                Intent intent = new Intent(context, MoneyTransferActivity.class);
                                context.startActivity(intent);
                                dismiss();
                            }
                        } else
                            L.toast(context, res.getResponseMessage());
                    }
                }

                @Override
                public void onFailure(Call<SenderDetailsResponse> call, Throwable t) {
                    pd.dismiss();
                }
            });
        }
    }

    /**
     * The arguments bundle is empty, and no code in this class reads any arguments.
     */
    public static SenderRegisterDialog newInstance() {
        Bundle args = new Bundle();
        SenderRegisterDialog fragment = new SenderRegisterDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a fresh instance each call and shows it under the tag "Show Dialog".
     */
    public static void showDialog(FragmentManager manager) {
        SenderRegisterDialog dialog = newInstance();
        dialog.show(manager, "Show Dialog");
    }
}
