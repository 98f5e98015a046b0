package yoda.perf

import com.lorvinor.customer.app.OLog
import yoda.extensions.CoroutineExtensions
import yoda.extensions.StringUtils
import yoda.extensions.blankToNA
import yoda.rearch.models.log.NonFatalTag

class DeviceInfoLite {

    companion object {
        private val instanceLazy = lazy { DeviceInfoLite() }

        val instance: DeviceInfoLite
            get() = instanceLazy.value

        /**
         * The shared instance, under the name the app class reads it by.
         */
        val deviceInfo: DeviceInfoLite
            get() = instance
    }

    var installId: String? = null

    var token: String? = "NA"
        get() {
            // Every read writes the blankToNA result back into the field.
            field = field.blankToNA()
            CoroutineExtensions.runOnCoroutine {
                // Every read that yields "NA" logs a non-fatal, so repeated reads log repeatedly.
                if (StringUtils.isEqual("NA", field)) {
                    OLog.i(NonFatalTag.NF_FCM_TOKEN_NA, null, "")
                }
            }
            return field
        }

    /**
     * The push token, "NA" when none is known yet.
     */
    val fcmToken: String?
        get() = token

    fun finalize() {}
}
