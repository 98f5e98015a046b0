/*
 * Emergency SOS screen: onCreate binds views, reads the intent extras into an SosData tracker and
 * an unwrapped FeedbackInbox, and fills texts from the current booking's configuration, falling
 * back to string resources. SOS is started either by swiping the drag panel, shown when
 * accessibility is off, or by a plain button, shown when it is on. Both paths write contact flags
 * into the shared extras bundle and forward it to the next screen. The stored emergency contact
 * count picks which contacts layout is shown and is rechecked on every onResume. The accessibility
 * listener is added in onCreate and removed in onDestroy.
 */
package yoda.olaone.sos.ui

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import com.lorvinor.customer.R
import com.lorvinor.customer.app.AccessibilityUtils
import com.lorvinor.customer.app.AppComponent
import com.lorvinor.customer.app.OlaApp
import com.lorvinor.customer.model.ConfigurationResponse
import com.lorvinor.customer.ui.utils.EventTracker
import com.lorvinor.customer.ui.widgets.SosDragPanel
import com.lorvinor.customer.utils.SharedPrefsReader as PrefsManager
import yoda.sos.SosEventHelper as SosEvents
import yoda.sos.model.SosData
import androidx.core.content.ContextCompat as ResourceLoader
import org.parceler.Parcels
import yoda.rearch.core.rideservice.safety.SosEmergencyAnalytics as SafetyAnalytics
import yoda.rearch.models.inboxcards.FeedbackInbox
import yoda.sos.ui.AddEmergencyContactActivity
import yoda.sos.ui.SosCountdownActivity
import yoda.utils.StringUtils

class OneSosActivity : AppCompatActivity() {
    private var prefs: PrefsManager? = null
    private var withEmergencyContactsLayout: View? = null
    private var withoutEmergencyContactsLayout: View? = null
    private var addEmergencyContactsButtonWrapper: View? = null
    private var notifyEmergencyContactsSwitch: SwitchCompat? = null
    private var alertDescription: TextView? = null
    private var extras: Bundle? = null
    private var safetyTracker: SosData? = null
    private var needHelpPanel: SosDragPanel? = null
    private var needHelpButton: Button? = null

    private var locationProvider: AppComponent? = null
    private var feedbackInbox: FeedbackInbox? = null

    /**
     * Null until onCreate sets locationProvider, so events logged earlier would carry no location.
     */
    private val currentLocation: Location?
        get() = locationProvider?.currentLocation

