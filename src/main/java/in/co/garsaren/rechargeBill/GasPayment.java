/*
 * Collects a gas bill's consumer number, amount, email and contact, checks them in order, then
 * uses a confirm dialog to choose between paying from the wallet and paying through
 * ObroNexPaymentActivity. The wallet route builds a request URL in the click handler and starts
 * run() on a new thread, which fetches the JSON reply into data. handler then reads data on the UI
 * thread, saves the returned balance and opens SuccessfulDetails through showSuccess. The card
 * route starts ObroNexPaymentActivity for a result, and onActivityResult sends success to the same
 * screen. run() reads the shared url field, so url must be set before the thread starts.
 */
package in.co.garsaren.rechargeBill;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;

import in.co.garsaren.R;
import in.co.garsaren.obronex.ObroNexPaymentActivity;
import in.co.garsaren.network.NetworkConnection;
import in.co.garsaren.util.BaseActivity;
import in.co.garsaren.util.Keys;
import in.co.garsaren.util.L;
import in.co.garsaren.util.Service;
import in.co.garsaren.util.Utils;

import java.util.Arrays;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gas bill form. It checks the consumer number, amount, email and contact, then pays either from
 * the wallet through a background request or through ObroNexPaymentActivity.
 */
@SuppressLint("SetTextI18n")
public class GasPayment extends BaseActivity implements Runnable {

