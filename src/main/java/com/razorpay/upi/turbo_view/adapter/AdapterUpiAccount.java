/*
 * Shows UPI accounts in a RecyclerView, one row per account with bank logo, bank name and an
 * account number line, and reports the tapped account through an ItemClick callback. When a list
 * is given, rows bind from it and a check icon follows the tapped row; itemChecked and
 * lastCheckedItem keep that choice across binds. When the list is null, one row shows selectedVpa.
 * onCreateViewHolder inflates the row layout through data binding, and onBindViewHolder fills it
 * on each bind.
 */
package com.razorpay.upi.turbo_view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.razorpay.upi.UpiAccount;
import com.razorpay.upi.turbo_view.ItemClick;
import com.razorpay.upi.turbo_view.R;
import com.razorpay.upi.turbo_view.UtilApp;
import com.razorpay.upi.turbo_view.adapter.viewholder.ViewHolderVpaItem;
import com.razorpay.upi.turbo_view.databinding.RzpTurboVpaItemBinding;
import com.razorpay.upi.turbo_view.model.ModelBank;

import java.util.ArrayList;
import java.util.Objects;

public class AdapterUpiAccount extends RecyclerView.Adapter<ViewHolderVpaItem> {

    private Context context;
    private ArrayList<UpiAccount> vpaList;
    private UpiAccount selectedVpa;
    /**
     * Adapter position that is drawn with the check icon. Starting at 0 marks the first row before
     * any tap.
     */
    private int itemChecked = 0;
    /**
     * Position that held the check before the latest tap, kept so that row can be redrawn
     * unchecked.
     */
    private int lastCheckedItem = 0;

    private Boolean isTPV;

    /**
     * Created from the first parent's context and reused for every later holder.
     */
    private LayoutInflater layoutInflater;
    private ItemClick<UpiAccount> vpaItemClick;

    public AdapterUpiAccount(Context context, ArrayList<UpiAccount> vpaList, UpiAccount selectedVpa, ItemClick<UpiAccount> vpaItemClick, Boolean isTPV) {
        this.context = context;
        this.vpaList = vpaList;
        this.selectedVpa = selectedVpa;
        this.vpaItemClick = vpaItemClick;
        this.isTPV = isTPV;
    }

    @Override
    public int getItemCount() {
        // With a null list and a selectedVpa the count is 1. An empty list gives 0, so
        // onBindViewHolder never runs.
        return (vpaList != null ? vpaList.size() : (selectedVpa != null ? 1 : 0));
    }

    @Override
    public void onBindViewHolder(ViewHolderVpaItem item, int position) {
        if (vpaList != null && !vpaList.isEmpty()) {
            // Set on every bind because a recycled holder still shows the previous row's icon.
            int drawable = (item.getAdapterPosition() == itemChecked) ? R.drawable.rzp_turbo_ic_check_with_background : R.drawable.rzp_turbo_unchecked_vpa;
            item.binding.ivCheck.setImageResource(drawable);
            if (isTPV) {
                item.binding.ivCheck.setVisibility(View.GONE);
            }
            ModelBank.loadImage(item.binding.ivLogo, vpaList.get(position).getBankLogoURL());
            item.binding.tvBankName.setText(vpaList.get(position).getBankName());
            // A type of credit_card, in any letter case, shows a masked number through UtilApp.
            // Other types show the account number as it is.
            item.binding.tvAccNumber.setText(vpaList.get(position).getType().equalsIgnoreCase("credit_card") ? context.getString(R.string.rzp_turbo_account_number_credit_card_item, UtilApp.formatMaskedAccountNumber(vpaList.get(position).getAccountNumber(), false)) : context.getString(R.string.rzp_turbo_account_number_bank_account_item, vpaList.get(position).getAccountNumber()));

            // Moves the check: the old position is saved, the new one taken and the callback told,
            // then both rows are redrawn. Tapping the checked row redraws it twice.
            item.binding.clParentVpa.setOnClickListener(v -> {
                lastCheckedItem = itemChecked;
                itemChecked = item.getAdapterPosition();
                vpaItemClick.onClick(item.getAdapterPosition(), vpaList.get(position));
                notifyItemChanged(lastCheckedItem);
                notifyItemChanged(itemChecked);
            });
        } else {
            // Reached only for a null list, where the count is 1 only when selectedVpa is set.
            ModelBank.loadImage(item.binding.ivLogo, Objects.requireNonNull(selectedVpa).getBankLogoURL());
            item.binding.tvBankName.setText(selectedVpa.getBankName());
            item.binding.tvAccNumber.setText(selectedVpa.getType().equalsIgnoreCase("credit_card") ? context.getString(R.string.rzp_turbo_account_number_credit_card_item, UtilApp.formatMaskedAccountNumber(selectedVpa.getAccountNumber(), false)) : context.getString(R.string.rzp_turbo_account_number_bank_account_item, selectedVpa.getAccountNumber()));
            // The single row reports selectedVpa and changes no check state.
            item.binding.clParentVpa.setOnClickListener(v -> vpaItemClick.onClick(item.getAdapterPosition(), selectedVpa));
        }
    }

    @Override
    public ViewHolderVpaItem onCreateViewHolder(ViewGroup parent, int itemType) {
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }
        // attachToRoot is false because RecyclerView attaches item views itself.
        RzpTurboVpaItemBinding binding = DataBindingUtil.inflate(layoutInflater, R.layout.rzp_turbo_vpa_item, parent, false);
        return new ViewHolderVpaItem(binding);
    }

}
