/*
 * Supplies the card for each page of a PassCardsPagerAdapter. Each call builds a new
 * RecommendedOlaPassCard from the stored context, binds the pass item to it and wires a click that
 * reports the page.
 */
package com.lorvinor.customer.olapass.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorvinor.customer.model.olapass.PassItems;
import com.lorvinor.customer.olapass.ui.widget.RecommendedOlaPassCard;

/** The passes recommended to a user with none, a card each; a tap reports the card's position. */
public class RecommendedPassesAdapter extends PassCardsPagerAdapter {

    public interface Listener {
        void onRecommendedPassClicked(int position);
    }

    private final Context context;
    private final Listener listener;

    public RecommendedPassesAdapter(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected View createCard(ViewGroup container, PassItems item, int position) {
        RecommendedOlaPassCard card = new RecommendedOlaPassCard(context);
        card.bind(item);
        // The lambda captures the position the card was built for, and that is the index reported.
        card.setOnClickListener(v -> listener.onRecommendedPassClicked(position));
        return card;
    }
}
