/*
 * Decides whether a named analytics event counts as a MoEngage event, using process-wide state set
 * from outside: the allowed event list and an enable flag. isMoengageEvent answers true only when
 * d_2.a() returns true, the flag is on and the name is in the list.
 */
package yoda.rearch.moengage

import com.moengage.core.d_2
import com.lorvinor.customer.utils.StringUtils
import com.lorvinor.paymentsreact.extension.logIfDogfood
import yoda.utils.unboxOrFalse

object MoengageEventFilter {
    /**
     * Becomes true on the first setAnalyticsEvents call, even when that call passes null.
     */
    private var eventsLoaded = false
    private var analyticsEvents: ArrayList<String>? = null
    private var isMoengageEventsEnabled = false

    @JvmStatic
    fun isMoengageEvent(name: String): Boolean {
        val foundEvent = StringUtils.isInList(name, analyticsEvents)
        val isSdkInitialised = d_2.a()
        val eventsListSize = analyticsEvents?.size
        val enableMoeEvents = isMoengageEventsEnabled

        // Every call logs its inputs through logIfDogfood before it answers.
        logIfDogfood(
            "moe_push_open_log",
            "MoeAnalytics, INSIDE getMoengageEventByName(), name: " + name +
                    ", eventsList : " + eventsListSize +
                    " , isSdkInitialised :  " + isSdkInitialised +
                    " , isEnableMoeEvents : " + enableMoeEvents
        )
        // For example, with the flag off the answer is false even when the name is in the list.
        return isSdkInitialised && isMoengageEventsEnabled && foundEvent
    }

    fun isEventsLoaded(): Boolean = eventsLoaded
    fun setMoengageEventsEnabled(isMoengageEventsEnabled: Boolean) {
        this.isMoengageEventsEnabled = unboxOrFalse(isMoengageEventsEnabled)
    }

    fun setAnalyticsEvents(analyticsEvents: ArrayList<String>?) {
        MoengageEventFilter.analyticsEvents = analyticsEvents
        eventsLoaded = true
    }
}
