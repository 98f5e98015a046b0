package com.lorvinor.customer;

/**
 * The attribute sets (styleables) of the app's own views, read by index in each view.
 */
public final class ResourceIds {
    public static final int[] POPUP_LAYOUT_ATTRS = R.styleable.PopupLayout;
    public static final int[] attrIdsUpperD2 = R.styleable.PinEditView;
    public static final int[] sosEmergencyLayoutAttrs = R.styleable.SosEmergencyLayout;
    public static final int[] strikeTextViewAttrs = R.styleable.StrikeTextView;

    private ResourceIds() {
    }
}
