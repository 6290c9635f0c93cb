/*
 * Shows a receipt-style live status screen for one money-transfer transaction, built first from a
 * transaction passed in the launching intent and then refreshed from a server status lookup.
 * onCreate binds the views, reads the stored sender and the intent extras, fills the views through
 * setViews and starts checkStatusOfTransaction, whose first returned transaction replaces model
 * and refills the same views. The print button goes through a storage permission check before
 * printScreen renders the receipt layout to a file. refundBalanceDialog drives a three-step flow
 * (confirm, OTP, success) whose submit handlers start the network requests further down, and every
 * request method reuses the single pd progress dialog field.
 */
package in.co.garsaren.dmr;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import in.co.garsaren.R;
import in.co.garsaren.network.NetworkConnection;
import in.co.garsaren.network.RetrofitClient;
import in.co.garsaren.network.model.dmr.Sender;
import in.co.garsaren.network.model.dmr.SenderDetailsResponse;
import in.co.garsaren.network.model.dmr.TransactionModel;
import in.co.garsaren.network.model.dmr.TransactionResponse;
import in.co.garsaren.util.BaseActivity;
import in.co.garsaren.util.L;
import in.co.garsaren.util.Utils;

import java.io.File;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RefundLiveStatusActivity extends BaseActivity {

    private Context context;
    private ProgressDialog pd;
    /**
     * Sender restored from the JSON saved under the "sender" key; its mobile number is what
     * refundTransactionRequest, confirmRefundRequest and findSenderRequest send.
     */
    private Sender sender;
    private TextView name, email, mobileno, id_bank_name, id_bank_ifsc, amt_value, id_bene_name,
            tran_amt_value, date_value, id_bene_ac, charge_amt_value, ser_value,
            tot_amt_value, order_value, tv_status;
    /**
     * OtpString holds the trimmed text entered in the type 2 dialog; TranNo comes from the
     * "TranNo" intent extra and is used both for the status lookup and when saving the receipt
     * image.
     */
    private String OtpString, TranNo;
    /**
     * Starts as the transaction parsed from the "object" extra and is replaced by the first
     * transaction the status lookup returns.
     */
    private TransactionModel model;
    private Button btn_refund_done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dmr_refund_live_status_activity);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle("Live Status");
        context = this;
        name = findViewById(R.id.name);
        email = findViewById(R.id.email);
        mobileno = findViewById(R.id.mobileno);
        id_bank_ifsc = findViewById(R.id.id_bank_ifsc);
        amt_value = findViewById(R.id.amt_value);
        id_bene_name = findViewById(R.id.id_bene_name);
        id_bank_name = findViewById(R.id.id_bank_name);
        id_bene_ac = findViewById(R.id.id_bene_ac);
        date_value = findViewById(R.id.date_value);
        tran_amt_value = findViewById(R.id.tran_amt_value);
        charge_amt_value = findViewById(R.id.charge_amt_value);
        tot_amt_value = findViewById(R.id.tot_amt_value);
        order_value = findViewById(R.id.order_value);
        ser_value = findViewById(R.id.ser_value);
        tv_status = findViewById(R.id.tv_status);
        btn_refund_done = findViewById(R.id.btn_refund_done);
        sender = Utils.getGson().fromJson(Utils.getData(getApplicationContext(), "sender"), Sender.class);

        Intent intent = getIntent();
        // setViews and the status lookup run only inside this check, so without an intent the
        // screen keeps its layout defaults.
        if (intent != null) {
            TranNo = intent.getStringExtra("TranNo");
            // If the extra is missing and this yields null, setViews still fills the agent fields
            // and skips every transaction field.
            model = Utils.getGson().fromJson(intent.getStringExtra("object"), TransactionModel.class);
            setViews();
            checkStatusOfTransaction();
        }

        // The refund button only shows a toast; it does not open refundBalanceDialog.
        btn_refund_done.setOnClickListener(view -> {
            L.toast(context, "Coming Soon...");
        });

        findViewById(R.id.btn_print).setOnClickListener(v -> checkStoragePermission());

    }

    /**
     * Passes the rl_reciept view and TranNo to Utils.saveBitMap; a null file means saving failed
     * and the user gets "Try Again!", otherwise Utils.showFile opens the saved file.
     */
    private void printScreen() {
        File file = Utils.saveBitMap(getApplicationContext(),findViewById(R.id.rl_reciept),TranNo);
        if(file!=null){
            Utils.showFile(getApplicationContext(),file);
        }else L.toast(getApplicationContext(), "Try Again!");
    }

    /**
     * Asks for both external storage permissions through Dexter; printScreen runs only when all
     * are granted, a permanent denial shows a toast, and a plain denial of either one does
     * nothing.
     */
    private void checkStoragePermission() {
        Dexter.withContext(getApplicationContext())
                .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            printScreen();
                        }
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            L.toast(getApplicationContext(), "Permission Denied");
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues straight to the system prompt instead of showing an
                        // explanation first.
                        token.continuePermissionRequest();
                    }
                }).withErrorListener(new PermissionRequestErrorListener() {
            @Override
            public void onError(DexterError error) {
                L.toast(getApplicationContext(), "Error occurred! ");
            }
        }).onSameThread().check();
    }


    /**
     * Rereads the agent's mobile, name and email from stored data on every call, so calling it
     * again after the status lookup is harmless; transaction fields are written only when model is
     * non-null.
     */
    @SuppressLint("SetTextI18n")
    private void setViews() {

        mobileno.setText(Utils.getData(context, "mobile_number"));
        name.setText(Utils.getData(context, "agentName"));
        email.setText(Utils.getData(context, "emailId"));
        if (model != null) {
            double tranAmount, chargeAmount, totalAmount, deductedAmount;
            // The view with id id_bank_name receives the bank reference ID, and a null value shows
            // "N/A".
            id_bank_name.setText(model.getBankRefID() == null ? "N/A" : model.getBankRefID());
            tranAmount = model.getRequestAmount();
            deductedAmount = model.getDeductedAmount();
            // The charge is whatever was deducted beyond the requested amount, e.g. request 1000.0
            // and deducted 1010.0 give charge 10.0.
            chargeAmount = deductedAmount - tranAmount;
            // Adding the charge back makes the total equal the deducted amount, 1010.0 in the
            // example above, and it is shown as "₹ 1010.0" because the double is concatenated
            // directly.
            totalAmount = tranAmount + chargeAmount;
            charge_amt_value.setText("₹ " + chargeAmount);
            amt_value.setText("₹ " + tranAmount);
            tran_amt_value.setText("₹ " + tranAmount);
            tot_amt_value.setText("₹ " + totalAmount);
            id_bene_name.setText(model.getBenificiary_Name() == null ? "N/A" : model.getBenificiary_Name());
            id_bene_ac.setText(model.getBeneAccount() == null ? "N/A" : model.getBeneAccount());
            // The view with id id_bank_ifsc receives the transaction mode, not an IFSC value.
            id_bank_ifsc.setText(model.getTransaction_Mode() == null ? "N/A" : model.getTransaction_Mode());
            date_value.setText(model.getCreatedOn() == null ? "N/A" : model.getCreatedOn());
            tv_status.setText(model.getStatus() == null ? "N/A" : model.getStatus());
            order_value.setText(model.getTransactionNo() == null ? "N/A" : model.getTransactionNo());
            ser_value.setText("DMR Payment - Money Transfer");
        }

    }

    /**
     * With no connection it returns silently; otherwise it shows a progress dialog and looks up
     * TranNo. Response code 0 with a non-empty list refreshes the screen, a non-zero code shows
     * the server message, and an HTTP error, a null body or a network failure only closes the
     * dialog.
     */
    private void checkStatusOfTransaction() {

        if (NetworkConnection.checkConnection(context)) {

            pd = new ProgressDialog(context);
            pd = ProgressDialog.show(context, "", "Loading. Please wait...", true);
            pd.setProgress(1);
            // Touching outside closes the progress dialog, but the enqueued request keeps running
            // and its callback still updates the views.
            pd.setCanceledOnTouchOutside(true);

            RetrofitClient.getClient(context).checkStatusOfTransaction(TranNo).enqueue(new Callback<TransactionResponse>() {

                @Override
                public void onResponse(@NonNull Call<TransactionResponse> call, @NonNull Response<TransactionResponse> response) {

                    // Dismissed before any checks so that every response path closes the dialog.
                    pd.dismiss();

                    if (response.isSuccessful() && response.body() != null) {

                        TransactionResponse res = response.body();

                        if (res.getResponseCode() == 0) {

                            if (res.getDMTTxn() != null && res.getDMTTxn().size() > 0) {

                                // Only the first transaction in the list is used; any others are
                                // ignored.
                                model = res.getDMTTxn().get(0);
                                setViews();

                            }

                        } else {

                            L.toast(context, res.getResponseMessage());
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<TransactionResponse> call, @NonNull Throwable t) {

                    // A network failure closes the dialog without showing any message.
                    pd.dismiss();
                }
            });
        }
    }

    // type: 1 = refund confirmation, 2 = OTP entry, 3 = success message
    public void refundBalanceDialog(final String message, final int type) {

        // Per the type comment above, it builds one dialog layout and switches its title, message
        // and input visibility; for a type other than 1, 2 or 3 the layout defaults stay and
        // submit does nothing.
        final Dialog dialog = new Dialog(context);

        // Back and outside touches cannot close it; only the close button (through cancel) or a
        // submit path that dismisses it does.
        dialog.setCancelable(false);

        // Window features must be requested before setContentView, or Android throws when the
        // feature is requested.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.dmr_dialog_sender_mobile_dmt);

        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button btnSubmit = dialog.findViewById(R.id.btn_push_submit);
        Button btnClosed = dialog.findViewById(R.id.close_push_button);

        // The mobile-number field is reused as the OTP input and is visible only for type 2.
        final EditText editMobileNo = dialog.findViewById(R.id.edit_push_balance);

        TextView textView_message = dialog.findViewById(R.id.tview_otp_info);
        TextView title = dialog.findViewById(R.id.title);

        if (type == 1) {
            title.setText("Inquiry Success");
            textView_message.setText("Are you sure, you want to refund!");
            textView_message.setVisibility(View.VISIBLE);
            editMobileNo.setVisibility(View.GONE);

        }

        if (type == 2) {
            title.setText("OTP Confirmation");
            textView_message.setVisibility(View.VISIBLE);
            textView_message.setText(message);
            editMobileNo.setVisibility(View.VISIBLE);
            editMobileNo.setHint("Enter Otp");

        }

        if (type == 3) {
            title.setText("Success");
            textView_message.setText(message);
            textView_message.setVisibility(View.VISIBLE);
            editMobileNo.setVisibility(View.GONE);
        }

        // Type 1 closes the dialog and starts the refund request. Type 2 keeps it open until an
        // OTP is entered. Type 3 starts the sender lookup without dismissing it, because a
        // successful lookup finishes the activity.
        btnSubmit.setOnClickListener(v -> {

            if (type == 1) {
                dialog.dismiss();
                refundTransactionRequest();

            }
            if (type == 2) {
                // Trimming means input made only of spaces counts as empty and triggers the
                // "Please Enter Otp" toast.
                OtpString = editMobileNo.getText().toString().trim();
                if (TextUtils.isEmpty(OtpString)) {
                    L.toast(context, "Please Enter Otp");
                } else {
                    dialog.dismiss();
                    confirmRefundRequest();
                }

            }
            if (type == 3) {
                findSenderRequest();
            }

        });

        btnClosed.setOnClickListener(v -> dialog.cancel());

        dialog.show();
    }

    /**
     * Sends a sender-details lookup for the stored sender's mobile number; a non-zero response
     * code shows the server message, and code 0 only closes the progress dialog.
     */
    private void refundTransactionRequest() {

        if (NetworkConnection.checkConnection(context)) {

            pd = new ProgressDialog(context);
            pd = ProgressDialog.show(context, "", "Loading. Please wait...", true);
            pd.setProgress(1);
            pd.setCanceledOnTouchOutside(true);

            RetrofitClient.getClient(context).findSenderDetails(sender.getSenderMobileNo()).enqueue(new Callback<SenderDetailsResponse>() {

                @Override
                public void onResponse(@NonNull Call<SenderDetailsResponse> call, @NonNull Response<SenderDetailsResponse> response) {

                    pd.dismiss();

                    if (response.isSuccessful() && response.body() != null) {

                        SenderDetailsResponse res = response.body();

                        if (res.getResponseCode() != 0) {

                            L.toast(context, res.getResponseMessage());
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<SenderDetailsResponse> call, @NonNull Throwable t) {

                    pd.dismiss();
                }
            });
        }
    }

    /**
     * Sends the same sender-details lookup as refundTransactionRequest and handles the response
     * the same way.
     */
    private void confirmRefundRequest() {

        if (NetworkConnection.checkConnection(context)) {

            pd = new ProgressDialog(context);
            pd = ProgressDialog.show(context, "", "Loading. Please wait...", true);
            pd.setProgress(1);
            pd.setCanceledOnTouchOutside(true);

            RetrofitClient.getClient(context).findSenderDetails(sender.getSenderMobileNo()).enqueue(new Callback<SenderDetailsResponse>() {

                @Override
                public void onResponse(@NonNull Call<SenderDetailsResponse> call, @NonNull Response<SenderDetailsResponse> response) {

                    pd.dismiss();

                    if (response.isSuccessful() && response.body() != null) {

                        SenderDetailsResponse res = response.body();

                        if (res.getResponseCode() != 0) {

                            L.toast(context, res.getResponseMessage());
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<SenderDetailsResponse> call, @NonNull Throwable t) {

                    pd.dismiss();
                }
            });
        }
    }

    /**
     * On response code 0 with sender data, it stores the sender's id, mobile number, beneficiary
     * list and full JSON, then opens MoneyTransferActivity. Code 0 with null data does nothing
     * further, and a non-zero code shows the server message.
     */
    private void findSenderRequest() {

        if (NetworkConnection.checkConnection(context)) {

            pd = new ProgressDialog(context);
            pd = ProgressDialog.show(context, "", "Loading. Please wait...", true);
            pd.setProgress(1);
            pd.setCanceledOnTouchOutside(true);

            RetrofitClient.getClient(context).findSenderDetails(sender.getSenderMobileNo()).enqueue(new Callback<SenderDetailsResponse>() {

                @Override
                public void onResponse(@NonNull Call<SenderDetailsResponse> call, @NonNull Response<SenderDetailsResponse> response) {

                    pd.dismiss();

                    if (response.isSuccessful() && response.body() != null) {

                        SenderDetailsResponse res = response.body();
                        if (res.getResponseCode() == 0) {

                            // This local variable shadows the sender field, which is left
                            // unchanged; only the stored data is updated.
                            Sender sender = res.getData();

                            if (sender != null) {

                                Utils.saveData(context, "senderId", sender.getSenderId());
                                Utils.saveData(context, "senderMobile", sender.getSenderMobileNo());
                                if (sender.getSenderBeneficiary() != null) {

                                    // The "BeneList" key is written only when the sender has a
                                    // beneficiary list.
                                    Utils.saveData(context, "BeneList", Utils.getGson().toJson(sender.getSenderBeneficiary()));

                                }

                                Utils.saveData(context, "sender", Utils.getGson().toJson(sender));

                                Intent intent = new Intent(context, MoneyTransferActivity.class);
                                startActivity(intent);
                                // Finishing removes this screen from the back stack, so backing
                                // out of the money-transfer screen does not return here.
                                finish();
                            }

                        } else {

                            L.toast(context, res.getResponseMessage());
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<SenderDetailsResponse> call, @NonNull Throwable t) {

                    pd.dismiss();

                }
            });
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow reuses back handling, which simply finishes the activity.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Closes the activity directly instead of calling the superclass back handling.
        finish();
    }
}
