/*
 * Shows a money transfer receipt, first filled from the launching intent's extras and the stored
 * sender, then overwritten by a transaction status lookup on the server. onCreate binds the views,
 * calls setViews for the intent values, then starts the status request, whose reply replaces
 * amounts, date, status and mode. The print button asks for storage permissions and saves the
 * receipt layout as a file. Back and the up arrow both refetch the sender, store it, and reopen
 * MoneyTransferActivity, closing this screen.
 */
package in.co.garsaren.dmr;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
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

public class ImpsNeftTxnReceiptActivity extends BaseActivity {

    /**
     * Filled once in onCreate: the transfer fields from intent extras, SenderId, SenderName and
     * senderNumber from the stored sender JSON; senderNumber is the key for the later sender
     * lookup.
     */
    private String TxnTime, TxnDate, amount, BankRRN, status, Ifsc, beneName, bankName, accountNumber, BeneMobile, TranNo, SenderId, SenderName, senderNumber, senderEmail;
    private Context context;
    /**
     * Holds the first transaction from the status response; it is only written, so the displayed
     * values come straight from the response.
     */
    private TransactionModel model;
    private TextView tv_status, id_bene_ac, id_bene_name, id_bank_name, id_bank_ifsc, charge_amt_value, tran_amt_value, tot_amt_value, amt_value, order_value, ser_value, date_value, name, mobileno, email;
    private Button btnDone;
    /**
     * Shared by the status request and the sender lookup; each one dismisses it in both onResponse
     * and onFailure.
     */
    private ProgressDialog pd;

    /**
     * Order matters: views are found before setViews fills them, and setViews runs before the
     * status request so intent values show until the server reply replaces them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dmr_imps_neft_txn_reciept);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle("Transaction Receipt");
        context = this;
        // Expects a sender saved as JSON under "sender", which findSenderRequest writes; its
        // mobile number is reused for the refetch on back.
        Sender sender = Utils.getGson().fromJson(Utils.getData(context, "sender"), Sender.class);
        senderNumber = sender.getSenderMobileNo();
        SenderId = sender.getSenderId();
        SenderName = sender.getSenderName();
        TranNo = getIntent().getStringExtra("TxnId");
        status = getIntent().getStringExtra("status");
        BeneMobile = getIntent().getStringExtra("BeneMobile");
        accountNumber = getIntent().getStringExtra("accountNumber");
        bankName = getIntent().getStringExtra("bankName");
        beneName = getIntent().getStringExtra("beneName");
        Ifsc = getIntent().getStringExtra("Ifsc");
        BankRRN = getIntent().getStringExtra("BankRRN");
        amount = getIntent().getStringExtra("amount");
        TxnDate = getIntent().getStringExtra("TxnDate");
        TxnTime = getIntent().getStringExtra("TxnTime");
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
        setViews();
        checkStatusOfTransaction();
        // Printing goes through the permission check, so the save runs only once both storage
        // permissions are granted.
        findViewById(R.id.btn_print).setOnClickListener(v -> checkStoragePermission());
    }

    private void printScreen() {
        // Passes the receipt container view and the transaction id to Utils.saveBitMap; a null
        // result means nothing could be opened, so the user gets a retry toast instead.
        File file = Utils.saveBitMap(getApplicationContext(), findViewById(R.id.rl_reciept), TranNo);
        if (file != null) {
            Utils.showFile(getApplicationContext(), file);
        } else {
            L.toast(getApplicationContext(), "Try Again!");
        }
    }

    /**
     * Agent details come from stored values, not from the intent or the server.
     */
    private void setViews()
    {
        mobileno.setText(Utils.getData(context,"mobile_number"));
        name.setText(Utils.getData(context,"agentName"));
        email.setText(Utils.getData(context,"emailId"));


        // The bank name view shows the bank reference number passed in the intent; the status
        // reply later replaces it with the bank reference id.
        id_bank_name.setText(BankRRN);
        // All three amount views start with the same intent amount; the charge view is filled only
        // by the status reply.
        amt_value.setText("₹ " + amount);
        tran_amt_value.setText("₹ " + amount);
        tot_amt_value.setText("₹ " + amount);

        id_bene_name.setText(beneName);
        id_bene_ac.setText(accountNumber);

        // IFSC and date show N/A until the status reply fills them with the transaction mode and
        // creation time.
        id_bank_ifsc.setText("N/A");
        date_value.setText("N/A");
        tv_status.setText(status);
        order_value.setText(TranNo);
        ser_value.setText("DMR Payment - Money Transfer");
    }

