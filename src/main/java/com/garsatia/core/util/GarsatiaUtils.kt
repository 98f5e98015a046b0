package com.garsatia.core.util

import android.content.Context
import android.os.Build
import androidx.annotation.Keep
import com.garsatia.core.callback.GarsatiaCallback
import com.garsatia.core.model.Payload
import com.scottyab.rootbeer.RootBeer

class GarsatiaUtils {
    @Keep
    companion object {
        /**
         * Create payload object with required data.
         *
         * @param apiKey REQUIRED your application's api key
         * @param userId REQUIRED the user's ID associated with the app
         * @param callback a [GarsatiaCallback] which is called with the created payload
         * @param deviceId OPTIONAL Device identifier
         * @param ipAddress OPTIONAL Ip Address
         *
         */
        fun createPayload(
            apiKey: String,
            userId: String,
            deviceId: String? = null,
            ipAddress: String? = null,
            callback: GarsatiaCallback<Payload>? = null
        ): Payload {
            return Payload(
                apiKey = apiKey,
                userId = userId,
                platform = "android",
                session = randomSession(),
                deviceId = deviceId,
                ipAddress = ipAddress
            ).apply { callback?.success(this) }
        }

        /**
         * Call [Build] static variables to determine if the device the app is running on is probably
         * an emulator.
         *
         *
         * This is something that can be faked locally, it is just a simple place to start to see
         * if the device being used maybe isn't a physical hand-held device.
         *
         * @return `true` if Build contains a known emulator signature.
         * `null` if no known emulator signature present
         *
         */
        fun isProbablyEmulator(): Boolean? {
            val result = (Build.FINGERPRINT.startsWith("generic")
                    || Build.FINGERPRINT.startsWith("unknown")
                    || Build.MODEL.contains("google_sdk")
                    || Build.MODEL.contains("Emulator")
                    || Build.MODEL.contains("Android SDK built for x86")
                    || Build.BOARD == "QC_Reference_Phone"
                    || Build.MANUFACTURER.contains("Genymotion")
                    || Build.HOST.startsWith("Build")
                    || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
                    || "google_sdk" == Build.PRODUCT)

            LogUtils.log("IsProbablyEmulator", result)
            // A negative result is reported as null, never as false.
            return if (result) true else null
        }
        /**
         * Call [RootBeer.isRootedWithoutBusyBoxCheck] to determine if the device the app is running on
         * is probably rooted.
         *
         * @return `true` if probably rooted.
         * `false` if not probably rooted.
         * `null` if there is an exception.
         *
         */
        fun isProbablyRooted(context: Context): Boolean? {
            return try {
                val rootBeer = RootBeer(context)
                rootBeer.setLogging(false) // this just stops logging from inside the library
                val result = rootBeer.isRootedWithoutBusyBoxCheck
                LogUtils.log("IsProbablyRooted", result)
                result
            } catch (t: Exception) {
                LogUtils.log(t)
                LogUtils.log("IsProbablyRooted", null)
                null
            }
        }

        /**
         * method to generate session id
         *
         */
        fun randomSession(): String {
            // 10 random bytes hex-encode to a 20-character uppercase session id.
            return ByteUtils.bytesToHexString(ByteUtils.getSomeBytes(10))
        }
    }
}
