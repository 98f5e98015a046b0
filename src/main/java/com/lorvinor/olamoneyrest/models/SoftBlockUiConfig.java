/*
 * Styled form of the soft-block prompt. Each text field is a SpannableStringBuilder so spans can
 * be applied before display; the URL stays a plain String.
 */
package com.lorvinor.olamoneyrest.models;

import android.text.SpannableStringBuilder;

public class SoftBlockUiConfig {
    public SpannableStringBuilder message;
    public SpannableStringBuilder cta1Text;
    public SpannableStringBuilder cta1Action;
    public SpannableStringBuilder cta2Text;
    public SpannableStringBuilder cta2Action;
    public SpannableStringBuilder header;
    public String texActionUrl;
}
