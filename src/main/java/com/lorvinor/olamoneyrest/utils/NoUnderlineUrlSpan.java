/*
 * A URL span that keeps the platform link styling except the underline. The superclass sets the
 * colour and underline first, and the underline is then switched off, so the order of these calls
 * matters.
 */
package com.lorvinor.olamoneyrest.utils;

import android.text.TextPaint;
import android.text.style.URLSpan;

public class NoUnderlineUrlSpan extends URLSpan{
    public NoUnderlineUrlSpan(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
