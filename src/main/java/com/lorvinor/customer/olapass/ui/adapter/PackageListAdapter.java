/*
 * Renders an offer strip as adapter row 0, followed by one radio row per package, so package list
 * index i sits at row i + 1. The selection is a single adapter row number. It starts one past the
 * index given to the constructor and changes when a package row is tapped, which redraws only the
 * old and new rows. Owners read the choice back through getSelectedPosition and must subtract one
 * to index the package list.
 */
package com.lorvinor.customer.olapass.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.model.olapass.PackageDetails;

import java.util.List;

import yoda.model.olapass.IconUrlDetails;
import yoda.utils.StringUtils;

/**
 * The packages of one pass group, one choice row each, under the group's offer strip (row 0, empty
 * when the group has no offer). One package is selected at a time: the one at the given list index
 * at first, then the one tapped. getSelectedPosition is the adapter row, so package i is row i + 1.
 */
public class PackageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_OFFER = 0;
    private static final int TYPE_PACKAGE = 1;

    private final LayoutInflater inflater;
    private final List<PackageDetails> packages;
    private final IconUrlDetails offerIconDetails;
    /**
     * This is an adapter row, not a list index. Row 0 is the offer strip and is never selected by
     * a tap, because the strip gets no click listener.
     */
    private int selectedPosition;

    public PackageListAdapter(Context context, List<PackageDetails> packages, IconUrlDetails offerIconDetails,
                              String selectedPackageId, int position) {
        this.inflater = LayoutInflater.from(context);
        this.packages = packages;
        this.offerIconDetails = offerIconDetails;
        // Passing index 2 gives row 3, which is the third package's row.
        this.selectedPosition = position + 1;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getItemCount() {
        // One more than the number of packages, for the strip, so an empty list still has one row.
        return packages.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_OFFER : TYPE_PACKAGE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_OFFER) {
            return new OfferHolder(inflater.inflate(R.layout.item_ola_pass_offer_strip, parent, false));
        }
        return new PackageHolder(inflater.inflate(R.layout.item_ola_pass_package, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OfferHolder) {
            boolean hasOffer = offerIconDetails != null && StringUtils.isNotEmpty(offerIconDetails.text);
            ((OfferHolder) holder).offerText.setText(hasOffer ? offerIconDetails.text : null);
            // With no offer text the strip is hidden but keeps its row, so package rows stay at
            // index + 1.
            holder.itemView.setVisibility(hasOffer ? View.VISIBLE : View.GONE);
            return;
        }
        PackageHolder packageHolder = (PackageHolder) holder;
        PackageDetails details = packages.get(position - 1);
        packageHolder.title.setText(details.passTitle);
        packageHolder.validity.setText(details.validityText);
        // If either price level is missing, the price text is left empty instead of failing.
        String price = details.price != null && details.price.purchaseFare != null ? details.price.purchaseFare.actualFare : null;
        packageHolder.price.setText(price);
        packageHolder.choice.setChecked(position == selectedPosition);
        // The row is read at tap time because this holder may have been bound to another row
        // since. NO_POSITION during a layout change is ignored by select.
        holder.itemView.setOnClickListener(v -> select(holder.getAdapterPosition()));
    }

    private void select(int position) {
        if (position == RecyclerView.NO_POSITION || position == selectedPosition) {
            return;
        }
        // Both rows are notified so the old radio unchecks and the new one checks; a repeat tap on
        // the selected row does nothing.
        int previous = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(previous);
        notifyItemChanged(position);
    }

    static class OfferHolder extends RecyclerView.ViewHolder {
        final TextView offerText;

        OfferHolder(View itemView) {
            super(itemView);
            offerText = itemView.findViewById(R.id.pass_offer_text);
        }
    }

    static class PackageHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView validity;
        final TextView price;
        final RadioButton choice;

        PackageHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.pass_package_title);
            validity = itemView.findViewById(R.id.pass_package_validity);
            price = itemView.findViewById(R.id.pass_package_price);
            choice = itemView.findViewById(R.id.pass_package_choice);
        }
    }
}
