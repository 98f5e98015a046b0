/*
 * Turns every broadcast it receives into a connectivity check through NetworkUtils and passes the
 * boolean result to an optional StateListener.
 */
package com.lorvinor.mqttola.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.lorvinor.mqttola.models.StateListener

class NetworkChangeReceiver(private val listener: StateListener?) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // When the context is null, no check runs and the listener is not called.
        context?.let {
            val isConnected = NetworkUtils.isConnected(it)
            listener?.onStateChanged(isConnected)
        }
    }
}
