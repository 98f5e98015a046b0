/*
 * Builds request maps from booking, location and SosData values and sends them through SosService,
 * which is created from BookingRepository on first use. Results reach callers either through the
 * ResponseListener passed in or through LiveData holding a Resource. fetchSosData posts to one
 * shared LiveData that getSosLiveData creates on demand, while the LiveData-returning triggerSos
 * hands back a new LiveData on every call. sosCounter is shared state: both triggerSos overloads
 * raise it before each send, getSosCounter reads it and resetSosCounter sets it back to zero. Null
 * or empty inputs usually leave their key out of the request rather than sending a blank value.
 */
package yoda.sos

import android.location.Location
import androidx.lifecycle.MutableLiveData
import com.ixtatix.network.ResponseCallback
import com.ixtatix.network.ResponseListener
import com.lorvinor.customer.app.OLog
import com.lorvinor.customer.model.HttpsErrorCodes
import com.lorvinor.customer.model.LocationData
import com.lorvinor.customer.model.SosResponse
import yoda.rearch.core.BookingRepository
import yoda.rearch.core.arch.Resource
import yoda.rearch.models.track.DtmfResponse
import yoda.sos.model.SosData
import yoda.utils.ObjectsUtils

class SosRepository {

    /**
     * Counts SOS sends since the last reset; for example, two triggerSos calls with no reset in
     * between leave it at 2.
     */
    private var sosCounter: Int = 0

    /**
     * The service is built on the first read of sosService, not when the repository is
     * constructed, and later reads reuse that same instance.
     */
    private val sosServiceLazy = lazy { BookingRepository.getInstance().createService(SosService::class.java) }

    /**
     * Reading this field directly before getSosLiveData has run would throw, so fetchSosData
     * always goes through the getter.
     */
    private lateinit var sosLiveData: MutableLiveData<Resource<SosResponse, HttpsErrorCodes>>

    private val sosService: SosService get() = sosServiceLazy.value

    fun getSosLiveData(): MutableLiveData<Resource<SosResponse, HttpsErrorCodes>> {
        // Creating the LiveData only once means every observer and every fetchSosData result share
        // a single instance.
        if (this::sosLiveData.isInitialized.not()) {
            sosLiveData = MutableLiveData()
        }
        return sosLiveData
    }

    /**
     * Fetches the SOS data of the active ride; the result is posted to the SOS LiveData
     * (getSosLiveData), a failure with its error body.
     */
    fun fetchSosData() {
        val params = HashMap<String, String>()
        // booking_id is added only when there is an active booking; otherwise the request goes out
        // with an empty parameter map.
        BookingRepository.getInstance().activeBooking?.let { params["booking_id"] = it }
        sosService.getSosData(params).enqueue("sos_data", object : ResponseCallback<SosResponse, HttpsErrorCodes> {
            override fun onFailure(t: Throwable?, errorResponse: HttpsErrorCodes?) {
                // Only the error body is stored in the Resource; the Throwable is not kept.
                getSosLiveData().value = Resource.failure(errorResponse)
            }

            // Nothing is posted here; the shared LiveData changes only in onSuccess and onFailure.
            override fun onSuccessHandled(response: SosResponse?) {
            }

            override fun onSuccess(response: SosResponse) {
                getSosLiveData().value = Resource.success(response)
            }
        })
    }

    /**
     * Puts only the non-null arguments into the map and passes the result straight to
     * dtmfTokenCallback, without touching repository state; lat and lng go in as numbers here,
     * while the other requests send them as strings.
     */
    fun getDtmfToken(bookingId: String?,
                     crn: String?,
                     pickupLocation: LocationData?,
                     countryCode: String?,
                     dtmfTokenCallback: ResponseListener<DtmfResponse, HttpsErrorCodes>) {
        val requestMap = HashMap<String, Any>()
        bookingId?.let { requestMap["booking_id"] = it }
        crn?.let { requestMap["crn"] = it }
        countryCode?.let { requestMap["country_code"] = it }
        // The coordinates are sent only when both pickupLocation and its latLng are non-null.
        pickupLocation?.latLng?.let {
            requestMap["lat"] = it.latitude
            requestMap["lng"] = it.longitude
        }

        val networkCall = sosService.getDtmfToken(requestMap)
        networkCall.enqueue("DTMF_TOKEN", dtmfTokenCallback)
    }

    fun getSosCounter(): Int {
        return sosCounter
    }

    /**
     * If sosData is null this returns before any request is made, and neither callback is called.
     */
    fun informPolice(isNewSafetyFlow: Boolean,
                     sosData: SosData?,
                     loc: Location?,
                     userId: String?,
                     safetyInformPoliceCallback: ResponseListener<SosResponse, HttpsErrorCodes>,
                     informPoliceCallback: ResponseListener<SosResponse, HttpsErrorCodes>) {

        val sosData1 = sosData ?: return

        val informPoliceMap: HashMap<String?, String?> = HashMap()
        userId?.let { informPoliceMap["user_id"] = it }
        loc?.let {
            informPoliceMap["lat"] = it.latitude.toString()
            informPoliceMap["lng"] = it.longitude.toString()
        }
        val bookingId = sosData1.getBookingId()
        if (ObjectsUtils.isNotEmpty(bookingId)) {
            informPoliceMap["booking_id"] = bookingId
        }
        val categoryId = sosData1.getCategoryId()
        if (ObjectsUtils.isNotEmpty(categoryId)) {
            informPoliceMap["category_id"] = categoryId
        }
        // The key is sent only as "true", so the old flow sends no new_safety_flow key at all.
        if (isNewSafetyFlow) {
            informPoliceMap["new_safety_flow"] = isNewSafetyFlow.toString()
        }

        val networkCall = sosService.informPolice(informPoliceMap)

        // The same request is used either way; the flag only chooses which listener gets the
        // result, under the sos_alert tag that triggerSos also uses.
        if (isNewSafetyFlow) {
            networkCall.enqueue("sos_alert", safetyInformPoliceCallback)
        } else {
            networkCall.enqueue("sos_alert", informPoliceCallback)
        }
    }

