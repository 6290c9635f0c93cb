/*
 * Fetches the agent's transactions for one day and shows them as a list. onCreate reads the stored
 * agent id and the "date" extra into fields, then starts AsyncCallWS. Its background step sends
 * both values to the "AccountHistory" service, and its UI-thread step parses the reply into
 * StatementModelClass rows for AccountHistoryAdapter. Tapping a row opens ReceiptTransactions with
 * that row's fields. An empty list or a response code of "1" shows a toast and closes the screen.
 */
package in.co.garsaren.walletServices;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountHistoryList extends BaseActivity {

    private String agent_id = "";
    private String DateHistory;
    private ListView transactionList;
    private Context context = null;
    private ArrayList<StatementModelClass> tranListSearch = null;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.txn_search_tran_list_activity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Account History List");

        context = this;
        agent_id = Utils.getData(getApplicationContext(),"agent_id");
        // getExtras() must be non-null, so this screen has to be started with a "date" extra, as
        // AccountHistory does with a trimmed yyyy-MM-dd value.
        DateHistory = getIntent().getExtras().getString("date");

        transactionList = findViewById(R.id.id_transactionList);
        // The request runs off the main thread, and its result reaches the list only through
        // onPostExecute.
        AsyncCallWS task = new AsyncCallWS();
        task.execute();
    }

    @Override
    public boolean onSupportNavigateUp () {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Adapter over the list built in onPostExecute; the constructor keeps a reference to that list
     * rather than a copy.
     */
    public class AccountHistoryAdapter extends BaseAdapter {

        private Context mContext;
        private ArrayList<StatementModelClass> tranListAdd;

        public AccountHistoryAdapter(Context context, ArrayList<StatementModelClass> navItems) {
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
            // Every row reports id 0, so rows are identified by position only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // inflate the layout for each list row
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext)
                        .inflate(R.layout.txn_statement_item, null);
            }
            // A recycled row arrives with the previous row's values, which is why every text, the
            // status colour and the click listener are set again on each call.
            TextView ac = convertView.findViewById(R.id.ac);
            TextView amt = convertView.findViewById(R.id.amt);
            TextView status = convertView.findViewById(R.id.status);
            TextView txnId = convertView.findViewById(R.id.txn_id);
            TextView date = convertView.findViewById(R.id.date);

            ac.setText("No : "+tranListAdd.get(position).getRechargeNo());
            amt.setText("\u20b9 "+tranListAdd.get(position).getAmount());
            txnId.setText("Txn Id : "+tranListAdd.get(position).getTxnId());
            date.setText("Date : "+tranListAdd.get(position).getTxnDateTime());
            // The match ignores case, so "SUCCESS" and "success" both turn green; any other status
            // text is drawn in black.
            if (tranListAdd.get(position).getStatus().equalsIgnoreCase("Success")){
                status.setText(tranListAdd.get(position).getStatus());
                status.setTextColor(getResources().getColor(R.color.green));
            }else {
                status.setText(tranListAdd.get(position).getStatus());
                status.setTextColor(getResources().getColor(R.color.blackcolor));
            }

            // add click listener to each row, pass the item's fields on to the receipt screen
            convertView.setOnClickListener(v -> {
                // position is captured anew on each bind, so a recycled view opens the receipt of
                // the row it currently shows. The eleven row fields are sent along with a fixed
                // ReceiptType of "AccountHistory".
                Intent intent = new Intent(mContext, ReceiptTransactions.class);
                intent.putExtra("TxnId", tranListAdd.get(position).getTxnId());
                intent.putExtra("Service",tranListAdd.get(position).getService());
                intent.putExtra("RechargeNo",tranListAdd.get(position).getRechargeNo());
                intent.putExtra("Amount",tranListAdd.get(position).getAmount());
                intent.putExtra("Margin",tranListAdd.get(position).getMargin());
                intent.putExtra("SerCharge",tranListAdd.get(position).getSerCharge());
                intent.putExtra("NetAmount",tranListAdd.get(position).getNetAmount());
                intent.putExtra("TxnType",tranListAdd.get(position).getTxnType());
                intent.putExtra("FinalAmount",tranListAdd.get(position).getFinalAmount());
                intent.putExtra("Status",tranListAdd.get(position).getStatus());
                intent.putExtra("TxnDateTime",tranListAdd.get(position).getTxnDateTime());
                intent.putExtra("ReceiptType","AccountHistory");
                mContext.startActivity(intent);
            });

            return convertView;
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread;
     * pd is shared between the first and the last.
     */
    private class AsyncCallWS extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {

            pd = new ProgressDialog(context);
            pd = ProgressDialog.show(context, "", "Loading. Please wait...", true);
            pd.setProgress(1);
            // Touching outside hides the spinner while the request keeps running, and the reply is
            // still handled when it arrives.
            pd.setCanceledOnTouchOutside(true);

        }

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("agent_id", agent_id);
            // AccountDate carries the day exactly as it arrived in the intent.
            hashMap.put("AccountDate", DateHistory);

            L.m2("hashMap--->", hashMap.toString());

            WebserviceCall webserviceCall = new WebserviceCall();
            // Only the raw reply string is returned, and all parsing and view work waits for
            // onPostExecute on the UI thread.
            return webserviceCall.serviceRequest("AccountHistory", hashMap);
        }

        @Override
        protected void onPostExecute(String result) {

            L.m2("accHistory_success-->", result);

            // The dialog is dismissed before parsing, so it closes even when the parsing below
            // fails.
            pd.dismiss();
            JSONObject resultJsonObject = null;

            try {
                resultJsonObject = new JSONObject(result);

                // The list is rebuilt from scratch on each reply.
                tranListSearch = new ArrayList<StatementModelClass>();

                // response_code is compared with a String, so the code must arrive as the JSON
                // string "0"; get() throws JSONException when the key is absent, which lands in
                // the catch and leaves the screen empty.
                if (resultJsonObject.get("response_code") != null && resultJsonObject.get("response_code").equals("0")) {

                    StatementModelClass statementModel = null;
                    // The cast requires AccountList to be a JSON array.
                    JSONArray listJsonArray = (JSONArray) resultJsonObject.get("AccountList");
                    if (listJsonArray.length() > 0 && !listJsonArray.equals(null)) {
                        // getString throws when a row lacks any of the eleven keys. The catch then
                        // skips the setAdapter call below, so the screen shows no rows at all
                        // rather than a partial list.
                        for (int i = 0; i < listJsonArray.length(); i++) {
                            JSONObject jsonObject = listJsonArray.getJSONObject(i);

                            L.m2("success--1>", jsonObject.toString());

                            statementModel = new StatementModelClass();

                            statementModel.setTxnId(jsonObject.getString("TxnId"));
                            statementModel.setService(jsonObject.getString("Service"));
                            statementModel.setRechargeNo(jsonObject.getString("RechargeNo"));
                            statementModel.setAmount(jsonObject.getString("Amount"));
                            statementModel.setMargin(jsonObject.getString("Margin"));
                            statementModel.setSerCharge(jsonObject.getString("SerCharge"));
                            statementModel.setNetAmount(jsonObject.getString("NetAmount"));
                            statementModel.setTxnType(jsonObject.getString("TxnType"));
                            statementModel.setFinalAmount(jsonObject.getString("FinalAmount"));
                            statementModel.setStatus(jsonObject.getString("Status"));
                            statementModel.setTxnDateTime(jsonObject.getString("TxnDateTime"));

                            tranListSearch.add(statementModel);

                        }
                        // The adapter is attached only once, after every row has parsed.
                        transactionList.setAdapter(new AccountHistoryAdapter(context, tranListSearch));
                    } else {
                        // An empty array counts as no data: a toast is shown, then the screen
                        // closes.
                        L.toast(context, "No Transaction Available! ");
                        finish();
                    }

                } else if (resultJsonObject.get("response_code") != null && resultJsonObject.get("response_code").equals("1")) {
                    // Code "1" shows the server's response_message and closes the screen; any
                    // other code only toasts and leaves the empty list open.
                    L.toast(context, (String) resultJsonObject.get("response_message"));
                    finish();
                } else {
                    L.toast(context, "Something went wrong !!!");
                }
            } catch (JSONException e) {
                // Malformed JSON is only logged, so the user sees an empty list with no message.
                e.printStackTrace();
            }
        }
    }

}
