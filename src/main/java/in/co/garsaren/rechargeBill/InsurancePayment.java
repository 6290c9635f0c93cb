/*
 * Collects an insurance premium payment: holder name, policy number, amount, email, contact, and a
 * date of birth picked from a DatePickerDialog. These are checked in order when the pay button is
 * clicked. A confirm dialog then offers two routes. The wallet route builds a request URL and
 * starts run() on a new thread, which fetches JSON into data for handler to process on the UI
 * thread. The ObroNexPaymentActivity route returns its result through onActivityResult. Both
 * routes end in nextSuccessScreen, which opens SuccessfulDetails and finishes this activity. run()
 * reads the shared url field, so url must be set before the thread starts.
 */
package in.co.garsaren.rechargeBill;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;

import in.co.garsaren.R;
import in.co.garsaren.obronex.ObroNexPaymentActivity;
import in.co.garsaren.network.NetworkConnection;
import in.co.garsaren.util.BaseActivity;
import in.co.garsaren.util.L;
import in.co.garsaren.util.Service;
import in.co.garsaren.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Insurance premium form. It collects holder name, policy number, amount, email, contact and an
 * optional date of birth. It then pays from the wallet or through ObroNexPaymentActivity, and both
 * routes end on nextSuccessScreen.
 */
@SuppressLint("SetTextI18n")
public class InsurancePayment extends BaseActivity implements Runnable {

    /**
     * Request code that onActivityResult matches so it handles only the ObroNex result.
     */
    private static final int OBRONEX_REQUEST = 101;
    /**
     * Set to this activity in onCreate and used as the context for the status dialog after a card
     * payment.
     */
    private Context context;
    private NetworkConnection netcon = null;
    private TextInputEditText holdername, email, contact_no, dob;
    private MaterialAutoCompleteTextView insurance_spinner;
    private TextInputEditText policyno, preninum_amount;
    private JSONObject data = null;
    private Button pay;
    private ProgressDialog pd;
    /**
     * Despite its name, mob holds the policy number, while Mobile holds the contact number.
     * ser_sel is sent as the ST parameter. agent_id and txn_key are loaded from stored app data in
     * onCreate.
     */
    private String mob, amt, url, Holdername, Email, Mobile, insuranceurl, ser_sel = "Insurance", operator, spinnerselected = "", agent_id, txn_key = "";
    /**
     * Formats the picked date as yyyy-MM-dd. Locale.US keeps the digits ASCII whatever the device
     * language is.
     */
    private SimpleDateFormat dateFormatter;
    private DatePickerDialog fromDatePickerDialog;

