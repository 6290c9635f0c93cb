/*
 * Transfers wallet balance from this agent to another agent id. The transfer click trims the three
 * inputs and checks them in order, then proceedConfirmationDialog shows them for approval.
 * Confirming builds the request URL and runs the network call on a new thread, which writes the
 * shared data field and posts the result back to the UI thread. Code 0 opens SuccessfulDetails and
 * closes this screen; any other reply shows its message as a toast.
 */
package in.co.garsaren.walletServices;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import in.co.garsaren.R;
import in.co.garsaren.network.NetworkConnection;
import in.co.garsaren.network.WebMethods;
import in.co.garsaren.rechargeBill.SuccessfulDetails;
import in.co.garsaren.util.BaseActivity;
import in.co.garsaren.util.L;
import in.co.garsaren.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletTransfer extends BaseActivity {

    private Context context;
    private EditText agentid, amount, remarks;
    private Button transfer;
    private String agent_id, agent_id_full, agentName, balance, w2wurl;
    private String url;
    private ProgressDialog pd;
    /**
     * Set on each transfer click and read later by the confirm handler and the worker thread, so
     * the URL uses these snapshots even though the dialog text rereads the views.
     */
    private String toagentId = null, amountt = null;
    private String remarkscorrect;
    private String remarkss;
    private JSONObject data = null;
    private String txn_key = "";
    private String TAG = "Response";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.txn_wallet_transfer_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Wallet Transfer");
        context = this;
        agent_id = Utils.getData(this, "agent_id");
        txn_key = Utils.getData(context, "txn_key");
        agentName = Utils.getData(context, "agentName");
        balance = Utils.getData(context, "balance");
        agentid = findViewById(R.id.id_wallet_agentid);
        amount = findViewById(R.id.id_wallet_amount);
        remarks = findViewById(R.id.id_wallet_remarks);
        transfer = findViewById(R.id.id_wallet_transfer);
        transfer.setOnClickListener(v -> {

            toagentId = agentid.getText().toString().trim();
            amountt = amount.getText().toString().trim();
            remarkss = remarks.getText().toString().trim();
            // Spaces become underscores, e.g. pay rent gives pay_rent, while remarkss keeps the
            // trimmed text for the empty check.
            remarkscorrect = remarkss.replaceAll(" ", "_");
            // The inputs are already trimmed, so a field of only spaces is empty and fails. Checks
            // run agent id, then amount, then remarks, and only the first failure is toasted.
            if (!TextUtils.isEmpty(toagentId) || toagentId.length() > 0) {
                if (!TextUtils.isEmpty(amountt) || amountt.length() > 0) {
                    if (!TextUtils.isEmpty(remarkss) || remarkss.length() > 0) {
                        proceedConfirmationDialog();
                    } else {
                        L.toast(context, "Please Enter Valid Remarks. ");
                    }
                } else {
                    L.toast(context, "Please Enter Valid Amount. ");
                }
            } else {
                L.toast(context, "Please Enter Valid Agent Id. ");
            }

        });
    }

    private void proceedConfirmationDialog() {
        final Dialog d = new Dialog(context);
        // The dialog is not cancelable, so only its two buttons close it.
        d.setCancelable(false);
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        d.setContentView(R.layout.confirmation_dialog);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        TextView confirm_mobile = d.findViewById(R.id.confirm_mobile);
        TextView confirm_operator = d.findViewById(R.id.confirm_operator);
        TextView confirm_amount = d.findViewById(R.id.confirm_amount);
        TextView tv_cancel = d.findViewById(R.id.tv_cancel);
        TextView tv_recharge = d.findViewById(R.id.tv_recharge);
        // The layout's fields are reused: confirm_mobile shows the agent id, confirm_operator the
        // amount, and confirm_amount the remarks.
        confirm_mobile.setText(agentid.getText().toString().trim());
        confirm_operator.setText(amount.getText().toString().trim());
        confirm_amount.setText(remarks.getText().toString().trim());
        tv_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
                pd = ProgressDialog.show(context, "", "Loading. Please wait...", true);
                // The stored URL is read at confirm time, and its '~' characters are turned back
                // into '/'.
                w2wurl = Utils.getData(context, WebMethods.W2W_URL).replaceAll("~", "/");
                url = w2wurl + "&toAgentId=" + Uri.encode(toagentId) + "&amount=" + Uri.encode(amountt) + "&remark=" + Uri.encode(remarkscorrect) + "&agentId=" + agent_id + "&txn_key=" + txn_key;
                new Thread(() -> {
                    try {
                        // On JSONException, data keeps its earlier value, which is null on the
                        // first attempt, so only the progress dialog closes.
                        data = new NetworkConnection().getResponse(url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Views may only change on the UI thread, so dismissing the dialog and
                    // handling the result are posted there.
                    runOnUiThread(() -> {
                        pd.dismiss();
                        // optString turns a missing code into an empty string and a numeric 0 into
                        // "0", so both JSON forms of a zero code match.
                        if (data != null && "0".equals(data.optString("response-code"))) {
                            // The extras pass label and value pairs; transferid and amount are the
                            // trimmed inputs, and the underscored remark is not included.
                            startActivity(new Intent(context, SuccessfulDetails.class).putExtra("requesttype", "wallet")
                                    .putExtra("responce", "Success").putExtra("responcemessage", data.optString("response-message"))
                                    .putExtra("agent_id_text", "Agent Id :").putExtra("agent_id", agent_id)
                                    .putExtra("transfertotext", "Transfer To :").putExtra("transferid", toagentId)
                                    .putExtra("amounttext", "Amount :").putExtra("amount", amountt));
                            // finish drops the form, so back from the success screen skips it.
                            finish();
                        } else if (data != null) {
                            // Any non-zero code leaves the form and its inputs in place for
                            // another try.
                            L.toast(context, data.optString("response-message"));
                        }
                    });
                }).start();
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.cancel();
            }
        });
        d.show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The action bar's up arrow behaves like back, and the item is then also passed to the
            // superclass.
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
