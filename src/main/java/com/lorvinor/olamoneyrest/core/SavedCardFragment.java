/*
 * Shows a saved-cards tab as radio rows filled from the wallet's payment options response. A tap
 * records the card for getSelectedCard and also passes it to the host activity when that host
 * implements CardSelectedListener. An empty-state text appears when the list comes back empty or
 * the fetch fails.
 */
package com.lorvinor.olamoneyrest.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.Card;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;

import java.util.List;

/**
 * The load-and-pay tab of the user's saved cards: the list the wallet holds (request 106); a tap picks a card and
 * hands it to the host (a CardSelectedListener), which pays with it.
 */
public class SavedCardFragment extends Fragment {

    /**
     * The host implements this interface to be told at once about a tapped card.
     */
    public interface CardSelectedListener {
        void onCardSelected(Card card);
    }

    private RadioGroup cardList;
    private TextView emptyText;
    private Card selectedCard;

    /**
     * The callback checks which == 106, so responses to other requests are ignored.
     */
    private final OlaMoneyCallback cardsCallback = new OlaMoneyCallback() {
        @Override
        public void onSuccess(OlaResponse response) {
            if (response.which != 106 || !isAdded() || !(response.data instanceof List)) {
                return;
            }
            for (Object item : (List<?>) response.data) {
                // Every item in the list must be a Card, because the cast is unconditional.
                Card card = (Card) item;
                RadioButton row = new RadioButton(getContext());
                // The row text comes from the saved_card_description format, filled with the card
                // number.
                row.setText(getString(R.string.saved_card_description, card.cardNo));
                row.setOnClickListener(v -> {
                    selectedCard = card;
                    // If the host does not implement the listener, the pick is only kept for
                    // getSelectedCard.
                    if (getActivity() instanceof CardSelectedListener) {
                        ((CardSelectedListener) getActivity()).onCardSelected(card);
                    }
                });
                cardList.addView(row);
            }
            // The empty text shows only when the loaded list added no rows.
            emptyText.setVisibility(cardList.getChildCount() == 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onFailure(OlaResponse error) {
            if (error.which == 106 && isAdded()) {
                emptyText.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = new LinearLayout(getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        emptyText = new TextView(getContext());
        emptyText.setText(R.string.no_saved_cards);
        emptyText.setVisibility(View.GONE);
        cardList = new RadioGroup(getContext());
        view.addView(emptyText);
        view.addView(cardList);
        // The fetch starts here, so the callback always has the list and empty text to work with.
        OlaClient.getInstance(getContext()).fetchPaymentOptions(cardsCallback, null);
        return view;
    }

    /** The card the user picked, or null. */
    public Card getSelectedCard() {
        // Returns null until a row has been tapped.
        return selectedCard;
    }
}