    private void checkStoragePermission() {
        Dexter.withContext(getApplicationContext())
                .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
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
                    public void onPermissionRationaleShouldBeShown(List<com.karumi.dexter.listener.PermissionRequest> permissions, PermissionToken token) {
                        // Continues the request straight away instead of showing an explanation
                        // first.
                        token.continuePermissionRequest();
                    }
                })
                .withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        L.toast(getApplicationContext(), "Error occurred! ");
                    }
                })
                .onSameThread()
                .check();
    }

    private void checkStatusOfTransaction() {
        // When offline no request is made and the intent values stay on screen.
        if (NetworkConnection.checkConnection(context)) {
            pd = new ProgressDialog(context);
            pd = ProgressDialog.show(context, "", "Loading. Please wait...", true);
            pd.setProgress(1);
            pd.setCanceledOnTouchOutside(true);
            RetrofitClient.getClient(context).checkStatusOfTransaction(TranNo).enqueue(new Callback<TransactionResponse>() {
                @Override
                public void onResponse(Call<TransactionResponse> call, Response<TransactionResponse> response) {
                    pd.dismiss();
                    if (response.isSuccessful() && response.body() != null) {
                        TransactionResponse res = response.body();
                        // Code 0 is treated as success; any other code shows the server's message
                        // and leaves the intent values shown.
                        if (res.getResponseCode() == 0) {
                            // Only the first transaction is used; an empty or missing list leaves
                            // the screen as setViews filled it.
                            if (res.getDMTTxn() != null && res.getDMTTxn().size() > 0) {
                                model = res.getDMTTxn().get(0);
                                mobileno.setText(Utils.getData(context,"mobile_number"));
                                name.setText(Utils.getData(context,"agentName"));
                                email.setText(Utils.getData(context,"emailId"));

                                id_bank_name.setText(model.getBankRefID() == null ? "N/A" : model.getBankRefID());
                                id_bene_name.setText((model.getBenificiary_Name() == null ? "N/A" : model.getBenificiary_Name()));
                                double reqAmt = model.getRequestAmount();
                                double deductedAmt = model.getDeductedAmount();
                                // The charge is what was deducted beyond the requested amount, and
                                // the total equals the deducted amount: request 1000.0 with
                                // deducted 1010.0 gives charge 10.0 and total 1010.0, shown
                                // through string concatenation as "₹ 10.0" and "₹ 1010.0".
                                double chargeAmt = deductedAmt-reqAmt;
                                double totAmt = reqAmt+chargeAmt;
                                charge_amt_value.setText("₹ " +chargeAmt);
                                amt_value.setText("₹ " + reqAmt);
                                tran_amt_value.setText("₹ " + reqAmt);
                                tot_amt_value.setText("₹ " + totAmt);
                                // The account number still comes from the intent because the
                                // response value is not read.
                                id_bene_ac.setText(accountNumber);
                                date_value.setText((model.getCreatedOn() == null) ? "N/A" : model.getCreatedOn());
                                tv_status.setText((model.getStatus() == null) ? "N/A" : model.getStatus());
                                // The IFSC view is reused to show the transaction mode.
                                id_bank_ifsc.setText(model.getTransaction_Mode()==null? "N/A" :  model.getTransaction_Mode());

                                charge_amt_value.setText("₹ " +chargeAmt);
                            }

                        } else {
                            L.toast(context, res.getResponseMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<TransactionResponse> call, Throwable t) {
                    pd.dismiss();
                }
            });
        }
    }

    /**
     * Refetches the sender by mobile number, stores the result, then returns to
     * MoneyTransferActivity. When offline, on failure, or with a nonzero code, the receipt closes
     * without it.
     */
    private void findSenderRequest() {
        if (NetworkConnection.checkConnection(context)) {
            pd = new ProgressDialog(context);
            pd = ProgressDialog.show(context, "", "Loading. Please wait...", true);
            pd.setProgress(1);
            pd.setCanceledOnTouchOutside(true);
            RetrofitClient.getClient(context).findSenderDetails(senderNumber).enqueue(new Callback<SenderDetailsResponse>() {
                @Override
                public void onResponse(Call<SenderDetailsResponse> call, Response<SenderDetailsResponse> response) {
                    pd.dismiss();
                    if (response.isSuccessful() && response.body() != null) {
                        SenderDetailsResponse res = response.body();
                        if (res.getResponseCode() == 0) {
                            Sender sender = res.getData();
                            if (sender != null) {
                                // Stores the fresh sender under several keys; BeneList is only
                                // overwritten when the response carries beneficiaries, so an
                                // earlier list survives a null one.
                                Utils.saveData(context, "senderId", sender.getSenderId());
                                Utils.saveData(context, "senderMobile", sender.getSenderMobileNo());
                                if (sender.getSenderBeneficiary() != null)
                                    Utils.saveData(context, "BeneList", Utils.getGson().toJson(sender.getSenderBeneficiary()));
                                // This JSON is what onCreate parses the next time a receipt opens.
                                Utils.saveData(context, "sender", Utils.getGson().toJson(sender));
                                Intent intent = new Intent(context, MoneyTransferActivity.class);
                                // With CLEAR_TOP, an existing MoneyTransferActivity in the task is
                                // brought forward and the activities above it are removed.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            L.toast(context, res.getResponseMessage());
                            finish();
                        }
                    } else finish();
                }

                @Override
                public void onFailure(Call<SenderDetailsResponse> call, Throwable t) {
                    pd.dismiss();
                    L.m2("Find Sender", t.getLocalizedMessage());
                    finish();
                }
            });
        } else finish();
    }

    // Reloads the sender details, then returns to the money transfer screen
    @Override
    public void onBackPressed() {
        // super is not called: back leaves this screen through the sender lookup, which closes it
        // whatever the outcome.
        findSenderRequest();

    }

    /**
     * The up arrow follows the same sender refresh as back; returning true marks the navigation as
     * handled here.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