    /**
     * Request code that onActivityResult matches so it handles only the ObroNex result.
     */
    private static final int OBRONEX_REQUEST = 101;
    TextInputEditText amount, email, contact_no, et_consumer_no;
    /**
     * Copies of the form taken on each pay click. The URL builder and showSuccess read these
     * fields, not the views, so they use the values from the last click that passed the checks.
     */
    String consumerno, amt, mob, gasurl, operator, Email, url;
    MaterialAutoCompleteTextView gas_spinner;
    Button paybill;
    private NetworkConnection netcon = null;
    private JSONObject data = null;
    private ProgressDialog pd;
    /**
     * ser_sel is sent as the ST parameter. agent_id and txn_key are loaded from stored app data in
     * onCreate.
     */
    private String ser_sel = "Gas", spinnerselected = "", agent_id, txn_key = "";
    /**
     * Bound to the thread that creates the activity, so the toast, the preference write and the
     * new activity all run on the UI thread once run() posts message 0. The message itself is
     * never read.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                pd.dismiss();
                L.m2("devlog", "" + data);
                // Codes 0 and 1 both count as success. Code 2 shows the server's own message, and
                // any other code gets a generic toast. If response-code is absent, JSONObject.get
                // throws JSONException, which the catch below only prints; the progress dialog is
                // already dismissed by then.
                if (data.get("response-code") != null && (data.get("response-code").equals("0") || data.get("response-code").equals("1"))) {
                    SharedPreferences.Editor prefsEditor = getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit();
                    // Saves the server's balance in myPrefs under balance. commit writes
                    // synchronously, before showSuccess starts the next activity.
                    prefsEditor.putString("balance", data.get("balance").toString());
                    prefsEditor.commit();

                    showSuccess(data.get("response-message").toString());
                } else if (data.get("response-code") != null && data.get("response-code").equals("2")) {
                    L.toast(GasPayment.this, (String) data.get("response-message"));
                } else {
                    L.toast(GasPayment.this, "Unable To Process Your Request. Please try later.");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_gas_payment_activity);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle("Gas Bill Payment");

        gasurl = Utils.getData(getApplicationContext(), "billpay-url");
        gasurl = gasurl.replaceAll("~", "/");
        agent_id = Utils.getData(getApplicationContext(), "agent_id");
        txn_key = Utils.getData(getApplicationContext(), "txn_key");

        amount = findViewById(R.id.et_amount);
        email = findViewById(R.id.et_email);
        contact_no = findViewById(R.id.et_contact_no);
        et_consumer_no = findViewById(R.id.et_consumer_no);
        gas_spinner = findViewById(R.id.mactv_operator);
        // Sorts the shared operator array in place, so the dropdown lists names alphabetically.
        // The chosen name is later mapped to the OP code through OperatorCode.operator_value.
        Arrays.sort(OperatorCode.gas_operators);
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_item, OperatorCode.gas_operators);
        adapter.setDropDownViewResource(R.layout.spinner_textview_layout);
        gas_spinner.setAdapter(adapter);

        paybill = findViewById(R.id.btn_pay_bill);
        paybill.setOnClickListener((View v) -> {
            mob = contact_no.getText().toString();
            Email = email.getText().toString();
            consumerno = et_consumer_no.getText().toString();
            amt = amount.getText().toString();

            // Checks run top to bottom and stop at the first failure, so only one toast shows. A
            // consumer number needs at least 5 characters, so "1234" is rejected.
            if ("".equals(consumerno) || consumerno.length() < 5) {
                L.toast(GasPayment.this, "Enter Valid Connection Number");
            } else if (!Service.isAmount(amt) || Double.parseDouble(amt) < 10) {
                L.toast(GasPayment.this, "Enter Valid Amount");
            } else if ("".equals(Email)) {
                L.toast(GasPayment.this, "Enter Valid Email Id");
            } else if (!Service.isValidEmail(Email)) {
                L.toast(getApplicationContext(), "Please Enter Valid Email Id");
            } else if ("".equals(mob)) {
                L.toast(GasPayment.this, "Enter Valid Contact Number");
            } else {
                // The operator is read only after all checks pass. The displayed name is kept for
                // the dialog and success screen, and its mapped code is sent as OP.
                spinnerselected = gas_spinner.getText().toString();
                operator = OperatorCode.operator_value.get(spinnerselected);
                // The confirm dialog reuses a shared layout. Its number label is renamed to
                // Account No, and the dialog shows the consumer number, amount and operator name.
                Dialog dialog = Utils.getDialog(GasPayment.this, R.layout.activity_sure_ask);

                TextView btn_wallet = dialog.findViewById(R.id.btn_wallet);
                TextView btn_obronex = dialog.findViewById(R.id.btn_obronex);
                TextView tv_close = dialog.findViewById(R.id.tv_close);
                TextView amtt = dialog.findViewById(R.id.id_sure_ask_amount);
                TextView operatorr = dialog.findViewById(R.id.id_sure_ask_operator);
                TextView mobb = dialog.findViewById(R.id.id_sure_ask_mobileno);
                TextView account_number = dialog.findViewById(R.id.id_sure_ask_mobileno_text);

                account_number.setText("Account No");

                mobb.setText(consumerno);
                amtt.setText(amt);
                operatorr.setText(spinnerselected);
                btn_wallet.setOnClickListener((view) -> {
                    // pd must be set before the thread starts, because handleMessage dismisses it.
                    // ProgressDialog.show creates a second instance that replaces the first, which
                    // is never shown.
                    pd = new ProgressDialog(GasPayment.this);
                    pd = ProgressDialog.show(GasPayment.this, "", "Loading. Please wait...", true);
                    pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    // txn_key must stay the last parameter, because the log line below cuts the
                    // URL at its last "&txn_key=". Typed values are encoded, so an "&" or "="
                    // in them stays inside their own parameter.
                    url = gasurl + "param=GasPay&agent_id=" + agent_id
                            + "&OP=" + operator + "&ST=" + ser_sel
                            + "&AMT=" + Uri.encode(amt) + "&CN=" + Uri.encode(consumerno) + "&CIR=ALL&AD1="
                            + Uri.encode(Email) + "&AD2=" + Uri.encode(mob) + "&AD3=&AD4=&txn_key=" + txn_key;
                    // log the request without the transaction key
                    L.m2("devlog", url.substring(0, url.lastIndexOf("&txn_key=")));
                    // The thread runs this activity's run(), which reads the url just built.
                    Thread thread1 = new Thread(this);
                    thread1.start();
                    dialog.cancel();
                });

                // The card route passes the form values as extras with pay_key set to
                // Keys.GAS_PAY. Its result comes back through onActivityResult under
                // OBRONEX_REQUEST.
                btn_obronex.setOnClickListener((view) -> {
                    Intent intent = new Intent(getApplicationContext(), ObroNexPaymentActivity.class);
                    intent.putExtra("amount", amt);
                    intent.putExtra("operator", spinnerselected);
                    intent.putExtra("consumer_mob", consumerno);
                    intent.putExtra("pay_key", Keys.GAS_PAY);
                    startActivityForResult(intent, OBRONEX_REQUEST);
                    dialog.cancel();
                });

                tv_close.setOnClickListener((view) -> dialog.cancel());
                dialog.show();

            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A card payment's result: success opens the wallet path's screen, any other result shows msg.
        if (requestCode == OBRONEX_REQUEST) {
            if (resultCode == RESULT_OK) showSuccess(data.getStringExtra("msg"));
            else if (data != null) L.showDialog(GasPayment.this, "Status", data.getStringExtra("msg"));
        }
    }

    /**
     * Opens SuccessfulDetails with the server or card message plus the consumer number, operator
     * name and amount from the last click that passed the checks. This activity is not finished,
     * so back returns to the form.
     */
    private void showSuccess(String responce) {
        Intent i = new Intent();
        i.setClass(GasPayment.this, SuccessfulDetails.class);
        i.putExtra("responce", responce);
        i.putExtra("Consumerno", consumerno);
        i.putExtra("requesttype", "gas-bill");
        i.putExtra("operator", spinnerselected);
        i.putExtra("amount", amt);
        startActivity(i);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void run() {
        // Runs on the worker thread and blocks on the request. It stores the parsed reply in data,
        // then posts message 0 even after a JSONException, so the handler still dismisses the
        // progress dialog.
        netcon = new NetworkConnection();
        try {
            data = netcon.getResponse(url);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        handler.sendEmptyMessage(0);
    }
}
