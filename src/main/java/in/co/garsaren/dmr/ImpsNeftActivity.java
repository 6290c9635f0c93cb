/*
 * Sends money from the stored sender to one beneficiary, using the transfer mode picked in the
 * spinner, then hands the result to ImpsNeftTxnReceiptActivity. onCreate decodes the beneficiary
 * from the JSON under Keys.OBJECT and shows it; the button calls transfer only when an amount is
 * typed. transfer reads the sender JSON stored under "sender" and combines it with the
 * beneficiary, the mode, the amount and a fresh reference number. It then enqueues moneyTransfer
 * behind a progress dialog. A code-0 reply with data becomes a set of receipt extras, and this
 * screen closes.
 */
package in.co.garsaren.dmr;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import in.co.garsaren.R;
import in.co.garsaren.network.NetworkConnection;
import in.co.garsaren.network.RetrofitClient;
import in.co.garsaren.network.model.dmr.MoneyTransferRequest;
import in.co.garsaren.network.model.dmr.MoneyTransferRequestData;
import in.co.garsaren.network.model.dmr.MoneyTransferResponse;
import in.co.garsaren.network.model.dmr.Sender;
import in.co.garsaren.network.model.dmr.SenderBeneficiary;
import in.co.garsaren.network.model.dmr.TransactionModel;
import in.co.garsaren.util.BaseActivity;
import in.co.garsaren.util.Keys;
import in.co.garsaren.util.L;
import in.co.garsaren.util.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Pays the beneficiary of the "object" extra by IMPS or NEFT from the agent's wallet, then shows
 * the receipt.
 */
public class ImpsNeftActivity extends BaseActivity {
    private Context context;
    private SenderBeneficiary beneficiary;
    private EditText etAmount;
    private Spinner spMode;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dmr_imps_neft_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Money Transfer");
        context = this;
        // The extra must hold a SenderBeneficiary as JSON, since the label below reads its name,
        // account and IFSC right away.
        beneficiary = Utils.getGson().fromJson(getIntent().getStringExtra(Keys.OBJECT), SenderBeneficiary.class);
        ((TextView) findViewById(R.id.tv_beneficiary)).setText(beneficiary.getName() + "\n" + beneficiary.getAccountNumber() + "  " + beneficiary.getIfsc());
        etAmount = findViewById(R.id.et_transfer_amount);
        spMode = findViewById(R.id.sp_transfer_mode);
        findViewById(R.id.btn_transfer).setOnClickListener(v -> {
            if (TextUtils.isEmpty(etAmount.getText().toString().trim())) {
                L.toast(context, "Please Enter Amount");
            } else {
                transfer();
            }
        });
    }

    private void transfer() {
        // When checkConnection returns false, nothing is sent and no dialog is shown.
        if (!NetworkConnection.checkConnection(context)) return;
        // The "sender" entry is the JSON that FindSenderDialog stores when it finds a sender; its
        // id and mobile number identify who pays.
        Sender sender = Utils.getGson().fromJson(Utils.getData(context, "sender"), Sender.class);
        MoneyTransferRequestData data = new MoneyTransferRequestData();
        data.setSenderId(sender.getSenderId());
        data.setSenderMobileNo(sender.getSenderMobileNo());
        data.setBeneficiaryId(beneficiary.getBeneficiaryId());
        // The mode sent is the text of the selected spinner item.
        data.setTransferType(spMode.getSelectedItem().toString());
        data.setAmount(etAmount.getText().toString().trim());
        // Each press builds a new reference number, so two presses send two different references.
        data.setReferenceNumber(Utils.get14DigitRandomNumber());
        MoneyTransferRequest request = new MoneyTransferRequest();
        request.setLoginID(Utils.getData(context, Keys.AGENT_ID));
        request.setData(data);
        pd = ProgressDialog.show(context, "", "Loading. Please wait...", true);
        RetrofitClient.getClient(context).moneyTransfer(request).enqueue(new Callback<MoneyTransferResponse>() {
            @Override
            public void onResponse(Call<MoneyTransferResponse> call, Response<MoneyTransferResponse> response) {
                pd.dismiss();
                MoneyTransferResponse res = response.body();
                if (res == null) return;
                // A non-zero code, or code 0 without data, reports the server message and keeps
                // the form open for another try.
                if (res.getResponseCode() != 0 || res.getData() == null) {
                    L.toast(context, res.getResponseMessage());
                    return;
                }
                TransactionModel txn = res.getData();
                // createdOn is split at spaces into date and time; for example, "d t" gives
                // TxnDate "d" and TxnTime "t", and a value with no space gives an empty time.
                String[] created = txn.getCreatedOn().split(" ");
                Intent intent = new Intent(context, ImpsNeftTxnReceiptActivity.class);
                intent.putExtra("TxnId", txn.getTransactionNo());
                intent.putExtra("status", txn.getStatus());
                intent.putExtra("BeneMobile", beneficiary.getMobileNo());
                intent.putExtra("accountNumber", beneficiary.getAccountNumber());
                intent.putExtra("bankName", beneficiary.getBankName());
                intent.putExtra("beneName", beneficiary.getName());
                intent.putExtra("Ifsc", beneficiary.getIfsc());
                intent.putExtra("BankRRN", txn.getBankRefID());
                // The amount on the receipt comes from the reply, not from the typed field.
                intent.putExtra("amount", String.valueOf(txn.getRequestAmount()));
                intent.putExtra("TxnDate", created[0]);
                intent.putExtra("TxnTime", created.length > 1 ? created[1] : "");
                startActivity(intent);
                // Finishing here means Back from the receipt does not return to this form.
                finish();
            }

            @Override
            public void onFailure(Call<MoneyTransferResponse> call, Throwable t) {
                pd.dismiss();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
