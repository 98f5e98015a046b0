/*
 * Shows a bottom sheet where the rider turns a corporate ride profile on or off and, when the
 * current ride allows it, picks someone else to ride. Shared state lives in an activity-scoped
 * RideServiceViewModel. Corporate reasons arrive through its corpReasonsLive and are shown in the
 * subtitle lines. They are written back to the view model, together with profile, isCorpRide and
 * isTripReady, only when the done button is pressed. Turning the switch on opens the corporate
 * reason screen, and the contact section is handled by BfseContactSheet, which reports back
 * through onContinue. The sheet slides in after a layout callback and slides out before popping
 * itself off the back stack.
 */
package yoda.rearch.utils

import android.animation.Animator
import android.animation.ObjectAnimator
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.lorvinor.customer.R
import com.lorvinor.customer.app.DataManager
import com.lorvinor.customer.databinding.BottomSheetWithSwitchBinding
import com.lorvinor.customer.model.DeviceInfo
import com.lorvinor.customer.payments.models.CorpReasons
import yoda.editpickup.listener.DefaultAnimatorListener
import yoda.extensions.StringUtils
import yoda.extensions.isNotStateSaved
import yoda.extensions.setGone
import yoda.extensions.setVisible
import yoda.rearch.bfse.BfseAnalytics
import yoda.rearch.bfse.BfseContactSheet
import yoda.rearch.category.CategoryAnalytics
import yoda.rearch.core.MainActivityViewModel
import yoda.rearch.core.BookingRepository
import yoda.rearch.core.base.BaseFragment
import yoda.rearch.core.rideservice.RideServiceViewModel
import yoda.rearch.core.rideservice.RideServiceViewModelFactory
import yoda.rearch.navigation.core.NavigationController
import yoda.rearch.navigation.core.data.NavDestination
import yoda.utils.ObjectsUtils

/**
 * The view fields below are lateinit and assigned in onViewCreated, so anything that touches them
 * must run after the view exists.
 */
class BottomSheetWithSwitchDialog : BaseFragment(), BfseContactSheet.ContactSheetListener {
    
