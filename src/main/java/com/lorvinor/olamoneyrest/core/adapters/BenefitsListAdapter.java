/*
 * Binds a list of credit consent benefits to a RecyclerView, showing only each benefit's title in
 * an inflated row. Rows hold no click handling or other state beyond the list given at
 * construction.
 */
package com.lorvinor.olamoneyrest.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.models.responses.CreditConsentBenefitsListWise;

import java.util.ArrayList;

/**
 * A recycler view adapter that shows the titles of credit consent benefits
 */
public class BenefitsListAdapter extends RecyclerView.Adapter<BenefitsListAdapter.BenefitsListViewHolder> {

    Context context;
    /**
     * Must be non-null, because getItemCount and onBindViewHolder read it without a check.
     */
    ArrayList<CreditConsentBenefitsListWise> benefits;

    public BenefitsListAdapter(Context context, ArrayList<CreditConsentBenefitsListWise> benefits) {
        this.context = context;
        this.benefits = benefits;
    }

    @Override
    public int getItemCount() {
        return benefits.size();
    }

    @Override
    public void onBindViewHolder(@NonNull BenefitsListViewHolder holder, final int position) {
        // Only the title field of each benefit is shown; position indexes the list directly
        // because there is no header row.
        holder.titleView.setText(benefits.get(position).title);
    }

    @NonNull
    @Override
    public BenefitsListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View vv = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.icom_om_credits_benifits_item, parent, false);
        BenefitsListViewHolder vh = new BenefitsListViewHolder(vv);
        return vh;
    }

    public static class BenefitsListViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        public BenefitsListViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.iom_tv_benefits_title);
        }
    }
}
