/*
 * Base screen for one bill-payment service that lists its operators and the operators paid
 * recently, with subclasses supplying the service's texts, icon, fast-tag link flag, operator
 * fetch and selection listener. onCreateView binds the views and takes the activity-scoped
 * BillPaymentViewModel. onViewCreated subscribes to the view model's operator-status and
 * recent-transaction streams and requests recent transactions, and onResume shows a spinner and
 * calls loadOperators. The two handlers turn each one-time event into a list adapter, an error
 * sheet or the spinner. Tapping a recently paid operator stores it in the view model and navigates
 * by whether it supports bill fetching, while one progress dialog and one error sheet held in
 * fields are replaced or dismissed as events arrive.
 */
package com.lorvinor.olamoneyrest.core.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorvinor.olamoneyrest.ResourceIdTable
import com.lorvinor.olamoneyrest.LayoutIds
import com.lorvinor.olamoneyrest.StringIds
import com.lorvinor.olamoneyrest.StyleRes
import com.lorvinor.olamoneyrest.ViewIds
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity
import com.lorvinor.olamoneyrest.core.adapters.OperatorAdapter
import com.lorvinor.olamoneyrest.core.adapters.OperatorRecyclerAdapter
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient
import com.lorvinor.olamoneyrest.core.viewmodel.BillPaymentViewModel
import com.lorvinor.olamoneyrest.core.widgets.BBPSFlowWidget
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton
import com.lorvinor.olamoneyrest.database.OlaMoneyDB
import com.lorvinor.olamoneyrest.kyc.CommonUtils
import com.lorvinor.olamoneyrest.models.BottomSheetViewBuilder
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.Operator
import com.lorvinor.olamoneyrest.utils.EventTagger
import com.lorvinor.olamoneyrest.utils.LollipopAlertDialog
import com.lorvinor.olamoneyrest.utils.OMSessionInfo
import com.lorvinor.olamoneyrest.utils.Utils

import java.lang.ref.WeakReference

/**
 * The abstract hooks are called at fixed points: getHeaderText, getServiceName, getIconResource
 * and shouldShowFindFastTag while the view is built; loadOperators on every resume;
 * getOperatorListener each time a non-empty operator list is shown.
 */
abstract class UtilityBBSFragment : Fragment(), View.OnClickListener {

    lateinit var rvRecyclerView: RecyclerView
    lateinit var mLinearLayoutRecentlyPaid: LinearLayout
    lateinit var mHeader: AppCompatTextView
    lateinit var recentlyPaidText: TextView
    lateinit var mTitle: AppCompatTextView
    lateinit var mIcon: AppCompatImageView
    lateinit var mFindFastTag: AppCompatTextView
    lateinit var mSearchOperator: AppCompatEditText
    lateinit var mOperatorRecyclerView: RecyclerView
    lateinit var mToolbar: Toolbar
    lateinit var mViewModel: BillPaymentViewModel
    lateinit var sessionInfo: OMSessionInfo
    lateinit var bbpsImage: AppCompatImageView
    lateinit var mNothingToShowLayout: View
    private var rootView: View? = null
    /**
     * The single loading spinner; showLoadingDialog replaces it, the observers and error paths
     * dismiss it, and onDestroyView clears it.
     */
    private var progressDialog: AlertDialog? = null
    private var database: OlaMoneyDB? = null
    /**
     * The error sheet currently shown, if any; showErrorSheet dismisses it before building a new
     * one, so at most one is kept here.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null
    abstract fun getHeaderText(): String
    abstract fun getServiceName(): String?
    abstract fun loadOperators()
    abstract fun getOperatorListener(): BBPSFlowWidget.OperatorSelectListener?
    abstract fun getIconResource(): Int
    abstract fun shouldShowFindFastTag(): Boolean

    private val operatorsObserver : Observer<OneTimeEvent<NetworkStatus<List<Operator>>>> =
        Observer {
            handleOperatorsEvent(it)
        }

    private fun handleOperatorsEvent(event : OneTimeEvent<NetworkStatus<List<Operator>>>) {
        // Any content that is neither Success nor Error, null included, falls to the last branch
        // and is treated as loading.
        val networkStatus = event.getContentIfNotHandled()
        if(networkStatus is NetworkStatus.Success){
            mOperatorRecyclerView.visibility = View.VISIBLE
            showOperators(networkStatus.body)
        } else if(networkStatus is NetworkStatus.Error ) {
            progressDialog?.dismiss()
            // Error and loading UI appear only when the session version is below 3. Otherwise an
            // error only dismisses the spinner.
            if(OlaClient.getSessionVersion() < 3) {
                // The error is logged with the current recharge type before the sheet is shown, so
                // the event carries the service that failed.
                EventTagger.tagErrorEvent(
                    "bbps_selected_service_operator_screen_error",
                    mViewModel.rechargeType,
                    networkStatus.error?.message,
                    context,
                    OlaMoneyActivity.TAG
                )
                showErrorSheet(
                    "Some Error Occured",
                    "We cant Load Operators at this moment"
                )
                // The spinner is dismissed again after the sheet is built, and the nothing-to-show
                // layout replaces the operator list.
                progressDialog?.dismiss()
                mNothingToShowLayout.visibility= View.VISIBLE
            }
        } else if(OlaClient.getSessionVersion() < 3) {
            // Hiding both the list and the nothing-to-show layout leaves only the spinner visible
            // while operators load.
            showLoadingDialog(null)
            mOperatorRecyclerView.visibility= View.GONE
            mNothingToShowLayout.visibility= View.GONE
        }

    }

    /**
     * This observer is registered against the view lifecycle, so it is removed when the view is
     * destroyed.
     */
    private val recentPaidObserver = Observer<OneTimeEvent<NetworkStatus<List<Operator>>>>{
        handleRecentPaidEvent(it)
    }

