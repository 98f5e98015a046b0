/*
 * Renders a plain call-to-action instrument tile. getInflatedView inflates the tile layout and
 * fills the header, an optional subtitle and an optional icon. getActionableView tags the tile's
 * action view with the tile's action so a click can be tied back to it. getInfoView returns no
 * info view for this tile type.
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

public class PlainCtaTileStrategy implements TileStrategy {
    @Override
    public View[] getActionableView(ViewGroup parent, PaymentInstrument.InstrumentTile instrumentTile) {
        View[] views = new View[1];
        // parent must already contain the actionable view, otherwise the setTag calls below fail
        // on a null view.
        View actionView = parent.findViewById(ViewIds.actionableView);
        // The event map is created lazily, so the merge below always has a map to fill whenever
        // tileAction exists.
        if (instrumentTile.tileAction != null && instrumentTile.tileAction.eventAttr == null) {
            instrumentTile.tileAction.eventAttr = new HashMap<>();
        }
        // tileAttr entries are merged into the shared tile model's event attributes, and values
        // with the same key replace the existing ones.
        if (instrumentTile.tileAction != null && instrumentTile.tileAttr != null) {
            instrumentTile.tileAction.eventAttr.putAll(instrumentTile.tileAttr);
        }
        // The key tag marks the payload kind and the value tag holds the action itself, which is
        // null when the tile has no action.
        actionView.setTag(ViewIds.actionTagKey, "action");
        actionView.setTag(ViewIds.actionTagValue, instrumentTile.tileAction);
        views[0] = actionView;
        return views;
    }

    @Override
    public View getInflatedView(PaymentInstrument.InstrumentTile instrumentTile, LayoutInflater inflater, ViewGroup canvas) {
        // Inflated with attachToRoot false so the caller chooses where the view is added.
        View view = inflater.inflate(LayoutIds.tileLayout, canvas, false);
        TextView header = view.findViewById(ViewIds.headerText);
        header.setText(Utils.getFormattedText(inflater.getContext(), instrumentTile.header));
        TextView subtitle = view.findViewById(ViewIds.subtitleText);
        // A null or empty subtitle hides the view with GONE, so it takes up no space.
        if (TextUtils.isEmpty(instrumentTile.text)) {
            subtitle.setVisibility(View.GONE);
        } else {
            subtitle.setText(Utils.getFormattedText(inflater.getContext(), instrumentTile.text.trim()));
        }
        // When an icon is given, the placeholder is hidden and the image shown, and Glide shows
        // the default tile icon until the formatted URL loads. Without an icon, the layout's own
        // visibility is left unchanged.
        if (!TextUtils.isEmpty(instrumentTile.icon)) {
            view.findViewById(ViewIds.iconPlaceholder).setVisibility(View.GONE);
            ImageView micdrop = view.findViewById(ViewIds.iconImage);
            micdrop.setVisibility(View.VISIBLE);
            Glide.with(canvas).load(formatIconUrl(inflater.getContext(), instrumentTile.icon))
                    .apply(RequestOptions.placeholderOf(ResourceIdTable.defaultTileIcon))
                    .into(micdrop);
        }
        return view;
    }

    @Override
    public View getInfoView(ViewGroup parentViewGroup, PaymentInstrument.InstrumentTile instrumentTile) {
        return null;
    }
}
