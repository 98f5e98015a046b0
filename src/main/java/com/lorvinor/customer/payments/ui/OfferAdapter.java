/*
 * Feeds a RecyclerView with payment offer rows. setOffers swaps in the list and refreshes it, each
 * row is inflated from payment_offers_item and filled by OfferViewHolder, and the click listener
 * given to the constructor is handed to every row so a CTA tap reports that offer's URL.
 */
package com.lorvinor.customer.payments.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;

import java.util.List;

import yoda.payment.model.PaymentOffer;

public class OfferAdapter extends RecyclerView.Adapter<OfferViewHolder>{
    List<PaymentOffer> offers;
    OfferClickListener listener;
    public OfferAdapter(OfferClickListener listener) {
        this.listener = listener;
    }

    public interface OfferClickListener {
        void onOfferUrlSelected(String url);
    }

    @Override
    public int getItemCount() {
        // Before setOffers is called, or after it is given null, the list shows no rows.
        return offers != null ? offers.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull OfferViewHolder offerViewHolder, int i) {
        offerViewHolder.bind(offers.get(i), listener);
    }

    @NonNull
    @Override
    public OfferViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.payment_offers_item, viewGroup, false);
        return new OfferViewHolder(view);
    }

    public void setOffers(List<PaymentOffer> offers) {
        this.offers = offers;
        // The list is stored as given and the whole list is redrawn, with no per-item diffing.
        this.notifyDataSetChanged();
    }
}
