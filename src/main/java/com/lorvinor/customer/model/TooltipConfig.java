package com.lorvinor.customer.model;

import android.view.View;

/**
 * What a tooltip shows and where: its id, text, the view it points at and the extra margins
 * (left, top, right, bottom) of its layout.
 */
public class TooltipConfig {

    public int id;

    public String text;

    public View anchorView;

    public int[] layoutExtraMargin;
}
