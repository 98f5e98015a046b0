/*
 * RecyclerView adapter that shows one row per bank account. Each row has the bank name, an account
 * number formatted by account type, one shared logo and a UPI PIN status line. A tap on a row is
 * forwarded to the NavigatorBankAccount with that row's account. Rows are inflated through data
 * binding, and the list passed to the constructor is used directly, so its size is the item count.
 */
package com.razorpay.upi.turbo_view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.razorpay.upi.turbo_view.NavigatorBankAccount;
import com.razorpay.upi.turbo_view.R;
import com.razorpay.upi.turbo_view.UtilApp;
import com.razorpay.upi.turbo_view.adapter.viewholder.ViewHolderBankAccountItem;
import com.razorpay.upi.turbo_view.databinding.RzpTurboBankAccountItemBinding;
import com.razorpay.upi.turbo_view.model.ModelBank;
import com.razorpay.upi.turbo_view.model.ModelBankAccount;

import java.util.List;

public class AdapterBankAccounts extends RecyclerView.Adapter<ViewHolderBankAccountItem> {

    private Context context;
    private NavigatorBankAccount bankAccountItem;
    /**
     * Created lazily from the first parent's context and reused for later rows.
     */
    private LayoutInflater layoutInflater;
    private List<ModelBankAccount> bankAccounts;
    /**
     * One logo URL used for every row, not a per-account image.
     */
    private String imageUrl;

    public AdapterBankAccounts(Context context, List<ModelBankAccount> bankAccounts, String imageUrl, NavigatorBankAccount bankAccountItem) {
        this.context = context;
        this.bankAccountItem = bankAccountItem;
        this.bankAccounts = bankAccounts;
        this.imageUrl = imageUrl;
    }

    @Override
    public int getItemCount() {
        return bankAccounts.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderBankAccountItem bankAccountViewHolder, int position) {
        ModelBankAccount bankAccount = bankAccounts.get(position);

        bankAccountViewHolder.binding.tvBankName.setText(bankAccount.getBank().getName());
        // Credit-card accounts (type compared ignoring case) show a number masked by
        // formatMaskedAccountNumber with false. Other types put the raw account number into the
        // full-name string resource. getType must not return null here, or equalsIgnoreCase
        // throws.
        bankAccountViewHolder.binding.tvAccountNumber.setText(
                bankAccount.getType().equalsIgnoreCase("credit_card") ?
                        context.getString(R.string.rzp_turbo_account_number_credit_card_item,
                                UtilApp.formatMaskedAccountNumber(bankAccount.getAccountNumber(), false)
                        ) : context.getString(R.string.rzp_turbo_account_number_bank_account_full_name,
                        bankAccount.getAccountNumber()));

        ModelBank.loadImage(bankAccountViewHolder.binding.ivLogo,imageUrl);

        // Rows are recycled, so both branches set the text, colour and icon; dropping one would
        // leave a previous row's state showing. With a PIN set, the text includes its digit count,
        // e.g. a length of 6 is passed as "6".
        if (bankAccount.getAccountCred().isUpiSet()) {
            bankAccountViewHolder.binding.tvWarning.setText(context.getString(R.string.rzp_turbo_digit_pin_exists, String.valueOf(bankAccount.getAccountCred().getUpiLength())));
            bankAccountViewHolder.binding.tvWarning.setTextColor(ContextCompat.getColor(context,R.color.rzp_turbo_green_colour));
            Glide.with(context).load(R.drawable.rzp_turbo_ic_check).into(bankAccountViewHolder.binding.ivWarning);
        }
        else{
            bankAccountViewHolder.binding.tvWarning.setText(context.getString(R.string.rzp_turbo_upi_pin_set_up_required));
            bankAccountViewHolder.binding.tvWarning.setTextColor(ContextCompat.getColor(context,R.color.rzp_turbo_warning_colour_yellow));
            Glide.with(context).load(R.drawable.rzp_turbo_ic_warning).into(bankAccountViewHolder.binding.ivWarning);
        }

        // The lambda captures the account from this bind, so a tap reports the account shown in
        // the row at bind time.
        bankAccountViewHolder.binding.getRoot().setOnClickListener(view -> {

            bankAccountItem.onBankAccountClicked(bankAccount);
        });
    }

    @NonNull
    @Override
    public ViewHolderBankAccountItem onCreateViewHolder(ViewGroup parent, int viewType) {
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }

        // attachToParent is false because RecyclerView attaches the row view itself.
        RzpTurboBankAccountItemBinding bankAccountItemBinding = DataBindingUtil.inflate(layoutInflater, R.layout.rzp_turbo_bank_account_item, parent, false);

        ViewHolderBankAccountItem bankAccountViewHolder = new ViewHolderBankAccountItem(bankAccountItemBinding);

        return bankAccountViewHolder;
    }
}
