/*
 * Collects a new beneficiary's bank details for the saved sender, checks them, and registers the
 * beneficiary with the money-transfer backend. The add button validates the fields and opens a
 * confirmation dialog whose mode number picks the next call. Mode 1 posts the add request, and a
 * success opens an OTP dialog. When the OTP step completes, mode 2 refetches the sender, saves it
 * and returns to MoneyTransferActivity. Mode 3 comes from the verify checkbox; it looks up the
 * account holder's name and writes it into the name field.
 */
package in.co.garsaren.dmr;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import in.co.garsaren.R;
import in.co.garsaren.dmr.onboardSender.VerifyOtpDialog;
import in.co.garsaren.network.NetworkConnection;
import in.co.garsaren.network.RetrofitClient;
import in.co.garsaren.network.model.dmr.AccountVerifyRequest;
import in.co.garsaren.network.model.dmr.AccountVerifyResponse;
import in.co.garsaren.network.model.dmr.AddBeneficiary;
import in.co.garsaren.network.model.dmr.AddBeneficiaryRequest;
import in.co.garsaren.network.model.dmr.AddBeneficiaryResponse;
import in.co.garsaren.network.model.dmr.OtpGenerateVerifyRequest;
import in.co.garsaren.network.model.dmr.Sender;
import in.co.garsaren.network.model.dmr.SenderDetailsResponse;
import in.co.garsaren.util.BaseActivity;
import in.co.garsaren.util.L;
import in.co.garsaren.util.Service;
import in.co.garsaren.util.Utils;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddBeneficiaryActivity extends BaseActivity {

    /**
     * One progress dialog shared by all three requests; each request replaces it and its callbacks
     * dismiss whichever one is current.
     */
    private ProgressDialog pd;
    private Context context;
    /**
     * Kept from the add call so the OTP completion callback can show the server's message in the
     * mode 2 dialog.
     */
    private AddBeneficiaryResponse addBeneResponse;

    /**
     * Parsed in onCreate from the JSON saved under "sender"; every request takes the sender id and
     * mobile number from here.
     */
    private Sender sender;
    private boolean ifscrequired = false;
    private TextInputEditText et_searchbank, edit_sender_mobile, editIFSCcode, editAccountNo,
            editConfirmAccountNo, edit_beneficiary_mobile, edit_beneficiary_email,
            edit_beneficiary_name;
    private TextInputLayout til_sender_mobile;
    private MaterialAutoCompleteTextView sp_transfer_type,sp_acc_type;
    private Button btnAddBeneficiary;
    private CheckBox cb_verify;
    private TextView tv_bank_message;
    /**
     * Filled by the add button's listener and read later by addBeneficiaryRequest, so the request
     * carries the values as they were when the button was clicked.
     */
    String ifsc, account, accountConfirm, beneName, beneEmail, beneMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dmr_add_beneficiary_activity);

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle("Add Beneficiary");

        context = this;
        ScrollView scrollview = findViewById(R.id.scrollView);
        // With FOCUS_BEFORE_DESCENDANTS and the touch listener, a touch on the scroll area gives
        // focus to the scroll view and takes it off the text fields. Returning false lets the
        // touch still scroll.
        scrollview.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollview.setFocusable(true);
        scrollview.setFocusableInTouchMode(true);
        scrollview.setOnTouchListener((v, event) -> {
            v.requestFocusFromTouch();
            return false;
        });

        sender = Utils.getGson().fromJson(Utils.getData(context, "sender"), Sender.class);
        et_searchbank = findViewById(R.id.et_searchbank);
        edit_sender_mobile = findViewById(R.id.edit_sender_mobile);
        til_sender_mobile = findViewById(R.id.til_sender_mobile);
        // The sender mobile field is hidden but still filled below; requests use the sender
        // object, not this field.
        til_sender_mobile.setVisibility(View.GONE);
        editIFSCcode = findViewById(R.id.edit_ifsc_code);
        editAccountNo = findViewById(R.id.edit_account_no);
        editConfirmAccountNo = findViewById(R.id.edit_confirm_account_no);
        edit_beneficiary_mobile = findViewById(R.id.edit_beneficiary_mobile);
        edit_beneficiary_name = findViewById(R.id.edit_beneficiary_name);
        edit_beneficiary_email = findViewById(R.id.edit_beneficiary_email);
        btnAddBeneficiary = findViewById(R.id.btn_add_beneficiary);
        cb_verify = findViewById(R.id.cb_verify);
        tv_bank_message = findViewById(R.id.tv_bank_message);
        sp_transfer_type = findViewById(R.id.sp_transfer_type);
        sp_acc_type = findViewById(R.id.sp_acc_type);

        // Dropdown entries come from string array resources, and the chosen entry's text is what
        // gets sent as the transfer type or account type.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(),
                R.layout.spinner_item, getResources().getStringArray(R.array.type));
        adapter.setDropDownViewResource(R.layout.spinner_textview_layout);
        sp_transfer_type.setAdapter(adapter);

        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(getApplicationContext(),
                R.layout.spinner_item, getResources().getStringArray(R.array.acc_type));
        adapter2.setDropDownViewResource(R.layout.spinner_textview_layout);
        sp_acc_type.setAdapter(adapter2);


        Utils.hideView(cb_verify);
        edit_sender_mobile.setText(sender.getSenderMobileNo());
        et_searchbank.setOnClickListener(v -> {

        });

        // The checks run in order, and any failure unchecks the box again, so it only stays
        // checked once a verification has been offered. The confirm-number comparison here uses
        // untrimmed text, while the submit check trims both values first.
        cb_verify.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (TextUtils.isEmpty(editAccountNo.getText().toString().trim())) {
                    cb_verify.setChecked(false);
                    editAccountNo.requestFocus();
                    L.toast(getApplicationContext(), "Please Enter Account Number!");
                } else if (!editConfirmAccountNo.getText().toString().equals(editAccountNo.getText().toString())) {
                    cb_verify.setChecked(false);
                    editConfirmAccountNo.requestFocus();
                    L.toast(getApplicationContext(), "Please Enter Correct Account No.!");
                } else if (TextUtils.isEmpty(editIFSCcode.getText().toString().trim())) {
                    cb_verify.setChecked(false);
                    editIFSCcode.requestFocus();
                    L.toast(getApplicationContext(), "Please Enter IFSC Code!");
                } else {
                    // Mode 3 shows the fee message, and its submit button runs
                    // verifyAccountRequest.
                    showConfirmationDialog(3, "Account verification fee will be applied on auto fetch beneficiary name");
                }
            }
        });

        btnAddBeneficiary.setOnClickListener(v -> {
            // Hides the soft keyboard before validating; the flag value 2 is
            // InputMethodManager.HIDE_NOT_ALWAYS.
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(Objects.requireNonNull(getCurrentFocus()).getWindowToken(), 2);

            ifsc = editIFSCcode.getText().toString().trim();
            account = editAccountNo.getText().toString().trim();
            accountConfirm = editConfirmAccountNo.getText().toString().trim();

            beneName = edit_beneficiary_name.getText().toString().trim();
            beneEmail = edit_beneficiary_email.getText().toString().trim();
            beneMobile = edit_beneficiary_mobile.getText().toString().trim();
            String type = sp_transfer_type.getText().toString().trim();
            String acc_type = sp_acc_type.getText().toString().trim();

            // Only the first failing check focuses its field and shows a toast. For example, with
            // both IFSC and account empty, only the IFSC message appears.
            if (ifsc.isEmpty()) {
                editIFSCcode.requestFocus();
                L.toast(getApplicationContext(), "Please Enter IFSC Code!");
            } else if (account.isEmpty()) {
                editAccountNo.requestFocus();
                L.toast(getApplicationContext(), "Please Enter Account Number!");
            } else if (accountConfirm.isEmpty() || !account.equals(accountConfirm)) {
                editConfirmAccountNo.requestFocus();
                L.toast(getApplicationContext(), "Please Enter Correct Account No.!");
            } else if (type.isEmpty()) {
                L.toast(getApplicationContext(), "Please Select Transfer Type");
            } else if (acc_type.isEmpty()) {
                L.toast(getApplicationContext(), "Please Select Account Type");
            } else if ((beneEmail.isEmpty() || !Service.isValidEmail(beneEmail))) {
                edit_beneficiary_email.requestFocus();
                L.toast(getApplicationContext(), "Please Enter Correct Email!");
            } else if (beneMobile.isEmpty()) {
                edit_beneficiary_mobile.requestFocus();
                L.toast(getApplicationContext(), "Please Enter 10 digit Mobile No.!");
            } else if (beneName.isEmpty()) {
                edit_beneficiary_name.requestFocus();
                L.toast(getApplicationContext(), "Please Enter Bene Name!");
            } else {
                // Mode 1 sets its own dialog text, so the message passed is empty.
                showConfirmationDialog(1, "");
            }
        });
    }

    /**
     * Builds the add request from the sender plus the fields captured at click time. The transfer
     * and account types are read again from the dropdowns, untrimmed.
     */
    private void addBeneficiaryRequest() {
        if (NetworkConnection.checkConnection(context)) {
            pd = new ProgressDialog(context);
            pd = ProgressDialog.show(context, "", "Loading. Please wait...", true);
            pd.setProgress(1);
            // A touch outside closes only the spinner; the network call keeps running and its
            // callback still runs.
            pd.setCanceledOnTouchOutside(true);
            final AddBeneficiaryRequest request = new AddBeneficiaryRequest();
            request.setSenderMobileNo(sender.getSenderMobileNo());
            request.setSenderName(sender.getSenderName());
            request.setSenderId(sender.getSenderId());
            AddBeneficiary beneficiary = new AddBeneficiary();
            beneficiary.setName(beneName);
            beneficiary.setAccountNumber(account);
            beneficiary.setIfsc(ifsc);
            beneficiary.setAccountType(sp_acc_type.getText().toString());
            beneficiary.setTransferType(sp_transfer_type.getText().toString());
            beneficiary.setMobileNo(beneMobile);
            beneficiary.setEmailId(beneEmail);
            request.setSenderBeneficiary(beneficiary);
            RetrofitClient.getClient(context).addBeneficiary(request).enqueue(new Callback<AddBeneficiaryResponse>() {
                @Override
                public void onResponse(Call<AddBeneficiaryResponse> call, Response<AddBeneficiaryResponse> response) {
                    pd.dismiss();
                    // Only a successful HTTP response with a body is handled. Response code 0
                    // moves on to the OTP dialog, and any other code shows the server message. An
                    // HTTP error or a failure just closes the spinner with no message.
                    if (response.isSuccessful() && response.body() != null) {
                        addBeneResponse = response.body();
                        if (addBeneResponse.getResponseCode() == 0) {
                            verifyOtpDialog(addBeneResponse);
                        } else L.toast(context, addBeneResponse.getResponseMessage());
                    }
                }

                @Override
                public void onFailure(Call<AddBeneficiaryResponse> call, Throwable t) {
                    pd.dismiss();
                }
            });
        }
    }

    /**
     * The mode value i picks both the text and the submit action: 1 uses fixed text, while 2 and 3
     * show msg. For any other value the submit button does nothing and the text stays as the
     * layout gives it. The dialog is not cancelable, so it closes only through its buttons.
     */
    public void showConfirmationDialog(int i, String msg) {
        final Dialog d = new Dialog(context);
        d.setCancelable(false);
        // The no-title feature must be requested before setContentView, or Android throws.
        Objects.requireNonNull(d.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        d.setContentView(R.layout.dmr_confirmation_dialog);
        Button close_push_button = d.findViewById(R.id.close_push_button);
        Button btnSubmit = d.findViewById(R.id.btn_push_submit);
        Button btn_no = d.findViewById(R.id.btn_resend_otp);
        TextView tvConfirmation = d.findViewById(R.id.tv_confirmation_dialog);
        if (i == 1) {
            tvConfirmation.setText("Are you sure, you want to add Beneficiary!");
        }
        if (i == 2 || i == 3) {
            tvConfirmation.setText(msg);
        }

        // Each branch starts its request and then dismisses the dialog; the request's own progress
        // dialog then takes over.
        btnSubmit.setOnClickListener(v -> {
            if (i == 1) {
                addBeneficiaryRequest();
                d.dismiss();
            }
            if (i == 2) {
                findSenderRequest();
                d.dismiss();
            }
            if (i == 3) {
                verifyAccountRequest();
                d.dismiss();
            }
        });

        btn_no.setOnClickListener(view -> {
            d.dismiss();
        });

        close_push_button.setOnClickListener(view -> {
            d.dismiss();
        });
        d.show();
    }

    /**
     * Sends the account number and beneficiary mobile with a blank beneficiary id and a fixed IMPS
     * transfer type. The reference number comes from Utils.get14DigitRandomNumber, so each attempt
     * gets a new one.
     */
    private void verifyAccountRequest() {
        if (NetworkConnection.checkConnection(context)) {
            pd = new ProgressDialog(context);
            pd = ProgressDialog.show(context, "", "Loading. Please wait...", true);
            pd.setProgress(1);
            pd.setCanceledOnTouchOutside(true);
            final AccountVerifyRequest request = new AccountVerifyRequest();
            request.setSenderId(sender.getSenderId());
            request.setSenderMobileNo(sender.getSenderMobileNo());
            request.setBeneficiaryId("");
            request.setAccountNo(editAccountNo.getText().toString().trim());
            request.setBeneficiaryMobile(edit_beneficiary_mobile.getText().toString().trim());
            request.setTransferType("IMPS");
            request.setReferenceNumber(Utils.get14DigitRandomNumber());
            RetrofitClient.getClient(context).verifyAccount(request).enqueue(new Callback<AccountVerifyResponse>() {
                @Override
                public void onResponse(Call<AccountVerifyResponse> call, Response<AccountVerifyResponse> response) {
                    pd.dismiss();
                    if (response.isSuccessful() && response.body() != null) {
                        AccountVerifyResponse res = response.body();
                        if (res.getResponseCode() == 0) {
                            // On code 0, the holder name from the nested verify data overwrites
                            // whatever is in the name field.
                            edit_beneficiary_name.setText(res.getData().getVerifyBeneficiaryData().getName());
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
     * Builds an OTP request tagged "benVerification" using the beneficiary id returned by the add
     * call. When the fragment reports completion, the mode 2 confirmation opens with the add
     * response's message.
     */
    private void verifyOtpDialog(AddBeneficiaryResponse data) {
        final OtpGenerateVerifyRequest request = new OtpGenerateVerifyRequest();
        request.setSenderId(sender.getSenderId());
        request.setSenderMobileNo(sender.getSenderMobileNo());
        request.setBeneficiaryId(data.getData().getBeneficiaryId());
        request.setRequestFor("benVerification");
        VerifyOtpDialog dialogFrag = VerifyOtpDialog.newInstance(true, request, otpGenerateVerifyData -> showConfirmationDialog(2, addBeneResponse.getResponseMessage()));
        dialogFrag.show(getSupportFragmentManager(), "OTP Verify");
    }

    /**
     * Refetches the sender by mobile number so the stored copy includes the new beneficiary. It
     * saves the id, the mobile number, the beneficiary list and the whole sender as JSON, then
     * returns to MoneyTransferActivity and closes this screen.
     */
    private void findSenderRequest() {
        if (NetworkConnection.checkConnection(context)) {
            pd = new ProgressDialog(context);
            pd = ProgressDialog.show(context, "", "Loading. Please wait...", true);
            pd.setProgress(1);
            pd.setCanceledOnTouchOutside(true);
            RetrofitClient.getClient(context).findSenderDetails(sender.getSenderMobileNo()).enqueue(new Callback<SenderDetailsResponse>() {
                @Override
                public void onResponse(Call<SenderDetailsResponse> call, Response<SenderDetailsResponse> response) {
                    pd.dismiss();
                    if (response.isSuccessful() && response.body() != null) {
                        SenderDetailsResponse res = response.body();
                        if (res.getResponseCode() == 0) {
                            // This local variable shadows the sender field, so the field keeps the
                            // old copy; the activity finishes right after.
                            Sender sender = res.getData();
                            // With a null sender, nothing is saved and the screen stays open.
                            if (sender != null) {
                                Utils.saveData(context, "senderId", sender.getSenderId());
                                Utils.saveData(context, "senderMobile", sender.getSenderMobileNo());
                                // The beneficiary list is written only when present, so an earlier
                                // saved "BeneList" stays as it was when the response has none.
                                if (sender.getSenderBeneficiary() != null)
                                    Utils.saveData(context, "BeneList", Utils.getGson().toJson(sender.getSenderBeneficiary()));
                                Utils.saveData(context, "sender", Utils.getGson().toJson(sender));
                                Intent i = new Intent(context, MoneyTransferActivity.class);
                                // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
                                // MoneyTransferActivity in the task instead of stacking a second
                                // one on top.
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                finish();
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

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
