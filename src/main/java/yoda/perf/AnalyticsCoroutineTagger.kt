/*
 * Runs analytics tagging blocks on background coroutines that all share one lazily built context,
 * handing each block a timestamp key/value pair; the helpers turn such a pair into a HashMap
 * entry.
 */
package yoda.perf

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object AnalyticsCoroutineTagger {

    @JvmStatic
    fun HashMap<String, String>.putPair(pair: Pair<String, String>) {
        put(pair.first, pair.second)
    }

    @JvmStatic
    fun toHashMap(pair: Pair<String, String>): HashMap<String, String> = HashMap<String, String>()
        .apply { putPair(pair) }

    /**
     * The SupervisorJob keeps one failing block from cancelling later launches that share this
     * context.
     */
    private val taggerContext by lazy {
        SupervisorJob() + Dispatchers.Default + CoroutineName("EventTagging")
    }

    /**
     * Runs [block] on a background coroutine with the event timestamp pair.
     */
    fun tagEventOnWorker(block: (Pair<String, String>) -> Unit): Job {
        return CoroutineScope(taggerContext).launch {
            // The time is read when the coroutine starts, not when tagEventOnWorker is called.
            val currentTimeMillis = System.currentTimeMillis()
            block(Pair("event_occurred_timestamp", currentTimeMillis.toString()))
        }
    }
}
