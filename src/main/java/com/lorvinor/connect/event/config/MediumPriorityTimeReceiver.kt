/*
 * Handles the interval alarm's broadcast by starting a new thread that asks the batcher to process
 * medium-priority requests. This keeps that work off the thread delivering onReceive.
 */
package com.lorvinor.connect.event.config

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.lorvinor.batcher.Batcher

class MediumPriorityTimeReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        val runnable = Runnable {
            triggerMediumRequest()
        }
        val thread = Thread(runnable)
        thread.start()
    }

    private fun triggerMediumRequest() {
        Batcher.INSTANCE.processMediumRequest()
    }
}
