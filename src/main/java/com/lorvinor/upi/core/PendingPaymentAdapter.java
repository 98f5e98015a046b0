/*
 * Binds a caller-owned list of PendingPayment entries to a RecyclerView, where each entry's
 * itemType picks both the layout it inflates and how it is filled. The adapter keeps the list
 * reference as given, so the caller edits that list in place and then calls notifyChanged. A Pay
 * tap hands that row's entry to the listener.
 */
package com.lorvinor.upi.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.upi.R;
import com.lorvinor.upi.rest.model.PendingPaymentResponse;

import java.util.List;

/**
 * The pending collect list: a header for each UPI ID (item type 0), its collect requests with a Pay button (1), or a
 * line saying it has none (2).
 */
public class PendingPaymentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnPaymentClickListener {
        void onPaymentClick(PendingPaymentResponse.PendingPayment payment);
    }

    private final Context context;
    private final List<PendingPaymentResponse.PendingPayment> payments;
    private final OnPaymentClickListener listener;

    public PendingPaymentAdapter(Context context, List<PendingPaymentResponse.PendingPayment> payments,
                                 OnPaymentClickListener listener) {
        this.context = context;
        this.payments = payments;
        this.listener = listener;
    }

    /** The list was changed in place. */
    public void notifyChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The entry's own itemType is the view type, so a row's type is fixed by the data, not by
        // its position.
        return payments.get(position).itemType;
    }

    @Override
    public int getItemCount() {
        return payments.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only type 1 gets the collect row; types 0 and 2, and any other value, share
        // stub_error_layout, which must hold pending_header_text.
        int layout = viewType == 1 ? R.layout.pending_collect_item : R.layout.stub_error_layout;
        // An anonymous subclass because ViewHolder is abstract; it caches nothing, so views are
        // looked up again on every bind.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) { };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PendingPaymentResponse.PendingPayment payment = payments.get(position);
        View view = holder.itemView;
        if (payment.itemType == 1) {
            ((TextView) view.findViewById(R.id.merchant_name)).setText(payment.payeeName != null
                    ? payment.payeeName : payment.payeeVpa);
            ((TextView) view.findViewById(R.id.amount)).setText(context.getString(R.string.rs_format, payment.amount));
            view.findViewById(R.id.pay_button).setOnClickListener(v -> listener.onPaymentClick(payment));
        } else {
            TextView text = view.findViewById(R.id.pending_header_text);
            // Type 0 shows the UPI ID itself; anything else reaching here, such as type 2, shows
            // the no_collect_requests string.
            text.setText(payment.itemType == 0 ? payment.payerVpa : context.getString(R.string.no_collect_requests));
        }
    }
}
