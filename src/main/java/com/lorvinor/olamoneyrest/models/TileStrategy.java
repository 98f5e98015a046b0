/*
 * Builds a payment instrument tile's views and wires up their clicks. Each implementation inflates
 * the tile and finds its actionable views and its info view. The default methods attach the
 * inflated view to a container and put click listeners on whatever views the implementation
 * returns, skipping nulls. formatIconUrl turns a directory-style icon path into a full png path.
 */
package com.lorvinor.olamoneyrest.models;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvinor.olamoneyrest.utils.Utils;

import java.io.File;

public interface TileStrategy {

    /**
     * Inflates through getInflatedView and then adds the result to rootContainer. The
     * implementation must therefore return a view that has no parent yet, or addView throws.
     */
    default View addInflatedView(PaymentInstrument.InstrumentTile tile, LayoutInflater inflater, ViewGroup  rootContainer) {
        View view = getInflatedView(tile, inflater, rootContainer);
        rootContainer.addView(view);
        return view;
    }

    View getInflatedView(PaymentInstrument.InstrumentTile tile, LayoutInflater inflater, ViewGroup  parent);

    View[] getActionableView(ViewGroup rootContainer, PaymentInstrument.InstrumentTile tile);

    View getInfoView(ViewGroup rootContainer, PaymentInstrument.InstrumentTile tile);

    default void setOnActionClickListener(ViewGroup rootContainer, PaymentInstrument.InstrumentTile tile,
            View.OnClickListener listener) {
        // A null array, an empty array and null entries are all tolerated; each non-null view gets
        // the same listener.
        View[] v = getActionableView(rootContainer, tile);
        if(v!= null && v.length > 0) {
            for (View ov : v) {
                if (ov != null) {
                    ov.setOnClickListener(listener);
                }
            }
        }
    }

    /**
     * Does nothing when the implementation reports no info view for this tile.
     */
    default void setOnInfoClickListener(ViewGroup rootContainer, PaymentInstrument.InstrumentTile tile,
            View.OnClickListener listener) {
        View v = getInfoView(rootContainer, tile);
        if(v != null) {
            v.setOnClickListener(listener);
        }
    }

    /**
     * A path that already ends in .png is returned unchanged. Any other path gets a separator, the
     * Utils.T segment and index.png appended; with a '/' separator, "icons/card" becomes
     * "icons/card/<T>/index.png". Null or empty input returns an empty string, never null.
     */
    default String formatIconUrl(Context context, String dynamicIconPath) {
        if (!TextUtils.isEmpty(dynamicIconPath)) {
            if (!dynamicIconPath.endsWith(".png"))
                dynamicIconPath = dynamicIconPath + File.separator +
                    Utils.T(context) + File.separator + "index.png";
        } else {
            dynamicIconPath = "";
        }
        return dynamicIconPath;
    }
}