    private fun handleRecentPaidEvent(event : OneTimeEvent<NetworkStatus<List<Operator>>>) {
        val networkStatus = event.getContentIfNotHandled()
        if(networkStatus is NetworkStatus.Success){
            showRecentlyPaid(networkStatus.body)
        } else if(networkStatus is NetworkStatus.Error ) {
            if(OlaClient.getSessionVersion() < 3) {
                showErrorSheet(
                    "Error",
                    if (networkStatus.error?.message != null) networkStatus.error?.message!! else resources.getString(
                        StringIds.msg_error_recently_paid_list
                    )
                )
                progressDialog?.dismiss()
            }
        } else if(OlaClient.getSessionVersion() < 3) {
            showLoadingDialog(null)
        }

    }

    private fun showRecentlyPaid(operatorList : List<Operator>?) {
            activity?.let { activity ->
                if(operatorList != null) if (operatorList.isNotEmpty()) {
                    mLinearLayoutRecentlyPaid.visibility = View.VISIBLE
                    rvRecyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                    val resId =
                        mViewModel.rechargeType?.mIllustrationIconId ?: ResourceIdTable.default_illustration_icon

                    val recyclerAdapter = OperatorRecyclerAdapter(
                        activity,
                        operatorList,
                        operatorClickListener,
                        resId
                    )
                    rvRecyclerView.adapter = recyclerAdapter
                } else
                    mLinearLayoutRecentlyPaid.visibility = View.GONE
            }
            progressDialog?.dismiss()
    }

    private val operatorClickListener =
        object : OperatorRecyclerAdapter.OperatorClickListener {
            override fun onItemClick(view: View?, omTransaction: Operator?) {
                // The selection is stored even when it is null, but navigation only happens for a
                // non-null operator.
                mViewModel.selectOperator(omTransaction)
                omTransaction?.let {
                    // An operator without bill fetching goes to the no-fetch destination, where
                    // presumably the amount is entered directly; every other operator goes to the
                    // fetch-bill destination.
                    if(!it.supportsFetchBill()){
                        this@UtilityBBSFragment.findNavController().navigate(ViewIds.no_fetch_bill_destination)
                    } else {
                        this@UtilityBBSFragment.findNavController().navigate(ViewIds.fetch_bill_destination)
                    }
                }
            }

        }


    /**
     * A null list only dismisses the spinner. An empty list clears the list and shows the
     * nothing-to-show layout.
     */
    private fun showOperators(list: List<Operator>?) {
        activity?.let { activity ->
            list?.let {
                if(it.isNotEmpty()) {
                    mNothingToShowLayout.visibility= View.GONE
                    mOperatorRecyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
                    // The subclass's listener is passed as a weak reference, so the adapter does
                    // not keep it alive; a null listener is wrapped as is.
                    val operatorAdapter = OperatorAdapter(activity, list, RechargeTypeEnum.getIconForService(mViewModel.rechargeType), WeakReference(getOperatorListener()))
                    mOperatorRecyclerView.adapter = operatorAdapter
                } else {
                    mOperatorRecyclerView.adapter = null
                    mNothingToShowLayout.visibility= View.VISIBLE
                }
            }

        }
            progressDialog?.dismiss()
    }

