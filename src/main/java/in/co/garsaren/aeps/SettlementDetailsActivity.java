/*
 * Lists the agent's past AEPS settlements and lets the agent request a new one to a chosen
 * settlement bank. onCreate wires the views and the request button, then calls loadSettlements,
 * which fetches one reply that fills both the settlement list and the bank spinner.
 * requestSettlement checks the spinner selection and the amount, then posts the request through
 * the same client. On a code-0 reply it clears the amount and calls loadSettlements again, so the
 * list picks up the new entry. The spinner must have been filled by loadSettlements before any
 * request can pass the bank check.
 */
package in.co.garsaren.aeps;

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
import in.co.garsaren.network.model.aeps.AepsSettlementDetailsResponse;
import in.co.garsaren.network.model.aeps.AepsSettlementRequestRequest;
import in.co.garsaren.util.BaseActivity;
import in.co.garsaren.util.Keys;
import in.co.garsaren.util.L;
import in.co.garsaren.util.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fund settlement: the agent's settlements so far, and a new request to one of the agent's
 * settlement banks.
 */
public class SettlementDetailsActivity extends BaseActivity {
    private Context context;
    private AppMethods client;
    private ListView settlementList;
    private Spinner spBank;
    private EditText etAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aeps_settlement_details_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Fund Settlement");
        context = this;
        // Both calls on this screen go through the client for the AEPS base address, which
        // RetrofitClient caches per address.
        client = RetrofitClient.getAepsClient(context);
        settlementList = findViewById(R.id.settlement_list);
        spBank = findViewById(R.id.sp_settlement_bank);
        etAmount = findViewById(R.id.et_settlement_amount);
        findViewById(R.id.btn_settlement_request).setOnClickListener(v -> requestSettlement());
        loadSettlements();
    }

    private void loadSettlements() {
        client.getAepsSettlementList(Utils.getData(context, Keys.AGENT_ID)).enqueue(new Callback<AepsSettlementDetailsResponse>() {
            @Override
            public void onResponse(Call<AepsSettlementDetailsResponse> call, Response<AepsSettlementDetailsResponse> response) {
                AepsSettlementDetailsResponse res = response.body();
                // A missing body or any non-zero code leaves the list and spinner as they were;
                // the text reported is the server message, or the fallback when there is no body.
                if (res == null || res.getResponseCode() != 0) {
                    L.toast(context, res == null ? "Something went wrong !!!" : res.getResponseMessage());
                    return;
                }
                // ArrayAdapter shows each item through its toString, so the row texts are built by
                // Settlement.toString and SettlementBank.toString.
                settlementList.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, res.getSettlements()));
                spBank.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, res.getBanks()));
            }

            @Override
            public void onFailure(Call<AepsSettlementDetailsResponse> call, Throwable t) {
                L.toast(context, "Something went wrong !!!");
            }
        });
    }

    private void requestSettlement() {
        String amount = etAmount.getText().toString().trim();
        // A null selection means the spinner is still empty: either no banks came back or the list
        // has not loaded yet.
        if (spBank.getSelectedItem() == null) {
            L.toast(context, "Add a settlement bank first");
        } else if (TextUtils.isEmpty(amount)) {
            L.toast(context, "Enter Amount");
        } else {
            AepsSettlementRequestRequest request = new AepsSettlementRequestRequest();
            request.setAgentId(Utils.getData(context, Keys.AGENT_ID));
            request.setTxnKey(Utils.getData(context, Keys.TXN_KEY));
            // The cast holds because the spinner's adapter is built only from getBanks, a list of
            // SettlementBank.
            request.setSettlementBankId(((AepsSettlementDetailsResponse.SettlementBank) spBank.getSelectedItem()).getSettlementBankId());
            // The amount is sent as the typed text after trimming; for example, " 500 " is sent as
            // "500".
            request.setAmount(amount);
            client.requestSettlement(request).enqueue(new Callback<MainResponse>() {
                @Override
                public void onResponse(Call<MainResponse> call, Response<MainResponse> response) {
                    MainResponse res = response.body();
                    // The server message is reported for every reply that has a body, whether it
                    // succeeded or not.
                    L.toast(context, res == null ? "Something went wrong !!!" : res.getResponseMessage());
                    if (res != null && res.getResponseCode() == 0) {
                        etAmount.setText("");
                        loadSettlements();
                    }
                }

                @Override
                public void onFailure(Call<MainResponse> call, Throwable t) {
                    L.toast(context, "Something went wrong !!!");
                }
            });
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
