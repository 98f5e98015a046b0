package com.lorvinor.composeui.common

/**
 * Callback the circular timer view calls when its countdown ends.
 */
interface TimerListener {
    fun onTimerFinished()
}
