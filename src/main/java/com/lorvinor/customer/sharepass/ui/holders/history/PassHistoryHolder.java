/*
 * Looks up the four text views of a history card once, then fills them from a PassHistoryDetails
 * on each bind, reading the validityText and amount ids as the expiry and the saving.
 */
package com.lorvinor.customer.sharepass.ui.holders.history;

import android.view.View;
import android.widget.TextView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.share.models.PassHistoryDetails;

/**
 * The card of a past share pass (the history list and its details): header, sub header, when it
 * expired and what it saved.
 */
public class PassHistoryHolder {

    /**
     * The row view itself; the adapter passes it to the details screen along with the pass.
     */
    public final View passView;

    private final TextView headerText;
    private final TextView subHeaderText;
    private final TextView expiredOnText;
    private final TextView amountSavedText;

    public PassHistoryHolder(View view) {
        passView = view;
        headerText = view.findViewById(R.id.header);
        subHeaderText = view.findViewById(R.id.sub_header);
        expiredOnText = view.findViewById(R.id.validityText);
        amountSavedText = view.findViewById(R.id.amount);
    }

    public void bind(PassHistoryDetails pass) {
        // A null pass leaves the previous texts in place, which in a recycled row belong to
        // another pass.
        if (pass == null) {
            return;
        }
        setText(headerText, pass.header);
        setText(subHeaderText, pass.subHeader);
        setText(expiredOnText, pass.expiredOn);
        setText(amountSavedText, pass.amountSaved);
    }

    /**
     * A view missing from the layout comes back null from findViewById and is skipped instead of
     * set.
     */
    private static void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
        }
    }
}
