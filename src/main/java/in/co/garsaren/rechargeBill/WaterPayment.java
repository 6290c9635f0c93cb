/*
 * Takes a water bill's operator, account number, amount, contact and email, checks them, and
 * confirms the payment in a dialog. onCreate loads the base URL, agent id and transaction key from
 * saved data. The wallet option builds the request into the url field, runs run() on a new thread
 * that stores the JSON reply in data, and the handler then acts on it on the main thread. The card
 * option starts ObroNexPaymentActivity and gets its answer in onActivityResult. Both success paths
 * call showSuccess, which reads the form values saved at the last tap.
 */
package in.co.garsaren.rechargeBill;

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
 * Collects a water bill's operator, account number, amount, contact and email, validates them,
 * then asks for confirmation and pays either from the wallet (network call on a worker thread,
 * result via the handler) or through ObroNexPaymentActivity.
 */
public class WaterPayment extends BaseActivity implements Runnable {

    /**
     * waterurl is the saved base endpoint; url is the full request, set on the main thread just
     * before the worker thread that reads it is started.
     */
    private String waterurl, url;
    /**
     * Written by the worker thread in run() and read by the handler once its message arrives, so
     * it holds the latest server reply.
     */
    private JSONObject data = null;
    /**
     * Sent unchanged as the ST parameter of every wallet request.
     */
    private String ser_sel = "Billpay";
    private String agent_id, txn_key = "";
    /**
     * The operator text as shown in the field; it goes to the dialog, ObroNex and the success
     * screen.
     */
    private String spinnerselected = "";
    /**
     * The server-side operator code looked up from the display name; only the wallet URL uses it.
     */
    private String operator;
    private TextInputEditText amount, et_consumer_no, contact_no, email;
    /**
     * Captured at each pay tap and kept so showSuccess can still read them after a payment result
     * comes back.
     */
    String Consumerno, Amount, Contact, Email;
    private ProgressDialog pd;
    private Button paybill;


    private NetworkConnection netcon = null;
    private MaterialAutoCompleteTextView water_spinner;

