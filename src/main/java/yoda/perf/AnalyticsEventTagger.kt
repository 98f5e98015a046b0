package yoda.perf

/**
 * Tags analytics events with the time they occurred, on a background coroutine, through
 * [AnalyticsCoroutineTagger]. Reached as a companion (Kotlin and Java) or through [INSTANCE].
 */
class AnalyticsEventTagger private constructor() {

    /**
     * Runs [block] on a worker with the ("event_occurred_timestamp", time) pair.
     */
    fun tagEvent(block: (Pair<String, String>) -> Unit) {
        AnalyticsCoroutineTagger.tagEventOnWorker(block)
    }

    companion object {

        @JvmField
        val INSTANCE = AnalyticsEventTagger()

        val instance: AnalyticsEventTagger
            get() = INSTANCE

        fun tagEvent(block: (Pair<String, String>) -> Unit) {
            AnalyticsCoroutineTagger.tagEventOnWorker(block)
        }

        fun withTimestampInfo(block: (Pair<String, String>) -> Unit) {
            AnalyticsCoroutineTagger.tagEventOnWorker(block)
        }

        @JvmStatic
        fun putPair(map: MutableMap<String, String>, pair: Pair<String, String>) {
            map[pair.first] = pair.second
        }

        fun addTimestampInfo(map: MutableMap<String, String>, timestampInfo: Pair<String, String>) {
            putPair(map, timestampInfo)
        }

        @JvmStatic
        fun toHashMap(pair: Pair<String, String>): HashMap<String, String> =
            AnalyticsCoroutineTagger.toHashMap(pair)
    }
}

/**
 * Adds the pair as one entry of the map.
 */
fun HashMap<String, String>.putPair(pair: Pair<String, String>) {
    put(pair.first, pair.second)
}
