package com.ixtatix.maps.mapslibrary.analytics

interface EventTracker {
    object EventTrackerDefaults {
        /**
         * Every input ends in exactly one sendEvent call, named by the enum's name.
         */
        fun <T : Enum<T>> trackEvent(tracker: EventTracker, eventName: Enum<T>, input: Any?) {
            val eventsHashMap = HashMap<String, Any>()

            when (input) {
                is Map<*, *> -> {
                    // Flatten any Enum keys or values into String names, dropping null values
                    val flattened = HashMap<String, Any>()
                    for ((k, v) in input) {
                        // A null key becomes the string "null". Keys with the same name, such as
                        // enum ID and "ID", keep the one iterated last.
                        val key = (k as? Enum<*>)?.name ?: k.toString()
                        val value: Any? = if (v is Enum<*>) v.name else v
                        // Null values are dropped because the payload map holds only non-null
                        // values.
                        if (value != null) {
                            flattened[key] = value
                        }
                    }

                    tracker.sendEvent(eventName.name, flattened)
                }

                // Null input sends an empty map, not an absent one.
                null -> {
                    // No data to send; just send event name
                    tracker.sendEvent(eventName.name, eventsHashMap)
                }

                else -> {
                    // Add non-Map data under the event name itself
                    eventsHashMap[eventName.name] = input
                    // A single value is stored under the event's own name, e.g. RECENTER ->
                    // {"EVT_OLAMAP_SDK_RECENTER": "MainActivity"}.
                    tracker.sendEvent(eventName.name, eventsHashMap)
                }
            }
        }
    }

    fun sendEvent(name: String, eventsMap: HashMap<String, Any>)
    fun <T : Enum<T>> trackEventToAnalytics(eventName: Enum<T>, input: Any? = null)
}
