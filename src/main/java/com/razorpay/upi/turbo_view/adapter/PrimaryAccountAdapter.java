/*
 * Lists linked UpiAccounts and marks one as primary, at index selectedPosition. Tapping a row's
 * content reports the account through selectListener. Tapping its primary area moves the mark,
 * rebinds the old and new rows, and then reports through primaryListener. Rows read their index
 * from holder.getAdapterPosition() rather than from the bind argument.
 */
package com.razorpay.upi.turbo_view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.razorpay.upi.UpiAccount;
import com.razorpay.upi.turbo_view.IndexedCallback;
import com.razorpay.upi.turbo_view.R;
import com.razorpay.upi.turbo_view.UtilApp;
import com.razorpay.upi.turbo_view.adapter.viewholder.LinkedVpaViewHolder;
import com.razorpay.upi.turbo_view.databinding.LinkedVpaItemBinding;

import java.util.ArrayList;

public final class PrimaryAccountAdapter extends RecyclerView.Adapter {

  public final Context context;
  public final ArrayList<UpiAccount> accounts;
  public final IndexedCallback<UpiAccount> selectListener;
  public final IndexedCallback<UpiAccount> primaryListener;
  public LayoutInflater inflater;
  public int selectedPosition;
  public int previousPosition;

  /**
   * The position argument sets the primary row shown at start. A value of -1 means none; the click
   * handler skips redrawing a previous row in that case.
   */
  public PrimaryAccountAdapter(Context context, int position,
                               ArrayList<UpiAccount> accounts,
                               IndexedCallback<UpiAccount> selectListener,
                               IndexedCallback<UpiAccount> primaryListener) {
    this.context = context;
    this.accounts = accounts;
    selectedPosition = position;
    previousPosition = position;
    this.selectListener = selectListener;
    this.primaryListener = primaryListener;
  }

  public void bindAccount(@NonNull final LinkedVpaViewHolder holder) {
    UpiAccount account = accounts.get(holder.getAdapterPosition());
    // When the bank logo URL fails to load, Glide shows the bank placeholder URL instead.
    Glide.with(context)
        .load(account.getBankLogoURL())
        .error(account.getBankPlaceholderUrl())
        .into(holder.binding.ivLogo);

    // Credit cards show a masked number, with true passed to the formatter. Bank accounts show the
    // full number inside a string resource. The next statement adds the credit-card bank-name
    // format in the same way.
    holder.binding.tvAccNumber.setText("credit_card".equalsIgnoreCase(account.getType()) ?
      UtilApp.formatMaskedAccountNumber(
        account.getAccountNumber(), true) :
      context.getString(R.string.rzp_turbo_account_number_bank_account_item,
        account.getAccountNumber()));

    holder.binding.tvBankName.setText("credit_card".equalsIgnoreCase(account.getType()) ?
      context.getString(R.string.rzp_turbo_bank_name_for_credit_card,
        account.getBankName()) : account.getBankName());


    // Each branch sets the icon, the text and the colour. This keeps a recycled row from showing
    // another row's primary state.
    if (selectedPosition == holder.getAdapterPosition()) {
      holder.binding.ivCheck.setImageResource(R.drawable.rzp_turbo_ic_check_with_background_blue);
      holder.binding.tvSetAsPrimary.setText(R.string.rzp_turbo_primary_account);
      holder.binding.tvSetAsPrimary.setTextColor(ContextCompat.getColor(context, R.color.rzp_turbo_link_colour_dull_blue));
    } else {
      holder.binding.ivCheck.setImageResource(R.drawable.rzp_turbo_ic_check_mark_grey);
      holder.binding.tvSetAsPrimary.setText(R.string.rzp_turbo_set_as_primary);
      holder.binding.tvSetAsPrimary.setTextColor(ContextCompat.getColor(context, R.color.rzp_turbo_light_grey));
    }

    holder.binding.clContent.setOnClickListener(v -> selectListener.onItemAction(holder.getAdapterPosition(), account));
    holder.binding.clPrimary.setOnClickListener(v -> {
      // Example: the primary is row 2 and row 4's primary area is tapped. previousPosition becomes
      // 2 and selectedPosition becomes 4. Rows 2 and 4 are then rebound, so row 2 turns grey and
      // reads "set as primary".
      previousPosition = selectedPosition;
      selectedPosition = holder.getAdapterPosition();
      if (previousPosition != -1) {
        notifyItemChanged(previousPosition);
      }
      notifyItemChanged(selectedPosition);
      primaryListener.onItemAction(holder.getAdapterPosition(), account);
    });
  }

  @Override
  public int getItemCount() {
    return accounts.size();
  }


  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    bindAccount((LinkedVpaViewHolder) holder);
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    if (inflater == null) {
      // The inflater comes from the adapter's context, not the parent's. It is created once and
      // reused.
      inflater = LayoutInflater.from(context);
    }

    LinkedVpaItemBinding binding = LinkedVpaItemBinding.inflate(inflater);
    return new LinkedVpaViewHolder(binding);
  }
}
