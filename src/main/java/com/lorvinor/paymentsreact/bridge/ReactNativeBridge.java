/*
 * Exposes a React Native module called CustomBridge whose paymentBridge method turns an action
 * string into a BridgeEvent and routes it. Several events go to the injected PaymentBridgeHandler
 * with the current activity, the JavaScript promise and the raw data string, and PAYMENT_INITIATE
 * is passed on as INITIATE_TRANSACTION. PAYMENT_OS_INITIATE is answered here, and
 * INIT_EVENT_EMITTER pushes an event back to JavaScript through the shared ReactEventEmitter. Any
 * other action resolves the promise with true.
 */
package com.lorvinor.paymentsreact.bridge;

import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import java.util.HashMap;
import java.util.Map;

public class ReactNativeBridge extends ReactContextBaseJavaModule {

    private static final String DURATION_SHORT_KEY = "SHORT";
    private static final String DURATION_LONG_KEY = "LONG";
    private PaymentBridgeHandler customBridgeHandler;
    private ReactApplicationContext reactContext;
    private ReactEventEmitter eventEmitter;

    public ReactNativeBridge(ReactApplicationContext reactContext, PaymentBridgeHandler customBridgeHandler) {
        super(reactContext);
        this.reactContext = reactContext;
        // getInstance stores this context in a static field when it differs from the stored one,
        // so the static emitEvent later targets the context of the most recent call.
        this.eventEmitter = ReactEventEmitter.getInstance(reactContext);
        this.customBridgeHandler = customBridgeHandler;
    }

    /**
     * Resolves with true, so JavaScript callers of actions without specific handling still see
     * their promise complete.
     */
    private void fallbackAction(Promise promise){
        promise.resolve(true);
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put(DURATION_SHORT_KEY, Toast.LENGTH_SHORT);
        constants.put(DURATION_LONG_KEY, Toast.LENGTH_LONG);
        return constants;
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this name.
        return "CustomBridge";
    }

    @ReactMethod
    public void paymentBridge(String action, String data, Promise promise) {

        // The action must be non-null, because toUpperCase on null throws a NullPointerException
        // before any dispatch; matching is case-insensitive, so "failure" and "FAILURE" select the
        // same event.
        BridgeEvent bridgeEvent = BridgeEvent.valueOrNull(action.toUpperCase());

        // Every call is logged at error level, whether or not the action is recognised.
        Log.e("Card_Debug", "React Native paymentBridge Data: [" + action + "] -> " + data);
        if (bridgeEvent != null)
            switch (bridgeEvent) {
                case FAILURE:
                case PROGRESS_DIALOG:
                case PAYMENT_STATUS:
                    // FAILURE, PROGRESS_DIALOG and PAYMENT_STATUS fall through to this one call,
                    // and the handler gets the event unchanged.
                    customBridgeHandler.handle(getCurrentActivity(), bridgeEvent, promise, data);
                    break;
                case PAYMENT_OS_INITIATE:
                    // Answered with a fixed string without consulting the handler.
                    promise.resolve("STATUS OS RECEIVED");
                    break;
                case DORTARIX_SDK:
                    customBridgeHandler.handle(getCurrentActivity(), bridgeEvent, promise, data);
                    break;
                case PAYMENT_INITIATE:
                    // The handler receives INITIATE_TRANSACTION, not PAYMENT_INITIATE.
                    customBridgeHandler.handle(getCurrentActivity(), BridgeEvent.INITIATE_TRANSACTION, promise, data);
                    break;
                case INIT_EVENT_EMITTER: {
                    Log.e("BRIDGE", "action:" + action);
                    WritableMap bundle = Arguments.createMap();
                    bundle.putString("action", "UPDATE_AUTH_SESSION");
                    bundle.putString("session_id", "");
                    bundle.putString("auth_id", "");
                    // Emits an UPDATE_AUTH_SESSION map on the NativeToReact channel through the
                    // static emitter.
                    eventEmitter.emitEvent("NativeToReact", bundle);
                    break;
                }
                case ACTIVITY_RESULT:
                    customBridgeHandler.handle(getCurrentActivity(), bridgeEvent, promise, data);
                    break;
                default:
                    // BridgeEvent values without a case here are treated the same as unrecognised
                    // actions.
                    fallbackAction(promise);
                    break;
            }
        else
            fallbackAction(promise);
    }
}