    private var configResponse: ConfigurationResponse? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.one_activity_sos)
        // This bundle is later written to by startSos and startSosAlert and forwarded to the next
        // screen.
        extras = intent.extras
        findViewById<View>(R.id.closeButton).setOnClickListener { onBackPressed() }
        withoutEmergencyContactsLayout = findViewById(R.id.withoutEmergencyContactsLayout)
        withEmergencyContactsLayout = findViewById(R.id.withEmergencyContactsLayout)
        needHelpPanel = findViewById(R.id.need_help_panel)
        needHelpPanel?.setActionCallback(dragPanelCallback)
        needHelpButton = findViewById(R.id.need_help_button)
        // The button path skips the countdown and opens the alert screen at once.
        needHelpButton?.setOnClickListener { ignored -> startSosAlert() }
        prefs = PrefsManager(this)

        addEmergencyContactsButtonWrapper = findViewById(R.id.addEmergencyContactsButtonWrapper)
        addEmergencyContactsButtonWrapper?.setOnClickListener { view -> openAddContact(view) }
        notifyEmergencyContactsSwitch = findViewById(R.id.notifyEmergencyContactsSwitch)
        alertDescription = findViewById(R.id.alertEmergencyContactdescription)
        notifyEmergencyContactsSwitch?.setOnCheckedChangeListener { buttonView, isChecked ->
            updateAlertDescription(buttonView, isChecked)
        }
        (findViewById<View>(R.id.addEmergencyContactsButton) as TextView).setCompoundDrawablesWithIntrinsicBounds(
                ResourceLoader.getDrawable(
                        this,
                        R.drawable.ic_add
                ),
                null,
                null,
                null
        )
        locationProvider = AppComponent.getInstance(this)
        // Without extras, safetyTracker and feedbackInbox stay null, so event logging and the
        // support view are skipped.
        if (extras != null) {
            safetyTracker = SosData(extras as Bundle)
            // "feedback_data" holds a Parceler-wrapped object; a missing key unwraps to null.
            feedbackInbox = Parcels.unwrap(if (extras != null) extras!!.getParcelable<Parcelable>("feedback_data") else null) as FeedbackInbox?
        }
        // configResponse may be null here; the bind methods below then use resource strings.
        configResponse = (application as OlaApp).getDataManager2().getCurrentBooking().configurationResponse
        bindEmergencyTexts()
        if (feedbackInbox != null) {
            bindSupportView()
        }
        // Registered after the views exist, since the listener toggles the panel and button.
        registerAccessibilityListener()

    }

    private fun applyButtonMargins() {
        // Keeps the left, top and right margins and sets only the bottom margin to the margin_0
        // dimension.
        val layoutParams = withEmergencyContactsLayout?.layoutParams as ViewGroup.MarginLayoutParams
        val margin = resources.getDimension(R.dimen.margin_0).toInt()
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, margin)
        withEmergencyContactsLayout?.layoutParams = layoutParams
        val contactsLayoutParams = addEmergencyContactsButtonWrapper?.layoutParams as ViewGroup.MarginLayoutParams
        contactsLayoutParams.setMargins(contactsLayoutParams.leftMargin, contactsLayoutParams.topMargin, contactsLayoutParams.rightMargin, margin)
        addEmergencyContactsButtonWrapper?.layoutParams = contactsLayoutParams
    }

    private fun hasEmergencyContacts(): Boolean {
        // Null prefs or a missing key count as zero; any stored count above 0 means contacts
        // exist.
        return (prefs?.readInt("emergency_contact_count") ?: 0) > 0
    }

    private fun bindSupportView() {
        applyButtonMargins()
        val supportContainer = findViewById<View>(R.id.safety_support_layout)
        supportContainer.visibility = View.VISIBLE
        val supportText = supportContainer.findViewById<AppCompatTextView>(R.id.support_text)
        val ctaText = supportContainer.findViewById<AppCompatTextView>(R.id.support_cta_view)
        // Stays empty unless the configuration supplies text, which hides the support text view.
        var text = ""

        // fallbacks, replaced when the configuration provides SOS support texts.
        var cta = this.resources.getString(R.string.get_support)

        val sosSupport = configResponse?.tripSummarySos?.sosSupport

        // When sosSupport is present, text and CTA are both taken from it together.
        if (sosSupport != null) {
            text = sosSupport.text
            cta = sosSupport.ctaText
        }

        if (StringUtils.isNotEmpty(text)) {
            supportText.text = text
            supportText.visibility = View.VISIBLE
        } else {
            supportText.visibility = View.GONE
        }
        ctaText.text = cta
        ctaText.setOnClickListener { openHelpCenter() }
    }

    private fun bindEmergencyTexts() {
        var panelCtaText = this.resources.getString(R.string.emergency_cta)
        needHelpPanel?.let {
            val text = configResponse?.sosCtaText
            if (text != null)
                // Configured CTA text is uppercased, e.g. "help" becomes "HELP"; the resource
                // fallback is used as is.
                panelCtaText = text.uppercase()
            it.setCtaText(panelCtaText)
        }
        val headerText = findViewById<TextView>(R.id.emergencyHeader)
        // Header and footer each fall back to their own resource string independently.
        headerText.text = configResponse?.sosHeader ?: this.resources.getString(R.string.emergency_header)
        val descTextView = findViewById<TextView>(R.id.buttonDescription)
        descTextView.text = configResponse?.sosFooter ?: this.resources.getString(R.string.emergency_desc)
    }

    private var accessibilityManager: AccessibilityManager? = null
    /**
     * Each system change of accessibility state switches between panel and button mode.
     */
    private val accessibilityListener = AccessibilityManager.AccessibilityStateChangeListener { enabled ->
        setSosMode(enabled)
    }
    private fun registerAccessibilityListener() {
        accessibilityManager = AccessibilityUtils.getAccessibilityManager(OlaApp.appContext)
        accessibilityManager?.addAccessibilityStateChangeListener(accessibilityListener)
    }

    /**
     * Builds common and ride params, adds booking_id and brand from feedbackInbox when present,
     * then opens support under the selected SOS reason only if one was selected and feedbackInbox
     * exists, otherwise under "my rides". With null extras nothing is opened.
     */
    fun openHelpCenter() {
        val data = HashMap<String, String?>()
        val eventTracker = EventTracker()
        val appComponent = AppComponent.getInstance(this)
        eventTracker.addCommonParams(appComponent, data)
        eventTracker.addRideParams(appComponent, data)
        SafetyAnalytics.trackSupportScreenClicked()
        if (StringUtils.isNotNull(feedbackInbox)) {
            feedbackInbox?.bookingId?.let {
                data["booking_id"] = it
            }
            feedbackInbox?.categoryId?.let {
                data["brand"] = it
            }
        }
        extras?.let {
            val isSosReasonSelected = it.getBoolean("is_safety_reason_selected")
            val primaryReasonSelected = extras?.getString("safety_param_string")
            val sosReason = it.getString("safety_param")

            if (isSosReasonSelected && StringUtils.isNotNull(feedbackInbox)) {
                data["ss_act"] = primaryReasonSelected
                eventTracker.openSupport(this, sosReason, data)
            } else
                eventTracker.openSupport(this, "my rides", data)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Close this screen once the started request finished successfully.
        if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // The listener reports only changes, so the current state is applied here; a null manager
        // means panel mode.
        setSosMode(accessibilityManager?.isEnabled ?: false)
        // Contacts may have been added in AddEmergencyContactActivity, so the layout is rechecked
        // on each return.
        updateContactsViews()
    }

    override fun onStart() {
        super.onStart()
        // Paired with stopArrow in onStop, so the arrow runs only while the screen is visible.
        needHelpPanel?.startArrow()
    }

    override fun onStop() {
        super.onStop()
        needHelpPanel?.stopArrow()
    }

    override fun onDestroy() {
        // Removed before super so the app-wide manager stops holding this activity's listener.
        accessibilityManager?.removeAccessibilityStateChangeListener(accessibilityListener)
        super.onDestroy()
    }

    private fun updateContactsViews() {
        if (hasEmergencyContacts()) {
            withEmergencyContactsLayout?.visibility = View.VISIBLE
            withoutEmergencyContactsLayout?.visibility = View.GONE
            // Tapping anywhere on the row flips the notify switch; the other branch clears this
            // handler.
            withEmergencyContactsLayout?.setOnClickListener {
                notifyEmergencyContactsSwitch?.toggle()
            }
        } else {
            withoutEmergencyContactsLayout?.visibility = View.VISIBLE
            withEmergencyContactsLayout?.visibility = View.GONE
            withEmergencyContactsLayout?.setOnClickListener(null)
        }
    }

    private fun updateAlertDescription(buttonView: CompoundButton, isChecked: Boolean) {
        alertDescription?.setText(if (isChecked) R.string.alert_contacts_desc else R.string.dont_alert_contacts_desc)
    }

    private fun setSosMode(mode: Boolean) {
        // Logs the state on every call, including whether touch exploration is on.
        SafetyAnalytics.trackAccessibilityState(mode, accessibilityManager?.isTouchExplorationEnabled ?: false)
        if (mode) {
            // INVISIBLE rather than GONE keeps the panel's layout space, so the screen does not
            // shift between modes.
            needHelpPanel?.visibility = View.INVISIBLE
            needHelpButton?.visibility = View.VISIBLE
        } else {
            needHelpPanel?.visibility = View.VISIBLE
            needHelpButton?.visibility = View.INVISIBLE
        }
    }

    private val dragPanelCallback = object : SosDragPanel.ActionCallback {
        override fun onSwipeCompleted() {
            startSos(needHelpPanel)
        }

        override fun onCtaClicked() {
            val notifyChecked = notifyEmergencyContactsSwitch?.isChecked ?: false
            // A CTA tap only logs the event; SOS starts only after a completed swipe.
            safetyTracker?.let { SosEvents.logPanelReleased(it, notifyChecked, hasEmergencyContacts(), currentLocation) }
        }
    }

    private fun startSos(view: View?) {
        val hasContacts = hasEmergencyContacts()
        // Notify only if the switch is on and contacts exist, e.g. switch on with count 0 gives
        // false.
        val shouldNotifyContacts = (notifyEmergencyContactsSwitch?.isChecked ?: false) && hasContacts
        // With null extras nothing happens, not even the trigger log.
        extras?.apply {
            // When offline, the countdown is skipped and the alert screen opens directly.
            if (com.lorvinor.customer.utils.StringUtils.isConnected(this@OneSosActivity)) {
                putBoolean("has_emergency_contacts", hasContacts)
                putBoolean("notify_contacts", shouldNotifyContacts)
                SosCountdownActivity.start(view, this@OneSosActivity, extras)
            } else {
                startSosAlert()
            }
            // Logged in both branches, after startSosAlert has already called finish.
            safetyTracker?.let { SosEvents.logSosTriggered(it, shouldNotifyContacts, hasContacts, currentLocation) }
        }
    }

    private fun startSosAlert() {
        val hasEmergencyContacts = hasEmergencyContacts()
        // Writes the same two flags as startSos before the bundle is forwarded.
        extras?.apply {
            putBoolean("has_emergency_contacts", hasEmergencyContacts)
            putBoolean("notify_contacts", (notifyEmergencyContactsSwitch?.isChecked ?: false) && hasEmergencyContacts)
        }
        val duringTrip = Intent(this, OneSosAlertActivity::class.java)
        extras?.let { duringTrip.putExtras(it) }
        startActivity(duringTrip)
        // Finishing means back from the alert screen does not return here.
        finish()
    }

    private fun openAddContact(view: View) {
        // Logged only when a tracker exists; the add-contact screen opens either way.
        safetyTracker?.let { SosEvents.logAddContactClicked(it, currentLocation) }
        startActivity(Intent(this, AddEmergencyContactActivity::class.java))
    }

    companion object {
    }
}