    /**
     * Set by newInstance and told the resulting profile each time the done button is pressed.
     */
    private var profileChangedListener: ProfileUpdateListener? = null
    /**
     * Latest reasons received from corpReasonsLive; they are copied into the view model only when
     * the done button commits a corporate profile.
     */
    private var corpReasons: CorpReasons? = null
    private lateinit var serviceVM: RideServiceViewModel
    /**
     * Becomes true once the switch's checked listener fires, and decides whether the payment
     * selection is cleared when the personal profile is committed.
     */
    private var userToggled = false
    private var categoryAnalytics: CategoryAnalytics? = null
    private lateinit var bfseContainer: BfseContactSheet
    private lateinit var mainActivityVM: MainActivityViewModel
    private lateinit var dataManager: DataManager
    private lateinit var bottomSheetWithSwitchBinding: BottomSheetWithSwitchBinding
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<ViewGroup>
    private lateinit var rootView: CoordinatorLayout
    private lateinit var corporateSwitch: SwitchCompat
    private lateinit var riderTitle: AppCompatTextView
    private lateinit var riderTitleLogo: AppCompatTextView
    private lateinit var subTitle: AppCompatTextView
    private lateinit var subTitleReason: AppCompatTextView
    private lateinit var subTitleComment: AppCompatTextView
    private lateinit var doneButton: AppCompatTextView
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model must exist before BfseContactSheet, which is built around it.
        serviceVM = createServiceVm()
        bfseContainer = BfseContactSheet(requireActivity(), serviceVM, requireActivity().activityResultRegistry)
        // Registering the contact sheet as a lifecycle observer ties it to this fragment, and
        // onDestroy removes it again.
        lifecycle.addObserver(bfseContainer)
        dataManager = DataManager.getInstance(context)
        bfseContainer.setUpdateListener(this)
        // Observing with the fragment as owner delivers values only once the fragment is started,
        // which comes after onViewCreated has bound the switch and subtitle views used here.
        serviceVM.corpReasonsLive.observe(this, object : Observer<CorpReasons?> {
            override fun onChanged(reasons: CorpReasons?) {
                if (reasons != null) {
                    serviceVM.isCorpRide = true
                    corpReasons = reasons
                    bindCorpReasons(reasons)
                } else {
                    // Unchecking the switch here also fires its checked listener, which sets
                    // userToggled.
                    serviceVM.isCorpRide = false
                    corporateSwitch.isChecked = false
                }
            }

        })
        // Analytics are tagged with the selected service, or with "daily" when none is selected.
        categoryAnalytics = CategoryAnalytics(
            if (ObjectsUtils.isNotEmpty(
                    serviceVM.selectedServiceLive.value
                )) serviceVM.selectedServiceLive.value else "daily")
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding is kept because setupBottomSheet, showSheet, hideSheet and updateBfseSection
        // all reach views through it.
        bottomSheetWithSwitchBinding = BottomSheetWithSwitchBinding.inflate(inflater)
        return bottomSheetWithSwitchBinding.root
    }
    
    /**
     * Also assigns mainActivityVM as a side effect. Both view models are scoped to the activity,
     * so other screens of that activity share the same RideServiceViewModel; the factory is used
     * only when no instance exists yet.
     */
    private fun createServiceVm(): RideServiceViewModel {
        mainActivityVM = ViewModelProviders.of(
                requireActivity()).get(MainActivityViewModel::class.java)
        val factory = RideServiceViewModelFactory(requireActivity() as AppCompatActivity, mainActivityVM.mapPadding)
        return ViewModelProvider(requireActivity(), factory)[RideServiceViewModel::class.java]
    }
    
    override fun onDestroy() {
        serviceVM.corpReasonsLive.removeObservers(this)
        lifecycle.removeObserver(bfseContainer)
        super.onDestroy()
    }
    
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Tapping the dimmed area outside the sheet collapses it and then animates it away.
        rootView = view.findViewById(R.id.root_view)
        rootView.setOnClickListener {
            bottomSheetBehavior.state =
                BottomSheetBehavior.STATE_COLLAPSED
            hideSheet()
        }
        // bindViews must run before setupBottomSheet because it assigns the views and listeners
        // that the rest of the screen relies on.
        bindViews(view)
        setupBottomSheet(view)
    }
    
    private fun setupBottomSheet(view: View) {
        bottomSheetBehavior =
            BottomSheetBehavior.from(bottomSheetWithSwitchBinding.bottomSheetlayout)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        // Measuring the whole view up front, at full screen width and at most screen height, gives
        // bottomSheetlayout a measuredHeight before layout. The slide animations use that height
        // as their travel distance.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(
                DeviceInfo.getScreenWidth(),
                View.MeasureSpec.EXACTLY
            ),
            View.MeasureSpec.makeMeasureSpec(
                DeviceInfo.getScreenHeight(),
                View.MeasureSpec.AT_MOST
            )
        )
        bottomSheetBehavior.setBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(
                bottomSheet: View,
                newState: Int
            ) {
                // A sheet dragged fully down still goes through hideSheet, so it is removed from
                // the back stack just like a tap outside.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    this@BottomSheetWithSwitchDialog.hideSheet()
                }
            }
            
            override fun onSlide(
                bottomSheet: View,
                slideOffset: Float
            ) {}
        })
    }
    
    fun bindViews(view: View) {
        corporateSwitch = view.findViewById(R.id.corp_switch)
        // The switch starts from the view model's current flag, so reopening the sheet shows the
        // state last committed.
        corporateSwitch.isChecked = serviceVM.isCorpRide
        corporateSwitch.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            userToggled = true
            // Only switching on opens the reason screen; switching off just waits for the done
            // button.
            if (isChecked) {
                categoryAnalytics?.trackCorporateClicked()
                navigateToCorpReasons()
            }
        }
        riderTitle = view.findViewById(R.id.bfseRideText)
        riderTitleLogo = view.findViewById(R.id.riderTitleLogo)
        subTitle = view.findViewById(R.id.dialog_sub_title)
        subTitle.text = corpProfileTitle
        subTitleReason = view.findViewById(R.id.corp_sub_title_reason)
        subTitleComment = view.findViewById(R.id.corp_sub_title_comment)
        doneButton = view.findViewById(R.id.done_cta)
        doneButton.setOnClickListener {
            if (StringUtils.isEqual(serviceVM.profile, "corporate") && StringUtils.isEqual(serviceVM.profile, "personal")) {
                if (corporateSwitch.isChecked) {
                    serviceVM.isCorpRide = true
                    serviceVM.isTripReady = false
                    serviceVM.corpReasons = corpReasons
                } else {
                    serviceVM.isCorpRide = false
                    serviceVM.corpReasons = null
                    serviceVM.corpReasonsLive.value = null
                    if (userToggled) {
                        serviceVM.paymentSelectionLive.value = null
                    }
                    serviceVM.isTripReady = false
                }
            } else {
                // Commits the switch position. When it is checked, the profile becomes corporate
                // and the reasons held in the corpReasons field are stored. When it is unchecked,
                // the profile becomes personal and the reasons are cleared. Setting
                // corpReasonsLive to null also reaches this fragment's own observer, which clears
                // isCorpRide and unchecks the switch. Both paths reset isTripReady.
                if (corporateSwitch.isChecked) {
                    serviceVM.profile = "corporate"
                    serviceVM.isCorpRide = true
                    serviceVM.isTripReady = false
                    serviceVM.corpReasons = corpReasons
                } else {
                    serviceVM.profile = "personal"
                    serviceVM.isCorpRide = false
                    serviceVM.corpReasons = null
                    serviceVM.corpReasonsLive.value = null
                    // The payment choice is dropped only if the rider moved the switch during this
                    // showing of the sheet.
                    if (userToggled) {
                        serviceVM.paymentSelectionLive.value = null
                    }
                    serviceVM.isTripReady = false
                }
            }
            // The listener receives serviceVM.profile after the branches above have updated it.
            if (profileChangedListener != null) {
                profileChangedListener!!.onProfileUpdated(serviceVM.profile)
            }
            hideSheet()
        }
        updateBfseSection()
    }
    
    /**
     * Reads the current value of the booking details once, without observing them; it is null when
     * there is no session or no corporate profile.
     */
    val corpProfileTitle: String?
        get() {
            val customerSession = BookingRepository.getInstance().detailsLive.value
            return customerSession?.corpProfile?.title
        }

    /**
     * Worked example: with an expense code, a reason and a comment, the code shows in the first
     * line and the reason follows in the second, prefixed with the colon_symbol string, while the
     * comment stays hidden. With no expense code, the first line is gone and the reason has no
     * prefix. The comment then shows with the prefix, because the reason line is visible.
     */
    fun bindCorpReasons(corpReasons: CorpReasons) {
        if (ObjectsUtils.isNotEmpty(corpReasons.expenseCode)) {
            subTitle.text = corpReasons.expenseCode
            subTitle.setTextColor(resources.getColor(R.color.blue_1665C0))
            subTitle.visibility = View.VISIBLE
        } else {
            subTitle.visibility = View.GONE
        }
        if (ObjectsUtils.isNotEmpty(corpReasons.reason)) {
            val reason = StringBuilder()
            if (ObjectsUtils.isNotEmpty(corpReasons.expenseCode) && subTitle.visibility == View.VISIBLE) {
                reason.append(getString(R.string.colon_symbol))
            }
            reason.append(corpReasons.reason)
            subTitleReason.text = reason.toString()
            subTitleReason.visibility = View.VISIBLE
        } else {
            subTitleReason.visibility = View.GONE
        }
        // The comment line is only shown while the expense code or the reason line is hidden
        if ((subTitle.visibility == View.GONE || subTitleReason.visibility == View.GONE)
            && ObjectsUtils.isNotEmpty(corpReasons.comment)
        ) {
            val comment = StringBuilder()
            if (hasVisibleSubTitle()) {
                comment.append(getString(R.string.colon_symbol))
            }
            comment.append(corpReasons.comment)
            subTitleComment.text = comment.toString()
            subTitleComment.visibility = View.VISIBLE
        } else {
            subTitleComment.visibility = View.GONE
        }
    }
    
    /**
     * True when either the expense code line or the reason line is showing; bindCorpReasons uses
     * it to decide whether the comment needs the separator prefix.
     */
    fun hasVisibleSubTitle(): Boolean {
        return View.GONE != subTitle.visibility || View.GONE != subTitleReason.visibility
    }
    
    /**
     * Passes the reasons already stored in the view model, not the corpReasons field, so the
     * reason screen is prefilled with the last committed values. Only non-empty values are put
     * into the bundle.
     */
    fun navigateToCorpReasons() {
        val argument = Bundle()
        argument.putString("EXTRA", "confirmation")
        val reasons = serviceVM.corpReasons
        if (reasons != null) {
            if (!ObjectsUtils.isEmpty(reasons.reason)) {
                argument.putString("corp_ride_reasons", reasons.reason)
            }
            if (!ObjectsUtils.isEmpty(reasons.comment)) {
                argument.putString(
                    "corp_ride_comment",
                    reasons.comment
                )
            }
            if (!ObjectsUtils.isEmpty(reasons.expenseCode)) {
                argument.putString(
                    "corp_expense_code",
                    reasons.expenseCode
                )
            }
        }
        argument.putString("source_screen", "bottom_sheet_with_corp_dialog")
        
        getNavController().navigateWithBundle(
            NavDestination.CORPORATE_REASON,
            argument
        )
    }
    
    private fun showSheet() {
        // Slides the sheet up from one measured height below its resting place to zero over 200
        // ms. For example, a 600 px sheet moves its translationY from 600 to 0.
        val height = bottomSheetWithSwitchBinding.bottomSheetlayout.measuredHeight.toFloat()
        val objectAnimator = ObjectAnimator.ofFloat(
                bottomSheetWithSwitchBinding.bottomSheetlayout,
                "translationY", height,
                0f
        )
        objectAnimator.duration = 200L
        objectAnimator.start()
    }
    
    /**
     * The reverse of showSheet. The fragment is removed only when the animation ends, so the
     * slide-out is visible first.
     */
    private fun hideSheet() {
        val height = bottomSheetWithSwitchBinding.bottomSheetlayout.measuredHeight.toFloat()
        val objectAnimator = ObjectAnimator.ofFloat(
                bottomSheetWithSwitchBinding.bottomSheetlayout,
                "translationY", 0f,
                height
        )
        objectAnimator.duration = 200L
        objectAnimator.addListener(object : DefaultAnimatorListener() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                dismissIfAttached()
            }
        })
        objectAnimator.start()
    }
    
    /**
     * Looks up the activity-scoped MainActivityViewModel each time and returns its navigation
     * presenter.
     */
    fun getNavController(): NavigationController {
        return ViewModelProviders.of(requireActivity()).get(MainActivityViewModel::class.java).navigationPresenter
    }

    override fun onContinue() {
        // Index 0 in the contact list is treated as booking for oneself, the same as an empty
        // list.
        if (serviceVM.bfseContactList.isNotEmpty() && serviceVM.contactIndex != 0) {
            val name = serviceVM.bfseContactList[serviceVM.contactIndex].contactName
            riderTitle.text =
                if (name.length > 16) name.substring(0,
                    16
                ).plus("${context?.getString(R.string.text_three_dots)}").plus(
                    getString(
                        R.string.text_is_riding
                    ))
                else
                    name
            riderTitleLogo.text =
                name.toCharArray()[0].uppercaseChar().toString()
            riderTitleLogo.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_shape_circle_24))
        } else {
            riderTitle.text = getString(R.string.text_booking_for_myself)
            riderTitleLogo.text = ""
            riderTitleLogo.setBackgroundDrawable(resources.getDrawable(R.drawable.ic_personal))
        }
    }
    
    override fun onSkip() {
    }
    
    /**
     * The sheet is shown from this base fragment callback rather than from onViewCreated.
     */
    override fun onLayoutWidthChanged(height: Int) {
        super.onLayoutWidthChanged(height)
        showSheet()
    }
    
    /**
     * Pops only while the fragment is added and the fragment manager has not saved its state,
     * since popping after state is saved throws an IllegalStateException.
     */
    fun dismissIfAttached() {
        if (isAdded) {
            if (fragmentManager?.isNotStateSaved() == true) {
                fragmentManager?.popBackStack()
            }
        }
    }
    
    /**
     * Forwards a picked contact to BfseContactSheet, which reports back through onContinue.
     */
    fun onContactPicked(contactUri: Uri?) {
        bfseContainer.onContactPicked(contactUri)
    }
    
    /**
     * The contact section is visible only when the current ride has book-for-someone-else enabled.
     */
    private fun updateBfseSection() {
        val isBfseEnabled = dataManager.currentRide.bookForSomeoneElse != null &&
                dataManager.currentRide.bookForSomeoneElse.isBFSEEnabled
        if (isBfseEnabled) {
            bottomSheetWithSwitchBinding.bfseGroup.setVisible()
            val list = serviceVM.bfseContactList
            val rideText: String
            if (list.isNotEmpty() && serviceVM.contactIndex != 0) {
                val name = list[serviceVM.contactIndex].contactName
                // Names longer than 16 characters keep their first 16 characters followed by the
                // three-dots string. For example, a 20-character name loses its last 4 characters.
                rideText = if (name.length > 16) name.substring(0, 16)
                    .plus("${
                        context?.getString(R.string.text_three_dots)
                    }") else name
                riderTitle.text = getString(R.string.text_book_for) + rideText
                riderTitleLogo.text =
                    list[serviceVM.contactIndex].contactName.toCharArray()[0].uppercaseChar().toString()
                riderTitleLogo.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_shape_circle_24))
            } else {
                riderTitle.text = getString(R.string.text_booking_for_myself)
                riderTitleLogo.setBackgroundDrawable(resources.getDrawable(R.drawable.ic_personal))
            }
            // The rider title and the separate button open the same contact sheet; only the title
            // also records the analytics event.
            riderTitle.setOnClickListener {
                BfseAnalytics.trackBookForSomeoneElseClicked()
                bfseContainer.showBfseSheet(false, "manual", "CategoryProfile")
            }
            bottomSheetWithSwitchBinding.bfseCta.setOnClickListener {
                bfseContainer.showBfseSheet(false, "manual", "CategoryProfile")
            }
        } else {
            bottomSheetWithSwitchBinding.bfseGroup.setGone()
        }
    }
    
    companion object {
        private val TAG = "BottomSheetWithSwitchDialog"
        @JvmStatic
        val fragmentTag: String
            get() = TAG
        /**
         * Returns a fresh dialog with the given listener attached, so that the done button can
         * report the chosen profile.
         */
        @JvmStatic
        fun newInstance(profileChangedListener: ProfileUpdateListener?): BottomSheetWithSwitchDialog {
            val bottomSheetWithSwitchDialog = BottomSheetWithSwitchDialog()
            bottomSheetWithSwitchDialog.profileChangedListener = profileChangedListener!!
            return bottomSheetWithSwitchDialog
        }
    }
}
