/*
 * Registers a money-transfer sender together with a first beneficiary. The form is validated in a
 * fixed order, and the first failing check moves focus and shows a message. The register button
 * copies the form into the string fields, then calls senderRegistrationRequest, which reads those
 * fields, so that method depends on the click handler having filled them first. On success, the
 * server's data is passed as JSON to SenderVerifyRegisterActivity for the OTP step and this screen
 * finishes. A separate path runs from the verify checkbox to a type 3 confirmation dialog and then
 * to verifyAccountRequest, which can fill in the beneficiary name from the server.
 */
package in.co.garsaren.dmr;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import fr.ganfra.materialspinner.MaterialSpinner;

import in.co.garsaren.R;
import in.co.garsaren.network.NetworkConnection;
import in.co.garsaren.network.RetrofitClient;
import in.co.garsaren.network.model.dmr.AccountVerifyRequest;
import in.co.garsaren.network.model.dmr.AccountVerifyResponse;
import in.co.garsaren.network.model.dmr.SenderBeneficiary;
import in.co.garsaren.network.model.dmr.SenderRegisterRequest;
import in.co.garsaren.network.model.dmr.SenderRegisterResponse;
import in.co.garsaren.util.L;
import in.co.garsaren.util.Service;
import in.co.garsaren.util.Utils;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SenderRegistrationActivity extends AppCompatActivity {

    private Context context;
    private ProgressDialog pd;
    private EditText et_sender_name, et_bene_email, et_bene_name, et_ifsc, et_acc, et_bene_mobile,
            et_confirm_acc, et_sender_mobile;
    private Button btn_regis_resister;
    private MaterialSpinner sp_gender, sp_acc_type;
    /**
     * Filled from the form only inside the register click handler; gender and accountType are set
     * only once every check has passed.
     */
    private String mobileNumber, senderName, gender, beneName, accountType, beneMobile, beneEmail,
            beneAccount, beneAccountConfirm, senderMobile, ifsc, SenderName, SenderId;
    private CheckBox addwithverify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dmr_onboard_sender_registration_activity);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle("Sender Registration");
        context = this;
        ScrollView scrollview = findViewById(R.id.scrollView);
        // The scroll view takes focus before its children and grabs focus on touch, so tapping an
        // empty area pulls focus out of the current EditText. Returning false still lets the
        // scroll view scroll.
        scrollview.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollview.setFocusable(true);
        scrollview.setFocusableInTouchMode(true);
        scrollview.setOnTouchListener((v, event) -> {
            v.requestFocusFromTouch();
            return false;
        });
        // The stored sender mobile is shown read-only below and is the number actually sent in
        // both requests.
        mobileNumber = Utils.getData(context, "senderMobile");

        et_sender_mobile = findViewById(R.id.et_sender_mobile);
        et_sender_name = findViewById(R.id.et_sender_name);
        sp_gender = findViewById(R.id.sp_gender);
        et_bene_name = findViewById(R.id.et_bene_name);
        et_ifsc = findViewById(R.id.et_ifsc);
        sp_acc_type = findViewById(R.id.sp_acc_type);
        et_bene_mobile = findViewById(R.id.et_bene_mobile);
        et_bene_email = findViewById(R.id.et_bene_email);
        et_confirm_acc = findViewById(R.id.et_confirm_acc);
        et_acc = findViewById(R.id.et_acc);
        addwithverify = findViewById(R.id.addwithverify);
        btn_regis_resister = findViewById(R.id.btn_regis_resister);

        et_sender_mobile.setText(mobileNumber);
        // Disabling the field and setting TYPE_NULL keeps the keyboard from opening, so the
        // validated text always equals the stored mobileNumber.
        et_sender_mobile.setEnabled(false);
        // The verify checkbox starts hidden.
        Utils.hideView(addwithverify);

        et_sender_mobile.setInputType(InputType.TYPE_NULL);
        // Only a change to checked does anything. Each failed check unticks the box, which
        // re-enters this listener with isChecked false and falls through harmlessly.
        addwithverify.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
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
                    L.toast(context, "Please Enter Correct Account No.!");
                } else {
                    // Verification runs only if the user confirms the type 3 dialog; cancelling
                    // leaves the box ticked without any request.
                    showConfirmationDialog(3, "Account verification fee will be applied on auto fetch beneficiary name");
                }
            }
        });

        // Checks run in order and stop at the first failure, so the user sees one message per tap.
        btn_regis_resister.setOnClickListener(view -> {
            senderMobile = et_sender_mobile.getText().toString().trim();
            senderName = et_sender_name.getText().toString().trim();
            beneName = et_bene_name.getText().toString().trim();
            beneAccount = et_acc.getText().toString().trim();
            beneAccountConfirm = et_confirm_acc.getText().toString().trim();
            beneMobile = et_bene_mobile.getText().toString().trim();
            beneEmail = et_bene_email.getText().toString().trim();
            ifsc = et_ifsc.getText().toString().trim();

            // At least 9 characters are required: "98765" (5) is rejected, while "987654321" (9)
            // passes.
            if (senderMobile.isEmpty() || senderMobile.length() < 9) {
                et_sender_mobile.requestFocus();
                L.toast(getApplicationContext(), "Please Enter Valid Mobile Number");
            } else if (senderName.isEmpty()) {
                et_sender_name.requestFocus();
                L.toast(getApplicationContext(), "Please Enter Name");
            } else if (sp_gender.getSelectedItem() == null) {
                L.toast(getApplicationContext(), "Please Select Gender");
            } else if (beneAccount.isEmpty()) {
                et_acc.requestFocus();
                L.toast(getApplicationContext(), "Please Enter Beneficiary Account");
            } else if (beneAccountConfirm.isEmpty()) {
                et_confirm_acc.requestFocus();
                L.toast(getApplicationContext(), "Please Re-Enter Beneficiary Account");
            } else if (!beneAccount.equals(beneAccountConfirm)) {
                L.toast(getApplicationContext(), "Beneficiary Account does not match");
            } else if (ifsc.isEmpty()) {
                L.toast(getApplicationContext(), "Please Enter Beneficiary IFSC Code");
            } else if (sp_acc_type.getSelectedItem() == null) {
                L.toast(getApplicationContext(), "Please Select Beneficiary Account Type");
            } else if (beneMobile.isEmpty() || beneMobile.length() < 9) {
                et_bene_mobile.requestFocus();
                L.toast(getApplicationContext(), "Please Enter Correct Beneficiary Mobile");
            } else if (!Service.isValidEmail(beneEmail)) {
                et_bene_email.requestFocus();
                L.toast(getApplicationContext(), "Please Enter Correct Beneficiary Email");
            } else if (beneName.isEmpty()) {
                et_bene_name.requestFocus();
                L.toast(getApplicationContext(), "Please Enter Beneficiary Name");
            } else {
                // The spinner values are converted only here, after the null checks above, so
                // toString never runs on a null item.
                gender = sp_gender.getSelectedItem().toString();
                accountType = sp_acc_type.getSelectedItem().toString();
                senderRegistrationRequest();
            }
        });
    }

    /**
     * Type 1 shows a fixed question and ignores msg. Types 2 and 3 show msg, and any other type
     * keeps the layout's own text. On submit, only type 3 does work (starting account
     * verification); types 1 and 2 just close. The dialog cannot be closed with back; only its
     * buttons close it.
     */
    public void showConfirmationDialog(int type, String msg) {
        Dialog d = new Dialog(context);
        d.setCancelable(false);
        // requestFeature must come before setContentView, or Android throws when the content is
        // added.
        Objects.requireNonNull(d.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        d.setContentView(R.layout.dmr_confirmation_dialog);
        Button close_push_button = d.findViewById(R.id.close_push_button);
        Button btnSubmit = d.findViewById(R.id.btn_push_submit);
        Button btn_no = d.findViewById(R.id.btn_resend_otp);
        TextView tvConfirmation = d.findViewById(R.id.tv_confirmation_dialog);
        if (type == 1) {
            tvConfirmation.setText("Are you sure, you want to add Beneficiary!");
        }
        if (type == 2 || type == 3) {
            tvConfirmation.setText(msg);
        }

        btnSubmit.setOnClickListener(v -> {
            if (type == 1) {
                d.dismiss();
            }
            if (type == 2) {
                d.dismiss();
            }
            if (type == 3) {
                verifyAccountRequest();
                d.dismiss();
            }
        });

        btn_no.setOnClickListener(view -> d.dismiss());

        close_push_button.setOnClickListener(view -> d.dismiss());

        d.show();
    }

    /**
     * Reads the account and beneficiary mobile straight from the fields, because the checkbox path
     * can run before the register button has filled the string fields. Each call gets a fresh
     * reference number from Utils.get14DigitRandomNumber, and the transfer type is fixed to IMPS.
     */
    private void verifyAccountRequest() {
        if (NetworkConnection.checkConnection(context)) {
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
            request.setReferenceNumber(Utils.get14DigitRandomNumber());

            RetrofitClient.getClient(context).verifyAccount(request).enqueue(new Callback<AccountVerifyResponse>() {
                @Override
                public void onResponse(Call<AccountVerifyResponse> call, Response<AccountVerifyResponse> response) {
                    pd.dismiss();
                    // An HTTP error, an empty body or a network failure only closes the dialog;
                    // the name field keeps whatever it held.
                    if (response.isSuccessful() && response.body() != null) {
                        AccountVerifyResponse res = response.body();
                        if (res.getResponseCode() == 0) {
                            // If the response has code 0 but no verify data, the name field is
                            // left unchanged and no message is shown.
                            if (res.getData() != null && res.getData().getVerifyBeneficiaryData() != null)
                                et_bene_name.setText(res.getData().getVerifyBeneficiaryData().getName());
                        } else {
                            L.toast(context, res.getResponseMessage());
                        }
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
     * Unlike the other requests, this dialog cannot be cancelled, so the form stays blocked until
     * the registration call returns.
     */
    private void senderRegistrationRequest() {
        if (NetworkConnection.checkConnection(context)) {
            pd = ProgressDialog.show(SenderRegistrationActivity.this, "", "Loading. Please wait...", true);
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();

            SenderRegisterRequest request = new SenderRegisterRequest();
            request.setSenderMobileNo(mobileNumber);
            // Gender is sent upper-cased, e.g. a spinner value "Male" becomes "MALE".
            request.setSenderGender(gender.toUpperCase());
            request.setSenderName(senderName);
            request.setMechantCode("");
            SenderBeneficiary beneficiary = new SenderBeneficiary();
            beneficiary.setAccountNumber(beneAccount);
            beneficiary.setName(beneName);
            beneficiary.setAccountType(accountType);
            // IFSC is read again from the field, which matches the trimmed ifsc already validated.
            beneficiary.setIfsc(et_ifsc.getText().toString().trim());
            beneficiary.setMobileNo(beneMobile);
            beneficiary.setEmailId(beneEmail);
            beneficiary.setTransferType(null);
            request.setSenderBeneficiary(beneficiary);
            RetrofitClient.getClient(context).registerSender(request).enqueue(new Callback<SenderRegisterResponse>() {
                @Override
                public void onResponse(Call<SenderRegisterResponse> call, Response<SenderRegisterResponse> response) {
                    pd.dismiss();
                    if (response.isSuccessful() && response.body() != null) {
                        SenderRegisterResponse res = response.body();
                        if (res.getResponseCode() == 0) {
                            L.toast(context, res.getResponseMessage());

                            Intent intent = new Intent(context, SenderVerifyRegisterActivity.class);
                            // SenderVerifyRegisterActivity parses this extra back into
                            // SenderRegisterData, so the key and the type must stay in step with
                            // it.
                            intent.putExtra("senderRegisterData", Utils.getGson().toJson(res.getData()));
                            startActivity(intent);
                            // Finishing removes the registration form from the back stack, so back
                            // from the OTP screen does not return here.
                            finish();
                        } else {
                            L.toast(context, res.getResponseMessage());
                        }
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
     * The action-bar up arrow behaves exactly like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
