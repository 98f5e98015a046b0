/*
 * Builds a payment-instrument tile with an icon, a header, optional text and an optional gradient
 * background, where the whole tile is one tappable view. getInflatedView fills the inflated
 * layout. getActionableView then finds the elevated tile view under the given root, merges the
 * tile attributes into the action's event attributes, and tags the view with the type "action" and
 * the action data.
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

public class ElevatedTileStrategy implements TileStrategy {

    @Override
    public View getInflatedView(PaymentInstrument.InstrumentTile data, LayoutInflater inflater, ViewGroup parentView) {
        // attachToRoot is false, so the caller attaches the tile.
        View inflatedView = inflater.inflate(LayoutIds.elevatedTile, parentView, false);

        //set the values
        Glide.with(parentView).load(formatIconUrl(inflater.getContext(), data.icon)).apply(RequestOptions.placeholderOf(ResourceIdTable.defaultTileIcon)).into((ImageView) inflatedView.findViewById(ViewIds.tileIcon));
        ((TextView) inflatedView.findViewById(ViewIds.tileHeader)).setText(Utils.resolveText(inflater.getContext(), data.header));
        TextView tileTextView = (TextView) inflatedView.findViewById(ViewIds.tileText);
        // Null or empty text hides the row with GONE; otherwise the trimmed text is resolved and
        // shown.
        if(TextUtils.isEmpty(data.text)) {
            tileTextView.setVisibility(View.GONE);
        }else {
            tileTextView.setText(Utils.resolveText(inflater.getContext(), data.text.trim()));
        }

        // The gradient is applied only when its colour list exists; otherwise the layout's own
        // background stays.
        if(data.bg_gradient != null && data.bg_gradient.colors != null) {
            Utils.applyBackgroundGradient(inflatedView, data.bg_gradient);
        }

        return inflatedView;
    }

    @Override
    public View getInfoView(ViewGroup parentView, PaymentInstrument.InstrumentTile instrumentTile) {
        // No info view for this tile type.
        return null;
    }

    @Override
    public View[] getActionableView(ViewGroup rootView, PaymentInstrument.InstrumentTile data) {
        View clickableView = rootView.findViewById(ViewIds.elevatedTileView);
        // The returned array always has exactly one element.
        View[] clickableViews = new View[] { clickableView };

        // The map is created before merging; tileAttr keys replace action attributes with the same
        // name.
        if(data.tileAction != null && data.tileAction.eventAttr == null) {
            data.tileAction.eventAttr = new HashMap<>();
        }
        if(data.tileAction != null && data.tileAttr != null) {
            data.tileAction.eventAttr.putAll(data.tileAttr);
        }
        clickableView.setTag(ViewIds.tagTypeId, "action");
        clickableView.setTag(ViewIds.tagDataId, data.tileAction);

        return clickableViews;
    }
}