    /**
     * Matched in onActivityResult to pick out the ObroNex reply.
     */
    private static final int OBRONEX_REQUEST = 101;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_water_payment_activity);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle("Water Bill Payment");

        waterurl = Utils.getData(getApplicationContext(), "billpay-url");
        // Every "~" in the saved value becomes "/"; param= is appended straight after, so the
        // saved value must already end where the query parameters begin.
        waterurl = waterurl.replaceAll("~", "/");
        agent_id = Utils.getData(getApplicationContext(), "agent_id");
        txn_key = Utils.getData(getApplicationContext(), "txn_key");

        water_spinner = findViewById(R.id.mactv_operator);
        amount = findViewById(R.id.et_amount);
        et_consumer_no = findViewById(R.id.et_consumer_no);
        contact_no = findViewById(R.id.et_contact_no);
        email = findViewById(R.id.et_email);
        paybill = findViewById(R.id.btn_paybill);

        // Sorts the shared array in place by String order, so uppercase names come before
        // lowercase and every later user of the array sees it sorted.
        Arrays.sort(OperatorCode.waterkey);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(WaterPayment.this,
                R.layout.spinner_item, OperatorCode.waterkey);

        adapter.setDropDownViewResource(R.layout.spinner_textview_layout);
        water_spinner.setAdapter(adapter);


        paybill.setOnClickListener(view -> {

            Consumerno = et_consumer_no.getText().toString();
            Amount = amount.getText().toString();
            Contact = contact_no.getText().toString();
            Email = email.getText().toString();

            // This is the auto-complete text, so a typed name that is not in the list still passes
            // the empty check.
            spinnerselected = water_spinner.getText().toString();
            // The checks run in order and stop at the first failure, so each tap shows at most one
            // message.
            if (spinnerselected.isEmpty()) {
                L.toast(WaterPayment.this, "Select Operator");

            } else if (Consumerno.equals("")) {
                L.toast(WaterPayment.this, "Enter Correct A/c no");

            } else if (!Service.isAmount(Amount) || Double.parseDouble(Amount) < 10) {
                // parseDouble is only reached once isAmount has accepted the text; for example
                // "9.5" is rejected here and "10" passes.
                L.toast(WaterPayment.this, "Enter Valid Amount");

            } else if (Contact.equals("") || Contact.length() < 10) {
                // Only a lower bound on length: 9 characters is rejected, while 10 or 11 pass.
                L.toast(WaterPayment.this, "Enter Valid Contact Number");

            } else if (Email.equals("")) {
                L.toast(WaterPayment.this, "Enter Valid Email Id");

            } else if (!Service.isValidEmail(Email)) {
                // An empty email was caught just above, so this message is only for text that
                // isValidEmail rejects.
                L.toast(getApplicationContext(), "Please Enter Valid Email Id");

            } else {

                // Turns the operator's display name into the code sent to the server; the display
                // name itself is still what the dialog and ObroNex receive.
                operator = OperatorCode.operator_value.get(water_spinner.getText().toString());

                final Dialog dialog = Utils.getDialog(WaterPayment.this, R.layout.activity_sure_ask);

                TextView btn_wallet = dialog.findViewById(R.id.btn_wallet);
                TextView btn_obronex = dialog.findViewById(R.id.btn_obronex);
                TextView tv_close = dialog.findViewById(R.id.tv_close);
                TextView amtt = dialog.findViewById(R.id.id_sure_ask_amount);
                TextView operatorr = dialog.findViewById(R.id.id_sure_ask_operator);
                TextView mobb = dialog.findViewById(R.id.id_sure_ask_mobileno);
                TextView mob_ = dialog.findViewById(R.id.id_sure_ask_mobileno_text);
                // The shared confirmation layout labels this row for a mobile number; here it
                // shows the account number instead.
                mob_.setText("Account No");

                // --------- feed the content ----------
                mobb.setText(Consumerno);
                amtt.setText(Amount);
                operatorr.setText(spinnerselected);

                btn_wallet.setOnClickListener(v -> {

                    pd = new ProgressDialog(WaterPayment.this);
                    // show() creates and displays the dialog, and the handler later dismisses this
                    // same field, so it has to be set before the worker starts.
                    pd = ProgressDialog.show(WaterPayment.this, "", "Loading. Please wait...", true);
                    pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

                    // Typed values are encoded, and txn_key must stay the last parameter because
                    // the log line cuts the URL at "&txn_key=".
                    url = waterurl + "param=" + "WaterPay"
                            + "&agent_id=" + agent_id + "&OP=" + operator + "&ST=" + ser_sel + "&AMT=" +
                            Uri.encode(Amount) + "&CN=" + Uri.encode(Consumerno) + "&CIR=" + "ALL" + "&AD1=" +
                            Uri.encode(Email) + "&AD2=" + Uri.encode(Contact) + "&AD3=&AD4=&txn_key=" + txn_key;

                    // the transaction key is left out of the log
                    L.m2("devlog", url.substring(0, url.indexOf("&txn_key=")));

                    // The activity itself is the Runnable; run() reads url, which is why url is
                    // built before start().
                    Thread thread = new Thread(this);
                    thread.start();
                    // Only the confirmation closes; the progress dialog stays up until the handler
                    // gets its message.
                    dialog.cancel();
                });


                // ---------------------ez-etap work--------------------------------------------------------------
                btn_obronex.setOnClickListener(v -> {

                    Intent intent = new Intent(getApplicationContext(), ObroNexPaymentActivity.class);
                    intent.putExtra(Keys.AMOUNT, Amount);
                    // ObroNex gets the display name, not the operator code that the wallet request
                    // sends.
                    intent.putExtra(Keys.OPERATOR, spinnerselected);
                    intent.putExtra(Keys.CONSUMER_NO, Consumerno);
                    intent.putExtra(Keys.PAY_KEY, Keys.WATTER_PAY);

                    // The reply comes back through onActivityResult under OBRONEX_REQUEST.
                    startActivityForResult(intent, OBRONEX_REQUEST);

                    dialog.cancel();


                });

                tv_close.setOnClickListener(v -> dialog.cancel());
                dialog.show();
            }

        });
    }

    //---------------------------------------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
        }
        return (super.onOptionsItemSelected(item));
    }

    //-----------------------------------------------Handles the bill payment server response-----------------------------------------------------------------------------------------------------
    private Handler handler = new Handler() {

        // The handler is created when the activity is constructed, so this runs on the main thread
        // and can touch the dialogs and start activities.
        @Override
        public void handleMessage(Message msg) {
            try {
                pd.dismiss();
                L.m2("devlog", "" + data);

                // Codes "0" and "1" both count as success: the balance is saved and the success
                // screen opens; "2" shows the server's own message; anything else gets a generic
                // message.
                if (data.get("response-code") != null &&
                        (data.get("response-code").equals("0")
                                || data.get("response-code").equals("1"))) {

                    SharedPreferences prefs = getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    // get throws JSONException if "balance" is absent, which skips straight to the
                    // catch, so no success screen opens.
                    prefsEditor.putString("balance", data.get("balance").toString());
                    // commit writes synchronously, so the new balance is stored before the success
                    // screen starts.
                    prefsEditor.commit();

                    showSuccess(data.get("response-message").toString());

                } else if (data.get("response-code") != null && data.get("response-code").equals("2")) {
                    L.toast(WaterPayment.this, (String) data.get("response-message"));


                } else {
                    L.toast(WaterPayment.this, "Unable To Process Your Request. Please try later.");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    //-----------------------------------------------Sends the payment request on a background thread-------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void run() {

        // Runs on the worker thread so the network call stays off the main thread.
        netcon = new NetworkConnection();
        try {
            data = netcon.getResponse(url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent even when getResponse throws, so the handler still runs and dismisses the progress
        // dialog.
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A card payment's result: success opens the wallet path's screen, any other result shows msg.
        if (requestCode == OBRONEX_REQUEST) {
            // A non-OK result that returns no intent shows nothing at all.
            if (resultCode == RESULT_OK) showSuccess(data.getStringExtra("msg"));
            else if (data != null) L.showDialog(WaterPayment.this, "Status", data.getStringExtra("msg"));
        }
    }

    /**
     * Shared by the wallet and card paths; it passes the form values captured at the last pay tap,
     * with requesttype fixed to "water-bill".
     */
    private void showSuccess(String responce) {
        Intent in = new Intent();
        in.setClass(WaterPayment.this, SuccessfulDetails.class);
        in.putExtra("responce", responce);
        in.putExtra("Consumerno", Consumerno);
        in.putExtra("requesttype", "water-bill");
        in.putExtra("operator", spinnerselected);
        in.putExtra("amount", Amount);
        startActivity(in);
    }

}
