package com.lorvinor.customer.utils;

import android.app.Activity;

import com.lorvinor.customer.model.TooltipData;

import it.sephiroth.android.library.tooltip.Tooltip;

/**
 * Shows a tooltip under its anchor view, as the tooltip data says, closed by a tap inside or
 * outside it.
 */
public class TooltipBuilder {

    public Tooltip.e_2 build(Activity activity, TooltipData data, Tooltip.c callback) {
        Tooltip.b builder = new Tooltip.b(data.id)
                .a(data.anchorView, Tooltip.Gravity.BOTTOM)
                .a(data.text != null ? data.text : "")
                .b(data.withArrow)
                .a(new Tooltip.d().a(true, false).b(true, false), 0L)
                .a(callback);
        if (data.layoutExtraMargin != null && data.layoutExtraMargin.length == 4) {
            builder.b(data.layoutExtraMargin[0], data.layoutExtraMargin[1], data.layoutExtraMargin[2],
                    data.layoutExtraMargin[3]);
        }
        Tooltip.e_2 tooltip = Tooltip.a(activity, builder.a());
        tooltip.show();
        return tooltip;
    }
}
