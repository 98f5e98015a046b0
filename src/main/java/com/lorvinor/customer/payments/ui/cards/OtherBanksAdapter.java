/*
 * Keeps its own copy of the banks, replaced whole by setBanks, and binds each position to a row
 * inflated from getItemLayout(). The popular-banks subclass changes only that layout, so both
 * lists share the binding and tap handling. Each row's click handler is set at bind time and
 * captures that row's bank, so a recycled view reports the bank it now shows.
 */
package com.lorvinor.customer.payments.ui.cards;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The banks of the netbanking list, a row each (icon, when it has one, and name); a tap tells the
 * listener the bank's code.
 */
public class OtherBanksAdapter extends RecyclerView.Adapter<OtherBanksAdapter.BankHolder> {

    private final OnBankSelectedListener listener;
    /**
     * A private copy, so later changes to the list passed to setBanks don't reach the adapter.
     */
    private final List<BankItem> banks = new ArrayList<>();

    public OtherBanksAdapter(OnBankSelectedListener listener) {
        this.listener = listener;
    }

    public void setBanks(List<BankItem> bankItems) {
        // Clearing first makes a null argument mean an empty list. The full redraw follows because
        // any position may have changed.
        banks.clear();
        if (bankItems != null) {
            banks.addAll(bankItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return banks.size();
    }

    @NonNull
    @Override
    public BankHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BankHolder(LayoutInflater.from(parent.getContext()).inflate(getItemLayout(), parent, false));
    }

    /** The row's layout. */
    protected int getItemLayout() {
        return R.layout.item_netbanking_bank;
    }

    @Override
    public void onBindViewHolder(@NonNull BankHolder holder, int position) {
        final BankItem bank = banks.get(position);
        holder.nameView.setText(bank.name);
        // findViewById returns null when the layout has no bank_icon view, and then the icon step
        // is skipped.
        if (holder.iconView != null) {
            // An iconRes of 0 hides the icon instead of leaving a recycled row's old image in
            // place.
            if (bank.iconRes != 0) {
                holder.iconView.setImageResource(bank.iconRes);
                holder.iconView.setVisibility(View.VISIBLE);
            } else {
                holder.iconView.setVisibility(View.GONE);
            }
        }
        holder.itemView.setOnClickListener(v -> {
            // With a null listener, taps do nothing.
            if (listener != null) {
                listener.onBankSelected(bank.bankCode);
            }
        });
    }

    static class BankHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final ImageView iconView;

        BankHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.bank_name);
            iconView = itemView.findViewById(R.id.bank_icon);
        }
    }
}
