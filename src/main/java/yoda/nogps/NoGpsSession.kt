/*
 * Caches the no-GPS flow type for the current session. The first getFlowType call reads it from
 * NoGpsCache and starts loading suggestions. Later calls return the cached value until reset
 * clears it and sets both allow flags back to true.
 */
package yoda.nogps

import com.lorvinor.customer.app.OLog

object NoGpsSession {

    private var cachedFlowType: FlowType = FlowType.DEFAULT
    private var cacheLoaded: Boolean = false

    var isNudgeAllowed: Boolean = true
    var isFallbackAllowed: Boolean = true

    fun getFlowType(): FlowType {
        if (!cacheLoaded) {
            OLog.b("NO GPS Fetch No gps cache data for session ")
            cachedFlowType = NoGpsCache.getFlowType()
            NoGpsCache.loadSuggestionsAsync()
            cacheLoaded = true
        }
        return cachedFlowType
    }

    fun reset() {
        cachedFlowType = FlowType.DEFAULT
        cacheLoaded = false
        isNudgeAllowed = true
        isFallbackAllowed = true
    }
}
