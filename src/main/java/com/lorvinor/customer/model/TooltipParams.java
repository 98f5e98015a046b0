package com.lorvinor.customer.model;

import android.view.View;

/**
 * What a tooltip shows and where: its id, the view it points at, its text and the extra margins
 * (left, top, right, bottom) around its layout.
 */
public class TooltipParams {

    public int id;

    public View anchorView;

    public String text;

    public int[] layoutExtraMargin;
}
