/*
 * Holds the styleable attribute arrays of the app's custom views as static fields, taken from
 * R.styleable. Each view reads its XML attributes through the array with the index constants that
 * R.styleable provides.
 */
package com.lorvinor.customer;

/**
 * The attribute sets (styleables) of the app's own views, read by index in each view.
 */
public final class Styleables {
    /**
     * Each field refers to the same int array as its R.styleable entry, not a copy. PinEditView
     * here and ResourceIds.attrIdsUpperD2 name the same array.
     */
    public static final int[] BaseOlaPassCard = R.styleable.BaseOlaPassCard;
    public static final int[] CyclicTextSwitcher = R.styleable.CyclicTextSwitcher;
    public static final int[] ExpandableItemView = R.styleable.ExpandableItemView;
    public static final int[] FloatLabelLayout = R.styleable.FloatLabelLayout;
    public static final int[] GradientTextView = R.styleable.GradientTextView;
    public static final int[] MultiDropLayout = R.styleable.MultiDropLayout;
    public static final int[] NoCabsView = R.styleable.NoCabsView;
    public static final int[] OlaTitleBar = R.styleable.OlaTitleBar;
    public static final int[] PasswordStrengthIndicator = R.styleable.PasswordStrengthIndicator;
    public static final int[] PaymentPanelWidget = R.styleable.PaymentPanelWidget;
    public static final int[] PinEditView = R.styleable.PinEditView;
    public static final int[] ShadowTextView = R.styleable.ShadowTextView;
    public static final int[] SharePassInviteWidget = R.styleable.SharePassInviteWidget;
    public static final int[] ShimmerLoadLayout = R.styleable.ShimmerLoadLayout;
    public static final int[] ViewPagerIndicator = R.styleable.ViewPagerIndicator;

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private Styleables() {
    }
}
