/*
 * Fetches the transactions for one connection number from the "SearchTran" web service and lists
 * them, opening a receipt screen when a row is tapped. onCreate reads the agent id and key through
 * Utils, takes the connection number from the launching intent's "connNo" extra, shows a blocking
 * progress dialog and starts AsyncCallWS. The task builds and sends the request off the main
 * thread. onPostExecute then dismisses that same dialog, parses the JSON into StatementModelClass
 * rows and binds them through SearchTransactionAdapter. The dialog and list view must exist before
 * the task starts, since onPostExecute uses both.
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

public class SearchTranList extends BaseActivity {

    private ProgressDialog pd;
    /**
     * Filled in onCreate before the task starts, then read on the background thread when the
     * request map is built.
     */
    private String agent_id = "";
    private String txn_key = "";
    private String connesctionNo;
    private SharedPreferences sharedPreferences = null;
    private Context context = null;
    private ListView transactionList;
    /**
     * Rebuilt on each response and handed to the adapter, which keeps this same list object rather
     * than a copy of its own.
     */
    private ArrayList<StatementModelClass> tranListSearch = null;
    private String TAG = "Response";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.txn_search_tran_list_activity);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle("Transaction History");
        context = this;
        agent_id = Utils.getData(this, "agent_id");
        txn_key = Utils.getData(context, "txn_key");
        // requireNonNull throws if the activity was started without any extras, so the caller must
        // pass "connNo"; if the bundle exists but lacks the key, the value is null.
        connesctionNo = Objects.requireNonNull(getIntent().getExtras()).getString("connNo");
        transactionList = findViewById(R.id.id_transactionList);

        pd = new ProgressDialog(context);
        // The dialog returned by show replaces the one built on the line above. It is
        // indeterminate and stays up until onPostExecute dismisses it.
        pd = ProgressDialog.show(context, "", "Loading. Please wait...", true);
        pd.setProgress(1);

        // The task is started last so that pd, transactionList and the three request values are
        // all set when its callbacks run.
        AsyncCallWS task = new AsyncCallWS();
        task.execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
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
            hashMap.put("connection_no", connesctionNo);

            WebserviceCall webserviceCall = new WebserviceCall();
            return webserviceCall.serviceRequest("SearchTran", hashMap);
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i(TAG, "onPostExecute");
            L.m2("transSearch_success-->", result);
            // Dismissed before any parsing, so the spinner closes whatever happens below.
            pd.dismiss();
            JSONObject resultJsonObject;
            try {
                resultJsonObject = new JSONObject(result);
                tranListSearch = new ArrayList<>();
                // Only the string "0" counts as success. Code "1" shows the server's
                // response_message and closes the screen. Any other code shows a generic toast and
                // leaves the screen open. If response_code is absent from the JSON, get throws
                // JSONException and control ends in the catch.
                if (resultJsonObject.get("response_code") == null || !resultJsonObject.get("response_code").equals("0")) {
                    if (resultJsonObject.get("response_code") != null && resultJsonObject.get("response_code").equals("1")) {
                        L.toast(context, (String) resultJsonObject.get("response_message"));
                        finish();
                    } else
                        L.toast(context, "Something went wrong !!!");
                    return;
                }
                // The cast expects TransactionList to be a JSON array. getString below throws
                // JSONException if a row lacks any of the nine fields.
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

                        tranListSearch.add(statementModel);
                        L.m2("check--2>", tranListSearch.toString());
                    }
                    // The adapter is attached only after every row has parsed, so one bad row
                    // leaves the list empty.
                    SearchTransactionAdapter transactionAdapter = new SearchTransactionAdapter(context, tranListSearch);
                    transactionList.setAdapter(transactionAdapter);
                    L.m2("check--3>", tranListSearch.toString());
                } else if (listJsonArray.equals(null)) {
                    L.toast(context, "No Transaction Available! ");
                    finish();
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
     * Binds each StatementModelClass to a txn_statement_item row and starts ReceiptTransactions
     * for the row that is tapped.
     */
    public class SearchTransactionAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<StatementModelClass> tranListAdd;

        public SearchTransactionAdapter(Context context, ArrayList<StatementModelClass> navItems) {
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
            // Every row reports id 0, so rows are told apart by position only.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            // Inflates a layout only when no recycled view is given. Otherwise it reuses that
            // view, and all five fields are rewritten below.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.txn_statement_item, null);
            } else {
                view = convertView;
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

            // The match ignores case, so "SUCCESS" or "success" shows green and anything else,
            // such as "Pending", shows black. Both branches set the colour so that a recycled row
            // never keeps the previous row's colour.
            if (tranListAdd.get(position).getStatus().equalsIgnoreCase("Success")) {
                status.setText(tranListAdd.get(position).getStatus());
                status.setTextColor(getResources().getColor(R.color.green));
            } else {
                status.setText(tranListAdd.get(position).getStatus());
                status.setTextColor(getResources().getColor(R.color.blackcolor));
            }

            // The listener is replaced on each bind, so a recycled view opens the record at its
            // current position. All nine fields travel as extras, and ReceiptType
            // "SearchTransaction" marks which screen the receipt came from.
            view.setOnClickListener((View v) -> {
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
                intent.putExtra("ReceiptType", "SearchTransaction");
                mContext.startActivity(intent);
            });
            return view;
        }
    }
}
