/*
 * Captures Map<String, String> as a run-time Type so Gson can parse share_text payloads into
 * string pairs.
 */
package com.lorvinor.customer.ui;

import com.google.common.reflect.TypeToken;

import java.util.Map;

class ShareTextTypeToken extends TypeToken<Map<String, String>> {
    final SelfServeActivity activity;

    ShareTextTypeToken(SelfServeActivity activity) {
        this.activity = activity;
    }
}
