package yoda.rearch.core.rideservice.search

import android.os.SystemClock
import yoda.analytics.Analytics

/**
 * One opening of the search screen, from [start] to [end]; [end] reports how long it lasted.
 */
class SearchSession(private val source: String?) {
    private var startTime = SystemClock.elapsedRealtime()
    private var ended = false

    fun start() {
        startTime = SystemClock.elapsedRealtime()
        ended = false
    }

    fun end() {
        if (ended) return
        ended = true
        Analytics.track("search_session_ended", mapOf("source" to source,
                "duration_ms" to (SystemClock.elapsedRealtime() - startTime)))
    }
}
