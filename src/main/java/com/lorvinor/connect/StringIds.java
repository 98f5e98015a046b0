package com.lorvinor.connect;

import com.lorvinor.customer.R;

/**
 * String resource ids used by this module.
 */
public final class StringIds {
    public static final int defaultCtaText = R.string.connect_default_cta_text;

    private StringIds() {
    }
}
