/*
 * Shows credit benefits as rows of an icon loaded by Glide plus a title, using the same row layout
 * as CreditBenefitsAdapter. Tapping a title first tags a blocker benefits view event with the
 * title text and then reports the row's position to the ValueListener. The list, context and
 * listener are all fixed at construction.
 */
package com.lorvinor.olamoneyrest.core.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.facilitators.ValueListener;
import com.lorvinor.olamoneyrest.models.responses.CreditBenefits;
import com.lorvinor.olamoneyrest.utils.EventTagger;

import java.util.ArrayList;

/**
 * A recycler view adapter that shows credit benefits with their icons, tagging clicks as blocker benefits
 */
public class CreditBenefitsTaggedAdapter extends RecyclerView.Adapter<CreditBenefitsTaggedAdapter.TaggedBenefitViewHolder> {

    Context context;
    /**
     * Must be non-null, because the count and binding read it without a check.
     */
    ArrayList<CreditBenefits> benefits;
    /**
     * Listener for this adapter instance only.
     */
    ValueListener benefitListener;

    public CreditBenefitsTaggedAdapter(Context context, ArrayList<CreditBenefits> benefits, ValueListener benefitListener) {
        this.context = context;
        this.benefits = benefits;
        this.benefitListener = benefitListener;
    }

    @Override
    public int getItemCount() {
        return benefits.size();
    }

    @Override
    public void onBindViewHolder(@NonNull TaggedBenefitViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Title and icon both come from the same list entry; Glide loads the icon with the
        // adapter's context.
        holder.titleView.setText(benefits.get(position).title);
        Glide.with(context).load(benefits.get(position).icon).into(holder.iconView);
        // The listener is replaced on every bind, so a recycled row always reports its latest
        // position.
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is tagged before the listener runs, so a listener that
                // changes the title text or the screen cannot affect the logged value. The
                // position used below is the one captured at bind time; the lint warning about
                // this is suppressed in the method signature.
                EventTagger.trackBlockerBenefitsView(holder.titleView.getText().toString(),context);
                benefitListener.onSelected(position);
            }
        });
    }

    @NonNull
    @Override
    public TaggedBenefitViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View vv = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.icom_om_item_benefits_cashback, parent, false);
        vv.setTag(new TaggedBenefitViewHolder(vv));
        return new TaggedBenefitViewHolder(vv);
    }

    protected static class TaggedBenefitViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView titleView;
        AppCompatImageView iconView;

        public TaggedBenefitViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = (AppCompatTextView) itemView.findViewById(R.id.iom_android_offers_title);
            iconView = (AppCompatImageView) itemView.findViewById(R.id.offers_icon_view);
        }

    }
}
