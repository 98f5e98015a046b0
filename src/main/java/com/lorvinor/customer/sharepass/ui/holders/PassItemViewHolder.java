package com.lorvinor.customer.sharepass.ui.holders;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.share.models.PassModel;

/**
 * The card of a share pass (the pass lists, its details and the purchased screen): header, price
 * (struck through when discounted), validity and rides left. The card is shown selected while the
 * pass is active, or when bound as active (a pass just bought). The card itself is the view's
 * pass_card (the view when it has none), its content the passInfo part, its status the validity
 * line; the know-more button opens the wallet's auto-recharge.
 */
public class PassItemViewHolder {

    /** The card (passView, passCard and cardView are the same view, by the callers' names). */
    public final View passView;
    public final View passCard;
    public final View cardView;
    /** The content of the card (passContent and detailsView). */
    public final View passContent;
    public final View detailsView;
    public final View statusView;
    public final View knowMoreButton;

    private final TextView headerText;
    private final TextView priceText;
    private final TextView discountPriceText;
    private final TextView validityText;
    private final TextView ridesLeftText;

    public PassItemViewHolder(View view) {
        View card = view.findViewById(R.id.pass_card);
        passView = card != null ? card : view;
        passCard = passView;
        cardView = passView;
        passContent = view.findViewById(R.id.passInfo);
        detailsView = passContent;
        statusView = view.findViewById(R.id.validityInfo);
        knowMoreButton = view.findViewById(R.id.auto_recharge_know_more);
        headerText = view.findViewById(R.id.header);
        priceText = view.findViewById(R.id.passPrice);
        discountPriceText = view.findViewById(R.id.discountPassPrice);
        validityText = view.findViewById(R.id.validityText);
        ridesLeftText = view.findViewById(R.id.ridesLeft);
    }

    public void bind(PassModel pass) {
        bind(pass, false);
    }

    public void bind(PassModel pass, boolean showAsActive) {
        if (pass == null) {
            return;
        }
        setText(headerText, pass.header);
        setText(validityText, TextUtils.isEmpty(pass.validTill) ? pass.validity : pass.validTill);
        setText(ridesLeftText, TextUtils.isEmpty(pass.ridesLeftDetails) ? pass.ridesLeft : pass.ridesLeftDetails);
        boolean discounted = !TextUtils.isEmpty(pass.discountAmount);
        setText(discountPriceText, discounted ? pass.discountAmount : pass.amount);
        if (priceText != null) {
            priceText.setVisibility(discounted ? View.VISIBLE : View.GONE);
            priceText.setText(pass.amount);
            // Strike through the original amount.
            priceText.setPaintFlags(priceText.getPaintFlags() | 16);
        }
        passView.setSelected(showAsActive || pass.isActive());
    }

    private static void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
        }
    }
}
