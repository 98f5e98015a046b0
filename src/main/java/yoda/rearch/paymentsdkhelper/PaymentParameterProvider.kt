/*
 * Builds the query parameters and headers that payment requests carry. getPaymentParams fills a
 * fresh map with session and project attributes and then location, and the source variants add a
 * "source" entry on top of that map. getStandardHeaders starts from the app's standard headers
 * without geohash and adds authorization values read from the auth store.
 */
package yoda.rearch.paymentsdkhelper

import android.content.Context
import com.lorvinor.customer.analytics.SessionIdUtils
import com.lorvinor.customer.app.DataManager
import com.lorvinor.customer.app.OlaApp
import com.lorvinor.customer.auth.impl.AuthStore
import com.lorvinor.customer.model.DataManagerUtils
import yoda.nogps.NoGpsState
import yoda.utils.ObjectsUtils

class PaymentParameterProvider {

    companion object {

        @JvmStatic
        fun getPaymentParams(context: Context): HashMap<String, String> {
            val params = HashMap<String, String>()
            SessionIdUtils.fillProjectAttributes(params)
            addLocationParams(context, params)
            return params
        }

        @JvmStatic
        fun getPaymentParamsForSource(context: Context, source: String): HashMap<String, String> {
            val params = getPaymentParams(context)
            params["source"] = source
            return params
        }

        private fun addLocationParams(context: Context, params: HashMap<String, String>) {
            val dataManager = DataManager.getInstance(context)
            // If the device location is invalid, the booking's pickup point is used and flagged
            // with is_pickup_location "true", with no accuracy. If the pickup point is also
            // missing or invalid, no location keys are added at all.
            if (NoGpsState.isInvalidLocation(dataManager.location)) {
                // No usable device location: fall back to the booking's pickup point
                dataManager.currentBooking?.let { booking ->
                    booking.pickupLatLng?.let { pickupLatLng ->
                        if (!NoGpsState.isInvalidLatLng(pickupLatLng)) {
                            params["device_lat"] = pickupLatLng.a.toString()
                            params["device_lng"] = pickupLatLng.b.toString()
                            params["is_pickup_location"] = "true"
                        }
                    }
                }
            } else {
                // A valid device location adds latitude, longitude and accuracy as strings, with
                // no pickup flag.
                dataManager.location?.let { loc ->
                    params["device_lat"] = loc.latitude.toString()
                    params["device_lng"] = loc.longitude.toString()
                    params["accuracy"] = loc.accuracy.toString()
                }
            }
        }

        @JvmStatic
        fun getStandardHeaders(context: Context?): Map<String, String> {
            // With a null context, this empty map is returned.
            var headers: MutableMap<String, String> = LinkedHashMap()
            context?.let {
                headers = DataManagerUtils.getStandardHeaderWithoutGeoHash(it.applicationContext as OlaApp)
                val sessionId = authStorage(it).activeSessionId
                // Authorization is added only for a non-empty session id, while X-USER-TOKEN is
                // set whenever a context is given.
                if (ObjectsUtils.isNotEmpty(sessionId)) {
                    headers["Authorization"] = "consumerapps $sessionId"
                }
                headers["X-USER-TOKEN"] = authStorage(it).refreshToken
            }
            return headers
        }

        @JvmStatic
        fun getHeadersForSource(context: Context, source: String?): HashMap<String, String> {
            val params = getPaymentParams(context)
            // Unlike getPaymentParamsForSource, a null source leaves the "source" key out.
            source?.let { params["source"] = it }
            return params
        }

        /** The app's version name, as the payment requests carry it. */
        @JvmStatic
        fun getAppVersion(context: Context): String =
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

        /** The booking type a payment request names: the stage of the booking it pays for ("intrip"). */
        @JvmStatic
        fun getBookingType(context: Context, bookingType: String): String = bookingType

        /**
         * The application context must be an OlaApp, because the cast throws otherwise; each call
         * reads the current store.
         */
        private fun authStorage(context: Context): AuthStore =
            (context.applicationContext as OlaApp).authManager.store
    }
}
