/*
 * Turns each offer into a vertical row built in code, a header text above a detail text, and tags
 * the row with its offer so the click listener can tell which one was tapped through getTag.
 */
package com.lorvinor.customer.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvinor.customer.model.OfferItem;

import java.util.List;

/**
 * The offers screen's list of vouchers: the code and title of each, its text and expiry below.
 * With selectable set, a tap on a voucher goes to the click listener (tagged with the voucher).
 */
public class OffersAdapter extends BaseAdapter {

    private final Context context;
    private final List<OfferItem> offers;
    private final View.OnClickListener clickListener;
    private final boolean selectable;

    public OffersAdapter(Context context, List<OfferItem> offers, View.OnClickListener clickListener, boolean selectable) {
        this.context = context;
        this.offers = offers;
        this.clickListener = clickListener;
        this.selectable = selectable;
    }

    @Override
    public int getCount() {
        return offers != null ? offers.size() : 0;
    }

    @Override
    public OfferItem getItem(int position) {
        return offers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a LinearLayout, whose first two children are
        // then taken as the header and detail texts; anything else is replaced by a freshly built
        // row.
        LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView : null;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.addView(new TextView(context));
            row.addView(new TextView(context));
        }
        OfferItem offer = getItem(position);
        // With both parts present, code "SAVE10" and title "10% off" give "SAVE10 - 10% off"; with
        // one of them null, the other stands alone.
        String header = offer.code != null && offer.title != null ? offer.code + " - " + offer.title
                : (offer.code != null ? offer.code : offer.title);
        ((TextView) row.getChildAt(0)).setText(header);
        // An expiry goes on its own line after the text, or stands alone when there is no text;
        // without an expiry the text alone is shown.
        String detail = offer.expiryText != null ? (offer.text != null ? offer.text + "\n" : "") + offer.expiryText : offer.text;
        ((TextView) row.getChildAt(1)).setText(detail);
        row.setTag(offer);
        // Set or cleared on every bind, recycled rows included.
        row.setOnClickListener(selectable ? clickListener : null);
        return row;
    }
}
