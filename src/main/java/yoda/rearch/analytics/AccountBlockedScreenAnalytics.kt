/*
 * Records the account-blocked screen as one analytics event. The event carries the ban type and
 * message, the session fingerprint entries and the OS version, and the map is passed to
 * FingerprintUtil.addDeviceFingerprint before it is sent.
 */
package yoda.rearch.analytics

import android.content.Context
import com.lorvinor.customer.model.DeviceInfo
import com.lorvinor.customer.utils.FingerprintUtil
import com.lorvinor.customer.utils.StringUtils.valueOrNA
import yoda.analytics.Analytics

class AccountBlockedScreenAnalytics {
    companion object {
        fun trackBlocked(context: Context, banType: String?, banMessage: String?) {
            val data = hashMapOf<String, String>(
                "ban_type" to valueOrNA(banType),
                "ban_message" to valueOrNA(banMessage)
            )
            data.putAll(FingerprintUtil.buildFingerprintWithSession(context))
            // This is set after putAll, so it replaces any os_version key that came from the
            // session fingerprint map.
            data["os_version"] = valueOrNA(DeviceInfo.getOsVersion())
            FingerprintUtil.addDeviceFingerprint(data)
            Analytics.trackEvent("account_blocked_screen", data)
        }
    }
}
