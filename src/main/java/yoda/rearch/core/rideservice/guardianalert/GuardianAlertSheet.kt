/*
 * Builds and at once shows a bottom sheet that the user can't cancel and that asks whether they
 * are safe, using guardian texts from the cached configuration and string arguments from the
 * caller's Bundle. Building the object does all of this: init loads the configuration, inflates
 * and stores the root view, and shows the sheet only when the configuration holds a text entry for
 * the "guardian_type" argument. The safe button and the unsafe swipe panel each post "req_id" with
 * a SAFE or UNSAFE answer through PushNotificationApi and dismiss the sheet. An unsafe answer from
 * "trackride" also starts an SOS countdown, while one from "discovery_screen" shows a toast.
 */
package yoda.rearch.core.rideservice.guardianalert

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import com.ixtatix.network.ResponseCallback
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorvinor.customer.R
import com.lorvinor.customer.model.ConfigurationResponse
import com.lorvinor.customer.model.CustomerSession
import com.lorvinor.customer.model.GuardianBottomSheet
import com.lorvinor.customer.model.HttpsErrorCodes
import com.lorvinor.customer.ui.widgets.SosDragPanel
import com.lorvinor.customer.utils.SharedPrefsReader
import daltetia.upsell.HeroSectionView
import java.util.HashMap
import kotlin.math.roundToInt
import yoda.rearch.core.BookingRepository
import yoda.rearch.core.rideservice.api.PushNotificationApi
import yoda.rearch.core.rideservice.discovery.DiscoveryFragment
import yoda.rearch.core.rideservice.trackride.TrackRideFragment
import yoda.rearch.navigation.core.NavigationController
import yoda.rearch.navigation.core.data.NavDestination
import yoda.sos.ui.SosCountdownActivity
import yoda.utils.ObjectsUtils

