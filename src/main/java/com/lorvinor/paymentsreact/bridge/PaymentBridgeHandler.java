/*
 * Declares the callback ReactNativeBridge delegates bridge events to, passing the current
 * activity, the promise and the raw data.
 */
package com.lorvinor.paymentsreact.bridge;

import android.app.Activity;

import com.facebook.react.bridge.Promise;

public interface PaymentBridgeHandler {
            void handle(Activity activity, BridgeEvent bridgeEvent, Promise promise, String data);
}
