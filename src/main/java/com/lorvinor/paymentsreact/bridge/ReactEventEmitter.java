package com.lorvinor.paymentsreact.bridge;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * This class can be used to push events from Native to React.
 */
public class ReactEventEmitter {

    /**
     * Static, so it is shared by every instance and by the static emitEvent.
     */
    private static ReactContext reactContext = null;
    private static ReactEventEmitter instance;

    ReactEventEmitter(ReactContext context) {
        reactContext = context;
    }

    /**
     * The first call creates an instance, and so does any later call whose context argument
     * differs from the stored one. Otherwise the existing instance is returned.
     */
    public static ReactEventEmitter getInstance(ReactContext context) {
        if (instance == null || reactContext != context)
            instance = new ReactEventEmitter(context);
        return instance;
    }

    /**
     * Makes use of React's method to emit events.
     *
     * @param eventName The event name as registered in JS land.
     * @param params The params sent with the event.
     */
    public static void emitEvent(String eventName, WritableMap params) {
        // Needs an earlier getInstance call, or reactContext is still null.
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }
}
