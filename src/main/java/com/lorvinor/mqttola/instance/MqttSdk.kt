/*
 * Manages one SDK session around a shared client. init() stores the context, takes a source label
 * from the tenant, creates a MqttClientHolder and registers a NetworkChangeReceiver for
 * connectivity broadcasts. getInstance() hands out the holder's lazily built client and returns
 * null before init() or after deInit(). deInit() unregisters the receiver and drops the holder, so
 * the next init() builds a new holder and a new client. The initDone flag turns init() into a
 * no-op until deInit() runs.
 */
package com.lorvinor.mqttola.instance

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.util.Log
import androidx.core.content.ContextCompat
import com.lorvinor.mqttola.contracts.MqttClient
import com.lorvinor.mqttola.models.MqttInitData
import com.lorvinor.mqttola.models.StateListener
import com.lorvinor.mqttola.utils.Logger
import com.lorvinor.mqttola.utils.NetworkChangeReceiver

class MqttSdk {
    private val LOG_TAG = "MQTT_LOG"
    private val defaultSource = "NA"

    private var initDone: Boolean = false
    private var clientHolder: MqttClientHolder? = null
    private  var source: String? = defaultSource
    private var context: Context? = null
    private var connectivityReceiver: NetworkChangeReceiver? = null

    /**
     * With a null context nothing is registered, and deInit() then skips unregistering because the
     * stored context is also null.
     */
    private fun registerReceiver(context: Context?) {
        context?.let {
            ContextCompat.registerReceiver(
                it,
                connectivityReceiver,
                IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION),
                ContextCompat.RECEIVER_EXPORTED
            )
        }
    }
    fun init(mqttInitData: MqttInitData, context: Context?) {
        Logger.log(LOG_TAG,"MqttSdk: init() isInitDone: $initDone")
        // Repeat calls before deInit() keep the first init data, context and receiver, so deInit()
        // unregisters from the context the receiver was registered on.
        if(!initDone) {
            this.context = context
            source = mqttInitData.optionalAttributes?.tenant ?: defaultSource
            clientHolder = MqttClientHolder(mqttInitData)
            connectivityReceiver = NetworkChangeReceiver(object : StateListener {
                override fun onStateChanged(state: Boolean) {

                }
            })
            registerReceiver(context)
            initDone = true
            Logger.log(LOG_TAG, "MqttSdk: init() *** executed isInitDone: true, src : {$source}")
        }
    }

    fun deInit() {
        Logger.log(LOG_TAG, "MqttSdk: deInit() src : {$source} isInitDone: $initDone" )
        try {
            // Unregistering a receiver that is not registered throws, and the catch only logs it,
            // so deInit() still goes on to clear the state below.
            context?.unregisterReceiver(connectivityReceiver)
        } catch (exception: Exception) {
            Log.w("MqttSdk: deInit()", exception.stackTraceToString() ?: "Exception")
        }
        initDone = false
        clientHolder = null
        connectivityReceiver = null
        source = null
    }

    fun getInstance(): MqttClient? {
        Logger.log(LOG_TAG, "MqttSdk getInstance(): src : {$source} isInitDone: $initDone" )
        return clientHolder?.client
    }
}