    private fun setupSearchHint(){
        val serviceName = getServiceName()

        // A null service name leaves both the search hint and the view model's hints unchanged.
        serviceName?.let { serviceName ->

            mSearchOperator.hint =
                if (serviceName.contains("select", true)) {
                    // The match ignores case, so a name such as "Select your board" becomes the
                    // hint "Search your board", while "Water board" becomes "Search your Water
                    // board".
                    serviceName.replace("select", "Search", true)
                } else {
                    "Search your $serviceName"
                }

            mViewModel.detailsHint=serviceName
            // The view model keeps the final hint text, so later screens can reuse the same
            // wording.
            mViewModel.operatorHint=mSearchOperator.hint.toString()

        }


    }

    override fun onClick(view: View?) {
        when (view?.id) {
            ViewIds.utility_bbps_search -> {
                // The search field does not navigate itself; it hands the search destination to
                // the view model's reset action.
                mViewModel.resetAction(ViewIds.search_operator_destination)
                EventTagger.tagEvent(
                    "bbps_operator_list_screen_search_option_clicked",
                    mViewModel.rechargeType,
                    context,
                    OlaMoneyActivity.TAG
                )
            }
            ViewIds.find_operator_bbps -> {
                EventTagger.tagEvent(
                    "bbps_fasTag_where_to_find_clicked",
                    mViewModel.rechargeType,
                    context,
                    OlaMoneyActivity.TAG
                )
                // The sheet cannot be cancelled by back or an outside tap, so only its button
                // closes it.
                val allPlanBottomSheet = BottomSheetDialog(requireContext(), StyleRes.bottom_sheet_dialog_theme)
                val v: View = layoutInflater.inflate(LayoutIds.fastag_where_to_find_sheet, null)
                v.findViewById<ProgressButton>(ViewIds.fastag_sheet_button)
                    .setOnClickListener { view -> dismissDialogOnClick(allPlanBottomSheet, view) }

                allPlanBottomSheet.setCancelable(false)
                allPlanBottomSheet.setContentView(v)
                allPlanBottomSheet.show()

                EventTagger.tagEvent(
                    "bbps_fasTag_where_to_find_screen_launch",
                    mViewModel.rechargeType,
                    context,
                    OlaMoneyActivity.TAG
                )
            }
        }
    }

