/*
 * Loads the logged-in agent's fund request history from a web service and shows it as a list,
 * where tapping a row opens a detail screen for that request. onCreateView reads agent_id and
 * txn_key from stored data and starts FundHistoryAsync. Its background step sends agent_id to the
 * "FundRequestList" service. onPostExecute parses the JSON reply into StatementModelClass objects
 * in fundHistoryList and hands them to FundHistoryAdapter. The progress dialog pd is shared state:
 * onPreExecute shows it and onPostExecute dismisses it, both on the UI thread and in that order.
 */
package in.co.garsaren.walletServices;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import in.co.garsaren.util.BaseFragment;
import in.co.garsaren.util.L;
import in.co.garsaren.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FundHistoryFragment extends BaseFragment {
    private ListView transactionList;
    private TextView nodata;
    private Communicator comm;
    /**
     * txn_key starts empty and is overwritten in onCreateView, but only agent_id is sent in the
     * request.
     */
    private String txn_key = "", agent_id;
    private ProgressDialog pd;
    /**
     * Stays null until the first reply parses, then is replaced by a new list on every reply.
     */
    private ArrayList<StatementModelClass> fundHistoryList = null;
    private Context context;
    private SharedPreferences sharedPreferences;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement Communicator, or this cast throws ClassCastException
        // when the fragment attaches.
        this.comm = (Communicator) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.txn_balance_request_fund_history_fragment, container, false);
        // Kept in a field because the task callbacks and the adapter run after this method returns
        // and need it for dialogs, toasts and inflating rows.
        context = getActivity();
        agent_id = Utils.getData(context, "agent_id");
        txn_key = Utils.getData(context, "txn_key");
        transactionList = view.findViewById(R.id.transactionList);
        nodata = view.findViewById(R.id.nodata);
        // An AsyncTask instance can run only once, so a new one is made here; each time the view
        // is recreated, the list is requested again.
        FundHistoryAsync fundHistoryAsync = new FundHistoryAsync();
        fundHistoryAsync.execute();
        return view;

    }

    private class FundHistoryAsync extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {

            pd = new ProgressDialog(context);
            pd = ProgressDialog.show(context, "", "Loading. Please wait...", true);
            pd.setProgress(1);
            // Tapping outside closes the spinner without stopping the request, so onPostExecute
            // still runs and dismisses an already closed dialog.
            pd.setCanceledOnTouchOutside(true);
        }

        // Fetches the agent's fund request list from the web service
        @Override
        protected String doInBackground(Void... params) {

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("agent_id", agent_id);
            L.m2("hashMap--->", hashMap.toString());
            return new WebserviceCall().serviceRequest("FundRequestList", hashMap);
        }


        @Override
        protected void onPostExecute(String result) {

            L.m2("fundHistory_success-->", result);
            // Dismissed before parsing, so the spinner closes even when parsing fails and the
            // catch path is taken.
            pd.dismiss();

            try {
                JSONObject resultJsonObject = new JSONObject(result);
                // A fresh list per reply, so rows from an earlier load are never mixed in.
                fundHistoryList = new ArrayList<>();

                // The code must be the string "0" for success or "1" for a server message; any
                // other value, such as a numeric 0, shows the generic toast. If the key is absent,
                // get throws JSONException and control lands in the catch with no toast.
                if (resultJsonObject.get("response_code") != null && resultJsonObject.get("response_code").equals("0")) {
                    // The cast expects FundReportList to hold a JSON array.
                    JSONArray listJsonArray = (JSONArray) resultJsonObject.get("FundReportList");

                    // An empty array only shows a toast, and the list view keeps no adapter.
                    if (listJsonArray.length() > 0 && !listJsonArray.equals(null)) {
                        for (int i = 0; i < listJsonArray.length(); i++) {
                            JSONObject jsonObject = listJsonArray.getJSONObject(i);
                            L.m2("fundHistory_success--1>", jsonObject.toString());
                            StatementModelClass statementModel = new StatementModelClass();
                            // getString throws if any key is missing, so one incomplete entry
                            // abandons the whole list and nothing is shown. Non-string values such
                            // as a numeric Amount come back as their text form.
                            statementModel.setFundTransactionId(jsonObject.getString("TransactionId"));
                            statementModel.setFundModeofPayment(jsonObject.getString("ModeofPayment"));
                            statementModel.setFundAmount(jsonObject.getString("Amount"));
                            statementModel.setFundBankName(jsonObject.getString("BankName"));
                            statementModel.setFundAccountNo(jsonObject.getString("AccountNo"));
                            statementModel.setFundBranchName(jsonObject.getString("BranchName"));
                            statementModel.setFundBranchCity(jsonObject.getString("BranchCity"));
                            statementModel.setFundChequeDDDate(jsonObject.getString("ChequeDDDate"));
                            statementModel.setFundChequeDDNo(jsonObject.getString("ChequeDDNo"));
                            statementModel.setFundDepositDate(jsonObject.getString("DepositDate"));
                            statementModel.setFundRemark(jsonObject.getString("Remark"));
                            statementModel.setFundApprovedBy(jsonObject.getString("ApprovedBy"));
                            statementModel.setFundApprovedDate(jsonObject.getString("ApprovedDate"));
                            statementModel.setFundStatus(jsonObject.getString("Status"));
                            statementModel.setFundBankTxnId(jsonObject.getString("BankTxnId"));
                            statementModel.setFundDeclineReason(jsonObject.getString("DeclineReason"));
                            fundHistoryList.add(statementModel);
                        }
                        // The adapter is attached only after every entry has parsed.
                        transactionList.setAdapter(new FundHistoryAdapter(context, fundHistoryList));
                    } else {
                        L.toast(context, "No Transaction Available! ");
                    }

                } else if (resultJsonObject.get("response_code") != null && resultJsonObject.get("response_code").equals("1")) {
                    // The cast requires response_message to be a JSON string.
                    L.toast(context, (String) resultJsonObject.get("response_message"));
                } else {
                    L.toast(context, "Something went wrong !!!");
                }
            } catch (JSONException e) {
                // A parse failure only prints a stack trace, so the user sees the spinner close
                // and nothing else.
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds each StatementModelClass to a fund_history_items row and opens FundHistoryFullActivity
     * with that entry's fields when the row is tapped.
     */
    public class FundHistoryAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<StatementModelClass> fundHistoryArrayData = new ArrayList<>();

        public FundHistoryAdapter(Context context, ArrayList<StatementModelClass> fundHistoryArray) {
            this.context = context;
            // Keeps the caller's list by reference, replacing the empty list created at
            // declaration.
            this.fundHistoryArrayData = fundHistoryArray;
        }

        @Override
        public int getCount() {
            return fundHistoryArrayData.size();
        }

        @Override
        public Object getItem(int position) {
            return fundHistoryArrayData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder;
            // A row is inflated only when the ListView offers no recycled view. A recycled row
            // brings its ViewHolder in the tag, so findViewById runs once per inflated row.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.fund_history_items, parent, false);
                holder = new ViewHolder(row);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }
            holder.fund_item_txn_id.setText("Txn Id : " + fundHistoryArrayData.get(position).getFundTransactionId());
            holder.fund_item_date_time.setText("Date : " + fundHistoryArrayData.get(position).getFundDepositDate());
            holder.fund_item_pay_mode.setText(fundHistoryArrayData.get(position).getFundModeofPayment());
            // For example, an Amount of "500" displays as "₹ 500".
            holder.fund_item_amount.setText("₹ " + fundHistoryArrayData.get(position).getFundAmount());

            // The match is exact and case-sensitive, so "approved" gets the default color. Both
            // branches set a color because a recycled row would otherwise keep the green of an
            // earlier approved entry.
            if (fundHistoryArrayData.get(position).getFundStatus().equals("Approved")) {
                holder.fund_item_status.setText(fundHistoryArrayData.get(position).getFundStatus());
                holder.fund_item_status.setTextColor(getResources().getColor(R.color.green));
            } else {
                holder.fund_item_status.setText(fundHistoryArrayData.get(position).getFundStatus());
                holder.fund_item_status.setTextColor(getResources().getColor(R.color.textColor));
            }

            // The listener is set again on every bind, so a recycled row opens the entry for its
            // current position rather than the one it first showed.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, FundHistoryFullActivity.class);
                    // The extra keys repeat the JSON field names, so one name identifies each
                    // field both in the reply and in the intent.
                    intent.putExtra("TransactionId", fundHistoryArrayData.get(position).getFundTransactionId());
                    intent.putExtra("ModeofPayment", fundHistoryArrayData.get(position).getFundModeofPayment());
                    intent.putExtra("Amount", fundHistoryArrayData.get(position).getFundAmount());
                    intent.putExtra("BankName", fundHistoryArrayData.get(position).getFundBankName());
                    intent.putExtra("AccountNo", fundHistoryArrayData.get(position).getFundAccountNo());
                    intent.putExtra("BranchName", fundHistoryArrayData.get(position).getFundBranchName());
                    intent.putExtra("BranchCity", fundHistoryArrayData.get(position).getFundBranchCity());
                    intent.putExtra("ChequeDDDate", fundHistoryArrayData.get(position).getFundChequeDDDate());
                    intent.putExtra("ChequeDDNo", fundHistoryArrayData.get(position).getFundChequeDDNo());
                    intent.putExtra("DepositDate", fundHistoryArrayData.get(position).getFundDepositDate());
                    intent.putExtra("Remark", fundHistoryArrayData.get(position).getFundRemark());
                    intent.putExtra("ApprovedBy", fundHistoryArrayData.get(position).getFundApprovedBy());
                    intent.putExtra("ApprovedDate", fundHistoryArrayData.get(position).getFundApprovedDate());
                    intent.putExtra("Status", fundHistoryArrayData.get(position).getFundStatus());
                    intent.putExtra("BankTxnId", fundHistoryArrayData.get(position).getFundBankTxnId());
                    intent.putExtra("DeclineReason", fundHistoryArrayData.get(position).getFundDeclineReason());
                    context.startActivity(intent);
                }
            });
            return row;
        }


        /**
         * Holds the five TextViews of one row so that binding skips view lookups.
         */
        class ViewHolder {
            private TextView fund_item_txn_id;
            private TextView fund_item_date_time;
            private TextView fund_item_pay_mode;
            private TextView fund_item_amount;
            private TextView fund_item_status;

            public ViewHolder(View v) {
                fund_item_txn_id = v.findViewById(R.id.fund_item_txn_id);
                fund_item_date_time = v.findViewById(R.id.fund_item_date_time);
                fund_item_pay_mode = v.findViewById(R.id.fund_item_pay_mode);
                fund_item_amount = v.findViewById(R.id.fund_item_amount);
                fund_item_status = v.findViewById(R.id.fund_item_status);
            }
        }
    }

    /**
     * Declares no methods, so it only serves as the type the host activity is cast to in onAttach;
     * nothing is called through comm.
     */
    public interface Communicator {
    }
}