class GuardianAlertSheet(
	private val context: FragmentActivity,
	private val arguments: Bundle?,
	private val navController: NavigationController
) {

	/**
	 * Assigned through setView while the sheet is built, so getView throws if called before that.
	 */
	private lateinit var rootView: View
	private lateinit var guardianAlertBottomSheet: BottomSheetDialog
	private var configuration: ConfigurationResponse? = null
	private var configStore: CustomerSession? = null
	/**
	 * Read from the "source" argument and compared with "discovery_screen" and "trackride"; for
	 * any other value, an unsafe swipe only logs analytics.
	 */
	private var source: String? = ""

	private val apiService: PushNotificationApi

	companion object {}

	init {
		// This runs before apiService is assigned, so nothing done while building the sheet may
		// call sendResponse.
		loadConfiguration()
		apiService = BookingRepository.getInstance().createService(PushNotificationApi::class.java)
	}

	private fun extractGuardianBottomSheet(configurationResponse: ConfigurationResponse?): GuardianBottomSheet? {
		return configurationResponse?.guardianBottomSheet
	}

	private fun bindButtons(view: View, guardianBottomSheet: GuardianBottomSheet, bottomSheet: BottomSheetDialog) {
		val safeButton = view.findViewById<AppCompatTextView>(R.id.safeCta)
		val unsafeButton = view.findViewById<SosDragPanel>(R.id.actionRequiredCta)
		// The safe label is read from ctas index 1 and the unsafe label from index 0, so ctas
		// needs at least two entries.
		safeButton.text = guardianBottomSheet.ctas[1]
		unsafeButton.setCtaText(guardianBottomSheet.ctas[0])
		unsafeButton.setCtaPadding(100, 0, 0, 0)
		safeButton.setOnClickListener { onSafeClicked(bottomSheet, it) }
		unsafeButton.setActionCallback (object : SosDragPanel.ActionCallback {
			override fun onSwipeCompleted() {
				// A completed swipe does nothing when no arguments were passed.
				if (arguments != null) {
					GuardianAnalytics.sendUnsafeFeedbackEvent()
					if (source == "discovery_screen") {
						val map = HashMap<String, String>()
						// Kotlin turns a missing "req_id" into the text "null" here rather than
						// leaving the entry out.
						map["request_id"] = arguments?.getString("req_id").toString()
						map["user_response"] = "UNSAFE"
						// Here the sheet is dismissed before the request is sent, and the toast
						// replaces the SOS flow.
						bottomSheet.dismiss()
						sendResponse(map)
						showMidWayDropToast()
					} else if (source == "trackride") {
						val map: HashMap<String, String> = HashMap<String, String>()
						map["request_id"] = arguments?.getString("req_id").toString()
						map["user_response"] = "UNSAFE"
						sendResponse(map)
						bottomSheet.dismiss()
						// The swipe panel is passed on as the shared element that the countdown
						// screen opens from.
						startSosCountdown(unsafeButton)
					}
				}
			}

			override fun onCtaClicked() {

			}
		})
	}

	/**
	 * Unlike the unsafe path, this runs even without arguments and then sends "null" as the
	 * request id.
	 */
	private fun onSafeClicked(bottomSheet: BottomSheetDialog, view: View) {
		GuardianAnalytics.sendSafeFeedbackEvent()
		val map = HashMap<String, String>()
		map["request_id"] = arguments?.getString("req_id").toString()
		map["user_response"] = "SAFE"
		sendResponse(map)
		bottomSheet.dismiss()
	}


	/**
	 * The call to action is appended after one space. For example, "Are you okay?" plus "Help"
	 * gives a span from 14 to 18. The span is measured from the end of the text, so it always
	 * covers the appended CTA.
	 */
	private fun setupClickableDescription(data: GuardianBottomSheet.Texts, heroSectionView: HeroSectionView) {
		val description = data.text
		val cta = data.ctaText
		val fullText = "$description $cta"
		val ctaStart = fullText.length - cta.length
		val ctaEnd = ctaStart + cta.length

		val spannable = SpannableString(fullText)
		spannable.setSpan(object : ClickableSpan() {
			override fun onClick(widget: View) {
				// The sheet is dismissed first, and the source is read again from the arguments
				// before choosing a destination; only trackride and discovery_screen navigate.
				guardianAlertBottomSheet.dismiss()
				source = arguments?.getString("source")
				if (source == "trackride") {
					// The trackride route passes no arguments, while the discovery route below
					// forwards the original Bundle.
					navController.navigateForResultWithArgs(
						TrackRideFragment::class.java.name,
						NavDestination.GUARDIAN_ALERT,
						159,
						null
					)
				} else if (source == "discovery_screen") {
					navController.navigateForResultWithArgs(
						DiscoveryFragment::class.java.name,
						NavDestination.GUARDIAN_ALERT,
						159,
						arguments
					)
				}
			}
		}, ctaStart, ctaEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
		// The colour span covers the same range as the clickable span, so the link text stands out
		// from the rest.
		spannable.setSpan(
			ForegroundColorSpan(context.resources.getColor(R.color.dk_black_86)),
			ctaStart,
			ctaEnd,
			Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
		)

		// A ClickableSpan gets taps only when the TextView uses a LinkMovementMethod.
		heroSectionView.descriptionView.movementMethod = LinkMovementMethod.getInstance()
		heroSectionView.descriptionView.setLineHeight(context.resources.getDimension(R.dimen.dk_margin_20).roundToInt())
		// The text appearance sets the base colour, and the ForegroundColorSpan still overrides it
		// on the link range.
		heroSectionView.descriptionView.setTextAppearance(context, R.style.body_regular_14_black_86)
		heroSectionView.descriptionView.text = spannable
	}

	/**
	 * Returns true only when the stored contact count is above zero.
	 */
	private fun hasEmergencyContacts(): Boolean {
		val sp = SharedPrefsReader(context)
		val count = sp.readInt("emergency_contact_count")
		return count > 0
	}

	private fun loadConfiguration() {
		configStore = CustomerSession.getInstance(context)
		configuration = configStore?.configurationResponse
		buildAndShowSheet(configuration)
	}

	private fun buildAndShowSheet(configurationResponse: ConfigurationResponse?) {
		guardianAlertBottomSheet = BottomSheetDialog(context, R.style.bottomSheetDialogStyle)
		val inflater = LayoutInflater.from(context)
		// This local value shadows the field, and setView copies it into the field before the
		// dialog reads it back through getView.
		val rootView = inflater.inflate(R.layout.guardian_alert_bottomsheet, null)
		setView(rootView)
		guardianAlertBottomSheet.setContentView(getView())
		// The dialog ignores back presses and outside taps, so it closes only through the safe
		// button, the unsafe swipe or the description link.
		guardianAlertBottomSheet.setCancelable(false)
		val guardianType = arguments?.getString("guardian_type")
		source = arguments?.getString("source")
		val guardianBottomSheet = extractGuardianBottomSheet(configurationResponse)
		// If the configuration has no guardian sheet or no entry for the type, the dialog is built
		// but never shown and no alert event is logged.
		if (guardianBottomSheet != null) {
			val texts = guardianBottomSheet.texts
			if (guardianType != null && texts.containsKey(guardianType)) {
				val data: GuardianBottomSheet.Texts? = texts[guardianType]
				GuardianAnalytics.sendGuardianAppAlertEvent()
				bindHeroSection(data, guardianBottomSheet)
				bindButtons(getView(), guardianBottomSheet, guardianAlertBottomSheet)
				guardianAlertBottomSheet.show()
			}
		}
	}

	private fun bindHeroSection(
		data: GuardianBottomSheet.Texts?,
		guardianBottomSheet: GuardianBottomSheet
	) {
		// A null text entry leaves the hero section and description unbound.
		data?.let {
			val heroSectionView = getView().findViewById<HeroSectionView>(R.id.guardian_alert_hero_layout)
			val heroUiData = HeroSectionView.HeroViewUiModel()
			heroUiData.title = data.header
			heroSectionView.titleView.setLineHeight(context.resources.getDimension(R.dimen.dk_margin_32).roundToInt())
			heroUiData.iconUrl = guardianBottomSheet.image
			// The separate link view is hidden because the link is part of the description.
			heroSectionView.linkView.visibility = View.GONE
			heroSectionView.setHeroUiData(heroUiData)

			setupClickableDescription(it, heroSectionView)
		}
	}

	private fun showMidWayDropToast() {
		val dropLocationPost = configuration?.guardianBottomSheet?.midWayDropMessage
		// The toast is shown only when the configuration has a non-empty mid-way drop message, in
		// a custom layout along the bottom edge at full width.
		if (!ObjectsUtils.isEmpty(dropLocationPost)) {
			val inflater = context.layoutInflater
			val toastCallTaxiRoot = inflater.inflate(R.layout.new_toast_layout, null)
			val toastText = toastCallTaxiRoot.findViewById<TextView>(R.id.toast_text)
			toastText.text = dropLocationPost
			toastText.gravity = Gravity.START
			val toast = Toast(context)
			toast.setGravity(Gravity.BOTTOM or Gravity.FILL_HORIZONTAL, 0, 0)
			toast.duration = Toast.LENGTH_LONG
			toast.view = toastCallTaxiRoot
			toast.show()
		}
	}

	fun sendResponse(params: HashMap<String, String>) {
		// The call is queued under the "Guardian_Alert" tag, and AlertCallback handles the result.
		apiService.sendPushNotification(params).enqueue("Guardian_Alert", AlertCallback())
	}

	private fun startSosCountdown(v: View) {
		GuardianAnalytics.sendSosGuardianEvent()
		val hasEmergencyContacts = hasEmergencyContacts()
		val bundle = Bundle()
		// Each value is copied from the sheet's arguments, "req_id" is renamed "request_id", and
		// notify_contacts is always true.
		bundle.putString("source", arguments?.getString("source"))
		bundle.putString("category_id", arguments?.getString("category_id"))
		bundle.putString("booking_id", arguments?.getString("booking_id"))
		bundle.putString("guardian_type", arguments?.getString("guardian_type"))
		bundle.putString("request_id", arguments?.getString("req_id"))
		bundle.putBoolean("has_emergency_contacts", hasEmergencyContacts)
		bundle.putBoolean("notify_contacts", true)
		SosCountdownActivity.startWithSharedElement(v, context, bundle)
	}

	fun getArguments(): Bundle? {
		return arguments
	}

	fun getNavController(): NavigationController {
		return navController
	}

	fun getView(): View {
		return rootView
	}

	fun setView(view: View) {
		rootView = view
	}


	// The server's reply to the guardian feedback is not used.
	class AlertCallback : ResponseCallback<String?, HttpsErrorCodes?> {
		override fun onSuccess(response: String?) {

		}

		override fun onFailure(t: Throwable, e: HttpsErrorCodes?) {

		}
	}
}
