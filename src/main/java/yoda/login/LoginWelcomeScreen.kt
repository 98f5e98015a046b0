/*
 * Builds the welcome/login screen inside a splash activity: it inflates a view stub, animates the
 * logo and welcome views into place, then hides the splash. It also styles the
 * terms-and-conditions hint with two clickable links and wires the continue button to the phone
 * verification screen. setupViews is the single entry point. It must run first, because it assigns
 * every lateinit view field that the delayed animation, the link styling and the offer text later
 * read. Configuration LiveData updates re-run the link styling, so the link targets follow the
 * latest configuration.
 */
package yoda.login

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.constraintlayout.widget.Guideline
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.lorvinor.customer.R
import com.lorvinor.customer.analytics.BranchEventLogger
import yoda.analytics.FireBaseAnalytics
import com.lorvinor.customer.app.OLog
import com.lorvinor.customer.model.ConfigurationResponse
import com.lorvinor.customer.ui.NewSplashActivity
import com.lorvinor.customer.ui.VerifyMobileNoActivity
import com.lorvinor.customer.utils.FingerprintUtil
import com.lorvinor.customer.utils.StartupTracer
import com.lorvinor.customer.utils.StringUtils
import daltetia.utils.setTextViewHeading
import yoda.analytics.Analytics
import yoda.extensions.isNotNullOrEmpty
import yoda.rearch.core.BookingRepository
import yoda.ui.login.UnderlinedUrlSpan
import yoda.utils.SimUtils

class LoginWelcomeScreen(private val activity: Activity) {

    /**
     * Read once from the SIM on first use and upper-cased, so the "GB" check and the offer lookup
     * both see the same value.
     */
    private val countryCode: String by lazy {
        SimUtils.getSimCountryCode().uppercase()
    }

    private lateinit var mOlaImage: ImageView
    private lateinit var startGuideline: Guideline
    private lateinit var termsAndConditions: AppCompatTextView
    private lateinit var continueWithPhoneNumber: AppCompatTextView
    private lateinit var olaIntroText: TextView
    private lateinit var welcomeImage: View
    private lateinit var welcomeGroup: Group

    private fun scheduleOlaImageAnimation() {
        // The 200 ms delay gives the freshly inflated layout a chance to be laid out, so the
        // logo's left and the guideline's left used below hold real positions.
        mOlaImage.postDelayed({
            startWelcomeAnimation()
        }, 200)
    }

    private fun startWelcomeAnimation() {
        welcomeGroup.visibility = View.VISIBLE
        mOlaImage.visibility = View.VISIBLE

        // Only margin-based layout params are adjusted; other param types keep their existing
        // bottom margin.
        val params = continueWithPhoneNumber.layoutParams
        if (params is ViewGroup.MarginLayoutParams) {
            val marginBottom = activity.resources.getDimensionPixelSize(R.dimen.margin_16)
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, marginBottom)
            continueWithPhoneNumber.layoutParams = params
        }

        val marginStart = activity.resources.getDimensionPixelSize(R.dimen.margin_4)
        // Moves the logo horizontally so its left edge sits one margin_4 before the start
        // guideline. For example, with left 300, guideline at 48 and margin 8, the target
        // translation is -300 - 8 + 48 = -260, which puts the left edge at 40.
        val olaImageAnimation = ObjectAnimator.ofFloat(
            mOlaImage, View.TRANSLATION_X,
            -mOlaImage.left.toFloat() - marginStart + startGuideline.left
        )
        val olaMoveUpAnimation = ObjectAnimator.ofFloat(
            mOlaImage, View.TRANSLATION_Y,
            -activity.resources.getDimensionPixelSize(R.dimen.margin_36).toFloat()
        )

        // Starts the welcome image margin_40 below its layout position and slides it up to 0; the
        // logo animations only give end values, so they start from the current translation.
        val welcomeImageAnimation = ObjectAnimator.ofFloat(
            welcomeImage, View.TRANSLATION_Y,
            activity.resources.getDimensionPixelSize(R.dimen.margin_40).toFloat(), 0f
        )

        val tncAnimation = ObjectAnimator.ofFloat(termsAndConditions, View.ALPHA, 0.2f, 1f)

