/*
 * Shows the SOS alert screen for a booking and, on opening, sends an SOS signal to the backend,
 * resending it after each failure. The booking data and a timer flag come from the launching
 * intent; without extras no request is made, because every network method first checks sosData.
 * The SOS button sends a police alert, which also repeats on failure, and starts a call to the
 * session's SOS number. The safe button closes the screen, shows a toast, sends a deactivation
 * request, notifies a guardian when the intent says one is active, and marks the booking
 * deactivated in the session.
 */
package yoda.olaone.sos.ui

import android.location.Location
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.lorvinor.customer.R
import com.lorvinor.customer.app.AppComponent
import com.lorvinor.customer.app.OLog
import com.lorvinor.customer.app.CallPoliceCommand
import com.lorvinor.customer.model.CustomerSession
import com.lorvinor.customer.model.HttpsErrorCodes
import com.lorvinor.customer.model.SosResponse
import com.lorvinor.customer.ui.BaseActivity
import yoda.analytics.Analytics.TrackedClickListener
import yoda.sos.SosEventHelper
import yoda.sos.SosService
import yoda.sos.model.SosData
import java.util.HashMap
import com.ixtatix.network.NetworkRequest
import com.ixtatix.network.ResponseCallback
import com.ixtatix.network.ResponseListener
import androidx.core.util.Supplier
import yoda.rearch.core.rideservice.api.PushNotificationApi
import yoda.utils.StringUtils

