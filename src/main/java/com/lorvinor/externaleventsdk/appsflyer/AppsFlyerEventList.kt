/*
 * An event is enabled only while the flag is on and its name was added. Names can be added but
 * never removed.
 */
package com.lorvinor.externaleventsdk.appsflyer

internal class AppsFlyerEventList {
    private var enabled: Boolean = false
    private val events = HashSet<String>()

    public fun isEnabled(name: String) = enabled && events.contains(name)

    public fun setEnabled(enable: Boolean) {
        enabled = enable
    }

    public fun addEvents(eventList: List<String>?) {
        eventList?.let { events.addAll(it) }
    }
}
