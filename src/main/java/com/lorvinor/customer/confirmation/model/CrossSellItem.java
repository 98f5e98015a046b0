package com.lorvinor.customer.confirmation.model;

/**
 * One category offered side by side in the estimate panel: its sub text, formatted price and id,
 * whether it has a fare breakup, whether it is the category the user started from, and its ETA
 * text and time.
 */
public class CrossSellItem {

    public final String subText;
    public final String price;
    public final String id;
    public final boolean hasFareBreakup;
    public final boolean isBaseCategory;
    public final String estimateText;
    public final String estimateTime;

    public CrossSellItem(String subText, String price, String id, boolean hasFareBreakup,
                         boolean isBaseCategory, String estimateText, String estimateTime) {
        this.subText = subText;
        this.price = price;
        this.id = id;
        this.hasFareBreakup = hasFareBreakup;
        this.isBaseCategory = isBaseCategory;
        this.estimateText = estimateText;
        this.estimateTime = estimateTime;
    }
}
