/*
 * Holds the medium-priority event configuration and the repeating alarm that drives
 * medium-priority processing. fetchConfig requests the config asynchronously. A successful body
 * updates the in-memory cache, saves it through the database opened at construction, and calls
 * reschedule. A failure still reschedules when event names can be found in memory or storage.
 * reschedule cancels any earlier alarm and receiver, sets a repeating wake-up alarm every
 * timeInterval minutes, and registers the receiver for its broadcast. Getters fall back to the
 * database while the cached value is still 0, null or empty.
 */
package com.lorvinor.connect.event.config

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.lorvinor.connect.utils.NotificationUtils
import com.lorvinor.customer.app.OLog
import java.util.Calendar
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class MediumPriorityConfigManager(
    private val context: Context,
    private val retrofit: Retrofit?
) {

    private var database: MediumPriorityConfigDatabase = MediumPriorityConfigDatabase(context, null)
    private var eventNames: List<String>? = null
    private var batchSize: Int = 0
    private var timeInterval: Int = 0
    private var alarmIntent: PendingIntent? = null
    private var alarmManager: AlarmManager? = null
    private val timeReceiver = MediumPriorityTimeReceiver()

    //use to make sure register receiver only once
    @Volatile
    private var receiverRegistered = false

    init {
        database.open()
    }

    private fun createConfigApi(): MediumPriorityConfigApi? {
        return retrofit?.create(MediumPriorityConfigApi::class.java)
    }

    /**
     * A cached 0 counts as not loaded, so a stored interval of 0 costs a database read on every
     * call.
     */
    private fun getTimeInterval(): Int {
        if (timeInterval == 0) {
            timeInterval = database.getTimeInterval()
        }
        return timeInterval
    }

    @Synchronized
    private fun registerReceiver() {
        if (!receiverRegistered) {
            context.let {
                ContextCompat.registerReceiver(
                    it, timeReceiver, IntentFilter(
                        "TRIGGER_AFTER_SOME_INTERVAL"
                    ), ContextCompat.RECEIVER_NOT_EXPORTED
                )
            }
            receiverRegistered = true
        }
    }

    private fun scheduleAlarm() {
        try {
            val intent = Intent()
            intent.action = "TRIGGER_AFTER_SOME_INTERVAL"
            // Targets the broadcast at this app's own package, matching the receiver that is
            // registered as not exported.
            intent.setPackage(context.packageName)
            // Request code 0 and the same action yield a matching PendingIntent each time, so the
            // cancel below removes any earlier alarm before the new one is set.
            alarmIntent = PendingIntent.getBroadcast(
                context,
                0, intent, NotificationUtils.flags.getImmutableFlag()
            )
            val cal = Calendar.getInstance()
            // Example: an interval of 15 puts the first alarm 900 seconds from now and repeats it
            // every 900000 ms.
            cal.add(Calendar.SECOND, (getTimeInterval() * 60))
            alarmManager =
                context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmIntent?.let {
                alarmManager?.cancel(it)
                alarmManager?.setRepeating(
                    AlarmManager.RTC_WAKEUP, cal.timeInMillis,
                    (getTimeInterval() * 60).toLong() * 1000, it
                )
            }
        } catch (e: Exception) {
            cancelAlarm()
            OLog.j(e,"Config AlarmService Exception", Bundle().apply {
                putInt("time_interval", getTimeInterval())
                putInt("batch_size", getBatchSize())
            })
        }
    }

    @Synchronized
    private fun cancelAlarm() {
        // Acts only while the receiver is registered, so the alarm is cancelled together with the
        // unregister, and a second call does nothing.
        if (receiverRegistered) {
            context.unregisterReceiver(timeReceiver)
            receiverRegistered = false
            alarmIntent?.let {
                alarmManager?.cancel(it)
            }
        }
    }

    fun getBatchSize(): Int {
        if (batchSize == 0) {
            batchSize = database.getBatchSize()
        }
        return batchSize
    }

    fun getDatabase(): MediumPriorityConfigDatabase {
        return database
    }

    fun fetchConfig() {
        OLog.l("calling events config")
        createConfigApi()?.getConfig()?.enqueue(object : Callback<MediumPriorityConfigData> {
            override fun onResponse(
                call: Call<MediumPriorityConfigData>,
                response: Response<MediumPriorityConfigData>?
            ) {
                OLog.l("event config success")
                response?.let {
                    it.body()?.let { body ->
                        OLog.l("event config data $body")
                        eventNames = body.eventNames
                        // Cache and storage are updated together before rescheduling; null event
                        // names are saved as an empty list, and a missing body changes nothing.
                        batchSize = body.batchSize.toInt()
                        timeInterval = body.timeInterval.toInt()
                        database.saveConfig(
                            body.eventNames ?: arrayListOf(),
                            body.batchSize.toInt(), body.timeInterval.toInt()
                        )
                        reschedule()
                    }
                }
            }

            override fun onFailure(call: Call<MediumPriorityConfigData>, t: Throwable) {
                OLog.l("event config Failure $t")
                // With no fresh config, the stored one keeps the alarm running as long as a saved
                // name list exists.
                if (getEventNames() != null) {
                    reschedule()
                }
            }

        })
    }

    fun getEventNames(): List<String>? {
        // An empty cached list is also reloaded from the database.
        if (eventNames.isNullOrEmpty()) {
            eventNames = database.getEventNames()
        }
        return eventNames
    }

    fun stop() {
        cancelAlarm()
    }

    fun reschedule() {
        // An interval of 0 or less returns without touching any existing alarm or receiver.
        if (getTimeInterval() > 0) {
            cancelAlarm()
            scheduleAlarm()
            registerReceiver()
        }
    }
}
