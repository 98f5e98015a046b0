/*
 * Pairs a plain message with styled balance text kept as a SpannableString.
 */
package com.lorvinor.olamoneyrest.models;

import android.text.SpannableString;

public class PreBookMessage {
    public String mMessage;
    public SpannableString mBalanceSpannable;
}
