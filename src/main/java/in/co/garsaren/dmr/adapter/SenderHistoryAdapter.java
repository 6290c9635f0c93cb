/*
 * Binds each TransactionModel to a history row showing the number, status, beneficiary, account,
 * amount, mode and creation time. Tapping a row opens RefundLiveStatusActivity when the status is
 * "Failed" in any letter case, and SenderFullHistoryActivity otherwise. Both are passed the
 * transaction number as "TranNo" and the whole transaction as JSON under "object".
 */
package in.co.garsaren.dmr.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.co.garsaren.R;
import in.co.garsaren.dmr.RefundLiveStatusActivity;
import in.co.garsaren.dmr.SenderFullHistoryActivity;
import in.co.garsaren.network.model.dmr.TransactionModel;
import in.co.garsaren.util.Utils;

import java.util.List;

/**
 * One row per past transfer; a tap opens its full details, or its refund and live status when
 * the transfer failed.
 */
public class SenderHistoryAdapter extends RecyclerView.Adapter<SenderHistoryAdapter.Holder> {
    private final List<TransactionModel> list;

    public SenderHistoryAdapter(List<TransactionModel> list) {
        this.list = list;
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dmr_sender_history_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        TransactionModel txn = list.get(position);
        ((TextView) holder.itemView.findViewById(R.id.tv_txn_no)).setText(txn.getTransactionNo() + "   " + txn.getStatus());
        ((TextView) holder.itemView.findViewById(R.id.tv_txn_details)).setText(txn.getBenificiary_Name() + "  " + txn.getBeneAccount()
                + "\n\u20b9 " + txn.getRequestAmount() + "  " + txn.getTransaction_Mode() + "  " + txn.getCreatedOn());
        holder.itemView.setOnClickListener(v -> {
            // The context is taken from the clicked view, because the adapter keeps none.
            Context context = v.getContext();
            // Calling equalsIgnoreCase on the literal means a null status opens
            // SenderFullHistoryActivity rather than throwing.
            Class<?> screen = "Failed".equalsIgnoreCase(txn.getStatus()) ? RefundLiveStatusActivity.class : SenderFullHistoryActivity.class;
            context.startActivity(new Intent(context, screen)
                    .putExtra("TranNo", txn.getTransactionNo())
                    .putExtra("object", Utils.getGson().toJson(txn)));
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
