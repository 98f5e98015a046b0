/*
 * Process-wide filter for meta events. isTracked returns true only when tracking is enabled and
 * the name has been added. Null lists are ignored, and duplicate names collapse into one entry.
 */
package yoda.rearch.meta

import com.lorvinor.paymentsreact.extension.logIfDogfood

object MetaEvents {
    private val trackedEvents = HashSet<String>()
    private var enabled = false

    fun isTracked(name: String): Boolean {
        logIfDogfood("Meta_events", enabled.toString())
        return enabled && trackedEvents.contains(name)
    }

    fun setEnabled(enable: Boolean) {
        enabled = enable

    }

    fun addEvents(eventList: ArrayList<String>?) {
        if (eventList != null) {
            trackedEvents.addAll(eventList)
        }
    }
}
