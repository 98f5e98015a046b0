/*
 * Limits what an amount field will accept by checking each edit against a regular expression built
 * in the constructor. `filter` splices the incoming text into the current field content and
 * previews the result. It lets the edit through only when the whole result matches. Otherwise the
 * field keeps its previous content.
 */
package com.lorvinor.olamoneyrest.utils;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Pattern;

public class AmountInputFilter implements InputFilter {

    private Pattern pattern;

    /**
     * The pattern is a fixed leading character and whitespace, then an optional amount. The amount
     * has 1 to digitsBeforeDecimal integer digits with no leading zero, and up to two decimal
     * places. With 5: "12345.67" and "12." pass, while "123456" and "0.5" fail.
     */
    public AmountInputFilter(int digitsBeforeDecimal) {
        pattern = Pattern.compile("^\u20B9\\s([1-9][0-9]{0," + (digitsBeforeDecimal - 1) + "}(\\.[0-9]{0,2})?)?");
    }

    public AmountInputFilter(int digitsBeforeDecimal, boolean withoutCurrency) {
        // When withoutCurrency is true, the prefix is dropped, so an empty field or a bare number
        // such as "250.5" matches.
        if (withoutCurrency)
            pattern = Pattern.compile("^([1-9][0-9]{0," + (digitsBeforeDecimal - 1) + "}(\\.[0-9]{0,2})?)?");
        else
            pattern = Pattern.compile("^\u20B9\\s([1-9][0-9]{0," + (digitsBeforeDecimal - 1) + "}(\\.[0-9]{0,2})?)?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence inputStr = source.subSequence(start, end);
        String newVal =
                dest.subSequence(0, dstart).toString()
                        + inputStr
                        + dest.subSequence(dend, dest.length()).toString();
        // Returning null accepts the source text unchanged. Returning the text between dstart and
        // dend puts back what was there, so the rejected edit leaves the field as it was.
        if (pattern.matcher(newVal).matches())
            return null;
        // on deletion that would break the pattern, keep the removed text
        if(TextUtils.isEmpty(source))
            return new SpannableString(dest.subSequence(dstart,dend));
        // Returning the replaced text drops the inserted text and keeps any selected text.
        return new SpannableString(dest.subSequence(dstart, dend));
    }
}
