/*
 * Static entry points that pass SDK registration, setup, startup and event tracking to the
 * ConnectWrapperManager singleton. init must run before registerSdk, because registration hands
 * each SDK the context, network service and attributes that init stored; before that they are
 * null. The three tracking methods all end in dispatchEvent. They differ only in the forced flag
 * and the tag, and trackEvent passes a null tag.
 */
package com.lorvinor.connect.wrapper;

import android.content.Context;
import android.util.Log;

import com.lorvinor.connect.Extension.BuildFlagsKt;
import com.lorvinor.networkinterface.NetworkService;

import java.util.Map;

public class ConnectWrapper {

    public static void registerSdk(BaseSDK sdk){
        ConnectWrapperManager.getInstance().addSdk(sdk);
    }

    public static void startSdks() {
        ConnectWrapperManager.getInstance().initSdks();
    }

    public static void init(Context appContext, NetworkService networkInterface, Map<String, String> commonAttributes) {
        ConnectWrapperManager.getInstance().setup(appContext, networkInterface, commonAttributes);
    }

    public static void trackEvent(String eventName, Map<String, String> attrs) {
        dispatchEventNoTag(eventName, attrs, false);
    }

    public static void trackEventWithTag(String eventName, Map<String, String> attrs, String tag) {
        dispatchEvent(eventName, attrs, false, tag);
    }

    private static void dispatchEventNoTag(String eventName, Map<String, String> attrs, boolean forced) {

        dispatchEvent(eventName, attrs, forced, null);
    }

    private static void dispatchEvent (String eventName, Map<String, String> attrs, boolean forced, String tag) {

        ConnectWrapperManager.getInstance().sendEvent(eventName, attrs, forced, tag);

        // The manager has already sent or queued the event by this point; the log line is written
        // whenever either build flag is true.
        if (BuildFlagsKt.isReleaseBuildType() || BuildFlagsKt.isDebugEnabled()) {
            Log.e("connect_events : ", " event name : " + eventName + " \n attributes : " + attrs);
        }
    }

    public static void trackEventForced(String eventName, Map<String, String> attrs, String tag) {
        dispatchEvent(eventName, attrs, true, tag);
    }
}
