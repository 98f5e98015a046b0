/*
 * Picks the timer configuration that applies at the current moment after a ride ended.
 * getCurrentTimerConfig turns a map keyed by start seconds into entries sorted by key and appends
 * them to the instance list. findTimerConfig then returns the entry whose range holds the seconds
 * elapsed since ride end. The list persists across calls, so each call adds to whatever earlier
 * calls left.
 */
package yoda.rearch.core.rideservice.safety

import com.lorvinor.customer.model.TimerConfigData
import java.util.concurrent.TimeUnit

class SafetyUtils {
    private var timerConfigs: ArrayList<TimerConfigEntry> = arrayListOf()

    // Returns the entry whose range holds the seconds elapsed since ride end, else the last entry.
    private fun findTimerConfig(rideEndTime: Long): TimerConfigEntry? {
        val time = TimeUnit.MILLISECONDS.toSeconds(getCurrentTime() - rideEndTime)
        val count = timerConfigs.size - 1
        if (timerConfigs.isNotEmpty()) {
            var i = 0
            // Scans the pairs (i, i+1) so isTimeInRange can read the next entry's start. For
            // example, with starts 0, 60 and 300, an elapsed 100 s matches index 1, while 400 s
            // falls through to the last entry.
            while (i + 1 <= count) {
                if (isTimeInRange(time, timerConfigs, i)) {
                    return timerConfigs[i]
                }
                i++
            }
            return timerConfigs[count]
        }
        return null
    }

    private fun getCurrentTime(): Long {
        return System.currentTimeMillis()
    }

    private fun isTimeInRange(
        timeSeconds: Long,
        timerConfigList: ArrayList<TimerConfigEntry>,
        index: Int
    ): Boolean {
        return timerConfigList[index].startTime <= timeSeconds &&
            timerConfigList[index + 1].startTime >= timeSeconds
    }

    fun getCurrentTimerConfig(
        timerConfigData: HashMap<Long, TimerConfigData>,
        rideEndTime: Long
    ): TimerConfigEntry? {
        if (timerConfigData.isNotEmpty()) {
            // Sorting by key makes the list ascending, which the pairwise range check in
            // findTimerConfig depends on.
            for ((key, value) in timerConfigData.toSortedMap(compareBy { it.toInt() })) {
                val timerConfig = TimerConfigEntry()
                timerConfig.timeKey = key
                timerConfig.startTime = timerConfig.timeKey
                timerConfig.timerConfigData = value
                timerConfigs.add(timerConfig)
            }
            return findTimerConfig(rideEndTime)
        }
        return null
    }

    inner class TimerConfigEntry {
        var timeKey: Long = 0
        var startTime: Long = 0
        var timerConfigData: TimerConfigData? = null
    }
}
