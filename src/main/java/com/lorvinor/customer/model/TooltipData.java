package com.lorvinor.customer.model;

import android.view.View;

/**
 * What a tooltip shows and where: its id, text, anchor view and whether it points with an arrow.
 */
public class TooltipData {

    public int id;
    public boolean withArrow;
    public View anchorView;
    public String text;
    /** Extra margins of the bubble: left, top, right, bottom; null for none. */
    public int[] layoutExtraMargin;
}
