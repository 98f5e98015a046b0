package com.lorvinor.customer.shuttle.ui;

import android.content.Context;

import com.lorvinor.customer.R;

/**
 * The texts the shuttle presenters fall back to when an answer carries no header or text of its
 * own.
 */
final class ShuttlePresenterSupport {

    private ShuttlePresenterSupport() {
    }

    static String title(Context context, String header) {
        return header != null && !header.isEmpty() ? header : context.getString(R.string.generic_failure_header);
    }

    static String message(Context context, String text) {
        return text != null && !text.isEmpty() ? text : context.getString(R.string.generic_failure_desc);
    }
}
