/*
 * Supplies the card for each page of a PassCardsPagerAdapter. Each call builds a new
 * BaseOlaPassCard with no attributes and sets its bottom card type to PASS before binding the
 * item.
 */
package com.lorvinor.customer.olapass.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorvinor.customer.model.olapass.PassItems;
import com.lorvinor.customer.olapass.ui.activities.OlaPassHomeFragment;
import com.lorvinor.customer.olapass.ui.widget.BaseOlaPassCard;

/** The user's passes, a card each with its rides and validity; a tap reports the card. */
public class SubscribedPassesAdapter extends PassCardsPagerAdapter {

    public interface Listener {
        void onSubscribedPassClicked(int position, View view);
    }

    private final Context context;
    private final Listener listener;

    public SubscribedPassesAdapter(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected View createCard(ViewGroup container, PassItems item, int position) {
        BaseOlaPassCard card = new BaseOlaPassCard(context, null);
        card.setPassBottomCardType(OlaPassHomeFragment.BottomCardType.PASS);
        // The second argument is a fixed text, the same for every card.
        card.bindPassItems(item, "pass landing page");
        // Reports the position captured when the card was built, and v, the clicked card itself.
        card.setOnClickListener(v -> listener.onSubscribedPassClicked(position, v));
        return card;
    }
}
