/*
 * Shows an upsell offer as a bottom sheet, built from an UpSellBottomSheetData parcel and string
 * arguments read in onCreate, then bound section by section into the inflated layout in
 * onViewCreated. User choices (positive or negative CTA, control switch, donation amount, benefits
 * link) are pushed into the activity-scoped ServicesViewModel as LiveData values such as
 * sosResult, trackingParams, dropRequiredLiveData, promoApplied and boolResult, and are reported
 * through UpsellAnalytics. The CTA and outside-tap paths close the sheet by moving its
 * BottomSheetBehavior to STATE_HIDDEN, and the state callback then settles the consent outcome and
 * removes the fragment through the navigator. userConsent is the state shared by the CTA handlers,
 * the dropRequiredLiveData observer and that callback, so it has to be set before the sheet is
 * hidden. bindCta has to run before bindPriceSelector, because the latter disables the positive
 * button that bindCta looks up.
 */
package yoda.olaone.upsell

import android.annotation.SuppressLint
import android.animation.ObjectAnimator
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.lorvinor.customer.GlideHelper
import com.lorvinor.customer.R
import com.lorvinor.customer.model.DeviceInfo
import com.lorvinor.customer.select.ui.CommonWebViewActivity
import com.lorvinor.customer.insurance.utils.AddOnSelfServeHandler
import com.lorvinor.customer.ui.BackPressListener
import com.lorvinor.customer.utils.DeepLinkLauncher

import yoda.analytics.AnalyticsTracker
import yoda.utils.StringUtils
import quanolor.clicklistener.DebounceClickListener
import daltetia.olaone.buttons.OneLoaderButton
import daltetia.olaone.upsell.OneHeroSectionView
import com.squareup.phrase.Phrase

import yoda.olaone.upsell.plan.PlanDetailsAdapter
import yoda.rearch.upsell.donation.DonationAmountAdapter
import yoda.rearch.core.base.BaseFragment
import yoda.rearch.core.arch.Event
import yoda.rearch.core.rideservice.ServicesViewModel
import yoda.rearch.models.UpsellRequest
import yoda.rearch.models.pricing.ControlSectionData
import yoda.rearch.models.pricing.CtaSectionData
import yoda.rearch.models.pricing.HeroSectionData
import yoda.rearch.models.pricing.PlanDetailSectionData
import yoda.rearch.models.pricing.PlanSelectorSectionData
import yoda.rearch.models.pricing.PriceSelectorSectionData
import yoda.rearch.models.pricing.UpSellBottomSheetData
import yoda.rearch.models.pricing.UpsellBenefitSectionData
import yoda.rearch.models.pricing.UpsellTermsAndConditionData
import yoda.rearch.navigation.core.model.NavResult
import yoda.rearch.upsell.UpsellAnalytics
import yoda.utils.Validations

/**
 * Registers itself as the click listener for the parent, close, negative and positive views and as
 * the control switch's checked-change listener; click handling by view id lives in
 * deBounceOnClick.
 */
class OneUpsellFragment : BaseFragment(), DebounceClickListener, CompoundButton.OnCheckedChangeListener, BackPressListener {

    companion object {
        /**
         * onNavResult acts only on results that carry this request code.
         */
        const val REQUEST_CODE_ADD_BENEFIT = 222
        /**
         * Compared against sheetData.upsellAddOnType to choose the subscription-pass branches in
         * bindCta, observeConsent and handleNegativeCta.
         */
        const val UPSELL_ADD_ON_TYPE_PASS = "pass_subscription"
        const val UPSELL_ADD_ON_TYPE_DONATION = "donation"
    }

    /**
     * Set in onViewCreated from the activity's ViewModelProvider, so it is shared with the
     * activity's other screens; until then it is null, which is why every use goes through a safe
     * call.
     */
    private var viewModel: ServicesViewModel? = null

    /**
     * Placeholder name filled into R.string.upsell_donation_cta by Phrase in updateDonationButton.
     */
    private val amountKey = "amount"
    /**
     * Written by the donation adapter callback and stays null until the user picks an amount;
     * confirmSelection sends it as the package price.
     */
    private var selectedAmount: String? = null
    /**
     * A value of -1 means no amount is picked; bindPriceSelector passes it to
     * selectPendingPosition so a position from the arguments is preselected, and confirmSelection
     * hands it to setRetryCount.
     */
    private var priceSelectionPosition = -1

    private var bottomSheetView: ViewGroup? = null
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null
    private var closeButton: FloatingActionButton? = null
    private var parentView: View? = null
    private var controlSwitch: SwitchCompat? = null
    /**
     * Assigned only in bindCta, so it stays null when the sheet has no CTA section; both CTA
     * branches of deBounceOnClick check it before locking the views.
     */
    private var positiveButton: OneLoaderButton? = null
    private var negativeButton: OneLoaderButton? = null

