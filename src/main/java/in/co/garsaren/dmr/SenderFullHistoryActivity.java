/*
 * Shows the full details of one money-transfer transaction as a receipt, first from the
 * transaction passed in the launching intent and then from a server status lookup for its
 * transaction number. onCreate binds the views, reads the "TranNo" and "object" extras, fills the
 * views through setViews and starts checkStatusOfTransaction, whose first returned transaction
 * replaces model and refills the same views. The print button saves the receipt layout as an image
 * after a storage permission check, and the OK button closes the screen.
 */
package in.co.garsaren.dmr;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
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

public class SenderFullHistoryActivity extends BaseActivity {

    private Context context;
    private TextView name, email, mobileno, id_bank_name, id_bank_ifsc, amt_value, id_bene_name,
            tran_amt_value, date_value, id_bene_ac, charge_amt_value, ser_value,
            tot_amt_value, order_value, tv_status;
    private Button btn_ok;
    private ProgressDialog pd;
    /**
     * Transaction number from the "TranNo" extra, used for the status lookup and when saving the
     * receipt image.
     */
    private String TranNo;
    /**
     * Set from the "object" extra JSON, later replaced by the first transaction from the status
     * lookup.
     */
    private TransactionModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dmr_sender_full_history);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle("Full Details");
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
        btn_ok = findViewById(R.id.btn_ok);

        Intent intent = getIntent();
        if (intent != null) {

            TranNo = intent.getStringExtra("TranNo");
            model = Utils.getGson().fromJson(intent.getStringExtra("object"), TransactionModel.class);

        }

        // These run even when no intent was found, so setViews must tolerate a null model and the
        // lookup may be sent with a null TranNo.
        setViews();
        checkStatusOfTransaction();
        btn_ok.setOnClickListener(view -> finish());

        findViewById(R.id.btn_print).setOnClickListener(v -> checkStoragePermission());
    }

    /**
     * A null file from Utils.saveBitMap shows "Try Again!"; otherwise the saved image is opened
     * with Utils.showFile.
     */
    private void printScreen() {
        File file = Utils.saveBitMap(getApplicationContext(),findViewById(R.id.rl_reciept),TranNo);
        if(file!=null){
            Utils.showFile(getApplicationContext(),file);
        }else L.toast(getApplicationContext(), "Try Again!");
    }

    /**
     * printScreen runs only when both storage permissions are granted; a permanent denial shows a
     * toast, and a plain denial does nothing.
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
                        // Goes straight to the system prompt without showing an explanation.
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
     * Agent details are read from stored data on each call; the transaction fields are filled only
     * when model is non-null, with "N/A" for any null text.
     */
    @SuppressLint("SetTextI18n")
    private void setViews() {

        mobileno.setText(Utils.getData(context, "mobile_number"));
        name.setText(Utils.getData(context, "agentName"));
        email.setText(Utils.getData(context, "emailId"));

        if (model != null) {
            double tranAmount, chargeAmount, totalAmount, deductedAmount;

            id_bank_name.setText(model.getBankRefID() == null ? "N/A" : model.getBankRefID());
            tranAmount = model.getRequestAmount();
            deductedAmount = model.getDeductedAmount();
            // The charge is the deducted amount minus the requested amount, e.g. 500.0 requested
            // and 505.0 deducted give 5.0, so the total shown equals 505.0.
            chargeAmount = deductedAmount - tranAmount;
            totalAmount = tranAmount + chargeAmount;
            charge_amt_value.setText("₹ " + chargeAmount);
            amt_value.setText("₹ " + tranAmount);
            tran_amt_value.setText("₹ " + tranAmount);
            tot_amt_value.setText("₹ " + totalAmount);
            id_bene_name.setText(model.getBenificiary_Name() == null ? "N/A" : model.getBenificiary_Name());
            id_bene_ac.setText(model.getBeneAccount() == null ? "N/A" : model.getBeneAccount());
            // The id_bank_ifsc view receives the transaction mode.
            id_bank_ifsc.setText(model.getTransaction_Mode() == null ? "N/A" : model.getTransaction_Mode());
            date_value.setText(model.getCreatedOn() == null ? "N/A" : model.getCreatedOn());
            tv_status.setText(model.getStatus() == null ? "N/A" : model.getStatus());
            order_value.setText(model.getTransactionNo() == null ? "N/A" : model.getTransactionNo());
            ser_value.setText("DMR Payment - Money Transfer");
        }
    }

    /**
     * Skipped silently without a connection. Response code 0 with a non-empty list refreshes the
     * views from its first entry, a non-zero code shows the server message, and HTTP errors or
     * failures only close the progress dialog.
     */
    private void checkStatusOfTransaction() {

        if (NetworkConnection.checkConnection(context)) {

            pd = new ProgressDialog(context);
            pd = ProgressDialog.show(context, "", "Loading. Please wait...", true);
            pd.setProgress(1);
            // Touching outside closes the progress dialog while the request continues in the
            // background.
            pd.setCanceledOnTouchOutside(true);

            RetrofitClient.getClient(context).checkStatusOfTransaction(TranNo).enqueue(new Callback<TransactionResponse>() {

                @Override
                public void onResponse(@NonNull Call<TransactionResponse> call, @NonNull Response<TransactionResponse> response) {

                    // Dismissed first so that every response path closes the dialog.
                    pd.dismiss();

                    if (response.isSuccessful() && response.body() != null) {

                        TransactionResponse res = response.body();

                        if (res.getResponseCode() == 0) {

                            if (res.getDMTTxn() != null && res.getDMTTxn().size() > 0) {

                                // Only the first transaction in the list is used.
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

                    // A network failure closes the dialog without a message.
                    pd.dismiss();
                }
            });
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow closes this screen directly.
        finish();
        return true;
    }
}
