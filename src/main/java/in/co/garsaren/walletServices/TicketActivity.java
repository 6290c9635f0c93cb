/*
 * Submits a support ticket with a typed remark for a transaction passed in by intent. onCreate
 * loads the stored agent id, key and ticket URL and fills the display fields from the extras. The
 * submit click builds the request URL and starts a thread running run, which stores the JSON reply
 * in the shared data field and signals the handler. The handler runs on the main thread, closes
 * the progress dialog, and shows a result dialog or a toast according to the response code. The
 * click handler sets url before starting the thread and pd before the handler can run.
 */
package in.co.garsaren.walletServices;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import in.co.garsaren.R;
import in.co.garsaren.home.MainActivity;
import in.co.garsaren.network.NetworkConnection;
import in.co.garsaren.util.BaseActivity;
import in.co.garsaren.util.L;
import in.co.garsaren.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing Runnable lets the activity itself be the worker thread's task, so run reads url and
 * writes data on this instance.
 */
public class TicketActivity extends BaseActivity implements Runnable {

    String tranId, operator, mobile_num, remark, agent_id;
    String ticketurl;
    TextView operatorID, MobileNo, TransId;
    private Button submit;
    private EditText remarkEdit;
    private Context context;
    private String url;
    private JSONObject data = null;
    private NetworkConnection netcon = null;
    private ProgressDialog pd;
    private String txn_key = "";
    Dialog dialog_status;
    String tranStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.txn_ticket_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Place Ticket");
        operatorID = findViewById(R.id.operator_ticketactivity);
        MobileNo = findViewById(R.id.mobileno_ticketactivity);
        TransId = findViewById(R.id.transaction_ticketactivity);
        context = this;
        agent_id = Utils.getData(context, "agent_id");
        txn_key = Utils.getData(context, "txn_key");
        ticketurl = Utils.getData(context, "ticket-url");
        // The stored URL holds '~' where '/' belongs; replaceAll restores the slashes before the
        // query parameters are added, e.g. a~b~c becomes a/b/c.
        ticketurl = ticketurl.replaceAll("~", "/");
        Intent in1 = getIntent();
        remarkEdit = findViewById(R.id.remark);
        tranId = in1.getStringExtra("trnsid");
        tranStatus = in1.getStringExtra("status");
        operator = in1.getStringExtra("operator");
        mobile_num = in1.getStringExtra("Mobno");
        operatorID.setText(operator);
        MobileNo.setText(mobile_num);
        TransId.setText(tranId);


        L.m2("alex", operator + mobile_num + tranId);

        Button ticket = findViewById(R.id.ticketsubmit);
        ticket.setOnClickListener(v -> {
            remark = remarkEdit.getText().toString();
            // Spaces become underscores, and the remark is encoded in the query string.
            remark = remark.replaceAll(" ", "_");
            // toString never yields null, so the length test decides; a remark of three spaces
            // becomes three underscores and still passes.
            if (remark != null && remark.length() > 0) {
                pd = new ProgressDialog(TicketActivity.this);
                // show creates and displays a new dialog, replacing the one constructed on the
                // line before.
                pd = ProgressDialog.show(TicketActivity.this, "", "Loading. Please wait...", true);
                pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pd.setCancelable(true);
                // Only the remark is encoded; status, transaction id, agent id and key are
                // appended as they were read.
                url = ticketurl + "&ticketmessage=" + Uri.encode(remark) + "&status=" + tranStatus + "&transactionId=" + tranId + "&agent_id=" + agent_id + "&txn_key=" + txn_key;
                Thread thread = new Thread(this);
                thread.start();
            } else {
                context = getApplicationContext();
                L.toast(context, "Please Enter Remark.");
            }
        });
    }

    // Sends the ticket request off the UI thread, then lets the handler show the result
    @Override
    public void run() {

        netcon = new NetworkConnection();

        // If getResponse throws JSONException, data keeps its previous value, which is null on the
        // first submit, and the handler's lookup then fails into its catch block.
        try {
            data = netcon.getResponse(url);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The message carries no data; the handler reads the shared data field instead.
        handler.sendEmptyMessage(0);
    }

    /**
     * Handler's no-argument constructor binds to the Looper of the thread that constructs it. This
     * field is set while the activity is built on the main thread, so handleMessage can touch
     * views.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Every reply ends the loading dialog, whatever its code.
            pd.dismiss();
            try {
                dialog_status = new Dialog(TicketActivity.this);
                dialog_status.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_status.setContentView(R.layout.maindialog);
                dialog_status.setCancelable(true);
                ImageView statusImage = dialog_status.findViewById(R.id.statusImage);
                // "0" shows the success image and a button that returns to MainActivity. "1" shows
                // the failure image and a button that only closes the dialog. "2" shows only a toast.
                // equals compares against a String, so a numeric 0 in the JSON does not match.
                if (data.get("response-code") != null && data.get("response-code").equals("0")) {
                    pd.dismiss();
                    TextView text = dialog_status.findViewById(R.id.TextView01);
                    // The cast expects the message to be a JSON string; any other type throws
                    // ClassCastException into the catch below.
                    text.setText((String) data.get("response-message"));
                    statusImage.setImageResource(R.drawable.trnsuccess);
                    Button trans_status = dialog_status.findViewById(R.id.trans_status_button);
                    trans_status.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog_status.dismiss();
                            Intent intent = new Intent();
                            intent.setClass(TicketActivity.this, MainActivity.class);
                            // finish closes the ticket screen after launching MainActivity, so
                            // back does not return to it.
                            startActivityForResult(intent, 0);
                            finish();
                        }
                    });
                } else if (data.get("response-code") != null && data.get("response-code").equals("1")) {
                    pd.dismiss();
                    TextView text = dialog_status.findViewById(R.id.TextView01);
                    text.setText((String) data.get("response-message"));
                    Button trans_status = dialog_status.findViewById(R.id.trans_status_button);
                    statusImage.setImageResource(R.drawable.failed);
                    trans_status.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog_status.dismiss();
                        }
                    });
                } else if (data.get("response-code") != null && data.get("response-code").equals("2")) {
                    L.toast(TicketActivity.this, "" + data.get("response-message"));
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached for codes 0 and 1, for any other code, and after an exception. In the last
            // two cases the dialog shows the layout's own text and image.
            dialog_status.show();
        }
    };
}