    /**
     * Closes the given sheet; the clicked view is not needed.
     */
    private fun dismissDialogOnClick(dialog: BottomSheetDialog, view: View) {
        dialog.dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Every lateinit view must be bound in the block below before the listeners and texts that
        // follow are set, or they throw on first access.
        rootView = inflater.inflate(LayoutIds.fragment_utility_bbps, container, false)

        // Scoped to the activity, so any fragment that asks the same activity gets this instance,
        // including the fetch-bill destinations reached after a selection.
        mViewModel = ViewModelProvider(requireActivity()).get(BillPaymentViewModel::class.java)
        sessionInfo = OMSessionInfo.getInstance()


        rootView?.let {
            mHeader = it.findViewById(ViewIds.utility_bbps_header)
            mTitle = it.findViewById(ViewIds.utility_bbps_title)
            mIcon = it.findViewById(ViewIds.utility_bbps_icon)
            recentlyPaidText = it.findViewById(ViewIds.tv_recently_paid)
            it.findViewById<TextView>(ViewIds.hidden_text_view).visibility = View.GONE
            mLinearLayoutRecentlyPaid = it.findViewById(ViewIds.LinearLayoutRecentlyPaid)
            rvRecyclerView = it.findViewById(ViewIds.rv_recent_transactions)
            mSearchOperator = it.findViewById(ViewIds.utility_bbps_search)
            mOperatorRecyclerView = it.findViewById(ViewIds.utility_bbps_merch_list)
            mToolbar = it.findViewById(ViewIds.utility_bbps_toolbar)
            bbpsImage = it.findViewById<AppCompatImageView>(ViewIds.bbps_image)
            mNothingToShowLayout = it.findViewById<View>(ViewIds.nothing_to_show_layout)
            mFindFastTag = it.findViewById(ViewIds.find_operator_bbps)

        }

        mToolbar.setNavigationOnClickListener(this)
        mSearchOperator.setOnClickListener(this)
        // This replaces the listener set on the toolbar two lines above, so the navigation icon
        // goes back instead of reaching onClick.
        mToolbar.setNavigationOnClickListener { view -> navigateBackOnClick(view) }

        context.let {
            mFindFastTag.visibility = View.GONE
            // The link starts hidden and becomes visible only if the subclass asks for it.
            updateFindFastTagVisibility()
            mFindFastTag.setOnClickListener(this)
        }


        mHeader.text = getHeaderText()
        mTitle.text = getServiceName()
        setupSearchHint()

        mIcon.setImageDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                getIconResource()
            )
        )
        database = OMSessionInfo.getInstance().databaseInstance
        mOperatorRecyclerView.addItemDecoration(
            DividerItemDecoration(
                mOperatorRecyclerView.context,
                RecyclerView.VERTICAL
            )
        )

        return rootView
    }

    /**
     * Public so that the subclass or host can re-evaluate the flag after the view exists; it
     * requires mFindFastTag to be bound.
     */
    fun updateFindFastTagVisibility() {
        if (shouldShowFindFastTag()) {
            mFindFastTag.visibility = View.VISIBLE
        } else {
            mFindFastTag.visibility = View.GONE
        }
    }

    private fun navigateBackOnClick(view: View) {
        requireActivity().onBackPressed()
    }


    override fun onResume() {
        super.onResume()
        Utils.onFragmentResumed(activity)
        // Each resume shows the spinner and fetches operators again; the operator observer
        // dismisses it once a result arrives.
        showLoadingDialog(null)
        loadOperators()
    }

    override fun onDestroyView() {
        // Dismissed before the view goes away, so no dialog window outlives the view.
        progressDialog?.dismiss()
        progressDialog = null
        super.onDestroyView()
    }

    @SuppressLint("FragmentLiveDataObserve")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Recent transactions are requested once per view creation, only when a recharge type is
        // set and it maps to a plan type, using the default plan id 3.
        mViewModel.operatorsStatusLiveData.observe(this, operatorsObserver)
        mViewModel.operatorsLiveData.observe(viewLifecycleOwner, recentPaidObserver)
        mViewModel.rechargeType?.let { type ->
            RechargeTypeEnum.getTypeOfPlanForRechargeTypeEnum(type)?.toString()?.let {
                mViewModel.fetchRecentTransactions(it, getDefaultPlanId())
            }
        }
    }

    private fun showErrorSheet(header: String?, message: String?) {
        // A sheet already on screen is closed first, so two error sheets never stack.
        if (bottomSheetDialog?.isShowing == true) bottomSheetDialog?.dismiss()
        val view = CommonUtils.createBottomSheetView(
            requireContext(),
            BottomSheetViewBuilder()
                .setImageResource(ResourceIdTable.error_sheet_image)
                .setHeader(if (TextUtils.isEmpty(header)) "Error Occured" else header)
                .setMessage(message)
                .setButton(resources.getString(StringIds.error_sheet_button_text), true)
        )
        // If the sheet view cannot be built, nothing is shown and the previous sheet stays
        // dismissed.
        view ?: return

        bottomSheetDialog =
          CommonUtils.createDialogWithClick(
                requireContext(),
                view,
                view.findViewById(ViewIds.bottom_sheet_button),
                { v -> dismissErrorSheet(v) },
                null
            )

        // Cancelling is turned off, so the sheet's button is the only way to close it.
        bottomSheetDialog?.setCancelable(false)
        bottomSheetDialog?.setCanceledOnTouchOutside(false)
    }

    private fun dismissErrorSheet(unused: View?) {
        bottomSheetDialog?.dismiss()
    }

    /**
     * Protected and open so that subclasses can change how loading is shown; a null or empty
     * message uses the default loading text.
     */
    protected open fun showLoadingDialog(message: String?) {
        // The nothing-to-show layout is hidden before the isAdded check, so this happens even for
        // a detached fragment.
        mNothingToShowLayout.visibility= View.GONE
        if (!isAdded) return
        // A spinner already showing is thrown away and rebuilt, so the new message always appears.
        if (progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
            progressDialog = null
        }
        if (progressDialog == null) {
            progressDialog =
                LollipopAlertDialog.showProgressDialog(
                    requireContext(),
                    if (TextUtils.isEmpty(message)) resources.getString(StringIds.default_loading_message) else message
                )
        }
        progressDialog?.show()
        // Made non-cancellable after showing, so the user cannot close the spinner while a request
        // is running.
        progressDialog?.setCancelable(false)
        progressDialog?.setCanceledOnTouchOutside(false)
    }

    companion object {
        private val TAG: String = UtilityBBSFragment::class.java.simpleName

        /**
         * Plan id passed to fetchRecentTransactions on every view creation.
         */
        private const val defaultPlanId = 3

        fun getDefaultPlanId(): Int {
            return defaultPlanId
        }
    }
}
