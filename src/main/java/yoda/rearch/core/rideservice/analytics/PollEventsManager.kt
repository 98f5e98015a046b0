/*
 * Keeps a set of event names: adding a name twice stores it once, and clearEvents empties the set.
 */
package yoda.rearch.core.rideservice.analytics

class PollEventsManager {
    private val eventSet: HashSet<String> by lazy { HashSet<String>() }

    fun clearEvents() {
        eventSet.clear()
    }

    fun containsEvent(eventName: String): Boolean {
        return eventSet.contains(eventName)
    }

    fun addEvent(eventName: String) {
        eventSet.add(eventName)
    }
}
