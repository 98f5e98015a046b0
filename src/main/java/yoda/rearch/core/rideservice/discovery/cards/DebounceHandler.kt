/*
 * Throttles "service_scrolled" tracking through one shared flag. tagTabScroll does something only
 * when the flag is clear. Its coroutine sets the flag, waits delayMs, sends the event with the
 * current session id, and then clears the flag. Calls made during that wait are dropped.
 */
package yoda.rearch.core.rideservice.discovery.cards

import com.lorvinor.communicationhub.CommunicationHub
import com.lorvinor.customer.model.CustomerSession
import com.lorvinor.olamoneyrest.utils.OlaLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object DebounceHandler {

    private var scrolling = false

    @JvmStatic
    fun isScrolling() : Boolean{
        return scrolling
    }
    @JvmStatic
    fun setScrolling(scroll:Boolean) { scrolling = scroll}

    /**
     * With delayMs 500, calls at 0 and 200 ms send one event at about 500 ms.
     */
    fun tagTabScroll(delayMs:Long){
        if(!isScrolling()) {
            GlobalScope.launch(Dispatchers.Default) {
                setScrolling(true)
                delay(delayMs)

                val map = HashMap<String, String>()
                val sessionId = CustomerSession.getSessionId()
                map["session_id"] = sessionId
                CommunicationHub.trackEvent("service_scrolled", map)

                OlaLog.logDebug("Tab Scroll","Tab is Scrolling")
                setScrolling(false)
            }
        }
    }
}
