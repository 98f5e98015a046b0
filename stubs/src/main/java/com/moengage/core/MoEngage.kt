// Stand-in for MoEngage of the MoEngage SDK: the app id and the module configs put together by the
// builder, and the default instance the app initialises. The SDK's servers are out of reach of the
// JVM host, so initialising only records the instance (see d_2).
package com.moengage.core

import android.app.Application
import com.moengage.core.config.FcmConfig
import com.moengage.core.config.GeofenceConfig
import com.moengage.core.config.LogConfig
import com.moengage.core.config.MiPushConfig
import com.moengage.core.config.NotificationConfig

class MoEngage private constructor(val builder: Builder) {

    class Builder(val application: Application, val appId: String) {
        var dataCenter: DataCenter = DataCenter.DATA_CENTER_1
            private set
        var fcmConfig: FcmConfig = FcmConfig(true)
            private set
        var geofenceConfig: GeofenceConfig = GeofenceConfig(false)
            private set
        var logConfig: LogConfig = LogConfig(3, false)
            private set
        var miPushConfig: MiPushConfig? = null
            private set
        var notificationConfig: NotificationConfig? = null
            private set

        fun setDataCenter(dataCenter: DataCenter): Builder = apply { this.dataCenter = dataCenter }

        fun configureFcm(config: FcmConfig): Builder = apply { fcmConfig = config }

        fun configureGeofence(config: GeofenceConfig): Builder = apply { geofenceConfig = config }

        fun configureLogs(config: LogConfig): Builder = apply { logConfig = config }

        fun configureMiPush(config: MiPushConfig): Builder = apply { miPushConfig = config }

        fun configureNotificationMetaData(config: NotificationConfig): Builder = apply { notificationConfig = config }

        fun build(): MoEngage {
            return MoEngage(this)
        }
    }

    companion object {
        @Volatile
        internal var defaultInstance: MoEngage? = null

        @JvmStatic
        fun initialiseDefaultInstance(moEngage: MoEngage) {
            defaultInstance = moEngage
        }
    }
}
