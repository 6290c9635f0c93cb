/*
 * Shows one transaction's details, passed as JSON text in the work extra, together with the
 * agent's name, mobile number and email from shared preferences. onCreate checks the extra and
 * hands it to work, which fills the views and sets the four fields that the ticket button forwards
 * to TicketActivity. The button reads those fields at click time, so it sends whatever work set.
 */
package in.co.garsaren.walletServices;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import in.co.garsaren.R;
import in.co.garsaren.util.BaseActivity;
import in.co.garsaren.util.Keys;
import in.co.garsaren.util.L;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionHistory extends BaseActivity {
    private String Mob;
    Button ticket;
    String Mobno, trnsid, operator, status;
    JSONObject object;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.txn_transaction_history_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Transaction History");
        ticket = findViewById(R.id.tiket);
        String obj = getIntent().getStringExtra("work");
        try {
            // Malformed JSON throws here, before the listener is attached or work runs, leaving an
            // empty screen whose ticket button does nothing.
            object = obj != null ? new JSONObject(obj) : null;
            ticket.setOnClickListener(v -> {
                Intent intent = new Intent();
                intent.putExtra("Mobno", Mobno);
                intent.putExtra("trnsid", trnsid);
                intent.putExtra("operator", operator);
                intent.putExtra("status", status);
                intent.setClass(TransactionHistory.this, TicketActivity.class);
                startActivity(intent);
                // finish removes this screen, so back from the ticket screen does not return here.
                finish();
            });


            if (obj != null) {
                work(obj);
            } else {
                L.toast(TransactionHistory.this, "No transaction found");
                finish();
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    private String agentId;
    private String tranId;

    public void work(String obj) {
        try {
            SharedPreferences myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
            agentId = myPrefs.getString("agent_id", null);
            String emailId = myPrefs.getString("emailId", null);
            String agentName = myPrefs.getString("agentName", null);
            String agentMobile = myPrefs.getString(Keys.AGENT_MOBILE, null);


            TextView name = findViewById(R.id.name);
            name.setText(agentName);
            TextView mobileno = findViewById(R.id.mobileno);
            mobileno.setText(agentMobile);
            TextView email = findViewById(R.id.email);
            email.setText(emailId);

            // This local shadows the field of the same name; the text is parsed again instead of
            // reusing the field.
            JSONObject object = new JSONObject(obj);
            // getString throws JSONException for a missing key, which stops the remaining views
            // from being filled.
            tranId=object.getString("tran_id");

            TextView order_value = findViewById(R.id.order_value);
            order_value.setText(tranId);

            Mobno = object.getString("mobile_number");
            trnsid = object.getString("tran_id");
            operator = object.getString("mobile_operator");
            status = object.getString("tran_status");

            L.m2("alex", trnsid + "\n" + operator + "\n" + status);

            TextView date_value = findViewById(R.id.date_value);
            date_value.setText(object.getString("dot"));

            TextView ser_value = findViewById(R.id.ser_value);
            ser_value.setText(object.getString("service") + " (" + object.getString("mobile_number") + ") " + object.getString("mobile_operator"));

            TextView amt_value = findViewById(R.id.amt_value);
            amt_value.setText(object.getString("net_amout"));

            TextView tran_amt__value = findViewById(R.id.tran_amt_value);
            tran_amt__value.setText(object.getString("DeductedAmt"));

            // The pattern forces two decimals but no leading zero, so 0.5 formats as .50.
            DecimalFormat df = new DecimalFormat("#.00");
            // A non-numeric amount throws NumberFormatException, which the JSONException catch
            // does not handle.
            double tranAmount = Double.parseDouble(object.getString("net_amout"));
            double netAmount = Double.parseDouble(object.getString("DeductedAmt"));
            // tranAmount holds net_amout and netAmount holds DeductedAmt. The commission shown is
            // their difference, e.g. 100 − 97.5 gives 2.5, displayed as 2.50.
            double comm = tranAmount - netAmount;

            TextView comm_amt_value = findViewById(R.id.comm_amt_value);
            comm_amt_value.setText(df.format(comm));

            TextView tot_amt_value = findViewById(R.id.tot_amt_value);
            // The total is DeductedAmt again, reformatted to two decimals, e.g. 97.5 shows as
            // 97.50, while the transaction amount field above shows the raw text.
            double tot = Double.parseDouble(object.getString("DeductedAmt"));
            tot_amt_value.setText(df.format(tot));

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
