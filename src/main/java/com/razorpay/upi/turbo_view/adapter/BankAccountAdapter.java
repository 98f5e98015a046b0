/*
 * Builds the rows of a RecyclerView list of fetched bank accounts. Each row shows the bank name,
 * the account number text and whether a UPI PIN is already set. onCreateViewHolder inflates the
 * row layout, and onBindViewHolder fills a row from the account at that position in the shared
 * list. Tapping a row hands its ModelBankAccount to the listener, which must also implement
 * AccountFetchingAndSelectionDialogView.AccountSelectionCallback.
 */
package com.razorpay.upi.turbo_view.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.razorpay.upi.turbo_view.AccountFetchingAndSelectionDialogView;
import com.razorpay.upi.turbo_view.BankErrorListener;
import com.razorpay.upi.turbo_view.R;
import com.razorpay.upi.turbo_view.UtilApp;
import com.razorpay.upi.turbo_view.adapter.viewholder.BankItemViewHolder;
import com.razorpay.upi.turbo_view.databinding.TurboBankWarningBindingBase;
import com.razorpay.upi.turbo_view.model.ModelBank;
import com.razorpay.upi.turbo_view.model.ModelBankAccount;

import java.util.List;

public final class BankAccountAdapter extends RecyclerView.Adapter<BankItemViewHolder> {

  public final Context context;
  public final List<ModelBankAccount> accounts;
  public final BankErrorListener listener;
  public final String placeholder;
  public LayoutInflater inflater;

  /**
   * The raw list is stored as given, with an unchecked cast. Any element that is not a
   * ModelBankAccount fails only when onBindViewHolder reads it.
   */
  public BankAccountAdapter(
      @NonNull Activity context,
      @NonNull List accounts,
      String placeholder,
      BankErrorListener listener) {
    this.context = context;
    this.listener = listener;
    this.accounts = (List<ModelBankAccount>) accounts;
    this.placeholder = placeholder;
  }

  @NonNull
  @Override
  public BankItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // The inflater is taken from the first parent's context and reused for every later row.
    if (inflater == null) {
      inflater = LayoutInflater.from(parent.getContext());
    }
    TurboBankWarningBindingBase binding =
        DataBindingUtil.inflate(
            inflater, R.layout.rzp_turbo_bank_account_item, parent, false);
    return new BankItemViewHolder(binding);
  }

  @Override
  public int getItemCount() {
    return accounts.size();
  }

  public void onBindViewHolder(@NonNull final BankItemViewHolder holder, final int position) {
    ModelBankAccount modelBankAccount = accounts.get(position);
    holder.binding.bankNameText.setText(modelBankAccount.getBank().getName());
    // A type of "credit_card", compared case-insensitively, shows the number through
    // UtilApp.formatMaskedAccountNumber(..., false). Every other type shows the raw number inside
    // the bank-account string. A null type throws NullPointerException here.
    holder.binding.accountNumberText.setText(modelBankAccount.getType().equalsIgnoreCase("credit_card") ?
      context.getString(R.string.rzp_turbo_account_number_credit_card_item,
        UtilApp.formatMaskedAccountNumber(modelBankAccount.getAccountNumber(), false)) :
      context.getString(R.string.rzp_turbo_account_number_bank_account_full_name, modelBankAccount.getAccountNumber()));
    // The logo source is the adapter-wide placeholder, so every row asks ModelBank.loadImage for
    // the same image.
    ModelBank.loadImage(holder.binding.logoImage, placeholder);

    // Both branches set the text, the colour and the icon. This way a recycled row never keeps the
    // PIN state of the account it showed before.
    if (modelBankAccount.getAccountCred().isUpiSet()) {
      holder.binding.warningText.setText(
          context.getString(
              R.string.rzp_turbo_digit_pin_exists,
              String.valueOf(modelBankAccount.getAccountCred().getUpiLength())));
      holder.binding.warningText.setTextColor(
          ContextCompat.getColor(context, R.color.rzp_turbo_green_colour));
      Glide.with(context).load((R.drawable.rzp_turbo_ic_check)).into(holder.binding.warningImage);
    } else {
      holder.binding.warningText.setText(context.getString(R.string.rzp_turbo_upi_pin_set_up_required));
      holder.binding.warningText.setTextColor(
          ContextCompat.getColor(context, R.color.rzp_turbo_warning_colour_yellow));
      Glide.with(context).load(((R.drawable.rzp_turbo_ic_warning))).into(holder.binding.warningImage);
    }
    // The lambda captures the account bound now, and the listener is cast on each click. A
    // listener without AccountSelectionCallback throws ClassCastException only when a row is
    // tapped.
    holder.binding.getRoot().setOnClickListener(v ->
      ((AccountFetchingAndSelectionDialogView.AccountSelectionCallback)listener).onAccountSelected(modelBankAccount));
  }
}
