/*
 * Wraps Android's CountDownTimer so subclasses receive each tick as whole days, hours, minutes and
 * seconds, plus a flag for being inside a final window. The caller still starts it with start();
 * onTick splits the remaining time and calls onTimeLeft.
 */
package yoda.rearch.payment

import android.os.CountDownTimer
import java.util.concurrent.TimeUnit

abstract class PaymentCountdownTimer : CountDownTimer {

    /**
     * Zero means no window, as with the two-argument constructor, so the flag is then always
     * false.
     */
    private var thresholdInterval = 0L

    constructor(millisInFuture: Long, countDownInterval: Long) : super(millisInFuture, countDownInterval)

    constructor(millisInFuture: Long, countDownInterval: Long, thresholdInterval: Long) : super(
        millisInFuture,
        countDownInterval
    )
    {
        this.thresholdInterval = thresholdInterval
    }

    /**
     * Each part is the remainder left after the larger units, truncated; e.g. 90061000 ms gives 1,
     * 1, 1, 1.
     */
    private fun splitDuration(ms: Long): Array<Int> {
        val d = TimeUnit.MILLISECONDS.toDays(ms)
        val h = TimeUnit.MILLISECONDS.toHours(ms) - TimeUnit.DAYS.toHours(d)
        val m = TimeUnit.MILLISECONDS.toMinutes(ms) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(ms))
        val s = TimeUnit.MILLISECONDS.toSeconds(ms) - TimeUnit.MINUTES.toSeconds(
            TimeUnit.MILLISECONDS.toMinutes(
                ms
            )
        )
        return arrayOf(d.toInt(), h.toInt(), m.toInt(), s.toInt())
    }

    override fun onTick(ms: Long) {
        val t = splitDuration(ms)
        onTimeLeft(t[0], t[1], t[2], t[3], thresholdInterval > 0L && ms <= thresholdInterval)
    }

    override fun onFinish() {}

    abstract fun onTimeLeft(day: Int, hour: Int, min: Int, sec: Int, exceeds: Boolean)
}
