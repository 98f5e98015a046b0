/*
 * RecyclerView adapter showing linked UPI accounts. Each row has a bank logo, account number, bank
 * name and a primary-account marker. One position is marked primary. Tapping a row's primary area
 * moves the mark there, redraws the old and new rows, then reports through primaryItemClick.
 * Tapping the content area reports through accountItemClick. Credit-card accounts get their own
 * number and bank-name formatting.
 */
package com.razorpay.upi.turbo_view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.razorpay.upi.UpiAccount;
import com.razorpay.upi.turbo_view.ItemClick;
import com.razorpay.upi.turbo_view.R;
import com.razorpay.upi.turbo_view.UtilApp;
import com.razorpay.upi.turbo_view.adapter.viewholder.ViewHolderLinkedVpa;
import com.razorpay.upi.turbo_view.databinding.RzpTurboLinkedVpaItemBinding;

import java.util.ArrayList;

public class AdapterLinkedVpa extends RecyclerView.Adapter<ViewHolderLinkedVpa> {

    private Context context;
    private ItemClick<UpiAccount> accountItemClick;
    private ItemClick<UpiAccount> primaryItemClick;
    /**
     * -1 means no row is marked. primaryFlagLastPosition holds the previously marked row so it can
     * be redrawn unmarked.
     */
    private int primaryFlagPosition = -1, primaryFlagLastPosition = -1;
    private LayoutInflater layoutInflater;
    private ArrayList<UpiAccount> upiAccounts;

    public AdapterLinkedVpa(Context context, int primaryFlagPosition, ArrayList<UpiAccount> upiAccounts, ItemClick<UpiAccount> accountItemClick, ItemClick<UpiAccount> primaryItemClick) {
        this.context = context;
        this.primaryFlagLastPosition = primaryFlagPosition;
        this.primaryFlagPosition = primaryFlagPosition;
        this.upiAccounts = upiAccounts;
        this.accountItemClick = accountItemClick;
        this.primaryItemClick = primaryItemClick;
    }

    @Override
    public int getItemCount() {
        return upiAccounts.size();
    }

    /**
     * Only stores the position, so rows redraw only when the caller notifies the adapter.
     */
    public void setPrimaryFlagPosition(int primaryFlagPosition) {
        this.primaryFlagPosition = primaryFlagPosition;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderLinkedVpa holder, int position) {
        UpiAccount account = upiAccounts.get(holder.getAdapterPosition());
        // Loads the placeholder URL instead when the logo fails to load.
        Glide.with(context).load(account.getBankLogoURL()).error(account.getBankPlaceholderUrl()).into(holder.binding.ivLogo);

        // Credit cards show a number masked with formatMaskedAccountNumber(..., true) and a bank
        // name wrapped in a credit-card string. Other accounts use the account-number string
        // resource and the plain bank name.
        holder.binding.tvAccNumber.setText(("credit_card".equalsIgnoreCase(account.getType()) ?
                UtilApp.formatMaskedAccountNumber(account.getAccountNumber(), true) :
                context.getString(R.string.rzp_turbo_account_number_bank_account_item, account.getAccountNumber())));
        holder.binding.tvBankName.setText("credit_card".equalsIgnoreCase(account.getType()) ?
                context.getString(R.string.rzp_turbo_bank_name_for_credit_card, account.getBankName()) :
                account.getBankName());

        // Compares against the holder's current adapter position. Both branches set all three
        // views because rows are recycled.
        if (primaryFlagPosition == holder.getAdapterPosition()) {
            holder.binding.ivCheck.setImageResource(R.drawable.rzp_turbo_ic_check_with_background_blue);
            holder.binding.tvSetAsPrimary.setText(R.string.rzp_turbo_primary_account);
            holder.binding.tvSetAsPrimary.setTextColor(ContextCompat.getColor(context,R.color.rzp_turbo_link_colour_dull_blue));
        } else {
            holder.binding.ivCheck.setImageResource(R.drawable.rzp_turbo_ic_check_mark_grey);
            holder.binding.tvSetAsPrimary.setText(R.string.rzp_turbo_set_as_primary);
            holder.binding.tvSetAsPrimary.setTextColor(ContextCompat.getColor(context,R.color.rzp_turbo_light_grey));
        }
        holder.binding.clContent.setOnClickListener(view -> {
            accountItemClick.onClick(holder.getAdapterPosition(), account);
        });
        // Example: with row 2 primary, tapping row 5 sets last to 2 and primary to 5, redraws rows
        // 2 and 5, then passes 5 to primaryItemClick. With no earlier primary (-1), only the new
        // row is redrawn.
        holder.binding.clPrimary.setOnClickListener(view -> {
            primaryFlagLastPosition = primaryFlagPosition;
            primaryFlagPosition = holder.getAdapterPosition();
            if (primaryFlagLastPosition != -1)
                notifyItemChanged(primaryFlagLastPosition);
            notifyItemChanged(primaryFlagPosition);
            primaryItemClick.onClick(holder.getAdapterPosition(), account);

        });
    }

    @NonNull
    @Override
    public ViewHolderLinkedVpa onCreateViewHolder(ViewGroup parent, int viewType) {
        if (layoutInflater == null) {
            // Uses the constructor's context rather than the parent's.
            layoutInflater = LayoutInflater.from(context);
        }
        // Inflated without a parent ViewGroup, unlike the other adapters, which pass the parent
        // with attach set to false.
        RzpTurboLinkedVpaItemBinding binding = RzpTurboLinkedVpaItemBinding.inflate(layoutInflater);


        return new ViewHolderLinkedVpa(binding);
    }
}
