/*
 * Sends named events with string attributes to Moengage and holds them back until Moengage's event
 * list has loaded. tagEvent and tagEventWithAttributes are the entry points; once
 * MoengageEventFilter reports the list loaded, the first call drains pendingEvents under its lock
 * into a copy and sends that copy through sendPendingEvents on a coroutine. The current event is
 * then sent if it is in the list, or queued if the list is still loading. sendEvent merges the
 * caller's attributes with device details and tracks them with MoEAnalyticsHelper.
 */
package com.lorvinor.customer.analytics;

import android.content.Context;
import android.util.Log;

import com.moengage.core.Properties;
import com.moengage.core.analytics.MoEAnalyticsHelper;
import com.lorvinor.connect.Extension.BuildFlagsKt;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.utils.FingerprintUtil;
import com.lorvinor.paymentsreact.extension.DebugLogKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

import yoda.extensions.CoroutineExtensions;
import yoda.rearch.moengage.EventsBeforeMoeInit;
import yoda.rearch.moengage.MoengageEventFilter;
import yoda.utils.ObjectsUtils;

/**
 * Wrapper class for registering Moengage events
 */
public class MoeAnalytics {

    // Events tagged before the Moengage event list was loaded
    private static final ArrayList<EventsBeforeMoeInit> pendingEvents = new ArrayList<>();


    /**
     * Runs on the coroutine with the copy taken in tagEventWithAttributes, so the lock on
     * pendingEvents is not held while sending; it returns Unit so it can serve as a Kotlin lambda
     * result.
     */
    private static Unit sendPendingEvents(ArrayList tempList) {
            for (EventsBeforeMoeInit event : (ArrayList<EventsBeforeMoeInit>) tempList) {
                if (event != null) {
                    String identifier = event.getIdentifier();
                    Map<String, String> map = event.getMap();
                    // Queued events were stored before the list existed, so each is checked here
                    // and those not in the list are dropped.
                    if(ObjectsUtils.isNotEmpty(identifier) && MoengageEventFilter.isMoengageEvent(identifier)){
                        MoeAnalytics.sendEvent(identifier , map);
                    }
                }
            }
            // Clears only the copy; pendingEvents itself was cleared when the copy was made.
            tempList.clear();
            return Unit.INSTANCE;
    }


    private static void sendEvent(String eventName, Map<String,String> map) {
        Context context = OlaApp.appContext;
        if(context == null) {
            // With no app context the event is dropped, not queued.
            return;
        }
        final HashMap<String, String> finalMap = new HashMap<>();
        if (map != null) {
            finalMap.putAll(map);
        }
        // Device details go in after the caller's map, so on a duplicate key the device value
        // wins.
        finalMap.putAll(FingerprintUtil.buildDeviceDetails());
        Properties properties = new Properties();
        for (Map.Entry<String, String> entry : finalMap.entrySet()) {
            properties.addAttribute(entry.getKey(), entry.getValue());
        }
        MoEAnalyticsHelper.INSTANCE.trackEvent(context,eventName, properties);
        if ((BuildFlagsKt.isReleaseBuildType()) || BuildFlagsKt.isDebugEnabled()) {
            Log.e("Moengage_events : ", " event name : " + eventName + " \n attributes : " + finalMap);
        }
    }


    public static void tagEvent(String identifier) {
        tagEventWithAttributes(identifier, null);
    }


    public static void tagEventWithAttributes(String eventName, Map<String, String> map) {

        boolean isMoeReady = MoengageEventFilter.INSTANCE.isEventsLoaded();
        if (isMoeReady) {
            synchronized (pendingEvents) {
                if (!pendingEvents.isEmpty()) {
                    try {
                        // Copying lets pendingEvents be cleared at once while the copy is sent
                        // later.
                        final ArrayList<EventsBeforeMoeInit> tempList = new ArrayList<>(pendingEvents);
                        DebugLogKt.logIfDebug("app_opened","tagEvent(), eventsBeforeMoeInit NOT EMPTY "+pendingEvents.size() + " , tempList : "+tempList.size());
                        pendingEvents.clear();
                        CoroutineExtensions.INSTANCE.runOnCoroutine(() -> sendPendingEvents(tempList));
                    } catch (Exception exception) {
                        OLog.l("Exception : " + (exception != null ? exception.getMessage() : "null"));
                    }

                }
            }
        }

        // Queued events are sent on a coroutine, so this event can reach Moengage before older
        // queued ones.
        if (MoengageEventFilter.isMoengageEvent(eventName)) {
            sendEvent(eventName, map);
        } else if (!MoengageEventFilter.INSTANCE.isEventsLoaded()) {
            synchronized (pendingEvents) {
                // Locking the same object as the drain keeps an add from landing between the copy
                // and the clear.
                pendingEvents.add(new EventsBeforeMoeInit(eventName, map));
            }
        }
    }
}