    /**
     * Read from the "up_sell_data" argument; every section getter reads from it and yields null
     * when it is absent.
     */
    private var sheetData: UpSellBottomSheetData? = null
    private var upsellType: String? = null
    private var serviceId: String? = null
    /**
     * Substituted into the positive button text, but only for pass-subscription upsells.
     */
    private var totalFareWithAddon: String? = null
    /**
     * Holds the positive text after placeholder substitution; it is sent with the positive-CTA
     * analytics event, and updateDonationButton returns early while it is null.
     */
    private var positiveButtonText: String? = null
    /**
     * Height of the root view measured in setupBottomSheet; onLayoutWidthChanged compares it with
     * peekHeight to choose between showing the close button and sliding the sheet in.
     */
    private var measuredHeight: Int = 0
    /**
     * Stays empty unless sheetData passes Validations.isValid in onCreate.
     */
    private var packageId = ""
    /**
     * Taken from the CTA section; when true the negative CTA hides the sheet at once even for a
     * confirmed ride, and the flag is also sent as disable_consent_call.
     */
    private var disableUpdateConsent = false
    private var source: String? = null
    private var categoryId: String? = null

    /**
     * Read by the STATE_HIDDEN callback: when true it may post promoApplied and resets boolResult,
     * then it is cleared so the same outcome is not applied twice.
     */
    private var userConsent: Boolean = false

    /**
     * Recomputed on each read as the screen height minus 250, e.g. 2000 gives 1750; it serves both
     * as the cap on the sheet's layout height and as the behavior's peek height.
     */
    private val peekHeight: Int
        get() = DeviceInfo.getScreenHeight() - 250

    private fun getUpsellAddOnType(): String? {
        return sheetData?.upsellAddOnType
    }

    /**
     * The constant is on the left of the equality check, so a null sheetData or a null add-on type
     * gives false.
     */
    private val isDonationUpsell: Boolean
        get() = UPSELL_ADD_ON_TYPE_DONATION == getUpsellAddOnType()

    private val isInsuranceUpsell: Boolean
        get() = StringUtils.isEqual("insurance", getUpsellAddOnType())

    private val isSubscriptionUpsell: Boolean
        get() = StringUtils.isEqual(UPSELL_ADD_ON_TYPE_PASS, getUpsellAddOnType())

    /**
     * Like the other section getters, this returns null without sheetData, and the matching bind
     * method then skips or hides that section.
     */
    private val planDetailSection: PlanDetailSectionData?
        get() = if (sheetData != null) {
            sheetData!!.planDetailSectionData
        } else null

    private val planSelectorSections: List<PlanSelectorSectionData>?
        get() = if (sheetData != null) {
            sheetData!!.planSelectorSectionData
        } else null

    private val priceSelectorSection: PriceSelectorSectionData?
        get() = if (sheetData != null) {
            sheetData!!.priceSelectorSectionData
        } else null

    private val termsAndConditions: UpsellTermsAndConditionData?
        get() = if (sheetData != null) {
            sheetData!!.termsAndConditions
        } else null

    private val benefitSection: UpsellBenefitSectionData?
        get() {
            return if (sheetData != null) {
                sheetData!!.benefitSectionData
            } else null
        }

    private val heroSection: HeroSectionData?
        get() = sheetData?.heroSectionData

    private val ctaSection: CtaSectionData?
        get() = if (sheetData != null) {
            sheetData!!.ctaSectionData
        } else null

    /**
     * All arguments are read once here; with no arguments every field keeps its default and no
     * launch event is tracked.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            sheetData = arguments!!.getParcelable("up_sell_data")
            if (Validations.isValid(sheetData)) packageId = sheetData?.packageId ?: ""
            categoryId = arguments!!.getString("category_id")
            upsellType = arguments!!.getString("upsell_type")
            serviceId = arguments!!.getString("service_id")
            totalFareWithAddon = arguments!!.getString("total_fare_with_addon")
            // Falls back to "upsell" when the caller passes no SOURCE key.
            source = arguments!!.getString("SOURCE", "upsell")
            // A missing key yields -1, matching the default set above.
            priceSelectionPosition = arguments!!.getInt("price_selection_position", -1)

            // ctaSection reads sheetData, so this has to follow the sheetData assignment above.
            val data = ctaSection
            disableUpdateConsent = data?.disableUpdateConsent ?: false
            UpsellAnalytics.trackBottomSheetLaunched(upsellType, source, serviceId, packageId)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching; the container attaches the returned view.
        return inflater.inflate(R.layout.one_fragment_upsell_bottom_sheet, container, false)
    }

    /**
     * Order matters: limitSheetHeight needs bottomSheetView, and bindSections runs before
     * setupBottomSheet so the measurement there includes the bound content and the positiveButton
     * set by bindCta.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(requireActivity()).get(ServicesViewModel::class.java)
        bottomSheetView = view.findViewById(R.id.upsell_bottomSheet)
        limitSheetHeight(peekHeight)
        controlSwitch = view.findViewById(R.id.control_switch)
        // The listener is attached before bindSections, so bindControlSwitch setting the switch
        // value can already reach onCheckedChanged.
        controlSwitch?.setOnCheckedChangeListener(this)
        parentView = view.findViewById(R.id.upsell_parent)
        parentView?.setOnClickListener(this)
        negativeButton = view.findViewById(R.id.cta_btn_negative)
        negativeButton?.setOnClickListener(this)
        closeButton = view.findViewById(R.id.fab_close)
        closeButton?.setOnClickListener(this)
        bindSections(view, sheetData)
        setupBottomSheet(view)
    }

    /**
     * Only shrinks the sheet: a fixed height larger than the cap, such as 2000 against 1750,
     * becomes 1750, while MATCH_PARENT and WRAP_CONTENT are negative constants and are left as
     * they are; assigning the params back requests a new layout.
     */
    private fun limitSheetHeight(peekHeight: Int) {
        val layoutParams = bottomSheetView?.layoutParams
        if (layoutParams != null) {
            if (layoutParams.height > peekHeight) {
                layoutParams.height = peekHeight
                bottomSheetView?.layoutParams = layoutParams
            }
        }
    }

