/*
 * Exposes webToNative to page JavaScript and forwards its three strings to a JsCallback that is
 * held only weakly, so once that callback is collected the calls are dropped.
 */
package com.lorvinor.customer.ui.utils;

import android.webkit.JavascriptInterface;

import java.lang.ref.WeakReference;

import yoda.utils.ObjectsUtils;

public class JsBridge {

    protected WeakReference<JsCallback> listenerRef;

    public JsBridge(JsCallback listener) {
        listenerRef = new WeakReference<>(listener);
    }

    @JavascriptInterface
    public void webToNative(String action, String key, String data) {
        JsCallback listener = listenerRef.get();
        if(ObjectsUtils.isNonNull(listener)){
            listener.onWebToNative(action, key, data);
        }
    }


}