    /**
     * Bound to the creating thread, so the response is handled on the UI thread after run() posts
     * message 0. The message content is never read.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            try {
                pd.dismiss();
                L.m2("devlog", "" + data);
                // Codes 0 and 1 count as success and must include a balance. Code 2 shows the
                // server's message, and any other code gets a generic toast. If response-code is
                // absent, get throws JSONException, which the catch only prints.
                if (data.get("response-code") != null && (data.get("response-code").equals("0") || data.get("response-code").equals("1"))) {
                    SharedPreferences.Editor prefsEditor = getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit();
                    // Saves the returned balance in myPrefs under balance. commit writes
                    // synchronously, before the success screen opens.
                    prefsEditor.putString("balance", data.get("balance").toString());
                    prefsEditor.commit();
                    // On success, nextSuccessScreen also finishes this activity.
                    nextSuccessScreen(data.get("response-message").toString());
                } else if (data.get("response-code") != null && data.get("response-code").equals("2")) {
                    L.toast(InsurancePayment.this, (String) data.get("response-message"));
                } else {
                    L.toast(InsurancePayment.this, "Unable To Process Your Request. Please try later.");

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_insurance_payment_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Insurance Payment");
        context = this;

        insuranceurl = Utils.getData(getApplicationContext(), "billpay-url");
        insuranceurl = insuranceurl.replaceAll("~", "/");
        agent_id = Utils.getData(getApplicationContext(), "agent_id");
        txn_key = Utils.getData(getApplicationContext(), "txn_key");
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        insurance_spinner = findViewById(R.id.mactv_operator);
        // Sorts the shared insurance operator array in place, so the dropdown shows names
        // alphabetically.
        Arrays.sort(OperatorCode.insurance_operators);
        ArrayAdapter adapter = new ArrayAdapter(InsurancePayment.this, R.layout.spinner_item, OperatorCode.insurance_operators);
        adapter.setDropDownViewResource(R.layout.spinner_textview_layout);
        insurance_spinner.setAdapter(adapter);

        holdername = findViewById(R.id.et_holder_name);
        policyno = findViewById(R.id.et_policy_no);
        preninum_amount = findViewById(R.id.et_amount);
        contact_no = findViewById(R.id.et_contact_no);
        email = findViewById(R.id.et_email);
        dob = findViewById(R.id.et_dob);

        // TYPE_NULL keeps the soft keyboard from opening, so the date field gets its text only
        // from the picker wired up just before.
        setDateTimeField();
        dob.setInputType(InputType.TYPE_NULL);

        pay = findViewById(R.id.btn_paybill);
        pay.setOnClickListener((View v) -> {
            mob = policyno.getText().toString();
            amt = preninum_amount.getText().toString();
            Email = email.getText().toString();
            Mobile = contact_no.getText().toString();
            Holdername = holdername.getText().toString();
            // Spaces become underscores before the empty check, so "A B" becomes "A_B". A name of
            // only spaces, such as "  ", becomes "__" and passes.
            Holdername = Holdername.replaceAll(" ", "_");
            // Name, policy number and amount are checked only for being empty, and the date of
            // birth is not checked at all. The first failing check shows its toast and stops the
            // click.
            if ("".equals(Holdername)) {
                L.toast(InsurancePayment.this, "Enter Correct Policy Holder Name");
            } else if ("".equals(mob)) {
                L.toast(InsurancePayment.this, "Enter Correct Policy Number");
            } else if ("".equals(amt)) {
                L.toast(InsurancePayment.this, "Enter Valid Amount");
            } else if ("".equals(Email)) {
                L.toast(InsurancePayment.this, "Enter Valid Email Id");
            } else if (!Service.isValidEmail(Email)) {
                L.toast(getApplicationContext(), "Please Enter Valid Email Id");
            } else if ("".equals(Mobile)) {
                L.toast(InsurancePayment.this, "Enter Valid Contact Number");
            } else {

                // The dropdown text is mapped through operator_value to the code sent as OP, while
                // spinnerselected keeps the displayed name for the dialog and success screen.
                operator = OperatorCode.operator_value.get(insurance_spinner.getText().toString());
                spinnerselected = insurance_spinner.getText().toString();
                Dialog dialog = Utils.getDialog(InsurancePayment.this, R.layout.activity_sure_ask);

                TextView btn_wallet = dialog.findViewById(R.id.btn_wallet);
                TextView btn_obronex = dialog.findViewById(R.id.btn_obronex);
                TextView tv_close = dialog.findViewById(R.id.tv_close);
                TextView amtt = dialog.findViewById(R.id.id_sure_ask_amount);
                TextView operatorr = dialog.findViewById(R.id.id_sure_ask_operator);
                TextView mobb = dialog.findViewById(R.id.id_sure_ask_mobileno);

                TextView account_number = dialog.findViewById(R.id.id_sure_ask_mobileno_text);
                // The shared confirm layout's labels are renamed to Type and Policy No for this
                // form.
                TextView typee = dialog.findViewById(R.id.id_sure_ask_operator_text);
                typee.setText("Type: ");
                account_number.setText("Policy No: ");

                mobb.setText(mob);
                amtt.setText(amt);
                operatorr.setText(spinnerselected);
                btn_wallet.setOnClickListener((view) -> {
                    // pd must exist before the thread starts, because handleMessage dismisses it.
                    // The instance from ProgressDialog.show replaces the unshown one created
                    // first.
                    pd = new ProgressDialog(InsurancePayment.this);
                    pd = ProgressDialog.show(InsurancePayment.this, "", "Loading. Please wait...", true);
                    pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    // Parameter order is AD1 holder name, AD2 date as yyyy-MM-dd, AD3 email, AD4
                    // contact. txn_key must stay last because the log line cuts the URL at its
                    // last "&txn_key=". Typed values are encoded, so an "&" or "=" in them stays
                    // inside their own parameter.
                    url = insuranceurl + "param=GasPay&agent_id=" + agent_id
                            + "&OP=" + operator + "&ST=" + ser_sel
                            + "&AMT=" + Uri.encode(amt) + "&CN=" + Uri.encode(mob) + "&CIR=ALL&AD1="
                            + Uri.encode(Holdername) + "&AD2=" + dob.getText().toString() + "&AD3=" + Uri.encode(Email) + "&AD4=" + Uri.encode(Mobile) + "&txn_key=" + txn_key;
                    // log the request without the transaction key
                    L.m2("devlog", url.substring(0, url.lastIndexOf("&txn_key=")));
                    // Starts run() on this activity. The param value GasPay is shared with the gas
                    // form, and the ST value Insurance tells the two apart.
                    Thread thread1 = new Thread(InsurancePayment.this);
                    thread1.start();
                    dialog.cancel();
                });

                // The card route sends the policy number as consumer_mob and the underscored
                // holder name as consumer_no, with pay_key set to the literal Insurance.
                btn_obronex.setOnClickListener((view) -> {
                    Intent intent = new Intent(getApplicationContext(), ObroNexPaymentActivity.class);
                    intent.putExtra("amount", amt);
                    intent.putExtra("operator", spinnerselected);
                    intent.putExtra("consumer_mob", mob);
                    intent.putExtra("consumer_no", Holdername);
                    intent.putExtra("pay_key", "Insurance");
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
        // ObroNexPaymentActivity reports through a "msg" extra. Success opens the same screen as a
        // wallet payment; any other result shows msg in a dialog and keeps the form open.
        if (requestCode == OBRONEX_REQUEST) {
            if (resultCode == RESULT_OK) {
                nextSuccessScreen(data.getStringExtra("msg"));
            } else if (data != null) {
                L.showDialog(context, "Status", data.getStringExtra("msg"));
            }
        }
    }

    /**
     * Passes the policy number as policyno with the operator name and amount. It then finishes
     * this activity, so back does not return to the submitted form.
     */
    private void nextSuccessScreen(String responce) {
        Intent i = new Intent(getApplicationContext(), SuccessfulDetails.class);
        i.putExtra("responce", responce);
        i.putExtra("policyno", mob);
        i.putExtra("requesttype", "insurance-bill");
        i.putExtra("operator", spinnerselected);
        i.putExtra("amount", amt);

        startActivity(i);
        finish();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Wires the date field so that a tap opens the picker, and a chosen date is written back as
     * yyyy-MM-dd.
     */
    private void setDateTimeField() {
        dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id check matches the only view this listener is attached to.
                if (v.getId() == R.id.et_dob) {
                    fromDatePickerDialog.show();
                }
            }
        });


        Calendar newCalendar = Calendar.getInstance();
        // Created once, with today's year, month and day as the starting selection.
        fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // DatePicker and Calendar both count months from 0, so monthOfYear passes through
                // unchanged. Picking the third month gives 2 here and MM 03 in the text.
                newDate.set(year, monthOfYear, dayOfMonth);
                dob.setText(dateFormatter.format(newDate.getTime()));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void run() {

        // Runs on the worker thread and blocks on the request. It stores the parsed reply in data,
        // then posts message 0 even after a JSONException, so handleMessage always gets to dismiss
        // pd.
        netcon = new NetworkConnection();
        try {
            data = netcon.getResponse(url);
        } catch (JSONException e) {

            e.printStackTrace();
        }
        handler.sendEmptyMessage(0);


    }
}