class OneSosAlertActivity : BaseActivity() {
  private var sosView: SosScreenView? = null
  private var appServices: AppComponent? = null
  private var sosSettings: CustomerSession? = null
  private var sosData: SosData? = null
  /**
   * Counts sends of the SOS request and is passed to every alert log; after two failed attempts,
   * the third send makes it 3.
   */
  private var attemptCount = 0
  /**
   * Read from the timer_screen_shown extra and used only when logging request calls.
   */
  private var timerScreenShown = false
  /**
   * Each callback is created once and reused by every retry, so all sends report to the same
   * handler.
   */
  private val sosRequestCallback = SosRequestCallback()
  private val fallbackCallback = FallbackCallback()
  private val voidCallback = VoidCallback()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.one_activity_sos_alert)
    val parentLayout = findViewById<View>(R.id.parent)
    sosView = SosScreenView(parentLayout, this)
    sosView?.setup()
    // The SOS button sends the police alert and places the emergency call.
    sosView?.sosButton()?.setOnClickListener { view -> callEmergencyNumber(view) }
   sosView?.exitCross()?.setOnClickListener(object : TrackedClickListener("emergency_activated_exit_cross_clicked", paramsSupplier = createParamsProvider())
      { override fun onTrackedClick(view: View) {
          onBackPressed()
        }

      })
   sosView?.safeButton()?.setOnClickListener(object : TrackedClickListener("i_am_safe_now_clicked", paramsSupplier = createParamsProvider()) {
          override fun onTrackedClick(view: View) {
            // onBackPressed comes first, but the rest of this handler still runs in the same
            // click.
            onBackPressed()
            val inflater = layoutInflater
            // The toast uses a custom layout inflated without a parent; it sits at the bottom,
            // fills the width and is offset by the margin_16 dimension.
            val layout = inflater.inflate(R.layout.custom_toast, null, false)
            val text = layout.findViewById<TextView>(R.id.toastText)
            text.height = resources.getDimensionPixelSize(R.dimen.margin_56)
            text.text = getString(R.string.sos_marked_safe)
            val toast = Toast(applicationContext)
            toast.setGravity(
                Gravity.BOTTOM or Gravity.FILL_HORIZONTAL,
                0,
                resources.getDimensionPixelSize(R.dimen.margin_16))
            toast.duration = Toast.LENGTH_LONG
            toast.view = layout
            toast.show()
            deactivateSos()
            sendGuardianSafe()
            // The session is marked deactivated only when booking data was read from the intent.
            if (sosData != null) {
              sosSettings?.setSosDeactivated(sosData?.bookingId)
            }
          }
        })
    // The services and session are assigned after the listeners are attached; this works because
    // the listeners and the params supplier read them only when a click happens.
    appServices = AppComponent.from(this)
    sosSettings = appServices?.appConfig
    appServices?.appConfig?.configurationResponse
    // This must run before startAlerting, which does nothing while sosData is null.
    readIntentData()
    startAlerting()
  }

  /**
   * builds parameter map to track sos screen closure attempts
   */
  private fun createParamsProvider(): Supplier<MutableMap<String, String>> {
    // The supplier is evaluated on each tracked click, so the map reflects the booking and
    // location at that moment; with no booking data, both ids are "N/A".
    return Supplier {
      val extraParams: MutableMap<String, String> = HashMap()
      val sosData = sosData
      val bookId = if (sosData != null) sosData.bookingId else "N/A"
      // When sosData exists, its bookingId must be non-null, or the !! throws.
      extraParams["booking_id"] = bookId!!
      extraParams["state_id"] =
          if (sosData != null) java.lang.String.valueOf(sosData.stateId) else "N/A"
      addLocationParams(extraParams, findCurrentLocation())
      extraParams
    }
  }

  private fun readIntentData() {
    val bundle = intent.extras
    if (bundle != null) {
      // Without extras, sosData stays null and timerScreenShown stays false.
      sosData = SosData(bundle)
      timerScreenShown = bundle.getBoolean("timer_screen_shown")
    }
  }

  private fun findCurrentLocation(): Location? {
    return appServices?.currentLocation
  }

  private fun startAlerting() {
    val sosData = sosData
    if (sosData != null) {
      // The view receives the contacts flag as it came from the intent, before the trying_with_ec
      // state can set it to true; the request and setSosAlerting below see the updated value.
      sosView?.setContactsAlerted(sosData.shouldNotifyContacts())
      val sosState = sosSettings?.getSosState(sosData.bookingId)
      // If the session already records trying_with_ec for this booking, contacts are included in
      // this alert.
      if ("trying_with_ec" == sosState) {
        sosData.setNotifyContacts(true)
      }
      sendSosRequest()
      val bookingId = sosData.bookingId
      sosSettings?.setSosAlerting(bookingId, sosData.shouldNotifyContacts())
      sosView?.showStatus("trying")
    }
  }

  private fun sendSosRequest() {
    if (sosData != null) {
      OLog.d("sendSosRequest")
      val params: MutableMap<String, String> =
          HashMap()
      // The request takes its location from the profile's user location, while the logs use
      // appServices.currentLocation.
      val currentLocation = appServices?.profile?.userLocation
      appServices?.profile?.userId?.let { params.put("user_id", it) }
        if
            (currentLocation != null) {
          params["lat"] = java.lang.Double.toString(currentLocation.latitude)
          params["lng"] = java.lang.Double.toString(currentLocation.longitude)
          params["accuracy"] = java.lang.Float.toString(currentLocation.accuracy)
          params["fix_time"] = java.lang.Long.toString(currentLocation.time)
        }
      sosData?.source?.let { params.put("source", it) }
      sosData?.categoryId?.let { params.put("category_id", it) }
      sosData?.bookingId?.let { params.put("booking_id", it) }
      params["alert_contacts"] = sosData?.shouldNotifyContacts().toString()
      params["action"] = "call_ec"
      val api = appServices?.getService(SosService::class.java)
      var alertCall: NetworkRequest<SosResponse, HttpsErrorCodes>? = null
      if (api != null) {
        alertCall = api.sendSosSignal(
            params)
      }
      // Responses arrive in sosRequestCallback, whose onFailure calls this method again.
      alertCall?.enqueueWithLifecycle("sos_alert", sosRequestCallback, this)
      // The count is increased after the request is queued, so the log call below already carries
      // the new number.
      attemptCount++
      SosEventHelper.logAlertServiceCalled(sosData, attemptCount, timerScreenShown, findCurrentLocation())
    }
  }

  /**
   * Sends the police alert from the SOS button with user, location, booking and category only,
   * without accuracy, source or alert_contacts; fallbackCallback calls this again after each
   * failure.
   */
  private fun sendSosAlert() {
    if (sosData != null) {
      val params: MutableMap<String, String> = HashMap()
      val currentLocation = appServices?.profile?.userLocation
      appServices?.profile?.userId?.let { params.put("user_id", it) }
        if
            (currentLocation != null) {
          params["lat"] = java.lang.Double.toString(currentLocation.latitude)
          params["lng"] = java.lang.Double.toString(currentLocation.longitude)
        }
      sosData?.bookingId?.let { params.put("booking_id", it) }
      sosData?.categoryId?.let { params.put("category_id", it) }
      val api = appServices?.getService(SosService::class.java)
      var alertCall: NetworkRequest<SosResponse, HttpsErrorCodes>? = null
      if (api != null) {
        alertCall = api.informPolice(
            params)
      }
      alertCall?.execute("sos_alert", fallbackCallback)
    }
  }

  /**
   * Asks the backend to end the SOS for this booking; voidCallback ignores both outcomes.
   */
  private fun deactivateSos() {
    if (sosData != null) {
      val params: MutableMap<String, String> = HashMap()
      sosData?.bookingId?.let { params.put("booking_id", it) }
        sosData?.categoryId?.let { params.put("category_id", it) }
        val api = appServices?.getService(SosService::class.java)
      var alertCall: NetworkRequest<Void, Void>? = null
      if (api != null) {
        alertCall = api.deactivateSosSignal(
            params)
      }
      alertCall?.execute("sos_alert",
          voidCallback)
    }
  }

  private fun sendGuardianSafe() {
    val extras = intent.extras
    // The guardian is notified only when the intent flag is true; the request carries the intent's
    // request_id and the response SAFE.
    if (extras?.getBoolean("is_guardian_activated") == true) {
      val map: MutableMap<String, String> =
          HashMap()
      if (extras != null) {
        map["request_id"] = extras.getString("request_id") ?: ""
            map["user_response"] =
                "SAFE"
      }
      val api = appServices?.getService(PushNotificationApi::class.java)
      var alertCall: NetworkRequest<String, HttpsErrorCodes>? = null
      if (api != null) {
        alertCall = api.sendPushNotification(
            map)
      }
      alertCall?.enqueue("Guardian_Alert",
          AlertCallback())
    }
  }

  /**
   * add lat,lng params
   */
  private fun addLocationParams(
    extraParams: MutableMap<String, String>,
    lastLocation: Location?) {
    // Invalid or null locations add no lat or lng keys, so the map has only the two ids.
    if (StringUtils.isValidLocation(lastLocation)) {
      extraParams["lat"] = lastLocation?.latitude.toString()
      extraParams["lng"] = lastLocation?.longitude.toString()
    }
  }

  /**
   * The police alert request is sent before the call starts, and the command is registered as a
   * lifecycle observer of this activity before call is invoked.
   */
  private fun callEmergencyNumber(view: View) {
    sendSosAlert()
    val command = CallPoliceCommand(sosSettings?.sosNumber, activityResultRegistry, this)
    lifecycle.addObserver(command)
    command.call(this)
    val sosData = sosData
    if (sosData != null) {
      SosEventHelper.logPoliceCallAfterEmergency(sosData, findCurrentLocation())
    }
  }

  private inner class SosRequestCallback : ResponseCallback<SosResponse, HttpsErrorCodes> {
    override fun onSuccess(alertResponse: SosResponse?) {
      // Skips the status update and the api_success log when the activity is finishing.
      if (!isFinishing) {
        sosView?.showStatus("alerted")
        if (sosData != null) {
          SosEventHelper.logAlertTriggered(sosData, "api_success", attemptCount, null,
              findCurrentLocation())
        }
      }
    }

    // a failed request is sent again right away
    override fun onFailure(t: Throwable, error: HttpsErrorCodes?) {
      // Tracked before sendSosRequest increments attemptCount, so a failure of attempt 1 is
      // logged with count 1.
      if (sosData != null) {
        SosEventHelper.logAlertTriggered(sosData, "FAILURE", attemptCount, t, findCurrentLocation())
      }
      sendSosRequest()
    }

    /**
     * Records the alert in the session and logs SUCCESS without checking isFinishing.
     */
    override fun onSuccessHandled(response: SosResponse?) {
      if (sosData != null) {
        sosSettings?.setSosAlerted(sosData?.bookingId)
        SosEventHelper.logAlertTriggered(sosData, "SUCCESS", attemptCount, null,
            findCurrentLocation())
      }
    }
  }

  private inner class FallbackCallback : ResponseListener<SosResponse, HttpsErrorCodes> {
    /**
     * Each failure sends the police alert again at once; success needs no action.
     */
    override fun onFailure(throwable: Throwable, error: HttpsErrorCodes?) {
      sendSosAlert()
    }

    override fun onSuccess(rsvpParams: SosResponse?) {
    }
  }

  private inner class VoidCallback : ResponseListener<Void, Void> {
    override fun onFailure(t: Throwable, error: Void?) {}
    override fun onSuccess(rsvpParams: Void?) {}
  }

  /**
   * Results of the guardian push are ignored.
   */
  private inner class AlertCallback : ResponseListener<String, HttpsErrorCodes> {
    override fun onSuccess(message: String?) {}
    override fun onFailure(t: Throwable, error: HttpsErrorCodes?) {}
  }

  companion object {
  }
}
