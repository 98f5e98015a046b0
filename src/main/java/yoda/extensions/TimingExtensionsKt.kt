/*
 * Runs a block and logs a message when it takes longer than the threshold, given in milliseconds.
 */
@file:JvmName("TimingExtensionsKt")

package yoda.extensions

import com.lorvinor.customer.app.OLog
import java.util.concurrent.TimeUnit

/**
 * The function is synchronized, so concurrent callers run their blocks one at a time.
 */
@Synchronized
fun logIfSlow(tag: String, codeBlock: () -> Unit, logThreshHold: Long) {
    System.currentTimeMillis().let {
        codeBlock()
        if ((System.currentTimeMillis() - it) > logThreshHold) {
            // The threshold is printed in whole minutes, so 120000 ms reads as 2.
            OLog.l("$tag took more than ${
                TimeUnit.MINUTES.convert(
                    logThreshHold, TimeUnit.MILLISECONDS
                )
            } minute" + " to execute")
        }
    }
}
