/*
 * Holds the styleable attribute resources of the wallet's custom views as constants copied from
 * the generated R.styleable class. Each int[] field is an attribute set for one view. Each int
 * field named Set_attr is that attribute's position within its set. A view reads its XML
 * attributes by passing the array to obtainStyledAttributes and then reading each value at the
 * matching index.
 */
package com.lorvinor.olamoneyrest;

/**
 * Styleable attributes of the wallet's custom views. The fields name the app resources of the same name.
 */
public final class StyleableRes {

    /**
     * Only static constants live here, so no instance is ever needed.
     */
    private StyleableRes() {
    }

    /**
     * This array is used together with the BorderButtonLayout_ indexes below it. An index only has
     * meaning against the array whose name it carries.
     */
    public static final int[] BorderButtonLayout = R.styleable.BorderButtonLayout;
    public static final int BorderButtonLayout_anchorView = R.styleable.BorderButtonLayout_anchorView;
    public static final int BorderButtonLayout_background = R.styleable.BorderButtonLayout_background;
    public static final int BorderButtonLayout_buttonText = R.styleable.BorderButtonLayout_buttonText;
    public static final int BorderButtonLayout_enabled = R.styleable.BorderButtonLayout_enabled;
    public static final int BorderButtonLayout_scrollOnShow = R.styleable.BorderButtonLayout_scrollOnShow;
    public static final int BorderButtonLayout_targetView = R.styleable.BorderButtonLayout_targetView;
    public static final int BorderButtonLayout_tncText = R.styleable.BorderButtonLayout_tncText;
    /**
     * This set holds a single index, for the card icon attribute.
     */
    public static final int[] CreditCardEditText = R.styleable.CreditCardEditText;
    public static final int CreditCardEditText_cardIcon = R.styleable.CreditCardEditText_cardIcon;
    /**
     * The OTP view's set has two indexes, one for the length and one for the text size.
     */
    public static final int[] CustomOtpTextView = R.styleable.CustomOtpTextView;
    public static final int CustomOtpTextView_otpLength = R.styleable.CustomOtpTextView_otpLength;
    public static final int CustomOtpTextView_otpTextSize = R.styleable.CustomOtpTextView_otpTextSize;
    /**
     * This set holds a single index, for the bar colour.
     */
    public static final int[] HorizontalProgressBar = R.styleable.HorizontalProgressBar;
    public static final int HorizontalProgressBar_barColor = R.styleable.HorizontalProgressBar_barColor;
    /**
     * This array is used together with the four ProgressButton_ indexes that follow it.
     */
    public static final int[] ProgressButton = R.styleable.ProgressButton;
    public static final int ProgressButton_dotColor = R.styleable.ProgressButton_dotColor;
    public static final int ProgressButton_enabled = R.styleable.ProgressButton_enabled;
    public static final int ProgressButton_isLoading = R.styleable.ProgressButton_isLoading;
    public static final int ProgressButton_loaderBackground = R.styleable.ProgressButton_loaderBackground;
    public static final int[] RecentsView = R.styleable.RecentsView;
    /**
     * RecentsView and RecentsViewLayout are separate sets, and each has its own recentsType index.
     * An index from one set must not be used with the other set's array.
     */
    public static final int[] RecentsViewLayout = R.styleable.RecentsViewLayout;
    public static final int RecentsViewLayout_recentsType = R.styleable.RecentsViewLayout_recentsType;
    public static final int RecentsViewLayout_title = R.styleable.RecentsViewLayout_title;
    public static final int RecentsView_recentsType = R.styleable.RecentsView_recentsType;
}
