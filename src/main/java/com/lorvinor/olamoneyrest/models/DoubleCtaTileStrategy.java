/*
 * Builds and wires a payment-instrument tile with an icon, a header, optional text and up to two
 * tappable areas: a CTA button and a secondary action area. getInflatedView inflates the layout
 * and fills it, hiding the button and the ctaSecondary view when the tile has no button text.
 * getActionableView must run afterwards on the inflated root, because it reads the button's
 * visibility to decide whether to expose the button. Each exposed target is tagged with a type
 * string and its action data, and the tile's attributes are merged into that action's event
 * attributes.
 */
package com.lorvinor.olamoneyrest.models;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.ResourceIdTable;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.HashMap;

public class DoubleCtaTileStrategy implements TileStrategy {

    @Override
    public View getInflatedView(PaymentInstrument.InstrumentTile data, LayoutInflater inflater, ViewGroup parentView) {
        // attachToRoot is false, so the caller decides where the tile is added.
        View inflatedView = inflater.inflate(LayoutIds.doubleCtaTile, parentView, false);

        //set the values
        Glide.with(parentView).load(formatIconUrl(inflater.getContext(), data.icon)).apply(RequestOptions.placeholderOf(ResourceIdTable.defaultTileIcon)).into((ImageView) inflatedView.findViewById(ViewIds.tileIcon));
        ((TextView) inflatedView.findViewById(ViewIds.tileHeader)).setText(Utils.resolveText(inflater.getContext(), data.header));
        TextView tileTextView = (TextView) inflatedView.findViewById(ViewIds.tileText);
        // Null or empty text removes the text row with GONE so it takes no space; otherwise the
        // trimmed text is resolved against the context.
        if(TextUtils.isEmpty(data.text)) {
            tileTextView.setVisibility(View.GONE);
        }else {
            tileTextView.setText(Utils.resolveText(inflater.getContext(), data.text.trim()));
        }

        TextView ctaButton = (TextView) inflatedView.findViewById(ViewIds.ctaButton);
        // A missing button or blank button text hides both the button and the view with id
        // ctaSecondary.
        if (data.ctaButton == null || TextUtils.isEmpty(data.ctaButton.text)) {
            ctaButton.setVisibility(View.GONE);
            inflatedView.findViewById(ViewIds.ctaSecondary).setVisibility(View.GONE);
        } else {
            ctaButton.setText(data.ctaButton.text);
            Utils.setTextColorOrDefault(ctaButton , "#61b72f" , android.graphics.Color.GREEN);
        }

        return inflatedView;
    }

    @Override
    public View getInfoView(ViewGroup parentView, PaymentInstrument.InstrumentTile instrumentTile) {
        // This tile has no info view, so callers get null.
        return null;
    }

    @Override
    public View[] getActionableView(ViewGroup rootView, PaymentInstrument.InstrumentTile data) {
        View ctaButton = rootView.findViewById(ViewIds.ctaButton);
        View ctaSecondary = rootView.findViewById(ViewIds.tileActionView);
        // Slot 0 holds the button only when it is visible and stays null otherwise; slot 1 always
        // holds the action view.
        View[] clickableViews = new View[2];

        // The visibility set by getInflatedView decides this, so the tile must be inflated first.
        if(ctaButton.getVisibility() == View.VISIBLE) {
            clickableViews[0] = ctaButton;
            ctaButton.setTag(ViewIds.tagTypeId, "button");
            ctaButton.setTag(ViewIds.tagDataId, data.ctaButton);
        }

        // The map is created before merging so that putAll has a target; tileAttr entries replace
        // action attributes that have the same key.
        if(data.ctaButton != null && data.ctaButton.eventAttr == null) {
            data.ctaButton.eventAttr = new HashMap<>();
        }
        if(data.ctaButton != null && data.tileAttr != null) {
            data.ctaButton.eventAttr.putAll(data.tileAttr);
        }
        // The action view is tagged whether or not tileAction is null.
        ctaSecondary.setTag(ViewIds.tagTypeId, "action");
        ctaSecondary.setTag(ViewIds.tagDataId, data.tileAction);

        if(data.tileAction != null && data.tileAction.eventAttr == null) {
            data.tileAction.eventAttr = new HashMap<>();
        }
        if(data.tileAction != null && data.tileAttr != null) {
            data.tileAction.eventAttr.putAll(data.tileAttr);
        }
        clickableViews[1] = ctaSecondary;
        // The root also carries the tile action as its data tag.
        rootView.setTag(ViewIds.tagDataId, data.tileAction);

        return clickableViews;
    }
}
