/*
 * Captures Map<String, String> as a run-time Type so Gson can parse send_mail payloads into string
 * pairs.
 */
package com.lorvinor.customer.ui;

import com.google.common.reflect.TypeToken;

import java.util.Map;

class SendMailTypeToken extends TypeToken<Map<String, String>> {
    final SelfServeActivity activity;

    SendMailTypeToken(SelfServeActivity activity) {
        this.activity = activity;
    }
}