        val olaAnimationSet = AnimatorSet()
        olaAnimationSet.playTogether(
            olaImageAnimation,
            olaMoveUpAnimation,
            welcomeImageAnimation,
            tncAnimation
        )
        olaAnimationSet.duration = 200
        olaAnimationSet.start()

        // Runs right after start() rather than in an end listener, so the splash is hidden while
        // the 200 ms animation is still playing.
        StartupTracer.INSTANCE.stop("app_launch_login")
        openSplashScreen()
    }

    private fun openSplashScreen() {
        // Requires the host activity to be a NewSplashActivity; any other activity makes this cast
        // throw.
        val splash = (activity as NewSplashActivity)
        splash.hideSplashScreen()
    }

    /**
     * Called with null from setupViews for the defaults and again on each configuration update.
     * Each call rebuilds the whole spannable and replaces the view's text.
     */
    private fun handleTermsAndConditionsText(configurationResponse: ConfigurationResponse?) {
        val termsAndConditionsText = activity.getString(R.string.ola_t_and_c_link_hint)
        val termsAndConditions = SpannableString(termsAndConditionsText)
        val tncHintColor = Color.GRAY
        // Searching the text for itself always gives 0, so the gray span covers the entire hint.
        val tncHintStart = termsAndConditionsText.indexOf(termsAndConditionsText)
        val tncHintEnd = termsAndConditionsText.length
        termsAndConditions.setSpan(
            ForegroundColorSpan(tncHintColor),
            tncHintStart,
            tncHintEnd,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        var termsAndConditionsTextStr = activity.getString(R.string.t_and_c_text)
        var privacyPolicyTextStr = activity.getString(R.string.privacy_policy_text)

        var tncLinkText = activity.getString(R.string.ola_t_and_c_link_text)
        var privacyPolicyLink = activity.getString(R.string.privacy_policy_link)

        // Link targets are chosen in increasing priority: the default strings, then the UK strings
        // when the SIM country is GB, then any non-null URL from the configuration.
        if ("GB".equals(countryCode, ignoreCase = true)) {
            tncLinkText = activity.getString(R.string.t_and_c_uk_link)
            privacyPolicyLink = activity.getString(R.string.privacy_policy_uk_link)
        }

        if (configurationResponse != null) {
            if (configurationResponse.termsOfServiceUrl != null) {
                tncLinkText = configurationResponse.termsOfServiceUrl!!
            }
            if (configurationResponse.privacyPolicyUrl != null) {
                privacyPolicyLink = configurationResponse.privacyPolicyUrl!!
            }
        }

        // The hint string must contain both the terms text and the privacy-policy text. Otherwise
        // indexOf returns -1 and the span range passed to setSpan is invalid.
        val tAndCStart = termsAndConditionsText.indexOf(termsAndConditionsTextStr)
        val tAndCEnd = tAndCStart + termsAndConditionsTextStr.length
        val privacyPolicyStart = termsAndConditionsText.indexOf(privacyPolicyTextStr)
        val privacyPolicyEnd = privacyPolicyStart + privacyPolicyTextStr.length

        val tAndCUrlSpan = UnderlinedUrlSpan(tncLinkText, activity)
        termsAndConditions.setSpan(tAndCUrlSpan, tAndCStart, tAndCEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The click listener only records analytics; opening the link is left to the span itself.
        tAndCUrlSpan.setClickListener {
            onTermsLinkClicked()
        }

        val privacyPolicyLinkSpan = UnderlinedUrlSpan(privacyPolicyLink, activity)
        termsAndConditions.setSpan(
            privacyPolicyLinkSpan,
            privacyPolicyStart,
            privacyPolicyEnd,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        privacyPolicyLinkSpan.setClickListener {
            onPrivacyLinkClicked()
        }

        // The local spannable shadows the field of the same name, so the field is reached through
        // this.
        this.termsAndConditions.text = termsAndConditions
        // LinkMovementMethod is what lets taps on the URL spans reach their click handlers.
        this.termsAndConditions.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun onTermsLinkClicked() {

        trackTermsConditionsClick()
    }

    /**
     * Both links report the same analytics events.
     */
    private fun onPrivacyLinkClicked() {

        trackTermsConditionsClick()
    }

    /**
     * Must be called once: inflate() replaces the stub in the hierarchy, so a second lookup of
     * splashVS finds nothing. The activity must also be an AppCompatActivity and a LifecycleOwner.
     */
    fun setupViews() {
        val stub = (activity as AppCompatActivity).findViewById<ViewStub>(R.id.splashVS)
        val inflated = stub.inflate()

        mOlaImage = inflated.findViewById(R.id.ola_imageView)
        // The logo must sit in a ConstraintLayout; its top margin is set here and the other
        // margins are zeroed.
        val layoutParams = mOlaImage.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.setMargins(
            0,
            activity.resources.getDimension(R.dimen.ola_logo_margin_top).toInt(),
            0,
            0
        )
        mOlaImage.layoutParams = layoutParams
        startGuideline = inflated.findViewById(R.id.start_guideline)

        termsAndConditions = inflated.findViewById(R.id.terms_conditions)
        continueWithPhoneNumber = inflated.findViewById(R.id.continue_with_phone_number)
        continueWithPhoneNumber.setOnClickListener {
            handleContinueClick(it)
        }
        olaIntroText = inflated.findViewById(R.id.ola_intro_text)
        welcomeImage = inflated.findViewById(R.id.welcome_image_layout)
        welcomeGroup = inflated.findViewById(R.id.welcome_group)
        scheduleOlaImageAnimation()

        handleTermsAndConditionsText(null)

        val configurationLD = BookingRepository.getInstance().configurationLive
        // The observer is tied to the activity's lifecycle, so updates stop when the activity is
        // destroyed.
        configurationLD.observe(activity as LifecycleOwner, Observer {
            onConfigurationChanged(it)
        })

        showOfferText()
    }

    private fun onConfigurationChanged(configurationResponse: ConfigurationResponse?) {

        handleTermsAndConditionsText(configurationResponse)
    }

    private fun handleContinueClick(view: View) {
        val intent = Intent(activity, VerifyMobileNoActivity::class.java)

        // Only the continue button is wired to this handler; any other view id just logs.
        if (view.id == R.id.continue_with_phone_number) {

            // Without a network the click does nothing, with no feedback and no analytics.
            if (StringUtils.isNetworkAvailable(activity)) {
                Analytics.trackEvent("book_ride_click", FingerprintUtil.buildLegacyFingerprint())
                BranchEventLogger.logEvent("continue_phone_click")
                FireBaseAnalytics.logEvent("continue_phone_click")
                intent.putExtra("arg_login_mode", "phone")
                // The result comes back to the activity's onActivityResult under this request
                // code. Transitions are disabled so the verification screen appears without
                // animation.
                startActivityForResultSafely(intent, 1231)
                activity.overridePendingTransition(R.anim.noanimation, R.anim.noanimation)

            }
        } else {

            OLog.log("Click on unknown view")
        }
    }

    protected fun finalize() {
    }

    /**
     * Fetches text for Offer from SimUtils and displays the text.
     */
    private fun showOfferText() {
        // No offer heading is shown when the SIM country is empty or no offer text exists for it;
        // the intro view then keeps its layout text.
        if (countryCode.isNotNullOrEmpty()) {
            val offerText = SimUtils.getCountryByOfferText(countryCode)
            if (offerText.isNotEmpty()) {
                olaIntroText.setTextViewHeading()
                olaIntroText.text = offerText
            }
        }
    }

    /**
     * Starts the given intent for a result, if it is not null.
     */
    private fun startActivityForResultSafely(intent: Intent?, requestCode: Int) {
        OLog.log("startActivityForResult called with - $intent")
        intent?.let {
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Tracks the user engagement on Terms and Condition Links
     */
    private fun trackTermsConditionsClick() {
        // Three events are sent on each link click: two Firebase events with different names and
        // one Analytics event that carries a device fingerprint.
        FireBaseAnalytics.logEvent("terms_conditions_click")
        Analytics.trackEvent("Terms_Conditions_click", FingerprintUtil.buildLegacyFingerprint())
        FireBaseAnalytics.logEvent("Terms_Conditions_click")
    }

}
