/*
 * Loads the agent's transaction history from the "TranHistory" web service and shows it as a list,
 * opening a receipt screen when a row is tapped. onCreate reads the agent id and key through
 * Utils, shows a blocking progress dialog and starts AsyncCallWS. The task sends the request off
 * the main thread. onPostExecute then dismisses that dialog, turns each JSON row into a
 * StatementModelClass and binds the list through transactionHistoryAdapter. The dialog and list
 * view must be set before the task starts, because onPostExecute uses both.
 */
package in.co.garsaren.walletServices;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import in.co.garsaren.R;
import in.co.garsaren.network.WebserviceCall;
import in.co.garsaren.util.BaseActivity;
import in.co.garsaren.util.L;
import in.co.garsaren.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Statement extends BaseActivity {

    private ArrayList<String> res_value = null;
    /**
     * Rebuilt on every response and handed to the adapter, which keeps this same list object.
     */
    private ArrayList<StatementModelClass> tranListHistory = null;
    private ProgressDialog pd;
    private ListView transactionList;
    /**
     * Set in onCreate and read on the background thread when the request is built.
     */
    private String agent_id = "";
    private String txn_key = "";
    private SharedPreferences sharedPreferences;
    private Context context = null;
    private String TAG = "Response";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.txn_statement_activity);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle("Transaction Details");
        context = this;

        agent_id = Utils.getData(this, "agent_id");
        txn_key = Utils.getData(context, "txn_key");
        transactionList = findViewById(R.id.transactionList);

        pd = new ProgressDialog(context);
        // Replaces the dialog made on the line above. It stays indeterminate until onPostExecute
        // dismisses it.
        pd = ProgressDialog.show(context, "", "Loading. Please wait...", true);
        pd.setProgress(1);

        AsyncCallWS task = new AsyncCallWS();
        // Started last so that everything its callbacks touch is already set up.
        task.execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow closes this screen directly instead of going through onBackPressed.
        finish();
        return true; // Return true if you handled it
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish(); // Close the activity
    }

    private class AsyncCallWS extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            Log.i(TAG, "onPreExecute");
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.i(TAG, "doInBackground");
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("agent_id", agent_id);
            hashMap.put("txn_key", txn_key);

            WebserviceCall webserviceCall = new WebserviceCall();
            return webserviceCall.serviceRequest("TranHistory", hashMap);
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i(TAG, "onPostExecute");
            L.m2("transHist_success-->", result);
            // Dismissed before parsing, so the spinner closes even when parsing fails.
            pd.dismiss();
            JSONObject resultJsonObject;
            try {
                resultJsonObject = new JSONObject(result);
                tranListHistory = new ArrayList<StatementModelClass>();
                // Success is only the string "0". Code "1" shows the server's response_message and
                // closes the screen. Any other code shows a generic toast and keeps the screen
                // open. A missing response_code makes get throw JSONException, which the catch
                // handles.
                if (resultJsonObject.get("response_code") == null || !resultJsonObject.get("response_code").equals("0")) {
                    if (resultJsonObject.get("response_code") != null && resultJsonObject.get("response_code").equals("1")) {
                        L.toast(context, (String) resultJsonObject.get("response_message"));
                        finish();
                    } else
                        L.toast(context, "Something went wrong !!!");
                    return;
                }
                // Expects TransactionList to be a JSON array. Each row must carry all nine fields
                // read below; otherwise getString throws and no rows are shown.
                JSONArray listJsonArray = (JSONArray) resultJsonObject.get("TransactionList");
                if (listJsonArray.length() > 0) {
                    for (int i = 0; i < listJsonArray.length(); i++) {
                        JSONObject jsonObject = listJsonArray.getJSONObject(i);
                        L.m2("check--1>", jsonObject.toString());
                        StatementModelClass statementModel = new StatementModelClass();

                        statementModel.setTxnId(jsonObject.getString("TxnId"));
                        statementModel.setService(jsonObject.getString("Service"));
                        statementModel.setOperator(jsonObject.getString("Operator"));
                        statementModel.setRechargeNo(jsonObject.getString("RechargeNo"));
                        statementModel.setStatus(jsonObject.getString("Status"));
                        statementModel.setAmount(jsonObject.getString("Amount"));
                        statementModel.setDeductAmt(jsonObject.getString("DeductAmt"));
                        statementModel.setBalanceAmt(jsonObject.getString("BalanceAmt"));
                        statementModel.setTxnDateTime(jsonObject.getString("TxnDateTime"));

                        tranListHistory.add(statementModel);
                        L.m2("check--2>", tranListHistory.toString());
                    }
                    // Attached after the loop, so the list appears only when every row has parsed.
                    transactionHistoryAdapter transactionAdapter = new transactionHistoryAdapter(context, tranListHistory);
                    transactionList.setAdapter(transactionAdapter);
                    L.m2("check--3>", tranListHistory.toString());
                } else {
                    L.toast(context, "No Transaction Available! ");
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Renders StatementModelClass items into txn_statement_item rows. Tapping a row opens
     * ReceiptTransactions with that item's data.
     */
    public class transactionHistoryAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<StatementModelClass> tranListAdd;

        public transactionHistoryAdapter(Context context, ArrayList<StatementModelClass> navItems) {
            mContext = context;
            tranListAdd = navItems;
        }

        @Override
        public int getCount() {
            return tranListAdd.size();
        }

        @Override
        public Object getItem(int position) {
            return tranListAdd.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Always 0, so rows are distinguished by position alone.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Starts from the recycled view and inflates a layout only when none is given. All
            // five text views are rewritten below, so a reused row shows no stale data.
            View view = convertView;
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.txn_statement_item, null);
            }
            TextView ac = view.findViewById(R.id.ac);
            TextView amt = view.findViewById(R.id.amt);
            TextView status = view.findViewById(R.id.status);
            TextView txnId = view.findViewById(R.id.txn_id);
            TextView date = view.findViewById(R.id.date);

            ac.setText("No : " + tranListAdd.get(position).getRechargeNo());
            amt.setText("\u20B9 " + tranListAdd.get(position).getAmount());

            txnId.setText("Txn Id : " + tranListAdd.get(position).getTxnId());
            date.setText("Date : " + tranListAdd.get(position).getTxnDateTime());

            // The comparison ignores case: "Success" or "SUCCESS" turns green, and others such as
            // "Failed" turn black. Setting the colour in both branches matters because rows are
            // recycled.
            if (tranListAdd.get(position).getStatus().equalsIgnoreCase("Success")) {
                status.setText(tranListAdd.get(position).getStatus());
                status.setTextColor(getResources().getColor(R.color.green));
            } else {
                status.setText(tranListAdd.get(position).getStatus());
                status.setTextColor(getResources().getColor(R.color.blackcolor));
            }

            // A new listener is set on each bind, so a reused row opens the item at its current
            // position. ReceiptType "TransactionHistory" tells the receipt screen which list the
            // tap came from.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ReceiptTransactions.class);
                    intent.putExtra("TxnId", tranListAdd.get(position).getTxnId());
                    intent.putExtra("Service", tranListAdd.get(position).getService());
                    intent.putExtra("Operator", tranListAdd.get(position).getOperator());
                    intent.putExtra("RechargeNo", tranListAdd.get(position).getRechargeNo());
                    intent.putExtra("Status", tranListAdd.get(position).getStatus());
                    intent.putExtra("Amount", tranListAdd.get(position).getAmount());
                    intent.putExtra("DeductAmt", tranListAdd.get(position).getDeductAmt());
                    intent.putExtra("BalanceAmt", tranListAdd.get(position).getBalanceAmt());
                    intent.putExtra("TxnDateTime", tranListAdd.get(position).getTxnDateTime());
                    intent.putExtra("ReceiptType", "TransactionHistory");
                    mContext.startActivity(intent);
                }
            });
            return view;
        }
    }
}
