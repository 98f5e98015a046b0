/*
 * Shows the bill-payment landing screen. It has a grid of enabled services, a horizontal row of
 * recently paid operators and an optional cashback banner. onCreateView binds the views and fills
 * the grid from the session's enabled-services list; it fetches config over the network only when
 * that list is empty and a deeplink flag is set. onViewCreated then observes the activity-scoped
 * BillPaymentViewModel and asks it for recent transactions. A tap on a service tile goes through
 * actionBlocker: onClick turns the view id into an action string, and onBlockStateChanged maps
 * that string to a recharge type and launches BBPSActivity. Progress and error dialogs appear only
 * when OlaClient.getSessionVersion() is below 3.
 */
package com.lorvinor.olamoneyrest.core.fragments

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity
import com.lorvinor.olamoneyrest.core.adapters.OperatorRecyclerAdapter
import com.lorvinor.olamoneyrest.core.adapters.ServiceLayoutAdapter
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback
import com.lorvinor.olamoneyrest.core.viewmodel.BillPaymentViewModel
import com.lorvinor.olamoneyrest.kyc.CommonUtils
import com.lorvinor.olamoneyrest.models.BlockDetail
import com.lorvinor.olamoneyrest.models.BottomSheetViewBuilder
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.OlaResponse
import com.lorvinor.olamoneyrest.models.responses.Operator
import com.lorvinor.olamoneyrest.models.responses.UserConfigResponse
import com.lorvinor.olamoneyrest.utils.AbstractActionBlocker
import com.lorvinor.olamoneyrest.utils.BiometricAuthManager
import com.lorvinor.olamoneyrest.utils.BiometricCallback
import com.lorvinor.olamoneyrest.utils.EventTagger
import com.lorvinor.olamoneyrest.utils.LollipopAlertDialog
import com.lorvinor.olamoneyrest.utils.OMSessionInfo
import com.lorvinor.olamoneyrest.utils.Utils

/**
 * Also acts as the BiometricCallback that onResume hands to BiometricAuthManager, so the three
 * onAuthentication methods below receive the result of that prompt.
 */
class BBPSServicesFragment : BaseOMFragment(), BiometricCallback {
    /**
     * Obtained from ViewModelProvider(requireActivity()), so it is scoped to the host activity and
     * shared with any other fragment of that activity that asks for the same class.
     */
    lateinit var mViewModel: BillPaymentViewModel

    /**
     * Root view inflated in onCreateView; every lateinit view below is found inside it, and
     * reading any of them before onCreateView assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mView: View
    /**
     * Kept so showErrorSheet can dismiss a sheet that is still showing before building the next
     * one, and so the sheet's own button can dismiss it.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * Progress dialog created by showAlertDialog; showRecentOperators and the error branch of
     * eventObserver dismiss it when the recent-operators request ends.
     */
    private var alertDialog: AlertDialog? = null
    lateinit var mToolbar: Toolbar
    lateinit var mBBPSLogo: AppCompatImageView
    lateinit var rvRecyclerView: RecyclerView
    lateinit var mLinearLayoutRecentlyPaid: LinearLayout
    lateinit var mTVRecentlyPaid: TextView
    lateinit var mNothingToShow: View
    lateinit var moffertv: TextView
    lateinit var mOfferLayout: RelativeLayout
    lateinit var mGridView: GridView

    /**
     * Shared by the toolbar navigation icon and the system back callback. It tags the exit event,
     * then pops this fragment if the parent manager has any back-stack entry. Example: with 0
     * entries the fragment is the root screen, so the whole activity finishes instead.
     */
    private fun exitFragment() {
        EventTagger.tagBbpsExit(context, OlaMoneyActivity.TAG)
        if (parentFragmentManager.backStackEntryCount > 0) {
            parentFragmentManager.popBackStack()
        } else {
            requireActivity().finish()
        }
    }

    /**
     * Reads the cashback offer from the session singleton. The banner is shown for any non-null
     * landing text, including an empty string, and hidden when the offer or its text is null.
     */
    private fun showCashBackOffer() {
        val cashBackOffer = OMSessionInfo.getInstance().cashBackOffer
        if (cashBackOffer?.bbpsLandingOfferText != null) {
            mOfferLayout.visibility = View.VISIBLE
            moffertv.text = cashBackOffer.bbpsLandingOfferText
        } else {
            mOfferLayout.visibility = View.GONE
        }
    }

