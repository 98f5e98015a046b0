/*
 * Keeps one shared registry of SDK plugins and sends each tracked event to every one of them.
 * Events wait in a pending list until all required SDKs have registered. setup stores the context,
 * network service and attributes that addSdk later passes to each SDK, so setup has to come first.
 * Readiness is recomputed on every registration from the set of registered class names. Until it
 * is true, sendEvent only queues; once it is true, each send also delivers the backlog and then
 * drops it.
 */
package com.lorvinor.connect.wrapper;

import android.content.Context;

import com.lorvinor.connect.event.ConnectEventSdk;
import com.lorvinor.connect.inapp.ConnectInAppSdk;
import com.lorvinor.connect.inbox.InboxManager;
import com.lorvinor.connect.push.ConnectPushManager;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.networkinterface.NetworkService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectWrapperManager {

    private NetworkService networkInterface;
    private Map<String, String> commonAttributes;
    private List<BaseSDK> sdks;
    private List<EventData> pendingEvents;
    private Context appContext;
    private static ConnectWrapperManager instance;
    /**
     * Holds fully qualified class names, so a second instance of an already registered class adds
     * no new name and changes no readiness.
     */
    private Set<String> registeredSdkNames = new HashSet<>();
    private boolean lightMode = false;
    private boolean ready = false;

    /**
     * With lightMode only the event and push SDKs are required; otherwise the event, in-app, push
     * and inbox SDKs must all be registered.
     */
    private boolean areRequiredSdksLoaded() {

        if (lightMode) {
            return registeredSdkNames.contains(ConnectEventSdk.class.getName())
                    && registeredSdkNames.contains(ConnectPushManager.class.getName());
        }
        return registeredSdkNames.contains(ConnectEventSdk.class.getName())
                && registeredSdkNames.contains(ConnectInAppSdk.class.getName())
                && registeredSdkNames.contains(ConnectPushManager.class.getName())
                && registeredSdkNames.contains(InboxManager.class.getName());
    }

    public ConnectWrapperManager() {
        sdks = new ArrayList<>();
        // Wrapped so that each add and removeAll is atomic; the code iterates over copies of this
        // list, not the list itself.
        pendingEvents = Collections.synchronizedList(new ArrayList<EventData>());
    }

    public static ConnectWrapperManager getInstance() {
        if(instance == null) {
            instance = new ConnectWrapperManager();
        }
        return instance;
    }

    public void addSdk(BaseSDK sdk) {
        // Receives whatever setup stored, which is still null if setup has not run yet.
        sdk.initialize(appContext, commonAttributes);
        sdk.initWithNetwork(appContext, networkInterface);
        registeredSdkNames.add(sdk.getClass().getName());
        ready = areRequiredSdksLoaded();
        sdks.add(sdk);
    }

    public void initSdks() {
    for(BaseSDK sdk : sdks)
            sdk.onInit();
    }

    public void setup(Context baseContext, NetworkService networkServiceInterface, Map<String, String> attributes) {

        appContext = baseContext.getApplicationContext();
        networkInterface = networkServiceInterface;
        commonAttributes = attributes;
    }

    public void queueEvent(String eventName, Map<String, String> attributes, boolean forced, String tag) {
       pendingEvents.add(new EventData(eventName, attributes, forced, tag));
    }

    /**
     * Delivers every pending event to this one SDK only and then removes them, so no later
     * sendEvent passes them to any other SDK.
     */
    public void flushPendingEvents(BaseSDK sdk) {
        if(!pendingEvents.isEmpty()) {
            // Works from a snapshot: events queued while sending stay pending, because removeAll
            // drops only the snapshot's entries.
            List<EventData> copyList = new CopyOnWriteArrayList<EventData>(pendingEvents);
            sendPendingEvents(sdk, copyList);
            pendingEvents.removeAll(copyList);
        }
    }

    private void sendPendingEvents(BaseSDK sdk, List<EventData> copyList) {
        int copyListSize = copyList.size();
        for(EventData eventData : copyList) {
            // A null entry is not sent; the sizes of both lists and whether the pending list holds
            // null go to OLog.j instead.
            if(eventData != null) {
                sdk.sendEvent(eventData.getEventName(), eventData.getAttributes(), eventData.getImmediate(), eventData.getUrl());
            } else {
                OLog.j(new Exception("PreInit EventData is null"), "-Original ListSize:" + pendingEvents.size() + " -CopyListSize: " + copyListSize + "-Contains null: " + pendingEvents.contains(null));
            }
        }
    }

    public void sendEvent(String eventName, Map<String, String> params, boolean forced, String url) {
        if (ready) {

            // Example: with A and B pending, two SDKs and a new event C, each SDK receives C, then
            // A, then B, and afterwards A and B leave the pending list.
            List<BaseSDK> copySdks = new CopyOnWriteArrayList<BaseSDK>(sdks);
            List<EventData> queuedEvents = new CopyOnWriteArrayList<EventData>(pendingEvents);
            for(BaseSDK sdk : copySdks) {
                sdk.sendEvent(eventName, params, forced, url);
                sendPendingEvents(sdk, queuedEvents);
            }
            pendingEvents.removeAll(queuedEvents);
        } else {
            queueEvent(eventName, params, forced, url);
        }
    }
}
