/*
 * Shows the outstation benefits, one text row each inflated from benefit_item_list. A row opens
 * its benefit's url through WebLauncher when the benefit has one. The list is held as given, so
 * changes to it show only after the adapter is told of them.
 */
package com.lorvinor.customer.intercity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.outstation.model.OutstationRideEstimateResponse.BenefitsModel;
import com.lorvinor.customer.ui.utils.WebLauncher;

import java.util.List;

/**
 * The benefits of booking the outstation cab, a line each; a benefit with a link opens it when
 * tapped.
 */
public class BenefitsAdapter extends RecyclerView.Adapter<BenefitsAdapter.BenefitHolder> {

    private final Context context;
    private final List<BenefitsModel> benefits;

    public BenefitsAdapter(Context context, List<BenefitsModel> benefits) {
        this.context = context;
        this.benefits = benefits;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return benefits != null ? benefits.size() : 0;
    }

    @NonNull
    @Override
    public BenefitHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated with the parent for its layout params, but it is not attached,
        // because RecyclerView attaches rows itself.
        return new BenefitHolder(LayoutInflater.from(context).inflate(R.layout.benefit_item_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BenefitHolder holder, int position) {
        final BenefitsModel benefit = benefits.get(position);
        holder.text.setText(benefit.text);
        // The listener is set or cleared on every bind, so a recycled row that held a linked
        // benefit does not keep opening that old link. A null or empty url gives no listener.
        holder.itemView.setOnClickListener(TextUtils.isEmpty(benefit.url) ? null
                : v -> WebLauncher.open(context, benefit.url, null));
    }

    static final class BenefitHolder extends RecyclerView.ViewHolder {
        final TextView text;

        BenefitHolder(@NonNull View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.benefitTextView);
        }
    }
}