    /**
     * Does nothing when the layout has no upsell_bottomSheet, in which case bottomSheetBehavior
     * stays null and hideBottomSheet has no effect.
     */
    private fun setupBottomSheet(view: View) {
        if (bottomSheetView != null) {
            bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView!!)
            bottomSheetBehavior?.peekHeight = peekHeight
            val displayWidth = View.MeasureSpec.makeMeasureSpec(
                    DeviceInfo.getScreenWidth(),
                    View.MeasureSpec.EXACTLY
            )
            val displayHeight = View.MeasureSpec.makeMeasureSpec(
                    DeviceInfo.getScreenHeight(),
                    View.MeasureSpec.AT_MOST
            )
            // Measures the whole root view at exactly the screen width and at most the screen
            // height, so measuredHeight can be checked against peekHeight before the real layout
            // pass.
            view.measure(displayWidth, displayHeight)
            measuredHeight = view.measuredHeight
            bottomSheetBehavior?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    applySlideOffset(slideOffset)
                }

                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // STATE_HIDDEN is the exit that both CTA flows and outside taps use, so
                    // consent is settled here and the fragment is removed here.
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        if (userConsent) {
                            val event = viewModel?.boolResult?.value
                            // With no event, or an event whose content is false, promoApplied is
                            // posted; content of true or null skips it.
                            val shouldSkipEvent = if (event != null) event.content else false
                            if (shouldSkipEvent == false) {
                                viewModel?.promoApplied?.setValue(true)
                            }
                            // boolResult is reset to an event carrying false after each consented
                            // close, whether or not promoApplied was posted.
                            viewModel?.boolResult?.setValue(Event(false))
                            userConsent = false
                        }
                        // The parent is hidden and the fragment removed whether or not the user
                        // consented.
                        parentView?.visibility = View.GONE
                        getNavigator().removeFragment(this@OneUpsellFragment)
                    }
                }
            })
        }
    }

    /**
     * Content at least as tall as the peek height, e.g. 1800 against 1750, scales the close button
     * to full size and shows it; shorter content slides the sheet up from below and shrinks and
     * hides the button.
     */
    @SuppressLint("RestrictedApi")
    override fun onLayoutWidthChanged(requestedHeight: Int) {
        super.onLayoutWidthChanged(requestedHeight)
        val callBackPeekHeight = peekHeight
        if (measuredHeight >= callBackPeekHeight) {
            closeButton?.animate()?.scaleX(1f)?.scaleY(1f)?.setDuration(300L)?.start()
            closeButton?.visibility = View.VISIBLE
        } else {
            animateSheetIn()
            closeButton?.animate()?.scaleX(0f)?.scaleY(0f)?.setDuration(300L)?.start()
            closeButton?.visibility = View.GONE
        }
    }

    /**
     * Animates translationY from the sheet's own measured height down to 0 over 300 ms, so the
     * sheet rises into its resting place.
     */
    private fun animateSheetIn() {
        if (bottomSheetView != null) {
            val bottomSheetAnimation = ObjectAnimator.ofFloat(
                    bottomSheetView,
                    "translationY",
                    bottomSheetView!!.measuredHeight.toFloat(),
                    0f
            )
            bottomSheetAnimation.duration = 300
            bottomSheetAnimation.start()
        }
    }

    /**
     * Moving to STATE_HIDDEN triggers the callback registered in setupBottomSheet, which finishes
     * the flow.
     */
    private fun hideBottomSheet() {
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
    }

    override fun onClick(v: View) {
        super<DebounceClickListener>.onClick(v)
    }

    /**
     * Routes clicks by view id; ids not listed fall through to the empty else branch.
     */
    override fun deBounceOnClick(view: View) {
        when (view.id) {
            // The close button and a tap on the parent are both logged as an outside click.
            R.id.fab_close, R.id.upsell_parent -> {
                UpsellAnalytics.trackBottomSheetDismissed(upsellType, source, serviceId, packageId, "outside_click")
                hideBottomSheet()
            }
            R.id.cta_btn_negative -> {
                // Locks the sheet so no second action starts while the consent result is pending;
                // this happens only when a positive button was bound.
                if (positiveButton != null) {
                    parentView?.isEnabled = false
                    negativeButton?.isEnabled = false
                    bottomSheetView?.isEnabled = false
                    negativeButton?.isClickable = false
                    positiveButton!!.isClickable = false
                }
                UpsellAnalytics.trackUpsellNegativeCta(
                        upsellType,
                        "clicked",
                        source,
                        serviceId,
                        packageId,
                        disableUpdateConsent
                )
                // Clearing the value to null first means observeConsent, which ignores null, waits
                // for a fresh result instead of reacting to an older one.
                viewModel?.dropRequiredLiveData?.setValue(null)
                handleNegativeCta(view)
            }
            R.id.cta_btn_positive -> {
                if (positiveButton != null) {
                    parentView?.isEnabled = false
                    bottomSheetView?.isEnabled = false
                    negativeButton?.isClickable = false
                    positiveButton!!.isClickable = false
                    // The loader stays on until the observer hides the sheet.
                    positiveButton!!.setLoading(true)
                    positiveButton!!.setLoaderColor(
                            view.resources.getColor(R.color.dk_white)
                    )
                }
                AnalyticsTracker.send("upsell_add_to_fare")
                UpsellAnalytics.trackUpsellPositiveCta(
                        upsellType,
                        "clicked",
                        source,
                        serviceId,
                        packageId,
                        disableUpdateConsent,
                        positiveButtonText
                )
                // Posts a request carrying the current package id and upsell type for other
                // observers of sosResult.
                viewModel?.sosResult?.setValue(Event(buildUpsellRequest(packageId, upsellType)))
                viewModel?.dropRequiredLiveData?.setValue(null)
                // confirmSelection posts tracking parameters only for donation and insurance
                // upsells; for other types only the request above is posted before the observer
                // waits for dropRequiredLiveData.
                confirmSelection()
                observeConsent()
            }
            else -> {
            }
        }
    }

    override fun lifeCycleOnClick(view: View) {
        super<DebounceClickListener>.lifeCycleOnClick(view)
    }

    /**
     * Pops the back stack directly instead of calling hideBottomSheet, so the STATE_HIDDEN
     * callback and its consent handling are not reached; returning true consumes the press.
     */
    override fun onBackPressed(): Boolean {
        UpsellAnalytics.trackBottomSheetDismissed(upsellType, source, serviceId, packageId, "back_button_click")
        val fm = fragmentManager
        fm?.popBackStack()
        return true
    }

    /**
     * Insurance posts a refusal with the negative flag set, and a subscription pass sets
     * userConsent so the hide callback handles the result; other types post nothing here.
     */
    private fun handleNegativeCta(view: View) {
        if (isInsuranceUpsell) {
            postUpsellParams(packageId, false, null, true)
        } else if (isSubscriptionUpsell) {
            userConsent = true
        }

        // Only a confirmed ride with consent updates enabled waits for dropRequiredLiveData; every
        // other case closes at once.
        if (viewModel?.isRideConfirmed == true && !disableUpdateConsent) {
            negativeButton?.setLoading(true)
            negativeButton?.setLoaderColor(
                    view.resources.getColor(R.color.dk_black_86)
            )
            observeConsent()
        } else {
            hideBottomSheet()
        }
    }

    @SuppressLint("ShowToast")
    private fun observeConsent() {
        viewModel?.dropRequiredLiveData?.observe(this, Observer<Boolean> { success ->
                if (success != null) {
                    userConsent = false
                    if (viewModel?.isRideConfirmed == true) {
                        // For a confirmed ride consent is granted unless the service id is
                        // "outstation" and the result is false, e.g. outstation with false leaves
                        // consent off while any other service with false turns it on.
                        if (!StringUtils.isEqual("outstation", serviceId) || success == true) {
                            userConsent = true
                        }
                        // Cleared here so a later result is not treated as a confirmed-ride case.
                        viewModel?.isRideConfirmed  = false
                    } else if (UPSELL_ADD_ON_TYPE_PASS == getUpsellAddOnType()) {
                        if (success == true) {
                            userConsent = true
                        } else {
                            Toast.makeText(
                                    context,
                                    requireContext().getString(R.string.pass_failure),
                                    Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                    hideBottomSheet()
                    viewModel?.dropRequiredLiveData?.removeObservers(this)
                }
            })
    }

    /**
     * Donation tracks the picked amount, or valueOrNA's substitute when none was picked, posts it
     * with consent and stores the picked position as the retry count; insurance posts consent
     * without an amount; other types post nothing.
     */
    private fun confirmSelection() {
        if (isDonationUpsell) {
            val formattedAmount = com.lorvinor.customer.utils.StringUtils.valueOrNA(selectedAmount)
            UpsellAnalytics.trackDonationAmountSelected(upsellType, formattedAmount)
            postUpsellParams(packageId, true, selectedAmount, false)
            viewModel?.setRetryCount(priceSelectionPosition)
        } else if (isInsuranceUpsell) {
            postUpsellParams(packageId, true, null, false)
        }
    }

    /**
     * Each toggle, on or off, posts a fresh UpsellRequest to sosResult; isChecked does not change
     * the request.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val hashMap = Bundle()
        viewModel?.sosResult?.setValue(Event(buildUpsellRequest(packageId, upsellType)))
        hashMap.putBoolean("consent_checked_state", isChecked)
    }

    /**
     * BottomSheetBehavior reports offsets from -1 (hidden) to 1 (expanded), so values outside that
     * range are ignored.
     */
    private fun applySlideOffset(absSlidedOffset: Float) {
        if (absSlidedOffset >= -1f && absSlidedOffset <= 1f) {
            scaleCloseButton(absSlidedOffset)
        }
    }

    /**
     * Adding 1 maps offsets -1..0 (hidden to collapsed) onto scales 0..1, e.g. -0.4 gives 0.6;
     * above collapsed the scale exceeds 1 and the button is left unchanged.
     */
    private fun scaleCloseButton(absSlidedOffset: Float) {
        val scale = absSlidedOffset + 1
        if (scale >= 0 && scale <= 1) {
            closeButton?.scaleX = scale
            closeButton?.scaleY = scale
        }
    }

    /**
     * bindCta runs before bindPriceSelector because the price selector disables the positive
     * button that bindCta looks up.
     */
    private fun bindSections(view: View, sheetData: UpSellBottomSheetData?) {
        bindHeroSection(view, heroSection)
        bindControlSection(view, controlSection)
        bindPlanSelectors(view, planSelectorSections)
        bindPlanDetail(view, planDetailSection)
        bindCta(view, ctaSection)
        bindPriceSelector(view, priceSelectorSection)
        bindBenefits(view, benefitSection)
        bindTerms(view, termsAndConditions)
    }

    private fun bindHeroSection(view: View, heroSectionData: HeroSectionData?) {
        if (heroSectionData != null) {
            val heroView = view.findViewById<OneHeroSectionView>(R.id.upsell_hero_layout)
            val heroData =
                OneHeroSectionView.HeroUiData().apply {
                    setTitle(heroSectionData.title)
                    setDescription(heroSectionData.description)
                    setImageUrl(heroSectionData.imageUrl)
                    setLinkText(heroSectionData.linkText)
                    setLogoUrl(heroSectionData.imageUrl)
                }
            heroView.setHeroUiData(heroData)
        } else {
            view.findViewById<View>(R.id.upsell_hero_layout).visibility =
                    View.GONE
        }
    }

    private val controlSection: ControlSectionData?
        get() = if (sheetData != null) {
            sheetData!!.controlSectionData
        } else null

    /**
     * Only the ctaType values "switch" and "cta" bind a layout; any other value leaves both
     * layouts as the layout file declares them.
     */
    private fun bindControlSection(view: View, controlSectionData: ControlSectionData?) {
        if (controlSectionData != null) {
            when (controlSectionData.ctaType) {
                "switch" -> bindControlSwitch(view, controlSectionData)
                "cta" -> bindControlCta(view, controlSectionData)
            }
        } else {
            view.findViewById<View>(R.id.upsell_control_cta_layout).visibility =
                    View.GONE
            view.findViewById<View>(R.id.upsell_control_switch_layout).visibility =
                    View.GONE
        }
    }

    /**
     * The action opens the Android deep link only when ctaUrlAndroid is non-empty; otherwise the
     * tap does nothing.
     */
    private fun bindControlCta(view: View, controlSectionData: ControlSectionData?) {
        if (controlSectionData != null) {
            view.findViewById<View>(R.id.upsell_control_cta_layout).visibility =
                    View.VISIBLE
            val compTitle = view.findViewById<AppCompatTextView>(R.id.control_cta_title)
            compTitle.text = controlSectionData.title

            val compAction = view.findViewById<AppCompatTextView>(R.id.control_cta_action)
            compAction.text = controlSectionData.ctaText
            compAction.setOnClickListener {
                val url = controlSectionData.ctaUrlAndroid
                if (Validations.isNotEmpty(url))
                    DeepLinkLauncher.launch(requireContext(), android.net.Uri.parse(url))
            }
        } else {
            view.findViewById<View>(R.id.upsell_control_cta_layout).visibility =
                    View.GONE
        }
    }

    /**
     * Because the checked-change listener is attached before binding, a switchValue that differs
     * from the switch's current state fires onCheckedChanged and posts an UpsellRequest during
     * setup.
     */
    private fun bindControlSwitch(view: View, controlSectionData: ControlSectionData?) {
        if (controlSectionData != null) {
            view.findViewById<View>(R.id.upsell_control_switch_layout).visibility =
                    View.VISIBLE
            val title = view.findViewById<AppCompatTextView>(R.id.control_title)
            val switch = view.findViewById<SwitchCompat>(R.id.control_switch)

            title.text = controlSectionData.title
            switch.isChecked = controlSectionData.switchValue
        } else {
            view.findViewById<View>(R.id.upsell_control_switch_layout).visibility =
                    View.GONE
        }
    }

    /**
     * A null list hides the whole plan selector layout; an empty list leaves it visible with
     * whatever text the layout file holds.
     */
    private fun bindPlanSelectors(view: View, planSelectorSections: List<PlanSelectorSectionData>?) {
        if (planSelectorSections != null) {
            for (data in planSelectorSections) {
                view.findViewById<AppCompatTextView>(R.id.plan_selector_title).text = data?.title
                view.findViewById<AppCompatTextView>(R.id.plan_selector_description).text = data?.description
                view.findViewById<AppCompatTextView>(R.id.plan_selector_discount_amount).text = data?.currentFareAmount
                view.findViewById<AppCompatTextView>(R.id.plan_selector_strike_amount).text = data?.strikeFareAmount
                view.findViewById<AppCompatTextView>(R.id.plan_selector_savings).text = data?.savingsTxt

            }
        } else {
            view.findViewById<View>(R.id.upsell_plan_selector_layout).visibility =
                    View.GONE
        }
    }

    /**
     * The note is rendered only when "<b>" appears after its first character: the text before it
     * stays plain and the rest, with every "<b>" removed and trimmed, is bolded; a note without
     * "<b>" or starting with it leaves valid_across untouched.
     */
    private fun bindPlanDetail(view: View, planDetailSectionData: PlanDetailSectionData?) {
        if (planDetailSectionData != null) {
            view.findViewById<View>(R.id.upsell_price_plan_detail_layout).visibility =
                    View.VISIBLE
            val planDetailList = view.findViewById<RecyclerView>(R.id.recycler_view)
            planDetailList.layoutManager = object : LinearLayoutManager(
                    requireContext(),
                    HORIZONTAL,
                    false
            ) {
                // width is divided by 3 so that 3 items fit in a row
                override fun checkLayoutParams(lp: RecyclerView.LayoutParams): Boolean {
                    lp.width = DeviceInfo.getScreenWidth() / 3
                    return true
                }
            }

            planDetailList.adapter = PlanDetailsAdapter(planDetailSectionData.planDetails)
            val validAcross = view.findViewById<AppCompatTextView>(R.id.valid_across)
            val note = planDetailSectionData.note.orEmpty()
            val boldIndex = note.indexOf("<b>")
            if (boldIndex > 0) {
                val prefix = note.substring(0, boldIndex)
                val suffix = note.substring(boldIndex).replace("<b>", "").trim { it <= ' ' }
                // For "Valid across <b>all cities" the prefix keeps its trailing space, so the
                // result is "Valid across  all cities" with "all cities" in bold.
                val pickupReviewTxt = "$prefix $suffix"
                val startIndex = pickupReviewTxt.indexOf(suffix)
                val endIndex = pickupReviewTxt.length
                val styledText = SpannableString(pickupReviewTxt)
                styledText.setSpan(
                        StyleSpan(Typeface.BOLD),
                        startIndex,
                        endIndex,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                validAcross.text = styledText
            }
        } else {
            view.findViewById<View>(R.id.upsell_price_plan_detail_layout).visibility =
                    View.GONE
        }
    }

    /**
     * Substitution happens only for pass upsells with non-empty text and a known fare, e.g. "Add
     * for {total_fare_with_addon}" with fare "250" becomes "Add for 250"; other types show the
     * text as given.
     */
    private fun bindCta(view: View, ctaSectionData: CtaSectionData?) {
        if (ctaSectionData != null) {
            negativeButton?.setButtonText(ctaSectionData.negativeButton)
            negativeButton?.setButtonStyle(R.style.one_button_gray_cta)
            negativeButton?.setButtonBackground(R.drawable.one_bg_gray_action_button)
            positiveButtonText = ctaSectionData.positiveButton
            if (UPSELL_ADD_ON_TYPE_PASS == getUpsellAddOnType() && Validations.isNotEmpty(
                            positiveButtonText
                    ) && totalFareWithAddon != null
            ) {
                positiveButtonText = positiveButtonText!!.replace(
                        "{total_fare_with_addon}",
                        totalFareWithAddon!!
                )
            }
            positiveButton = view.findViewById(R.id.cta_btn_positive)
            positiveButton?.setButtonText(positiveButtonText)
            positiveButton?.setOnClickListener(this)
            // The vertical layout expects the positive button to be the panel's second child: it
            // is removed from there and re-added on top before the orientation switch.
            if (ctaSectionData.vertical) {
                val buttonsPanel = view.findViewById<LinearLayout>(R.id.buttonsPanel)
                buttonsPanel.removeViewAt(1)
                buttonsPanel.addView(positiveButton, 0)
                buttonsPanel.orientation = LinearLayout.VERTICAL
            }
        } else {
            view.findViewById<View>(R.id.upsell_cta_layout).visibility = View.GONE
        }
    }

    /**
     * Keeps the positive button disabled until an amount is picked, when updateDonationButton
     * turns it back on; a null section changes nothing.
     */
    private fun bindPriceSelector(view: View, priceSelectorSectionData: PriceSelectorSectionData?) {
        if (priceSelectorSectionData != null) {
            if (positiveButton != null) {
                positiveButton?.setEnabled(false)
                positiveButton?.getView()?.setEnabled(false)
            }
            view.findViewById<View>(R.id.upsell_price_selector_layout).visibility =
                    View.VISIBLE
            view.findViewById<AppCompatTextView>(R.id.price_selector_title).text = priceSelectorSectionData.title
            val priceSelector = view.findViewById<RecyclerView>(R.id.price_selector_recycler_view)
            priceSelector.layoutManager = object : LinearLayoutManager(requireContext(), HORIZONTAL, false) {
                // width is divided by 4 so that 4 items fit in a row
                override fun checkLayoutParams(lp: RecyclerView.LayoutParams): Boolean {
                    lp.width = DeviceInfo.getScreenWidth() / 4
                    return true
                }
            }

            // Each pick stores the amount and its position, which confirmSelection later sends,
            // and relabels the positive button.
            val adapter = DonationAmountAdapter(object : DonationAmountAdapter.AmountSelectionListener {
                override fun onAmountSelected(amount: String, position: Int) {
                    selectedAmount = amount
                    priceSelectionPosition = position
                    updateDonationButton(positiveButtonText,amount)
                }
            })
            adapter.setAmounts(priceSelectorSectionData.amount)
            // Preselects the position carried in the arguments, or nothing when it is still -1.
            adapter.selectPendingPosition(priceSelectionPosition)
            priceSelector.adapter = adapter
        }
    }

    /**
     * amountText only acts as a guard; the label comes from the upsell_donation_cta resource with
     * its {amount} placeholder filled by Phrase, and both the wrapper and its inner view are
     * re-enabled.
     */
    private fun updateDonationButton(amountText: String?, amount: String?) {
        if(positiveButton == null || amountText == null){
            return
        }
        val texts = getString(R.string.upsell_donation_cta)
        val amountMessage = Phrase.from(texts)
        amountMessage.put(amountKey, amount)
        val donationText = amountMessage.format().toString()
        positiveButton?.setButtonText(donationText)
        positiveButton?.getView()?.setEnabled(true)
        positiveButton?.setEnabled(true)
    }

    /**
     * Collects the consent outcome in one map and posts it to trackingParams; isNullUser carries
     * isRideConfirmed as it stands, including null.
     */
    private fun postUpsellParams(
            packageId: String?,
            userConsent: Boolean,
            amount: String?,
            isNegativeCtaClicked: Boolean
    ) {
        val upSellDataMap = HashMap<String, Any?>()
        upSellDataMap["package_id"] = packageId
        upSellDataMap["user_consent"] = userConsent
        // Drops the amount's first character; a null amount stays null.
        upSellDataMap["package_price"] = amount?.substring(1)
        upSellDataMap["isNegativeClick"] = isNegativeCtaClicked
        upSellDataMap["isNullUser"] = viewModel?.isRideConfirmed
        upSellDataMap["disable_consent_call"] = disableUpdateConsent
        upSellDataMap["upsell_type"] = upsellType
        viewModel?.trackingParams?.setValue(upSellDataMap)
    }

    /**
     * Shows up to three benefit rows; when there are more than three, a fourth row linking to the
     * add-on details replaces the rest and the loop stops.
     */
    private fun bindBenefits(
            view: View,
            upsellBenefitSectionData: UpsellBenefitSectionData?
    ) {
        if (upsellBenefitSectionData != null) {
            if (Validations.isValid(upsellBenefitSectionData.benefits)) {
                view.findViewById<View>(R.id.upsell_behaviour_list_layout).visibility =
                        View.VISIBLE
                val behaviourListLayout =
                        view.findViewById<LinearLayout>(R.id.behaviourListView)
                val upsellBehaviourList = upsellBenefitSectionData.benefits
                // With weightSum 1 each row takes 1/size of the width, e.g. two benefits take 0.5
                // each and six benefits use size 4 so each row takes 0.25.
                behaviourListLayout.weightSum = 1f
                if (upsellBehaviourList != null) {
                    val size: Int
                    if (upsellBehaviourList.size > 3) {
                        size = 4
                    } else {
                        size = upsellBehaviourList.size
                    }
                    for (i in 0 until upsellBehaviourList.size) {
                        val itemView: View = LayoutInflater.from(context).inflate(
                                R.layout.one_benefit_item_list,
                                null
                        )
                        val linearLayoutParamsNew =
                                LinearLayout.LayoutParams(
                                        0,
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        getColumnWeight(size)
                                )
                        itemView.layoutParams = linearLayoutParamsNew
                        // The fourth row shows benefitsText with the blue style and arrow icon
                        // instead of benefit data, and its price view is hidden.
                        if (i == 3) {
                            val itemTextView: AppCompatTextView = itemView.findViewById(R.id.benefitTextView)
                            TextViewCompat.setTextAppearance(itemTextView, R.style.one_body_regular_14_blue_1665C0)
                            val itemUnlockView: AppCompatImageView = itemView.findViewById(R.id.benefitImageView)
                            itemUnlockView.setImageResource(R.drawable.ic_arrow_blue_right)
                            itemTextView.text = upsellBenefitSectionData.benefitsText
                            itemView.setOnClickListener {

                                UpsellAnalytics.trackAddonBenefitsClick(
                                        upsellType,
                                        packageId,
                                        source
                                )

                                val builder = AddOnSelfServeHandler.Builder()
                                builder.setContext(context)
                                builder.setPackageId(packageId)
                                builder.setCarCategory("false")
                                builder.setConsentStatus("consent_sheet")
                                builder.setShowEditableConsent(categoryId)
                                builder.setUrl(AddOnSelfServeHandler.getInsuranceUrl())
                                builder.setTitle("Benefit Details")
                                builder.build().open(116)
                            }
                            val itemPriceView: AppCompatTextView =
                                    itemView.findViewById(R.id.benefitPriceView)
                            itemPriceView.visibility = View.GONE

                            behaviourListLayout.addView(itemView)
                            break
                        }
                        val itemTextView: AppCompatTextView = itemView.findViewById(R.id.benefitTextView)
                        TextViewCompat.setTextAppearance(itemTextView, R.style.one_body_regular_14_black_86)
                        GlideHelper
                                .withContext(requireContext())
                                .load(
                                        upsellBehaviourList[i].iconUrl
                                )
                                .into(itemView.findViewById<AppCompatImageView>(R.id.benefitImageView))
                        itemTextView.text = upsellBehaviourList[i].text
                        val itemPriceView: AppCompatTextView =
                                itemView.findViewById(R.id.benefitPriceView)
                        val displayPrice =
                                upsellBehaviourList[i].displayPrice
                        // The price view is shown only when displayPrice is non-empty.
                        if (Validations.isNotEmpty(displayPrice)) {
                            itemPriceView.visibility = View.VISIBLE
                            itemPriceView.text = displayPrice
                        } else {
                            itemPriceView.visibility = View.GONE
                        }
                        behaviourListLayout.addView(itemView)
                    }
                }
            }
        }
    }

    /**
     * Equal share of a weightSum of 1, e.g. 4 columns give 0.25 each.
     */
    private fun getColumnWeight(columns: Int): Float {
        return 1.0f / columns
    }

    /**
     * Appends urlCta to termsText and makes only that appended part clickable, e.g. "You agree to
     * " plus "T&C" puts the span on the last three characters; an empty urlCta gives a zero-length
     * span with nothing to tap.
     */
    private fun bindTerms(
            view: View,
            upsellTermsAndConditionData: UpsellTermsAndConditionData?
    ) {
        if (upsellTermsAndConditionData != null) {
            view.findViewById<View>(R.id.upsell_terms_and_conditions_layout).visibility =
                    View.VISIBLE
            val urlString = if (Validations.isNotEmpty(upsellTermsAndConditionData.urlCta)) upsellTermsAndConditionData.urlCta else ""
            val ssb = SpannableStringBuilder(upsellTermsAndConditionData.termsText)
            ssb.append(urlString)
            val clickableUrl = object : ClickableSpan() {
                override fun onClick(view: View) {
                    // Send user to the url with the in-app browser
                    CommonWebViewActivity.start(
                            context,
                            context!!.getString(R.string.select_t_c),
                            upsellTermsAndConditionData.termsUrl
                    )
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // Remove underline under the text.
                    ds.isUnderlineText = false
                }
            }
            // The span starts at the end minus the length of urlString, so it always covers
            // exactly the appended text.
            ssb.setSpan(
                    clickableUrl,
                    ssb.length - urlString!!.length,
                    ssb.length,
                    0
            )

            val tAndCTextView = view.findViewById<AppCompatTextView>(R.id.tAndCTextView)
            // LinkMovementMethod is what lets a ClickableSpan inside a TextView receive taps.
            tAndCTextView.movementMethod = LinkMovementMethod.getInstance()
            tAndCTextView.setText(ssb, TextView.BufferType.SPANNABLE)
        }
    }

    /**
     * Only results carrying REQUEST_CODE_ADD_BENEFIT and data are handled: the returned package
     * id, or an empty one, goes out in a new request and the fragment is removed directly, not
     * through the STATE_HIDDEN callback.
     */
    override fun onNavResult(actionSheetResult: NavResult?) {
        super.onNavResult(actionSheetResult)
        if (actionSheetResult != null) {
            val payload = actionSheetResult.data
            if (actionSheetResult.requestCode == REQUEST_CODE_ADD_BENEFIT && payload != null) {
                val extractedPackageId = payload.getString("package_id")
                val packageId = if (Validations.isNotEmpty(extractedPackageId)) extractedPackageId else ""
                viewModel?.sosResult?.setValue(Event(buildUpsellRequest(packageId ?: "", upsellType)))
                parentView?.visibility = View.GONE
                getNavigator().removeFragment(this)
            }
        }
    }

    /**
     * Builds the request that is posted to sosResult by the positive CTA, the control switch and a
     * benefit result.
     */
    private fun buildUpsellRequest(
            pkgId: String?,
            upsellType: String?
    ): UpsellRequest {
        val request = UpsellRequest()
        request.setPackageId(pkgId)
        request.setUpsellType(upsellType)
        return request
    }
}
