/*
 * Gates event names: while disabled, isAllowed returns true for every name. Once enabled, only
 * names added through addAllowedEvents pass, and a null list adds nothing.
 */
package yoda.rearch.analytics.branch

object BranchEventFilter {

    private var enabled: Boolean = false
    private val allowedEvents: HashSet<String> = HashSet()

    fun isAllowed(name: String) = !enabled || allowedEvents.contains(name)

    fun setEnabled(enable: Boolean) {
        this.enabled = enable
    }

    fun addAllowedEvents(eventList: ArrayList<String>?) {
        eventList?.let { allowedEvents.addAll(it) }
    }
}
