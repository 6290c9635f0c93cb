/*
 * Binds each SenderBeneficiary in the given list to a dmr_beneficiary_item row that shows name,
 * account and IFSC. The row's pay, verify and delete buttons pass that beneficiary to the
 * BeneficiaryListener. The list is held by reference, so its owner must notify the adapter after
 * changing it.
 */
package in.co.garsaren.dmr.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.co.garsaren.R;
import in.co.garsaren.network.model.dmr.SenderBeneficiary;

import java.util.List;

/**
 * One row per beneficiary, with pay, verify and delete handed to the listener.
 */
public class BeneficiaryListAdapter extends RecyclerView.Adapter<BeneficiaryListAdapter.Holder> {
    private final List<SenderBeneficiary> list;
    private final BeneficiaryListener listener;

    public BeneficiaryListAdapter(List<SenderBeneficiary> list, BeneficiaryListener listener) {
        this.list = list;
        this.listener = listener;
    }

    /**
     * Keeps no view references; onBindViewHolder looks up the row's views on every bind.
     */
    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dmr_beneficiary_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        SenderBeneficiary bene = list.get(position);
        ((TextView) holder.itemView.findViewById(R.id.tv_bene_name)).setText(bene.getName());
        ((TextView) holder.itemView.findViewById(R.id.tv_bene_account)).setText(bene.getAccountNumber() + "  " + bene.getIfsc());
        // Listeners are set again on every bind, so a recycled row always reports the beneficiary
        // now at its position.
        holder.itemView.findViewById(R.id.btn_pay).setOnClickListener(v -> listener.payNow(bene));
        holder.itemView.findViewById(R.id.btn_verify).setOnClickListener(v -> listener.verifyBeneAccount(bene));
        holder.itemView.findViewById(R.id.btn_delete).setOnClickListener(v -> listener.deleteBene(bene));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Implemented by the list's owner; each method receives the beneficiary of the row whose
     * button was pressed.
     */
    public interface BeneficiaryListener {
        void payNow(SenderBeneficiary bene);

        void verifyBeneAccount(SenderBeneficiary bene);

        void deleteBene(SenderBeneficiary bene);
    }
}