    fun resetSosCounter() {
        sosCounter = 0
    }

    /**
     * Sends the SOS signal for [sosData]; the result goes to [flagCallback] when [flag] is set and
     * to [callback] otherwise, as informPolice routes its result. Without SosData nothing is sent.
     */
    fun triggerSos(flag: Boolean,
                   sosData: SosData?,
                   loc: Location?,
                   userId: String?,
                   flagCallback: ResponseListener<SosResponse, HttpsErrorCodes>,
                   callback: ResponseListener<SosResponse, HttpsErrorCodes>) {
        val sosData1 = sosData ?: return
        val sendSosMap = HashMap<String?, String?>()
        // user_id is always present and falls back to an empty string when userId is null.
        sendSosMap["user_id"] = userId ?: ""
        loc?.let {
            sendSosMap["lat"] = it.latitude.toString()
            sendSosMap["lng"] = it.longitude.toString()
            // Accuracy and fix time come from the Location; time is the fix time in milliseconds
            // since the epoch.
            sendSosMap["accuracy"] = it.accuracy.toString()
            sendSosMap["fix_time"] = it.time.toString()
        }
        val source = sosData1.getSource()
        if (ObjectsUtils.isNotEmpty(source)) {
            sendSosMap["source"] = source
        }
        val categoryId = sosData1.getCategoryId()
        if (ObjectsUtils.isNotEmpty(categoryId)) {
            sendSosMap["category_id"] = categoryId
        }
        val bookingId = sosData1.getBookingId()
        if (ObjectsUtils.isNotEmpty(bookingId)) {
            sendSosMap["booking_id"] = bookingId
        }
        // alert_contacts is always sent as "true" or "false", and action is always set, even when
        // getAction returns null.
        sendSosMap["alert_contacts"] = sosData1.shouldNotifyContacts().toString()
        sendSosMap["action"] = sosData1.getAction()
        // The counter is raised before logging, so the first send after a reset is logged as
        // attempt 1, with the timer-screen flag passed as false.
        SosEventHelper.logAlertServiceCalled(sosData1, ++sosCounter, false, loc)
        sosService.sendSosSignal(sendSosMap).enqueue("sos_alert", if (flag) flagCallback else callback)
    }

    /**
     * Returns a new LiveData on each call; if sosData is null, that LiveData is returned without
     * ever receiving a value and the counter is left unchanged.
     */
    fun triggerSos(sosData: SosData?,
                   loc: Location?,
                   userId: String?,
                   isTimerScreenShown: Boolean): MutableLiveData<Resource<SosResponse, HttpsErrorCodes>> {

        val data = MutableLiveData<Resource<SosResponse, HttpsErrorCodes>>()

        val sosData1 = sosData ?: return data

        OLog.k("sendSosRequest")

        val sendSosMap = HashMap<String?, String?>()
        sendSosMap["user_id"] = userId ?: ""
        loc?.let {
            sendSosMap["lat"] = it.latitude.toString()
            sendSosMap["lng"] = it.longitude.toString()
            sendSosMap["accuracy"] = it.accuracy.toString()
            sendSosMap["fix_time"] = it.time.toString()
            sendSosMap["fix_time"] = it.time.toString()
        }
        val source = sosData1.getSource()
        if (ObjectsUtils.isNotEmpty(source)) {
            sendSosMap["source"] = source
        }
        val categoryId = sosData1.getCategoryId()
        if (ObjectsUtils.isNotEmpty(categoryId)) {
            sendSosMap["category_id"] = categoryId
        }
        val bookingId = sosData1.getBookingId()
        if (ObjectsUtils.isNotEmpty(bookingId)) {
            sendSosMap["booking_id"] = bookingId
        }
        sendSosMap["alert_contacts"] = sosData1.shouldNotifyContacts().toString()
        sendSosMap["action"] = sosData1.getAction()

        val networkCall = sosService.sendSosSignal(sendSosMap)

        // The counter is raised before logging, so this attempt is logged with its own number. The
        // callbacks below use the number captured here, so each result keeps its own attempt.
        val attempt = ++sosCounter
        SosEventHelper.logAlertServiceCalled(sosData1, attempt, isTimerScreenShown, loc)

        networkCall.enqueue("sos_alert", object : ResponseCallback<SosResponse, HttpsErrorCodes> {
            override fun onFailure(t: Throwable?, errorResponse: HttpsErrorCodes?) {
                OLog.k("sendSosRequest onFailure")
                data.value = Resource.failure(errorResponse)
                SosEventHelper.logAlertTriggered(sosData1, "FAILURE", attempt, t, loc)
            }

            // Logs SUCCESS but leaves data unchanged; only onSuccess and onFailure post a
            // Resource.
            override fun onSuccessHandled(response: SosResponse?) {
                SosEventHelper.logAlertTriggered(sosData1, "SUCCESS", attempt, null, loc)
            }

            override fun onSuccess(response: SosResponse) {
                OLog.k("sendSosRequest onResponse")
                data.value = Resource.success(response)
                SosEventHelper.logAlertTriggered(sosData1, "api_success", attempt, null, loc)
            }
        })

        return data
    }
}
