/*
 * Adapts a TippingListener to TimerListener, so a finished countdown calls its onDismiss.
 */
package com.lorvinor.composeui.allocation

import com.lorvinor.composeui.common.TimerListener

class TimerListenerBinding(private val listener: TippingListener):
    TimerListener {
    override fun onTimerFinished() {
        listener.onDismiss()
    }

}
