/*
 * Renders a call-to-action payment tile and exposes its clickable parts. getInflatedView fills the
 * title, description, info and button from the tile and hides whatever the tile lacks.
 * getActionableView and getInfoView later read those visibilities to decide which views get click
 * data, so they expect a view built by getInflatedView for the same tile.
 */
package com.lorvinor.olamoneyrest.models;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.viewmodel.StyledUrlViewModel;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.HashMap;

public class CtaTileStrategy implements TileStrategy{

    public CtaTileStrategy(){}

    public CtaTileStrategy(StyledUrlViewModel viewModel){
        mViewModel = viewModel;
    }

    /**
     * Handed to Utils.setStyledUrlText for links in the description. It stays null when the
     * no-argument constructor is used.
     */
    public StyledUrlViewModel mViewModel;

    @Override
    public View getInflatedView(PaymentInstrument.InstrumentTile tile, LayoutInflater inflater, ViewGroup parent) {
        // The parent is passed for layout parameters only; the view is not attached and the caller
        // adds it.
        View view = inflater.inflate(LayoutIds.ctaTileLayout,parent,false);

        TextView titleView = (TextView) view.findViewById(ViewIds.titleView);
        titleView.setText(Utils.getStyledText(inflater.getContext(), tile.header));

        TextView descView = (TextView) view.findViewById(ViewIds.descriptionView);
        if (TextUtils.isEmpty(tile.text))
            descView.setVisibility(View.GONE);
        else
            Utils.setStyledUrlText(descView, tile.text.trim(), mViewModel);
        // Hiding the info view here is what makes getInfoView return null later.
        if (tile.textInfo == null)
            view.findViewById(ViewIds.infoView).setVisibility(View.GONE);

        TextView button = (TextView) view.findViewById(ViewIds.ctaView);
        // The button shows only when ctaButton exists with non-empty text, and getActionableView
        // relies on this.
        if (tile.ctaButton != null && !TextUtils.isEmpty(tile.ctaButton.text))
            button.setText(tile.ctaButton.text);
        else
            button.setVisibility(View.GONE);

        return view;
    }

    @Override
    public View[] getActionableView(ViewGroup itemView, PaymentInstrument.InstrumentTile tile) {
        View linkView = itemView.findViewById(ViewIds.ctaView);
        View linkViews[];
        // A visible button means ctaButton is non-null. Its eventAttr map is created if missing,
        // and the tile attributes are merged in, replacing values under the same keys.
        if (linkView.getVisibility() == View.VISIBLE) {
            if (tile.ctaButton != null && tile.ctaButton.eventAttr == null)
                tile.ctaButton.eventAttr = new HashMap<>();
            if (tile.ctaButton != null && tile.tileAttr != null)
                tile.ctaButton.eventAttr.putAll(tile.tileAttr);
            linkView.setTag(ViewIds.tagTypeKey, "button");
            linkView.setTag(ViewIds.tagDataKey, tile.ctaButton);
            linkViews = new View[] {
                    linkView
            };
            itemView.setTag(ViewIds.tagDataKey, tile.tileAction);
        } else {
            // When the button is hidden, the result is a one-element array holding null, not an
            // empty array.
            linkViews = new View[1];
        }
        return linkViews;
    }

    @Override
    public View getInfoView(ViewGroup itemView, PaymentInstrument.InstrumentTile tile) {

        View infoView = itemView.findViewById(ViewIds.infoView);
        if (infoView.getVisibility() == View.VISIBLE) {
            // tileAttr is assigned directly and replaces any existing attributes, unlike the
            // button path, which merges.
            tile.textInfo.eventAttr = tile.tileAttr;
            infoView.setTag(ViewIds.tagTypeKey, "info");
            infoView.setTag(ViewIds.tagDataKey, tile.textInfo);
            return infoView;
        }

        return null;
    }

}
