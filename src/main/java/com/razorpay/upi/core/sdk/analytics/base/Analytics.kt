/*
 * Collects analytics events into batches and sends them with SendEvent, either at once or on a
 * repeating timer. Events queued by trackEvent go into the last batch of queue. When that batch
 * reaches Config.ANALYTICS_BATCH_SIZE, a new batch is opened and the oldest one is pushed.
 * initialise must run first, because it sets the lateinit eventContext and starts the timer; after
 * each delay the timer pushes the front batch and starts again. trackChainEvent reports an event
 * as start, success and failure variants that share one flowId.
 */
package com.razorpay.upi.core.sdk.analytics.base

import android.content.Context
import android.util.Log
import com.razorpay.upi.core.sdk.analytics.respository.internal.AnalyticsEvent
import com.razorpay.upi.core.sdk.analytics.respository.internal.EventContext
import com.razorpay.upi.core.sdk.analytics.usecase.SendEvent
import com.razorpay.upi.core.sdk.commonLibrary.base.Transaction
import com.razorpay.upi.core.sdk.config.base.Config
import com.razorpay.upi.core.sdk.gaurdRails.base.CustomCoroutine
import com.razorpay.upi.core.sdk.network.base.Callback
import com.razorpay.upi.core.sdk.network.base.CustomError
import com.razorpay.upi.core.sdk.network.base.Empty
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object Analytics {

    /**
     * Batches in send order: index 0 is the oldest and is pushed first, and the last batch
     * receives new events.
     */
    private val queue = ArrayList<ArrayList<AnalyticsEvent>>()
    private var batchJob : Job? = null
    /**
     * Set only by initialise, but read by every pushEvents call, so sending before initialise
     * fails with an uninitialised-property error.
     */
    private lateinit var eventContext : EventContext
    private var source : String = ""

    // Events are grouped into batches of at most ANALYTICS_BATCH_SIZE; a full batch triggers a push
    @Synchronized
    private fun addEventToBatch(event : AnalyticsEvent){
        // Example with a batch size of 10: the first event opens batch one, events two to ten join
        // it, and the eleventh opens batch two and pushes batch one.
        if(queue.isEmpty())
            queue.add(arrayListOf(event))
        else if(queue.last().size >= Config.ANALYTICS_BATCH_SIZE) {
            queue.add(arrayListOf(event))
            pushBatch()
        }
        else
            queue.last().add(event)
    }

    fun initialise(context: Context, source: String) {
        this.eventContext = com.razorpay.upi.core.sdk.analytics.helper.EventContext.getCurrentContext(context)
        this.source = source
        startBatchProcessing()
    }

    @Synchronized
    private fun pushBatch(){
        if(queue.size > 0)
            // The batch is removed before sending and put back at the front if the push fails.
            // The delayed push is rescheduled after each attempt, and also when the queue is
            // empty.
            pushEvents(queue.removeAt(0)){
                startBatchProcessing()
            }
        else
            startBatchProcessing()
    }

    /**
     * Only batch pushes pass onSuccess. Without it, as for immediate events, a failed send is only
     * logged and the events are not put back in the queue.
     */
    private fun pushEvents(events: ArrayList<AnalyticsEvent>, onSuccess : ((ArrayList<AnalyticsEvent>) -> Unit)? = null){
        SendEvent()
            .invoke(eventContext, Config.ANALYTICS_KEY, events, object : Callback<Empty>{
                override fun onSuccess(result: Empty) {
                    onSuccess?.invoke(events)
                }

                override fun onFailure(error: CustomError) {
                    Log.e("Exception", "Unable to push events")
                    if (onSuccess != null) {
                        // Locks the Analytics object explicitly, because this callback runs
                        // outside the lock that pushBatch held.
                        synchronized(this@Analytics) { queue.add(0, events) }
                        startBatchProcessing()
                    }
                }
            })
    }

    /**
     * Each call cancels the timer batchJob held before, so one timer runs at a time.
     */
    @Synchronized
    private fun startBatchProcessing(){
        try {
            batchJob?.cancel()
            batchJob = CustomCoroutine.io().launch {
                delay(Config.ANALYTICS_BATCH_DELAY_MS)
                pushBatch()
            }
        }
        catch (ignore: Exception){

        }
    }

    internal fun trackEvent(name: String, properties: HashMap<String, Any?>, immediate: Boolean? = false) {
        if (immediate == true) {
            // Immediate events skip the queue and are sent as a batch of one. Names are lowercased
            // on both paths.
            pushEvents(arrayListOf(AnalyticsEvent(name.lowercase(), properties)))
        } else {
            addEventToBatch(AnalyticsEvent(name.lowercase(), properties))
        }
    }

    internal fun trackChainEvent(event: String, properties: HashMap<String, Any?>, immediate: Boolean? = false): ChainEvent {
        // The single Transaction.id read here tags the start event and whichever success or
        // failure event is reported later, so the events can be matched.
        val id = Transaction.id
        // Writes into the caller's own map, so the caller sees flowId added to it.
        properties["flowId"] = id
        trackEvent(event + "_start", properties, immediate)
        return object : ChainEvent {
            override fun onSuccess(successProperties: HashMap<String, Any?>, immediate: Boolean?) {
                successProperties["flowId"] = id
                trackEvent(event + "_success", successProperties, immediate)
            }

            override fun onFailure(error: CustomError?, failureProperties: HashMap<String, Any?>, immediate: Boolean?) {
                failureProperties["flowId"] = id
                // A null error leaves error_code and error_description out of the failure event.
                if (error != null) {
                    failureProperties["error_code"] = error.code
                    failureProperties["error_description"] = error.description
                }
                trackEvent(event + "_failure", failureProperties, immediate)
            }
        }
    }
}
