/*
 * Builds and wires up alert tiles for payment instrument lists. getInflatedView inflates the alert
 * layout and fills it from the tile data: icon, header, optional body text, optional gradient and
 * optional boundary color. getActionableView returns the single clickable view inside an inflated
 * tile and tags it with the tile's action, after merging the tile attributes into that action's
 * event attributes. Alert tiles provide no info view.
 */
package com.lorvinor.olamoneyrest.models;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorvinor.olamoneyrest.ResourceIdTable;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.HashMap;

public class AlertTileStrategy implements TileStrategy {
    @Override
    public View getInfoView(ViewGroup parent, PaymentInstrument.InstrumentTile tileData) {
        // Info Click not implemented for Alert tiles
        return null;
    }

    @Override
    public View[] getActionableView(ViewGroup parent, PaymentInstrument.InstrumentTile tileData) {
        // Only one actionable view exists; it is looked up inside parent, so parent must be a view
        // that already contains the alert tile layout.
        View[] actionableViews = new View[1];
        View v = parent.findViewById(ViewIds.alertTileActionView);
        actionableViews[0] = v;

        // Creates the event map before the merge below, so putAll never runs on a null map when an
        // action is present.
        if (tileData.tileAction != null && tileData.tileAction.eventAttr == null) {
            tileData.tileAction.eventAttr = new HashMap<>();
        }

        // Tile attributes are merged into the event attributes and override existing keys.
        if (tileData.tileAction != null && tileData.tileAttr != null) {
            tileData.tileAction.eventAttr.putAll(tileData.tileAttr);
        }

        // Click handling reads these two tags; when tileAction is null the action tag is set to
        // null.
        v.setTag(ViewIds.tileClickTypeTag, "action");
        v.setTag(ViewIds.tileClickActionTag, tileData.tileAction);
        return actionableViews;
    }

    @Override
    public View getInflatedView(PaymentInstrument.InstrumentTile tileData, LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false, so the view is sized with parent's layout params but the caller
        // adds it to parent.
        final View view = inflater.inflate(LayoutIds.alertTile, parent, false);

        // The placeholder stays in the icon view until the formatted icon URL has loaded.
        Glide.with(parent)
                .load(formatIconUrl(inflater.getContext(), tileData.icon))
                .apply(RequestOptions.placeholderOf(ResourceIdTable.resIdLowerO))
                .into((ImageView) view.findViewById(ViewIds.alertIcon));

        TextView alert_title = (TextView) view.findViewById(ViewIds.alertTitle);
        alert_title.setText(Utils.getStyledText(inflater.getContext(), tileData.header));

        TextView alert_content = (TextView) view.findViewById(ViewIds.alertContent);
        // Empty or null text hides the content view entirely instead of leaving a blank line;
        // other text is trimmed before styling.
        if (TextUtils.isEmpty(tileData.text)) {
            alert_content.setVisibility(View.GONE);
        } else {
            alert_content.setText(Utils.getStyledText(inflater.getContext(), tileData.text.trim()));
        }

        // Set gradient only if provided and have valid colors
        if (tileData.bg_gradient != null && tileData.bg_gradient.colors != null) {
            PaymentInstrument.Gradient gradient = tileData.bg_gradient;
            Utils.applyGradient(view, gradient);
        }
        // Color.RED is passed to Utils.setBoundaryColor along with the tile's boundary color.
        if (tileData.boundaryColor != null) {
            Utils.setBoundaryColor(view, tileData.boundaryColor, Color.RED);
        }
        return view;
    }
}
