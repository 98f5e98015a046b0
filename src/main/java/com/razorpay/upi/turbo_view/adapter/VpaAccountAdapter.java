/*
 * Shows UPI accounts in one of two modes. When accounts is non-null, each row has a check icon,
 * and a tap moves the check to that row before the listener is told. When accounts is null, a
 * single row shows singleAccount. selectedPosition starts at 0, so the first account appears
 * checked until another row is tapped.
 */
package com.razorpay.upi.turbo_view.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.razorpay.upi.UpiAccount;
import com.razorpay.upi.turbo_view.IndexedCallback;
import com.razorpay.upi.turbo_view.R;
import com.razorpay.upi.turbo_view.UtilApp;
import com.razorpay.upi.turbo_view.adapter.viewholder.VpaItemViewHolder;
import com.razorpay.upi.turbo_view.databinding.ListItemBinding;
import com.razorpay.upi.turbo_view.model.ModelBank;

import java.util.ArrayList;

public final class VpaAccountAdapter extends RecyclerView.Adapter {

  public final Context context;
  public final ArrayList<UpiAccount> accounts;
  public final UpiAccount singleAccount;
  public final IndexedCallback<UpiAccount> listener;
  public final Boolean hideCheck;
  public LayoutInflater inflater;
  /**
   * These indexes are only valid in list mode. The click handler updates them and they decide
   * which row gets the checked icon.
   */
  public int selectedPosition = 0;
  public int previousPosition = 0;

  public VpaAccountAdapter(
      @NonNull Activity context,
      ArrayList<UpiAccount> accounts,
      UpiAccount account,
      IndexedCallback<UpiAccount> listener, Boolean hideCheck) {
    this.context = context;
    this.accounts = accounts;
    this.singleAccount = account;
    this.listener = listener;
    this.hideCheck = hideCheck;
  }

  @Override
  public int getItemCount() {
    // A non-null but empty list gives zero rows, so singleAccount is shown only when accounts is
    // null. With both null, nothing is shown.
    if (accounts != null) {
      return accounts.size();
    } else if (singleAccount != null) {
      return 1;
    }
    return 0;
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    if (inflater == null) {
      inflater = LayoutInflater.from(parent.getContext());
    }
    ListItemBinding binding = (ListItemBinding) DataBindingUtil.inflate(
        inflater,
        R.layout.rzp_turbo_vpa_item,
        parent,
        false);
    return new VpaItemViewHolder(binding);
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    onBindViewHolder((VpaItemViewHolder) holder, position);
  }

  public void onBindViewHolder(@NonNull final VpaItemViewHolder holder, final int position) {
    if (accounts != null && !accounts.isEmpty()) {
      // The checked image goes to the row whose adapter position equals selectedPosition. All
      // other rows get the unchecked image.
      int checkImage = R.drawable.rzp_turbo_unchecked_vpa;
      checkImage = (holder.getAdapterPosition() == selectedPosition) ?
          R.drawable.rzp_turbo_ic_check_with_background : checkImage;
      holder.binding.leadingIcon.setImageResource(checkImage);
      // A null hideCheck throws NullPointerException when unboxed. When the flag is true, the icon
      // is hidden on every list row.
      if (hideCheck) {
        holder.binding.leadingIcon.setVisibility(View.GONE);
      }
      ModelBank.loadImage(holder.binding.trailingIcon, accounts.get(position).getBankLogoURL());
      holder.binding.secondaryText.setText(accounts.get(position).getBankName());
      // Credit cards show a number masked with false, and other types show the full number. A null
      // type throws here.
      holder.binding.primaryText.setText(
          accounts.get(position).getType().equalsIgnoreCase("credit_card")
          ? context.getString(R.string.rzp_turbo_account_number_credit_card_item,
          UtilApp.formatMaskedAccountNumber(accounts.get(position).getAccountNumber(),
              false)) :
            context.getString(R.string.rzp_turbo_account_number_bank_account_item,
                accounts.get(position).getAccountNumber()));

      holder.binding.rootLayout.setOnClickListener(
          v -> {
            // Example: row 0 is checked and row 3 is tapped. selectedPosition becomes 3 and the
            // listener receives index 3. Rows 0 and 3 are then rebound with the unchecked and
            // checked images.
            previousPosition = selectedPosition;
            selectedPosition = holder.getAdapterPosition();
            listener.onItemAction(holder.getAdapterPosition(), accounts.get(position));
            notifyItemChanged(previousPosition);
            notifyItemChanged(selectedPosition);
          });
    } else {
      // No account list: show the single account
      ModelBank.loadImage(holder.binding.trailingIcon, singleAccount.getBankLogoURL());
      holder.binding.secondaryText.setText(singleAccount.getBankName());
      holder.binding.primaryText.setText(
          singleAccount.getType().equalsIgnoreCase("credit_card") ?
          context.getString(R.string.rzp_turbo_account_number_credit_card_item,
              UtilApp.formatMaskedAccountNumber(singleAccount.getAccountNumber(), false)) :
          context.getString(R.string.rzp_turbo_account_number_bank_account_item,
              singleAccount.getAccountNumber()));
      // The single row has no check state to update. The tap only reports singleAccount with the
      // row's adapter position, which is 0.
      holder.binding.rootLayout.setOnClickListener(
          v -> listener.onItemAction(holder.getAdapterPosition(), singleAccount));
    }
  }
}
