/*
 * Shows a marketing consent screen built from the launch payload passed in the intent, records the
 * user's yes or no, and closes with RESULT_OK once the server accepts it. onCreate reads the
 * payload, binds the buttons, header and optional voucher card, sets up the view model, and logs a
 * screen-shown event. A tap writes the choice into the view model's consentState. The activity
 * observes that value and calls updateConsent, then observes consentResult. On a SUCCESS state it
 * stores the next-screen info in the session and finishes. Back presses are swallowed, so the
 * shown code closes the screen only after a successful response.
 */
package yoda.rearch.marketingconsent

import android.app.Activity
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.lorvinor.customer.R
import com.lorvinor.customer.analytics.gaid.GAIDUtils
import com.lorvinor.customer.databinding.MarketingConsentBinding
import com.lorvinor.customer.model.CustomerSession
import com.lorvinor.customer.model.DeviceInfo
import com.lorvinor.customer.model.GamificationPayloadCreateUser
import com.lorvinor.customer.model.HttpsErrorCodes
import com.lorvinor.customer.model.MarketingConsentSignUp
import com.lorvinor.customer.ui.BaseAppcompatActivity
import com.lorvinor.customer.utils.StringUtils
import org.parceler.Parcels
import yoda.extensions.blankToNA
import yoda.rearch.core.BookingRepository
import yoda.rearch.core.arch.Resource
import yoda.rearch.marketingconsent.repo.ConsentRepository
import yoda.rearch.marketingconsent.service.ConsentService
import yoda.rearch.marketingconsent.viewmodel.MarketingConsentViewModel
import yoda.rearch.models.marketingconsent.model.MarketingConsentModel

public class MarketingConsentActivity : BaseAppcompatActivity() {
    private lateinit var binding: MarketingConsentBinding
    /**
     * Session store that receives the next-screen value from a successful response.
     */
    private lateinit var sessionInfo: CustomerSession
    private lateinit var consentViewModel: MarketingConsentViewModel
    /**
     * Comes from the payload; when it is null, the button texts are set to null and the header and
     * body binding is skipped.
     */
    private var consent: MarketingConsentSignUp? = null
    private var launchPayload: GamificationPayloadCreateUser? = null
    /**
     * Cached advertising ID; it may be null or blank, so each analytics call first turns it into
     * an NA value.
     */
    private var gaid: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MarketingConsentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        sessionInfo = CustomerSession.getInstance(this)
        intent.extras?.let {
            // The result is cast to a nullable type, so a null unwrap leaves both the payload and
            // the consent null.
            launchPayload = Parcels.unwrap<Any>(it.getParcelable("gamification_launch_payload")) as GamificationPayloadCreateUser?
            consent = launchPayload?.consent
        }
        gaid = GAIDUtils.getCachedGaid(applicationContext)
        // The click listeners set here use consentViewModel, which is assigned in observeViewModel
        // on the next line; a tap can only arrive after onCreate returns, when it is already set.
        setupButtons()
        observeViewModel()
        trackScreenShown()
    }

    private fun trackScreenShown(): Unit {
        MarketingConsentAnalytics.trackScreenShown(gaid.blankToNA())
    }

    private fun setupButtons(): Unit {
        binding.consentYes.text = consent?.positiveButtonTitle
        binding.consentYes.setOnClickListener { onAcceptClicked(it) }
        binding.consentNo.text = consent?.negativeButtonTitle
        // The underline flag is OR-ed in so the paint flags the view already has are kept.
        binding.consentNo.paintFlags = binding.consentNo.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG
        binding.consentNo.setOnClickListener { onDeclineClicked(it) }
        showVoucher()
        bindConsentText()
    }

    private fun bindConsentText(): Unit {
        consent?.let {
            findViewById<TextView>(R.id.marketingConsent_consentHeaderTV).text = it.header
            findViewById<TextView>(R.id.marketingConsent_consentContentTV).text = it.bodyText
        }
    }

    private fun showVoucher(): Unit {
        launchPayload?.let {
            // The title becomes visible only when a header is present; otherwise it keeps its
            // layout visibility.
            it.screenHeader?.let { header ->
                binding.consentTitle.text = header
                binding.consentTitle.setVisibility(View.VISIBLE)
            }
            // The container is looked up in every case but is made visible only when a voucher
            // exists.
            val voucherContainer = findViewById<ScaleAnimatedCardView>(R.id.marketingConsent_voucherContainer)
            it.voucher?.let { voucher ->
                voucherContainer.setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.voucherCard_titleTV).text = voucher.title
                findViewById<TextView>(R.id.voucherCard_subTitleTV).text = voucher.statusText
                // The handler is bound to the current thread's looper, here the main thread, so
                // the pulse starts about 500 ms after the card appears.
                Handler().postDelayed({ startVoucherAnimation(voucherContainer) }, 500L)
                binding.separator.setVisibility(View.VISIBLE)
                // The voucher title is what gets reported as the voucher value.
                MarketingConsentAnalytics.trackVoucherShown(voucher.title, StringUtils.valueOrNA(gaid), DeviceInfo.getDeviceId())
            }
        }
    }

    private fun onAcceptClicked(view: View): Unit {
        MarketingConsentAnalytics.trackAccepted(gaid.blankToNA())
        // This write reaches the observer registered in observeViewModel, which submits true to
        // the server; the decline button does the same with false.
        consentViewModel.consentState.value = true
    }

    private fun onDeclineClicked(view: View): Unit {
        MarketingConsentAnalytics.trackOptOut(DeviceInfo.getDeviceId())
        consentViewModel.consentState.value = false
    }

    private fun observeViewModel(): Unit {
        // The custom factory is needed because the view model takes a repository; the provider
        // keeps one instance per activity across configuration changes.
        consentViewModel = ViewModelProviders.of(this, ViewModelFactory()).get(MarketingConsentViewModel::class.java)
        consentViewModel.consentState.observe(this) { consent -> this.forwardConsent(consent) }
        consentViewModel.consentResult.observe(this) { response -> this.forwardResponse(response) }
    }

    private fun forwardConsent(state: Boolean): Unit {
        submitConsent(state)
    }

    private fun forwardResponse(response: Resource<MarketingConsentModel, HttpsErrorCodes>): Unit {
        handleResponse(response)
    }

    private fun handleResponse(response: Resource<MarketingConsentModel, HttpsErrorCodes>?): Unit {
        // The state is compared as a string. Any other state, or a null response, does nothing, so
        // the screen stays open and the user can tap again.
        if (response != null && response.state == "SUCCESS") {
            val data = response.data
            // If the response carries no data, null is passed on as the next-screen value.
            sessionInfo.setVoucherRequiredInfo(data?.nextScreen)
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun submitConsent(acceptState: Boolean): Unit {
        consentViewModel.updateConsent(acceptState)
    }

    // Back navigation is disabled while the consent screen is shown.
    public override fun onBackPressed() {
    }

    private fun startVoucherAnimation(voucherContainer: ScaleAnimatedCardView): Unit {
        voucherContainer.setState(true)
        voucherContainer.animatePulse()
    }

    /**
     * The factory ignores modelClass and always builds a MarketingConsentViewModel over a consent
     * service repository, so it fits only that request; the unchecked cast would hand any other
     * caller the wrong type.
     */
    private inner class ViewModelFactory : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            val service = BookingRepository.getInstance().createService(ConsentService::class.java)
            val repo = ConsentRepository(service)
            @Suppress("UNCHECKED_CAST")
            return MarketingConsentViewModel(repo) as T
        }
    }
}
