/*
 * Screen for an agent's settlement bank accounts. onCreate wires the views, then fires two
 * independent async calls: one fills the spinner with the server's bank names, and loadBanks fills
 * the list with the agent's saved banks. Adding first checks the form, then sends the selected
 * bank and typed details with the stored agent id and txn key. Tapping a row asks before deleting
 * that bank. Both requests answer through Reply, which shows the server's message and, on code 0,
 * clears the form after an add and reloads the list.
 */
package in.co.garsaren.accountDetails;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import in.co.garsaren.R;
import in.co.garsaren.network.AppMethods;
import in.co.garsaren.network.RetrofitClient;
import in.co.garsaren.network.model.MainResponse;
import in.co.garsaren.network.model.aeps.AepsAddSettlementBankRequest;
import in.co.garsaren.network.model.aeps.AepsSettlementDetailsResponse;
import in.co.garsaren.network.model.aeps.BankListResponse;
import in.co.garsaren.util.BaseActivity;
import in.co.garsaren.util.Keys;
import in.co.garsaren.util.L;
import in.co.garsaren.util.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The agent's settlement banks: the list, a new one added from the server's banks, and one deleted
 * on a tap.
 */
public class BankDetails extends BaseActivity {
    /**
     * The activity itself, kept so that the anonymous callbacks can pass it to adapters and
     * toasts.
     */
    private Context context;
    /**
     * Built once in onCreate; every request on this screen goes through it.
     */
    private AppMethods client;
    private ListView bankList;
    private Spinner spBank;
    private EditText etAccount, etBeneficiaryName, etIfsc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bank_details_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Bank Details");
        context = this;
        client = RetrofitClient.getAepsClient(context);

        bankList = findViewById(R.id.bank_list);
        spBank = findViewById(R.id.sp_bank);
        etAccount = findViewById(R.id.et_account);
        etBeneficiaryName = findViewById(R.id.et_beneficiary_name);
        etIfsc = findViewById(R.id.et_ifsc);

        findViewById(R.id.btn_add_bank).setOnClickListener(v -> addBank());
        // Each row's item is a SettlementBank because loadBanks fills the list with
        // res.getBanks(); a list filled from other data would break this cast.
        bankList.setOnItemClickListener((parent, view, position, id) -> confirmDelete(
                (AepsSettlementDetailsResponse.SettlementBank) parent.getItemAtPosition(position)));

        // Retrofit's enqueue runs the request in the background and calls back on the main thread,
        // so the callbacks may touch views.
        client.getBankList().enqueue(new Callback<BankListResponse>() {
            @Override
            public void onResponse(Call<BankListResponse> call, Response<BankListResponse> response) {
                // A null or empty answer leaves the spinner without items, and addBank then
                // refuses because nothing is selected.
                if (response.body() != null && response.body().getData() != null) {
                    spBank.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, response.body().getData()));
                }
            }

            @Override
            public void onFailure(Call<BankListResponse> call, Throwable t) {
                L.toast(context, "Something went wrong !!!");
            }
        });
        // Runs alongside the bank-name request; the order in which they finish does not matter,
        // since each fills a different view.
        loadBanks();
    }

    private void loadBanks() {
        // Re-run after each successful add or delete, replacing the list adapter with fresh data.
        client.getAepsSettlementList(Utils.getData(context, Keys.AGENT_ID)).enqueue(new Callback<AepsSettlementDetailsResponse>() {
            @Override
            public void onResponse(Call<AepsSettlementDetailsResponse> call, Response<AepsSettlementDetailsResponse> response) {
                AepsSettlementDetailsResponse res = response.body();
                // Only code 0 with a bank list counts as success. A non-zero code shows the
                // server's message. A null body, which Retrofit gives for a non-2xx status, shows
                // nothing.
                if (res != null && res.getResponseCode() == 0 && res.getBanks() != null) {
                    // Each row shows the bank's toString.
                    bankList.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, res.getBanks()));
                } else if (res != null) {
                    L.toast(context, res.getResponseMessage());
                }
            }

            @Override
            public void onFailure(Call<AepsSettlementDetailsResponse> call, Throwable t) {
                L.toast(context, "Something went wrong !!!");
            }
        });
    }

    private void addBank() {
        String account = etAccount.getText().toString().trim();
        String name = etBeneficiaryName.getText().toString().trim();
        String ifsc = etIfsc.getText().toString().trim();
        // All three fields must be non-empty after trimming, so an account typed as only spaces
        // becomes empty and is refused.
        if (spBank.getSelectedItem() == null || TextUtils.isEmpty(account) || TextUtils.isEmpty(name) || TextUtils.isEmpty(ifsc)) {
            L.toast(context, "Please fill all details");
            return;
        }
        AepsAddSettlementBankRequest request = new AepsAddSettlementBankRequest();
        request.setAgentId(Utils.getData(context, Keys.AGENT_ID));
        request.setTxnKey(Utils.getData(context, Keys.TXN_KEY));
        // The spinner holds the items getData returned, so the bank name sent is the selected
        // item's toString.
        request.setBank_name(spBank.getSelectedItem().toString());
        request.setAccount(account);
        request.setBeneficiary_name(name);
        request.setIfsc(ifsc);
        // The fields are cleared only when the server answers code 0, so a refused add keeps what
        // was typed.
        client.addAepsSettlementBank(request).enqueue(new Reply(() -> {
            etAccount.setText("");
            etBeneficiaryName.setText("");
            etIfsc.setText("");
        }));
    }

    /**
     * Sends the delete only after the user taps Yes; No closes the dialog with nothing sent.
     */
    private void confirmDelete(AepsSettlementDetailsResponse.SettlementBank bank) {
        new AlertDialog.Builder(context)
                .setTitle("Delete Bank")
                .setMessage("Do you want to delete this bank?\n" + bank)
                .setPositiveButton("Yes", (dialog, which) ->
                        client.deleteAepsSettlementBank(bank.getSettlementBankId()).enqueue(new Reply(() -> {
                        })))
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * Shows the server's message; on success runs the given step and reloads the list.
     */
    private class Reply implements Callback<MainResponse> {
        /**
         * Extra step run only on success, before the list reload; a delete passes one that does
         * nothing.
         */
        private final Runnable onSuccess;

        Reply(Runnable onSuccess) {
            this.onSuccess = onSuccess;
        }

        @Override
        public void onResponse(Call<MainResponse> call, Response<MainResponse> response) {
            MainResponse res = response.body();
            // A null body, as Retrofit gives for a non-2xx HTTP status, gets the generic message.
            if (res == null) {
                L.toast(context, "Something went wrong !!!");
                return;
            }
            L.toast(context, res.getResponseMessage());
            // Code 0 means success here, as it does in loadBanks.
            if (res.getResponseCode() == 0) {
                onSuccess.run();
                loadBanks();
            }
        }

        @Override
        public void onFailure(Call<MainResponse> call, Throwable t) {
            L.toast(context, "Something went wrong !!!");
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow closes this screen, returning to whatever opened it.
        finish();
        return true;
    }
}
