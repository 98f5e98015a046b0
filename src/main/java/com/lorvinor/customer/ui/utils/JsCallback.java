/*
 * Receives the action, key and data strings that JsBridge forwards from JavaScript.
 */
package com.lorvinor.customer.ui.utils;

public interface JsCallback {
    void onWebToNative(String action, String key, String data);
}
