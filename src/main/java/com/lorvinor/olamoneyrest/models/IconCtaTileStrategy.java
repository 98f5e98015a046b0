/*
 * Builds a payment-instrument tile with an icon, a styled header and text, and an optional CTA
 * button. Text goes through Utils.setStyledText with the optional StyledUrlViewModel, which stays
 * null when the no-argument constructor is used. getActionableView must run after inflation. It
 * tags the button only if it is visible, merging the tile attributes into the button's event
 * attributes. It also tags the root with the tile action and returns null rather than an array.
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
import com.lorvinor.olamoneyrest.core.viewmodel.StyledUrlViewModel;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.HashMap;

public class IconCtaTileStrategy implements TileStrategy {

    /**
     * Passed to every setStyledText call; null when the tile was built with the no-argument
     * constructor.
     */
    public StyledUrlViewModel mViewModel;

    public IconCtaTileStrategy() {
    }

    public IconCtaTileStrategy(StyledUrlViewModel viewModel) {
        mViewModel = viewModel;
    }

    @Override
    public View getInflatedView(PaymentInstrument.InstrumentTile data, LayoutInflater inflater, ViewGroup parentView) {
        View inflatedView = inflater.inflate(LayoutIds.iconCtaTile, parentView, false);

        //set the values
        Glide.with(parentView).load(formatIconUrl(inflater.getContext(), data.icon)).apply(RequestOptions.placeholderOf(ResourceIdTable.defaultTileIcon)).into((ImageView) inflatedView.findViewById(ViewIds.tileIcon));

        Utils.setStyledText(((TextView) inflatedView.findViewById(ViewIds.tileHeader)), data.header, mViewModel);

        TextView tileTextView = (TextView) inflatedView.findViewById(ViewIds.tileText);
        // Null or empty text hides the row; otherwise the trimmed text is styled.
        if (TextUtils.isEmpty(data.text)) {
            tileTextView.setVisibility(View.GONE);
        } else {
            Utils.setStyledText(tileTextView, data.text.trim(), mViewModel);
        }

        TextView ctaButton = (TextView) inflatedView.findViewById(ViewIds.ctaButton);
        // Only the button is hidden here; no secondary view is touched.
        if (data.ctaButton == null || TextUtils.isEmpty(data.ctaButton.text)) {
            ctaButton.setVisibility(View.GONE);
        } else {
            ctaButton.setText(data.ctaButton.text);
        }

        return inflatedView;
    }

    @Override
    public View getInfoView(ViewGroup parentView, PaymentInstrument.InstrumentTile instrumentTile) {
        return null;
    }

    @Override
    public View[] getActionableView(ViewGroup rootView, PaymentInstrument.InstrumentTile data) {
        View ctaButton = rootView.findViewById(ViewIds.ctaButton);

        // This relies on the visibility set in getInflatedView, so inflation must come first.
        if (ctaButton.getVisibility() == View.VISIBLE) {
            // The map is created before merging; tileAttr keys replace button attributes with the
            // same name.
            if (data.ctaButton != null && data.ctaButton.eventAttr == null) {
                data.ctaButton.eventAttr = new HashMap<>();
            }
            if(data.ctaButton != null && data.tileAttr != null) {
                data.ctaButton.eventAttr.putAll(data.tileAttr);
            }

            ctaButton.setTag(ViewIds.tagTypeId, "button");
            ctaButton.setTag(ViewIds.tagDataId, data.ctaButton);
        }

        // The root carries the tile action as its data tag but gets no type tag.
        rootView.setTag(ViewIds.tagDataId, data.tileAction);

        // Callers receive null, not an array of views.
        return null;
    }
}