    /**
     * Called with the body of a successful recent-transactions result. If the fragment has no
     * activity or the list is null, the section's visibility is left as it was. An empty list
     * hides the section, and a non-empty one gets a fresh horizontal layout manager and adapter on
     * each call. Taps go to operatorClickListener.
     */
    private fun showRecentOperators(operators: List<Operator>?) {
        activity?.let { activity ->
            operators?.let {
                if (it.isNotEmpty()) {
                    mLinearLayoutRecentlyPaid.visibility = View.VISIBLE
                    rvRecyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                    val adapter = OperatorRecyclerAdapter(
                        activity,
                        it,
                        operatorClickListener,
                        R.drawable.recent_operator_icon
                    )
                    rvRecyclerView.adapter = adapter
                } else {
                    mLinearLayoutRecentlyPaid.visibility = View.GONE
                }
            }
        }
        // Runs on every path, even when nothing was bound, so a progress dialog opened by
        // eventObserver's else branch is always closed once a success arrives; with no dialog
        // stored this does nothing.
        alertDialog?.dismiss()
    }

    /**
     * Fills the service grid from the session's enabledServices. When that list is null or empty,
     * it acts only if the deeplink flag is set: it clears the flag and fetches config with
     * configCallback, which fills the grid later. Otherwise the grid stays empty.
     */
    private fun loadServices() {
        val data = OMSessionInfo.getInstance().enabledServices
        if (data == null || data.isEmpty()) {
            // Clearing the flag before the fetch means a second call with the list still empty
            // starts no further request.
            if (sessionInfo.getIfDeeplinkPresent()) {
                sessionInfo.setDeeplinkPath(false)
                OlaClient.getInstance(activity).fetchBalanceWithContext(activity, configCallback)
            }
        } else {
            // The flag is cleared here as well, so a deeplink is consumed whether or not the list
            // was already present.
            if (sessionInfo.getIfDeeplinkPresent()) {
                sessionInfo.setDeeplinkPath(false)
            }
            // The adapter receives actionBlocker, so each service tile it builds reports its
            // clicks through the blocker's onClick instead of launching anything itself.
            val adapter = ServiceLayoutAdapter(data, layoutInflater, actionBlocker)
            mGridView.adapter = adapter
            // Swallow move events so the grid itself does not scroll
            mGridView.setOnTouchListener { v, event -> event.action == MotionEvent.ACTION_MOVE }
        }
    }

    /**
     * Reached only from loadServices when the session had no services. On success it binds the
     * same adapter and touch handling as loadServices. Nothing happens if the response data is not
     * a UserConfigResponse or its enabledServices is null.
     */
    private val configCallback = object : OlaMoneyCallback {
        override fun onSuccess(response: OlaResponse) {
            val data = response.data as? UserConfigResponse
            data?.enabledServices?.let {
                val adapter = ServiceLayoutAdapter(it, layoutInflater, actionBlocker)
                mGridView.adapter = adapter
                mGridView.setOnTouchListener { v, event -> event.action == MotionEvent.ACTION_MOVE }
            }
        }

        // A failed config fetch leaves the grid empty and shows the nothing-to-show view in its
        // place.
        override fun onFailure(response: OlaResponse) {
            mNothingToShow.visibility = View.VISIBLE
        }
    }

    /**
     * Builds a one-button error bottom sheet, but only while the session version is below 3; at 3
     * or above the call does nothing.
     */
    private fun showErrorSheet(title: String, message: String) {
        if (OlaClient.getSessionVersion() < 3) {
            // Dismisses a sheet that is still visible so that only one error sheet is on screen at
            // a time.
            bottomSheetDialog?.let {
                if (it.isShowing) {
                    bottomSheetDialog?.dismiss()
                }
            }
            // An empty title falls back to the literal header "Error"; the message is used as
            // given.
            val builder = BottomSheetViewBuilder()
                .setImageResource(R.drawable.ic_error_sheet)
                .setHeader(if (TextUtils.isEmpty(title)) "Error" else title)
                .setMessage(message)
                .setButton(getString(R.string.error_sheet_button_text), true)

            // If CommonUtils cannot build the view, the method returns and bottomSheetDialog keeps
            // its previous value.
            val bottomSheetView: View = CommonUtils.createBottomSheetView(requireContext(), builder) ?: return

            bottomSheetDialog = CommonUtils.createDialogWithClick(
                requireContext(),
                bottomSheetView,
                bottomSheetView.findViewById(R.id.bottom_sheet_button),
                View.OnClickListener {
                    // The button's only action is to dismiss the sheet; with the two calls below,
                    // that button is the only way to close it.
                    bottomSheetDialog?.dismiss()
                },
                null
            )

            bottomSheetDialog?.setCancelable(false)
            bottomSheetDialog?.setCanceledOnTouchOutside(false)
        }
    }

