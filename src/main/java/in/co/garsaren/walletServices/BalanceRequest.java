/*
 * Collects a balance request from the agent (bank, payment mode, amount, reference, remark and
 * deposit date), validates it and sends it to a stored service URL. The submit click builds the
 * full request URL into the url field and starts a new Thread running this activity's run(). run()
 * fetches the JSON reply into data and signals handler, which shows a status dialog on the UI
 * thread. After a success or an unrecognised reply, the dialog's button opens MainActivity; when
 * the reply holds an "error" key, the button just closes this screen.
 */
package in.co.garsaren.walletServices;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;

import in.co.garsaren.R;
import in.co.garsaren.home.MainActivity;
import in.co.garsaren.network.NetworkConnection;
import in.co.garsaren.util.BaseActivity;
import in.co.garsaren.util.L;
import in.co.garsaren.util.Service;
import in.co.garsaren.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceRequest extends BaseActivity implements Runnable {

    private Button brequest;
    private String[] detail_type;
    private String[] details;
    private String amount, payment_mode,bankName;
    private String agent_id, ddate,refId;
    private String selectedValue;
    private String balancerequrl;
    private String url,txn_key="";
    private TextInputEditText b_refid, damount, remarks, fromDateEtxt;
    private JSONObject data = null;
    private NetworkConnection netcon = null;
    private DatePickerDialog fromDatePickerDialog;
    private SimpleDateFormat dateFormatter;
    private MaterialAutoCompleteTextView bank_details,neftdetails;
    private ProgressDialog pd;
    private Dialog dialog_status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.txn_balance_request_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Balance Request");

        // Both dropdowns use fixed lists, and the selected bank and mode text is sent exactly as
        // it appears here.
        details = new String[]{"ICIC-BANK","PUNJAB-NATIONAL-BANK"};
        detail_type = new String[]{"NEFT","IMPS","RTGS","CASH","CHEQUE/DD"};

        balancerequrl = Utils.getData(getApplicationContext(), "Balancereq-url");
        // The stored URL holds ~ where slashes belong. The parameters below are appended starting
        // with &, so the stored URL must already carry a query part.
        balancerequrl = balancerequrl.replaceAll("~", "/");

        agent_id = Utils.getData(getApplicationContext(), "agent_id");
        txn_key = Utils.getData(getApplicationContext(), "txn_key");

        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        // findViewsById must run first, because setDateTimeField attaches its listener to the
        // fromDateEtxt it finds.
        findViewsById();
        setDateTimeField();

        ArrayAdapter<String> spinneradapter = new ArrayAdapter<String>(BalanceRequest.this, R.layout.spinner_item,details );
        ArrayAdapter<String> deposittypeadapter = new ArrayAdapter<String>(BalanceRequest.this, R.layout.spinner_item,detail_type );
        spinneradapter.setDropDownViewResource(R.layout.spinner_textview_layout);
        deposittypeadapter.setDropDownViewResource(R.layout.spinner_textview_layout);

        remarks = findViewById(R.id.id_balance_request_remarks);
        damount = findViewById(R.id.id_balance_request_amount);
        b_refid = findViewById(R.id.id_balance_request_refId);
        bank_details = findViewById(R.id.id_balancerequest_bank);
        neftdetails = findViewById(R.id.id_balancerequest_type);
        bank_details.setAdapter(spinneradapter);
        neftdetails.setAdapter(deposittypeadapter);

        //add item click listener for dropdown item selection
        neftdetails.setOnItemClickListener((parent, view, position, id) -> {
            //selected item can be retrieved from drop down list
            selectedValue = neftdetails.getText().toString();
            // selectedValue is set only by picking from this list, so it stays null until a mode
            // is picked. Cash hides the reference field because the submit check below does not
            // require a reference for cash.
            if (selectedValue.equalsIgnoreCase("cash")){
                b_refid.setVisibility(View.GONE);
            }else {
                b_refid.setVisibility(View.VISIBLE);
            }
        });

        // B Request
        brequest = findViewById(R.id.id_balance_request_submit);
        brequest.setOnClickListener(v -> {
            // Spaces become underscores before encoding, so a remark of "paid at branch" is sent
            // as paid_at_branch; the reference gets the same treatment below.
            String remarkss = remarks.getText().toString().replaceAll(" ","_");

            bankName = bank_details.getText().toString();
            payment_mode= neftdetails.getText().toString();
            amount = damount.getText().toString();
            ddate = fromDateEtxt.getText().toString();
            refId = b_refid.getText().toString();
            refId = refId.replaceAll(" ", "_");

            if (ddate.length() <= 0) {
                L.toast(getApplicationContext(), "Select Deposit Date. ");
            }else if (!Service.isAmount(amount) || Double.parseDouble(amount) < 100) {
                L.toast(getApplicationContext(), "Enter valid amount");
            }else if(!"cash".equalsIgnoreCase(selectedValue) && refId!=null && refId.length() <=0){
                L.toast(BalanceRequest.this,"Enter Valid Transaction Reference Id");
            }else {
                // Each value is URL-encoded as UTF-8 except agent_id, which is appended as stored.
                // For example, an amount of 1500 adds &amount=1500, and the mode CHEQUE/DD adds
                // &mode=CHEQUE%2FDD.
                String requestUrl = balancerequrl + "&bankName=" + encodeParam(bankName) + "&refId=" + encodeParam(refId) + "&amount=" + encodeParam(amount) + "&mode=" + encodeParam(payment_mode) + "&remark=" + encodeParam(remarkss) + "&depositDate=" + encodeParam(ddate) + "&agent_id=" + agent_id;
                L.m2("BAL URL", requestUrl);
                // txn_key is added after logging, so the logged URL does not contain it; url is
                // the field that run() reads on the worker thread.
                url = requestUrl + "&txn_key=" + txn_key;
                // Each valid click starts a new thread, and its result comes back only through
                // handler.
                Thread thread = new Thread(BalanceRequest.this);
                thread.start();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home goes back through super.onBackPressed(), and the item is still passed on to the
            // superclass afterwards.
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A null value becomes an empty parameter. UTF-8 is a charset every Java platform must
     * support, so the catch branch is not expected to run.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    private void findViewsById() {
        fromDateEtxt = findViewById(R.id.id_balance_request_ddate);
        // TYPE_NULL suppresses the keyboard, leaving the date picker as the only way to fill this
        // field.
        fromDateEtxt.setInputType(InputType.TYPE_NULL);
        fromDateEtxt.requestFocus();
    }

    private void setDateTimeField() {

        fromDateEtxt.setOnClickListener(v -> {
            if (v == fromDateEtxt) {
                // show dialog from fromDatePickerDialog
                fromDatePickerDialog.show();
            }
        });

        Calendar newCalendar = Calendar.getInstance();
        // monthOfYear is zero-based like Calendar.MONTH and goes into Calendar.set unchanged, so
        // month index 11 is written as 12 in the yyyy-MM-dd text.
        fromDatePickerDialog = new DatePickerDialog(this, (view, year, monthOfYear, dayOfMonth) -> {
            // set day of month , month and year value in the edit text
            Calendar newDate = Calendar.getInstance();
            newDate.set(year, monthOfYear, dayOfMonth);
            fromDateEtxt.setText(dateFormatter.format(newDate.getTime()));
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar
                .get(Calendar.DAY_OF_MONTH));

    }

    @Override
    public void run() {
        // Runs on the worker thread started by the submit click; it reads url and writes data,
        // both fields shared with the UI thread.
        netcon = new NetworkConnection();
        try {
            data = netcon.getResponse(url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.v("Response ", data.toString());
        // The message carries no payload: handler reads the data field itself, and the message
        // only moves the remaining work to the main thread.
        handler.sendEmptyMessage(0);
    }

    /**
     * Created during field initialisation on the UI thread with the no-argument constructor, so it
     * is bound to that thread's Looper and handleMessage can build dialogs.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // A new dialog is built for each reply and kept in dialog_status so the button
            // listeners can dismiss it.
            dialog_status = new Dialog(BalanceRequest.this);
            dialog_status.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_status.setContentView(R.layout.maindialog);
            dialog_status.setCancelable(true);
            ImageView statusImage = dialog_status.findViewById(R.id.statusImage);
            try {
                // This response uses hyphenated keys, unlike AccountHistoryList. The string "0"
                // means success, a present "error" key means failure, and any other case shows
                // "response-message", as for a failed connection.
                if (data.get("response-code") != null && data.get("response-code").equals("0")) {

                    TextView text = dialog_status.findViewById(R.id.TextView01);
                    text.setText((String) data.get("response-message"));
                    statusImage.setImageResource(R.drawable.trnsuccess);

                    Button trans_status = dialog_status.findViewById(R.id.trans_status_button);
                    trans_status.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog_status.dismiss();
                            Intent intent = new Intent();
                            intent.setClass(BalanceRequest.this, MainActivity.class);
                            // After a success, the button opens MainActivity and closes this
                            // screen.
                            startActivityForResult(intent, 0);
                            finish();
                        }
                    });
                } else if (data.opt("error") != null) {
                    TextView text = dialog_status.findViewById(R.id.TextView01);
                    // When the reply has an "error" key, the button only dismisses the dialog and
                    // closes this screen, returning to whatever screen started it.
                    text.setText((String) data.get("error"));
                    Button trans_status = dialog_status.findViewById(R.id.trans_status_button);
                    statusImage.setImageResource(R.drawable.failed);

                    trans_status.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            dialog_status.dismiss();
                            finish();
                        }
                    });

                } else {
                    statusImage.setImageResource(R.drawable.failed);
                    TextView text = dialog_status.findViewById(R.id.TextView01);
                    // Any reply that is neither a "0" code nor carries an "error" key ends here,
                    // with the failed image and the reply's response-message.
                    text.setText((String) data.get("response-message"));

                    Button trans_status = dialog_status.findViewById(R.id.trans_status_button);
                    trans_status.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View arg0) {
                            dialog_status.dismiss();
                            Intent intent = new Intent();
                            intent.setClass(BalanceRequest.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                }
            } catch (JSONException e) {
                // A missing key makes get() throw and land here, leaving the dialog with its
                // layout's default text and no button listener.
                e.printStackTrace();
            }
            // show() sits outside the try, so a dialog appears for every reply, whether or not it
            // parsed.
            dialog_status.show();
        }
    };
}
