/*
 * Buffers analytics events and forwards them to an AppsFlyerTracker once it is ready. init stores
 * the dependency, getInstance lazily builds the singleton, and initialize reads the API key
 * resource, sets up the tracker and marks INIT_SUCCESS. Events sent before both initialize and
 * enableEvents have run are kept in localData, holding the last payload per name, with optional
 * aliases. They are replayed once both flags are set. Replayed names are remembered, and all
 * buffers are cleared ten seconds after a later direct send.
 */
package com.lorvinor.externaleventsdk.appsflyer

import com.google.gson.Gson
import com.lorvinor.externaleventsdk.ExternalEventResourceIds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Collections

internal class AppsFlyerManager private constructor(
    private val dependency: AppsFlyerDependency,
) {
    /**
     * These values are shared by two fields. state walks IDLE, INIT_NOT_HAPPENED,
     * INIT_IN_PROGRESS, INIT_SUCCESS, while eventState uses only the two APPSFLYER_EVENT values.
     */
    enum class AppsFlyerState {
        IDLE,
        INIT_NOT_HAPPENED,
        INIT_IN_PROGRESS,
        INIT_FAILURE,
        INIT_SUCCESS,
        APPSFLYER_EVENT_IDLE,
        APPSFLYER_EVENT_ENABLED
    }

    //This will be the main gist on which the track event() will be called
    private var tracker: AppsFlyerTracker = AppsFlyerTrackerImpl(dependency)

    companion object {
        //@Volatile has been used so that all threads have the same latest value of the variable
        @Volatile
        private var instance: AppsFlyerManager? = null
        // Set only by init, together with the move to INIT_NOT_HAPPENED. That is why getInstance
        // can dereference it with !! in that state.
        private var sharedDependency: AppsFlyerDependency? = null
        @Volatile
        private var state: AppsFlyerState = AppsFlyerState.IDLE
        @Volatile
        private var eventState: AppsFlyerState =
            AppsFlyerState.APPSFLYER_EVENT_IDLE

        // A map that maps events to payloads
        private val localData = Collections.synchronizedMap(mutableMapOf<String, Map<String, String>?>())

        // A map from buffered event names to the alias they are reported under
        private val aliasData = Collections.synchronizedMap(mutableMapOf<String, String>())

        // A set that tracks the events that have been replayed
        private val replayedEvents = Collections.synchronizedSet(hashSetOf<String>())

        // Both must hold. initialize sets state and enableEvents sets eventState, in either order,
        // and until both have run every event is buffered.
        private fun isInitialized() =
            (state == AppsFlyerState.INIT_SUCCESS) && (eventState == AppsFlyerState.APPSFLYER_EVENT_ENABLED)

        // Clears the buffered and replayed events after a delay
        private fun flushLocalData() {
            if (localData.isNotEmpty() || replayedEvents.isNotEmpty()) {
                // Each call made while data is buffered starts its own coroutine. After 10000 ms,
                // all three collections are cleared together if localData or replayedEvents still
                // has entries.
                CoroutineScope(Dispatchers.Default).launch {
                    delay(10000)
                    if (localData.isNotEmpty() || replayedEvents.isNotEmpty()) {
                        localData.clear()
                        aliasData.clear()
                        replayedEvents.clear()
                    }
                }
            }
        }

        //Double Check Locking used to check for null.
        fun getInstance(): AppsFlyerManager? {
            // In IDLE, instance is still null. INIT_NOT_HAPPENED creates it under the companion
            // lock. INIT_IN_PROGRESS blocks the caller, holding that lock, until initialize sets
            // INIT_SUCCESS.
            when (state) {
                AppsFlyerState.INIT_SUCCESS -> return instance

                AppsFlyerState.INIT_NOT_HAPPENED ->
                    return instance ?: synchronized(this) {
                        instance ?: AppsFlyerManager(sharedDependency!!).also { instance = it }
                    }

                AppsFlyerState.INIT_IN_PROGRESS -> {
                    return synchronized(this) {
                        // Busy-waits until initialization has completed
                        while (state != AppsFlyerState.INIT_SUCCESS) {
                            Thread.sleep(10)
                        }
                        instance
                    }
                }

                else -> return instance
            }
        }

        // Returns true only for the first call. Later calls leave the stored dependency unchanged
        // and return false.
        public fun init(dependency: AppsFlyerDependency): Boolean {
            if (state != AppsFlyerState.IDLE) {
                return false
            }
            this.sharedDependency = dependency
            this.state = AppsFlyerState.INIT_NOT_HAPPENED
            return true
        }

        public fun trackAliasEvent(
            eventName: String,
            aliasEventName: String,
            map: Map<String, String>?,
        ) {
            if (isInitialized())
                getInstance()?.apply {
                    this.trackEvent(eventName, map, aliasEventName)
                } else {
                // The localData lock keeps the alias and the payload updated as a pair.
                // replayLocalData holds the same lock while iterating.
                synchronized(localData) {
                    aliasData[eventName] = aliasEventName
                    localData[eventName] = map
                }
                if (isInitialized()) getInstance()?.replayLocalData()
            }
        }

        public fun trackEvent(eventName: String, map: Map<String, String>?) {
            if (isInitialized()) {
                getInstance()?.apply {
                    this.trackEvent(eventName, map)
                }
                flushLocalData()
            } else {
                synchronized(localData) {
                    // Removing any old alias means a plain trackEvent for a name overrides an
                    // earlier trackAliasEvent for the same name.
                    aliasData.remove(eventName)
                    localData[eventName] = map
                }
                if (isInitialized()) getInstance()?.replayLocalData()
            }
        }

        public fun trackPwaEvent(
            pwaPayload: String,
            callback: (Boolean, String?, Map<String, String>?) -> Unit,
        ) {
            // Before initialization, PWA payloads are dropped without calling the callback. They
            // are never buffered.
            if (isInitialized())
                getInstance()?.apply {
                    this.handlePwaPayload(pwaPayload, callback)
                }
        }
    }

    public var appsFlyerUid: String? = null
        private set

    private fun replayLocalData() {
        if (isInitialized()) {
            synchronized(localData) {
                localData.forEach {
                    // Each buffered name is sent at most once until the buffers are cleared, even
                    // though both initialize and enableEvents call this.
                    if (!replayedEvents.contains(it.key)) {
                        replayedEvents.add(it.key)
                        trackEvent(it.key, it.value, aliasData[it.key])
                    }
                }
            }
        }
    }

    private val eventList: AppsFlyerEventList by lazy { AppsFlyerEventList() }

    private fun isEventEnabled(eventName: String) = eventList.isEnabled(eventName)

    private fun trackEvent(
        identifier: String,
        map: Map<String, String>? = null,
        aliasIdentifier: String? = null,
    ) {
        // Events not enabled in eventList are dropped. The enabled check uses the original name,
        // and an alias only changes the name that is sent.
        if (isEventEnabled(identifier)) {
            if (aliasIdentifier.isNullOrBlank()) {
                tracker.trackEvent(identifier, map)
            } else {
                tracker.trackEvent(aliasIdentifier, map)
            }
        }
    }

    private fun handlePwaPayload(
        pwaPayload: String,
        callback: (Boolean, String?, Map<String, String>?) -> Unit,
    ) {
        try {
            // Any parse failure, blank name or disabled event reports false with nulls. For
            // example, {"eventName":"x"} with x enabled tracks x with null attributes and reports
            // true.
            val event: PwaEvent = Gson().fromJson(pwaPayload, PwaEvent::class.java)
            val eventName = event.eventName
            if (!eventName.isNullOrBlank() && isEventEnabled(eventName)) {
                tracker.trackEvent(eventName, event.attributes)
                callback(true, eventName, event.attributes)
            } else callback(false, null, null)
        } catch (e: Exception) {
            callback(false, null, null)
        }
    }

    public fun enableAppsFlyer(enable: Boolean) {
        dependency.log("APPS_FLYER_TAG") { "enableAppsFlyerSDK() $enable" }
        eventList.setEnabled(enable)
    }

    /**
     * Returns false, leaving state unchanged, unless state is INIT_NOT_HAPPENED and both the key
     * and the context exist. Otherwise state passes through INIT_IN_PROGRESS during tracker setup,
     * and buffered events replay after INIT_SUCCESS.
     */
    public fun initialize(): Boolean {
        if (state != AppsFlyerState.INIT_NOT_HAPPENED) return false
        return sharedDependency?.getContext()?.getString(ExternalEventResourceIds.resourceId)
            ?.let { appsFlyerDevAPIKey ->
                sharedDependency?.getContext()?.let { context ->
                    state = AppsFlyerState.INIT_IN_PROGRESS
                    tracker.initialize(appsFlyerDevAPIKey, dependency.getAppsFlyerUid(), context)
                    appsFlyerUid = tracker.getAppsFlyerUid()
                    enableAppsFlyer(dependency.isEnabled())
                    state = AppsFlyerState.INIT_SUCCESS
                    replayLocalData()
                    appsFlyerUid?.let {
                        dependency.updateAppsFlyerId(it)
                    }
                    true
                }
            } ?: false
    }

    public fun enableEvents(eventList: List<String>?) {
        this.eventList.addEvents(eventList)
        eventState = AppsFlyerState.APPSFLYER_EVENT_ENABLED
        replayLocalData()
    }
}
