/*
 * Captures the type Map<String, String> at run time so Gson can parse a make_call payload into
 * string pairs.
 */
package com.lorvinor.customer.ui;

import com.google.common.reflect.TypeToken;

import java.util.Map;

class MakeCallTypeToken extends TypeToken<Map<String, String>> {
    final SelfServeActivity activity;

    MakeCallTypeToken(SelfServeActivity activity) {
        this.activity = activity;
    }
}