    /**
     * Binds every lateinit view before loadServices and showCashBackOffer run, because both read
     * those fields. It also registers back handling and tags the landing event.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        mView = inflater.inflate(R.layout.fragment_bbps_services, container, false)
        mViewModel = ViewModelProvider(requireActivity()).get(BillPaymentViewModel::class.java)
        // Resets the shared static flag each time the view is built; onResume may set it back to
        // true.
        cabsAppActive = false
        mToolbar = mView.findViewById(R.id.toolbar)
        mBBPSLogo = mView.findViewById(R.id.bbps_image)
        mTVRecentlyPaid = mView.findViewById(R.id.tv_recently_paid)
        mTVRecentlyPaid.text = getString(R.string.recently_paid)
        val allservie: TextView = mView.findViewById(R.id.tv_all_services)
        allservie.text = "All Services"
        allservie.visibility = View.VISIBLE
        mLinearLayoutRecentlyPaid = mView.findViewById(R.id.LinearLayoutRecentlyPaid)
        rvRecyclerView = mView.findViewById(R.id.rv_recent_transactions)
        mGridView = mView.findViewById(R.id.bbps_service_container)
        mNothingToShow = mView.findViewById(R.id.nothing_to_show_text)
        moffertv = mView.findViewById(R.id.landingpage_tv)
        mOfferLayout = mView.findViewById(R.id.offer_layout)

        // The toolbar's navigation icon and the system back button both lead to exitFragment, so
        // both exits tag the same event.
        mToolbar.setNavigationOnClickListener { this@BBPSServicesFragment.exitFragment() }

        // Passing true enables the callback at once, so back presses reach exitFragment instead of
        // the default back handling.
        val onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                this@BBPSServicesFragment.exitFragment()
            }
        }
        // Registering with viewLifecycleOwner removes the callback when this view is destroyed, so
        // a later fragment in the same activity does not inherit it.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, onBackPressedCallback)

        mBBPSLogo.setImageDrawable(resources.getDrawable(R.drawable.bbps_logo))
        loadServices()
        showCashBackOffer()
        // Called after all views are bound, with the whole root view and fixed arguments 2 and
        // true.
        Utils.configureView(mView, 2, true)
        EventTagger.tagBbpsLanding(context, OlaMoneyActivity.TAG)
        return mView
    }

    /**
     * Starts observing before requesting data, so the result of the fetch below reaches
     * eventObserver. The observer is tied to viewLifecycleOwner, so it stops when the view is
     * destroyed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewModel.operatorsLiveData.observe(viewLifecycleOwner, eventObserver)
        // Requests recent transactions with filter "ALL" and a count of 5; the result comes back
        // through operatorsLiveData.
        mViewModel.fetchRecentTransactions(FILTER_ALL, MAX_RECENT_ITEMS)
    }

    /**
     * Reads each OneTimeEvent through contentIfNotHandled and branches on the NetworkStatus type.
     * Success fills the recent row. Error shows an error sheet and closes the progress dialog. Any
     * other status opens the progress dialog. Both dialogs depend on the session version being
     * below 3.
     */
    private val eventObserver = Observer<OneTimeEvent<NetworkStatus<List<Operator>>>> { listEvent ->
        listEvent?.let {
            when (val content = it.contentIfNotHandled) {
                is NetworkStatus.Success -> showRecentOperators(content.body)
                is NetworkStatus.Error -> {
                    if (OlaClient.getSessionVersion() < 3) {
                        val error = getString(R.string.msg_error_recently_paid_list)
                        showErrorSheet("Error", error)
                        // Closes the progress dialog opened earlier by the else branch, so only
                        // the error sheet remains.
                        alertDialog?.dismiss()
                    }
                }
                else -> if (OlaClient.getSessionVersion() < 3) showAlertDialog(null)
            }
        }
    }

