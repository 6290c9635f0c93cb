/*
 * Lists AEPS transaction report rows in a RecyclerView and opens a receipt screen for completed
 * ones. The adapter keeps its own copy of the rows, and onBindViewHolder fills each row's fields
 * and decides whether the receipt button shows. bindView then attaches click listeners that lead
 * to displayReceipt. displayReceipt parses the row's stored response JSON and starts
 * ReceiptActivity with it, the provider id, the partner logo and the transaction mode read from
 * that JSON.
 */
package misavia.com.aeps_lib;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AEPSAdapterReport extends RecyclerView.Adapter<AEPSAdapterReport.MyViewHolder> {

    private Context context;
    /**
     * A separate list: addAll copies the caller's elements, so later changes to the caller's list
     * are not shown until updateView is called.
     */
    private ArrayList<Aeps_Report_Model> txnHistory = new ArrayList<>();
    /**
     * Filled from the constructor's third argument and passed unchanged into every receipt Intent.
     */
    private String partner_logo;

    AEPSAdapterReport(Context staffActivity, ArrayList<Aeps_Report_Model> bankDetails, String account_statement_comment) {
        context = staffActivity;
        txnHistory.addAll(bankDetails);
        this.partner_logo = account_statement_comment;
    }

    /**
     * Always empties the list before refilling it, so the new rows replace the old ones entirely;
     * notifyDataSetChanged then redraws every row.
     */
    public void updateView(ArrayList<Aeps_Report_Model> bankDetails, boolean isClear) {
        txnHistory.clear();
        txnHistory.addAll(bankDetails);
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.aeps_report_view, parent, false);
        return new AEPSAdapterReport.MyViewHolder(itemView);

    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        Aeps_Report_Model txnDetail = txnHistory.get(position);
        holder.date.setText(txnDetail.getDate());
        holder.transno.setText(txnDetail.getSnd_Trans_No());
        holder.adhaarno.setText(txnDetail.getAadhaar());
        holder.amount.setText(txnDetail.getAmount());
        holder.trans_status.setText(txnDetail.getTrans_status());
        //credit_date
        holder.credit_date.setText(txnDetail.getCredit_date());

        // The receipt button shows only when a response was stored and the status is not exactly
        // "PENDING" (the check is case-sensitive).
        if (!txnDetail.getResponse().isEmpty() && !txnDetail.getTrans_status().equals("PENDING")) {
            holder.receipt.setVisibility(View.VISIBLE);
        } else {
            holder.receipt.setVisibility(View.GONE);
        }
        // A null or empty mobile number is shown as "N/A".
        if (txnDetail.getCustomerMobileNumber() != null && !txnDetail.getCustomerMobileNumber().isEmpty()) {
            holder.customerMobileNo.setText(txnDetail.getCustomerMobileNumber());
        } else {
            holder.customerMobileNo.setText("N/A");
        }
        // Listeners are set again on every bind, so a recycled holder opens the receipt of the row
        // it now shows rather than of an earlier one.
        holder.bindView(txnDetail, null);

    }


    @Override
    public int getItemCount() {
        return txnHistory.size();
    }

    /**
     * View holder class
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        View view;
        private TextView date, transno, adhaarno, amount, trans_status, credit_date, customerMobileNo;
        private Button receipt;

        MyViewHolder(View view) {
            super(view);
            this.view = view;
            date = view.findViewById(R.id.date);
            transno = view.findViewById(R.id.transno);
            adhaarno = view.findViewById(R.id.adhaarno);
            amount = view.findViewById(R.id.amount);
            trans_status = view.findViewById(R.id.trans_status);
            credit_date = view.findViewById(R.id.credit_date);
            receipt = view.findViewById(R.id.receipt);
            customerMobileNo = view.findViewById(R.id.customerMobileNo);
        }

        /**
         * Tapping the whole row and tapping the receipt button do the same thing: both skip
         * PENDING rows and otherwise call displayReceipt.
         */
        void bindView(final Aeps_Report_Model data, final callItem callItem) {


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!data.getTrans_status().equals("PENDING")) {
                        displayReceipt(data);
                    }
                }
            });
            receipt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!data.getTrans_status().equals("PENDING")) {
                        displayReceipt(data);
                    }
                }
            });

        }

        /**
         * A "hold" status in any letter case does nothing, and an empty response shows "PDF not
         * generated". Otherwise the response must be JSON with an "aepsmode" string; if it is not,
         * the JSONException shows "Unknown error occurred!". With aepsmode "X", transMode becomes
         * "AEPS X" and tabKey becomes "X".
         */
        void displayReceipt(Aeps_Report_Model data) {
            if (!data.getTrans_status().equalsIgnoreCase("hold")) {
                if (!TextUtils.isEmpty(data.getResponse())) {
                    try {
                        Intent in = new Intent(context, ReceiptActivity.class);
                        JSONObject responseObj = new JSONObject(data.getResponse());
                        in.putExtra("responseData", responseObj.toString());
                        in.putExtra("provider_id", data.getProvideId());
                        in.putExtra("partner_logo", partner_logo);
                        in.putExtra("transMode", "AEPS " + responseObj.getString("aepsmode"));
                        in.putExtra("tabKey", responseObj.getString("aepsmode"));
                        context.startActivity(in);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AepsHome.showMessage(context, "Unknown error occurred!");
                    }
                } else {
                    AepsHome.showMessage(context, "PDF not generated");
                }
            }
        }
    }

    interface callItem {
        void itemClick(Aeps_Report_Model pojo);
    }

}