    /**
     * Public so that ServiceLayoutAdapter can attach it to every service tile. Clicks enter
     * through onClick, which calls applyActionBlock with the "service" category and an action
     * string. The AbstractActionBlocker base class then calls onBlocked or onBlockStateChanged.
     * The action strings passed here match the cases handled in onBlockStateChanged.
     */
    val actionBlocker: AbstractActionBlocker = object : AbstractActionBlocker() {
        // Runs only when the block detail carries an action; it passes that action, its attributes
        // and this fragment to Utils.handleBlockedAction with the fixed code 303.
        override fun onBlocked(blockDetail: BlockDetail?) {
            blockDetail?.action?.run {
                Utils.handleBlockedAction(activity, this@BBPSServicesFragment, this, blockDetail.attr, 303)
            }
        }

        // A click from a view whose id is not listed, or a null view, does nothing.
        override fun onClick(view: View?) {
            when (view?.id) {
                R.id.service_mobile_postpaid -> applyActionBlock("service", "mobile_postpaid")
                R.id.service_dth -> applyActionBlock("service", "dth")
                R.id.service_electricity -> applyActionBlock("service", "electricity")
                R.id.service_mobile_prepaid -> applyActionBlock("service", "mobile_prepaid")
                R.id.service_gas -> applyActionBlock("service", "gas")
                R.id.service_broadband -> applyActionBlock("service", "broadband")
                R.id.service_landline -> applyActionBlock("service", "landline")
                R.id.service_water -> applyActionBlock("service", "water")
                R.id.service_cable_tv -> applyActionBlock("service", "cable_tv")
                R.id.service_credit_card -> applyActionBlock("service", "credit_card")
                R.id.service_education_fees -> applyActionBlock("service", "education_fees")
                R.id.service_fastag -> applyActionBlock("service", "fastag")
                R.id.service_health_insurance -> applyActionBlock("service", "health_insurance")
                R.id.service_life_insurance -> applyActionBlock("service", "life_insurance")
                R.id.service_loan_repayment -> applyActionBlock("service", "loan_repayment")
                R.id.service_lpg_gas -> applyActionBlock("service", "lpg_gas")
                R.id.service_municipal_taxes -> applyActionBlock("service", "municipal_taxes")
                R.id.service_municipal_services -> applyActionBlock("service", "municipal_services")
                R.id.service_subscription -> applyActionBlock("service", "subscription")
                R.id.service_insurance -> applyActionBlock("service", "insurance")
                R.id.service_hospital -> applyActionBlock("service", "hospital")
            }
        }

        // Launches a service only when the fragment is still added and status is true. The isAdded
        // check comes first because requireActivity and startActivity throw on a detached
        // fragment. An action string with no matching case does nothing.
        override fun onBlockStateChanged(status: Boolean, action: String?) {
            if (!isAdded) return
            if (!status) return

            when (action) {
                "mobile_postpaid" -> {
                    // Every branch except mobile_prepaid follows this pattern: two analytics tags,
                    // the launch, then a third tag. The recharge type goes in "recharge_type" and
                    // the action string itself in "bbps".
                    val type = RechargeTypeEnum.TYPE_MOBILE_BILL
                    EventTagger.tagRechargeEvent("bbps_service_selected", type, context, OlaMoneyActivity.TAG)
                    EventTagger.tagRechargeEvent("bbps_fetch_billers_available_for_bbps", type, context, OlaMoneyActivity.TAG)
                    // CLEAR_TOP with SINGLE_TOP reuses a BBPSActivity already in the task:
                    // activities above it are cleared and it receives the new intent, so repeated
                    // taps do not stack copies.
                    startActivity(Intent(requireActivity(), BBPSActivity::class.java)
                        .putExtra("recharge_type", type)
                        .putExtra("bbps", "mobile_postpaid")
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                    // The third tag is sent after startActivity returns; the same order is used in
                    // each tagged branch below.
                    EventTagger.tagRechargeEvent("bbps_selected_service_operator_screen_launch", type, context, OlaMoneyActivity.TAG)
                }
                "mobile_prepaid" -> {
                    // Unlike the other branches, prepaid launches with TYPE_PREPAID and sends no
                    // analytics tags.
                    startActivity(Intent(requireActivity(), BBPSActivity::class.java)
                        .putExtra("recharge_type", RechargeTypeEnum.TYPE_PREPAID)
                        .putExtra("bbps", "mobile_prepaid")
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                }
                "dth" -> {
                    val type = RechargeTypeEnum.TYPE_DTH
                    EventTagger.tagRechargeEvent("bbps_service_selected", type, context, OlaMoneyActivity.TAG)
                    EventTagger.tagRechargeEvent("bbps_fetch_billers_available_for_bbps", type, context, OlaMoneyActivity.TAG)
                    startActivity(Intent(requireActivity(), BBPSActivity::class.java)
                        .putExtra("recharge_type", type)
                        .putExtra("bbps", "dth")
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                    EventTagger.tagRechargeEvent("bbps_selected_service_operator_screen_launch", type, context, OlaMoneyActivity.TAG)
                }
                "electricity" -> {
                    val type = RechargeTypeEnum.TYPE_ELECTRICITY
                    EventTagger.tagRechargeEvent("bbps_service_selected", type, context, OlaMoneyActivity.TAG)
                    EventTagger.tagRechargeEvent("bbps_fetch_billers_available_for_bbps", type, context, OlaMoneyActivity.TAG)
                    startActivity(Intent(requireActivity(), BBPSActivity::class.java)
                        .putExtra("recharge_type", type)
                        .putExtra("bbps", "electricity")
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                    EventTagger.tagRechargeEvent("bbps_selected_service_operator_screen_launch", type, context, OlaMoneyActivity.TAG)
                }
                "gas" -> {
                    val type = RechargeTypeEnum.TYPE_GAS
                    EventTagger.tagRechargeEvent("bbps_service_selected", type, context, OlaMoneyActivity.TAG)
                    EventTagger.tagRechargeEvent("bbps_fetch_billers_available_for_bbps", type, context, OlaMoneyActivity.TAG)
                    startActivity(Intent(requireActivity(), BBPSActivity::class.java)
                        .putExtra("recharge_type", type)
                        .putExtra("bbps", "gas")
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                    EventTagger.tagRechargeEvent("bbps_selected_service_operator_screen_launch", type, context, OlaMoneyActivity.TAG)
                }
                "broadband" -> {
                    val type = RechargeTypeEnum.TYPE_BROADBAND
                    EventTagger.tagRechargeEvent("bbps_service_selected", type, context, OlaMoneyActivity.TAG)
                    EventTagger.tagRechargeEvent("bbps_fetch_billers_available_for_bbps", type, context, OlaMoneyActivity.TAG)
                    startActivity(Intent(requireActivity(), BBPSActivity::class.java)
                        .putExtra("recharge_type", type)
                        .putExtra("bbps", "broadband")
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                    EventTagger.tagRechargeEvent("bbps_selected_service_operator_screen_launch", type, context, OlaMoneyActivity.TAG)
                }
                "landline" -> {
                    val type = RechargeTypeEnum.TYPE_LANDLINE
                    EventTagger.tagRechargeEvent("bbps_service_selected", type, context, OlaMoneyActivity.TAG)
                    EventTagger.tagRechargeEvent("bbps_fetch_billers_available_for_bbps", type, context, OlaMoneyActivity.TAG)
                    startActivity(Intent(requireActivity(), BBPSActivity::class.java)
                        .putExtra("recharge_type", type)
                        .putExtra("bbps", "landline")
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                    EventTagger.tagRechargeEvent("bbps_selected_service_operator_screen_launch", type, context, OlaMoneyActivity.TAG)
                }
                "water" -> {
                    val type = RechargeTypeEnum.TYPE_WATER
                    EventTagger.tagRechargeEvent("bbps_service_selected", type, context, OlaMoneyActivity.TAG)
                    EventTagger.tagRechargeEvent("bbps_fetch_billers_available_for_bbps", type, context, OlaMoneyActivity.TAG)
                    startActivity(Intent(requireActivity(), BBPSActivity::class.java)
                        .putExtra("recharge_type", type)
                        .putExtra("bbps", "water")
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                    EventTagger.tagRechargeEvent("bbps_selected_service_operator_screen_launch", type, context, OlaMoneyActivity.TAG)
                }
                "cable_tv" -> {
                    val type = RechargeTypeEnum.TYPE_CABLETV
                    EventTagger.tagRechargeEvent("bbps_service_selected", type, context, OlaMoneyActivity.TAG)
                    EventTagger.tagRechargeEvent("bbps_fetch_billers_available_for_bbps", type, context, OlaMoneyActivity.TAG)
                    startActivity(Intent(requireActivity(), BBPSActivity::class.java)
                        .putExtra("recharge_type", type)
                        .putExtra("bbps", "cable_tv")
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                    EventTagger.tagRechargeEvent("bbps_selected_service_operator_screen_launch", type, context, OlaMoneyActivity.TAG)
                }
                "credit_card" -> {
                    val type = RechargeTypeEnum.TYPE_CREDIT_CARD
                    EventTagger.tagRechargeEvent("bbps_service_selected", type, context, OlaMoneyActivity.TAG)
                    EventTagger.tagRechargeEvent("bbps_fetch_billers_available_for_bbps", type, context, OlaMoneyActivity.TAG)
                    startActivity(Intent(requireActivity(), BBPSActivity::class.java)
                        .putExtra("recharge_type", type)
                        .putExtra("bbps", "credit_card")
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                    EventTagger.tagRechargeEvent("bbps_selected_service_operator_screen_launch", type, context, OlaMoneyActivity.TAG)
                }
                "education_fees" -> {
                    val type = RechargeTypeEnum.TYPE_EDUCATION
                    EventTagger.tagRechargeEvent("bbps_service_selected", type, context, OlaMoneyActivity.TAG)
                    EventTagger.tagRechargeEvent("bbps_fetch_billers_available_for_bbps", type, context, OlaMoneyActivity.TAG)
                    startActivity(Intent(requireActivity(), BBPSActivity::class.java)
                        .putExtra("recharge_type", type)
                        .putExtra("bbps", "education_fees")
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                    EventTagger.tagRechargeEvent("bbps_selected_service_operator_screen_launch", type, context, OlaMoneyActivity.TAG)
                }
                "fastag" -> {
                    val type = RechargeTypeEnum.TYPE_FASTAG
                    EventTagger.tagRechargeEvent("bbps_service_selected", type, context, OlaMoneyActivity.TAG)
                    EventTagger.tagRechargeEvent("bbps_fetch_billers_available_for_bbps", type, context, OlaMoneyActivity.TAG)
                    startActivity(Intent(requireActivity(), BBPSActivity::class.java)
                        .putExtra("recharge_type", type)
                        .putExtra("bbps", "fastag")
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                    EventTagger.tagRechargeEvent("bbps_selected_service_operator_screen_launch", type, context, OlaMoneyActivity.TAG)
                }
                "health_insurance" -> {
                    val type = RechargeTypeEnum.TYPE_HEALTH_INSURANCE
                    EventTagger.tagRechargeEvent("bbps_service_selected", type, context, OlaMoneyActivity.TAG)
                    EventTagger.tagRechargeEvent("bbps_fetch_billers_available_for_bbps", type, context, OlaMoneyActivity.TAG)
                    startActivity(Intent(requireActivity(), BBPSActivity::class.java)
                        .putExtra("recharge_type", type)
                        .putExtra("bbps", "health_insurance")
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                    EventTagger.tagRechargeEvent("bbps_selected_service_operator_screen_launch", type, context, OlaMoneyActivity.TAG)
                }
                "life_insurance" -> {
                    val type = RechargeTypeEnum.TYPE_LIFE_INSURANCE
                    EventTagger.tagRechargeEvent("bbps_service_selected", type, context, OlaMoneyActivity.TAG)
                    EventTagger.tagRechargeEvent("bbps_fetch_billers_available_for_bbps", type, context, OlaMoneyActivity.TAG)
                    startActivity(Intent(requireActivity(), BBPSActivity::class.java)
                        .putExtra("recharge_type", type)
                        .putExtra("bbps", "life_insurance")
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                    EventTagger.tagRechargeEvent("bbps_selected_service_operator_screen_launch", type, context, OlaMoneyActivity.TAG)
                }
                "loan_repayment" -> {
                    val type = RechargeTypeEnum.TYPE_LOAN
                    EventTagger.tagRechargeEvent("bbps_service_selected", type, context, OlaMoneyActivity.TAG)
                    EventTagger.tagRechargeEvent("bbps_fetch_billers_available_for_bbps", type, context, OlaMoneyActivity.TAG)
                    startActivity(Intent(requireActivity(), BBPSActivity::class.java)
                        .putExtra("recharge_type", type)
                        .putExtra("bbps", "loan_repayment")
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                    EventTagger.tagRechargeEvent("bbps_selected_service_operator_screen_launch", type, context, OlaMoneyActivity.TAG)
                }
                "lpg_gas" -> {
                    val type = RechargeTypeEnum.TYPE_LPG
                    EventTagger.tagRechargeEvent("bbps_service_selected", type, context, OlaMoneyActivity.TAG)
                    EventTagger.tagRechargeEvent("bbps_fetch_billers_available_for_bbps", type, context, OlaMoneyActivity.TAG)
                    startActivity(Intent(requireActivity(), BBPSActivity::class.java)
                        .putExtra("recharge_type", type)
                        .putExtra("bbps", "lpg_gas")
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                    EventTagger.tagRechargeEvent("bbps_selected_service_operator_screen_launch", type, context, OlaMoneyActivity.TAG)
                }
                "municipal_taxes" -> {
                    val type = RechargeTypeEnum.TYPE_MUNICIPAL_TAX
                    EventTagger.tagRechargeEvent("bbps_service_selected", type, context, OlaMoneyActivity.TAG)
                    EventTagger.tagRechargeEvent("bbps_fetch_billers_available_for_bbps", type, context, OlaMoneyActivity.TAG)
                    startActivity(Intent(requireActivity(), BBPSActivity::class.java)
                        .putExtra("recharge_type", type)
                        .putExtra("bbps", "municipal_taxes")
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                    EventTagger.tagRechargeEvent("bbps_selected_service_operator_screen_launch", type, context, OlaMoneyActivity.TAG)
                }
                "municipal_services" -> {
                    val type = RechargeTypeEnum.TYPE_MUNICIPAL_SERVICE
                    EventTagger.tagRechargeEvent("bbps_service_selected", type, context, OlaMoneyActivity.TAG)
                    EventTagger.tagRechargeEvent("bbps_fetch_billers_available_for_bbps", type, context, OlaMoneyActivity.TAG)
                    startActivity(Intent(requireActivity(), BBPSActivity::class.java)
                        .putExtra("recharge_type", type)
                        .putExtra("bbps", "municipal_services")
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                    EventTagger.tagRechargeEvent("bbps_selected_service_operator_screen_launch", type, context, OlaMoneyActivity.TAG)
                }
                "subscription" -> {
                    val type = RechargeTypeEnum.TYPE_SUBSCRIPTION
                    EventTagger.tagRechargeEvent("bbps_service_selected", type, context, OlaMoneyActivity.TAG)
                    EventTagger.tagRechargeEvent("bbps_fetch_billers_available_for_bbps", type, context, OlaMoneyActivity.TAG)
                    startActivity(Intent(requireActivity(), BBPSActivity::class.java)
                        .putExtra("recharge_type", type)
                        .putExtra("bbps", "subscription")
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                    EventTagger.tagRechargeEvent("bbps_selected_service_operator_screen_launch", type, context, OlaMoneyActivity.TAG)
                }
                "insurance" -> {
                    val type = RechargeTypeEnum.TYPE_INSURANCE
                    EventTagger.tagRechargeEvent("bbps_service_selected", type, context, OlaMoneyActivity.TAG)
                    EventTagger.tagRechargeEvent("bbps_fetch_billers_available_for_bbps", type, context, OlaMoneyActivity.TAG)
                    startActivity(Intent(requireActivity(), BBPSActivity::class.java)
                        .putExtra("recharge_type", type)
                        .putExtra("bbps", "insurance")
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                    EventTagger.tagRechargeEvent("bbps_selected_service_operator_screen_launch", type, context, OlaMoneyActivity.TAG)
                }
                "hospital" -> {
                    val type = RechargeTypeEnum.TYPE_HOSPITAL
                    EventTagger.tagRechargeEvent("bbps_service_selected", type, context, OlaMoneyActivity.TAG)
                    EventTagger.tagRechargeEvent("bbps_fetch_billers_available_for_bbps", type, context, OlaMoneyActivity.TAG)
                    startActivity(Intent(requireActivity(), BBPSActivity::class.java)
                        .putExtra("recharge_type", type)
                        .putExtra("bbps", "hospital")
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                    EventTagger.tagRechargeEvent("bbps_selected_service_operator_screen_launch", type, context, OlaMoneyActivity.TAG)
                }
            }
        }
    }

    /**
     * Handles a tap on a recently paid operator. It sends the tapped Operator as the only extra,
     * "bbps_recent_transaction", with no "recharge_type", so BBPSActivity must take everything
     * from that object. The same clear-top and single-top flags as service launches apply.
     */
    private val operatorClickListener = object : OperatorRecyclerAdapter.OperatorClickListener {
        override fun onItemClick(view: View?, `object`: Operator?) {
            startActivity(Intent(requireActivity(), BBPSActivity::class.java)
                .putExtra("bbps_recent_transaction", `object`)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
        }
    }

    /**
     * On every resume, when the session says this is the cabs app and appStatus is true, it marks
     * cabsAppActive and starts a biometric prompt with this fragment as callback. Otherwise the
     * flag keeps the false set in onCreateView.
     */
    override fun onResume() {
        super.onResume()
        Log.e("getIntent", " : onresume" + OlaMoneyDashboard.sFromNavigationBar)
        Log.e("getIntent", "getActivity() instanceof service" + (activity is OlaMoneyActivity))
        // Any exception from the session or the authentication setup is logged and swallowed, so
        // resume itself never fails because of this block.
        try {
            if (OMSessionInfo.getInstance().isThisCabsApp) {
                val appStatus = OMSessionInfo.getInstance().appStatus
                if (appStatus) {
                    Log.e("olamoney", "getIntent__12ooooo")
                    cabsAppActive = true
                    BiometricAuthManager(requireActivity(), this).authenticateFragment(this)
                }
            }
        } catch (e: Exception) {
            Log.e("getIntent", e.toString())
        }
    }

    /**
     * Returns early when the fragment is detached, because requireContext would throw. A dialog
     * that is already showing is dismissed and replaced. A stored dialog that is not showing is
     * reused as it is, keeping its original message. A new dialog with an empty or null title uses
     * the default progress message.
     */
    private fun showAlertDialog(title: String?) {
        if (!isAdded) return
        if (alertDialog != null && alertDialog?.isShowing == true) {
            alertDialog?.dismiss()
            alertDialog = null
        }
        if (alertDialog == null) {
            alertDialog = LollipopAlertDialog.showProgressDialog(
                requireContext(),
                if (TextUtils.isEmpty(title)) getString(R.string.progress_dialog_message) else title
            )
        }
        // The dialog cannot be closed by back or by touching outside; only code dismisses it.
        alertDialog?.show()
        alertDialog?.setCancelable(false)
        alertDialog?.setCanceledOnTouchOutside(false)
    }

    /**
     * Only logs the current cabsAppActive value; success changes no state and navigates nowhere.
     */
    override fun onAuthenticationSucceeded() {
        Log.e("getIntent", " : onAuthenticationSuccess$cabsAppActive")
    }

    override fun onAuthenticationFailed() {
    }

    override fun onAuthenticationError(errorCode: Int, errorMessage: CharSequence) {
    }

    /**
     * Static state shared by every instance of this fragment.
     */
    companion object {
        /**
         * Exposed to Java as a plain static field; onCreateView resets it to false and onResume
         * sets it to true when the cabs-app conditions hold.
         */
        @JvmField
        var cabsAppActive = false
        val logTag: String = "BBPSServicesFragment"
        /**
         * Count passed to fetchRecentTransactions together with FILTER_ALL in onViewCreated.
         */
        private const val MAX_RECENT_ITEMS = 5
        private const val FILTER_ALL = "ALL"
    }
}
