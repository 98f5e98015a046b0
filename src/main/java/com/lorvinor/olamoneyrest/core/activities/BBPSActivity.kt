/*
 * Hosts a bill-payment flow inside one navigation host, picking the graph's start screen from
 * launch extras and then driving navigation from a shared BillPaymentViewModel. onCreate inflates
 * the graph, observes the view model's action LiveData and calls handleIntent. handleIntent either
 * jumps straight to a fetch or manual bill screen for a passed operator, or runs the action
 * blocker and, once it allows, configureFromIntent. The exposed operator and list listeners update
 * the view model and pop back to the start screen, while back presses, payment results and
 * permission results arrive through overridden callbacks. onCreate must set mBaseView and
 * mBBPSNavGraph before any of these run.
 */
package com.lorvinor.olamoneyrest.core.activities

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavDestination
import androidx.navigation.NavGraph
import androidx.navigation.Navigation
import com.lorvinor.olamoneyrest.LayoutIds
import com.lorvinor.olamoneyrest.StyleResourceIds
import com.lorvinor.olamoneyrest.ViewIds
import com.lorvinor.olamoneyrest.core.adapters.ListPicker
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback
import com.lorvinor.olamoneyrest.core.fragments.LowBalanceAlertDialogFragment
import com.lorvinor.olamoneyrest.core.viewmodel.BillPaymentViewModel
import com.lorvinor.olamoneyrest.core.widgets.BBPSFlowWidget
import com.lorvinor.olamoneyrest.models.BlockDetail
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum
import com.lorvinor.olamoneyrest.models.VolleyTag
import com.lorvinor.olamoneyrest.models.responses.Operator
import com.lorvinor.olamoneyrest.models.responses.OlaResponse
import com.lorvinor.olamoneyrest.utils.AbstractActionBlocker
import com.lorvinor.olamoneyrest.utils.OMSessionInfo
import com.lorvinor.olamoneyrest.utils.OlaClientHelper
import com.lorvinor.olamoneyrest.utils.OlaLog
import com.lorvinor.olamoneyrest.utils.PermissionUtil
import com.lorvinor.olamoneyrest.utils.UtilityPaymentController
import com.lorvinor.olamoneyrest.utils.Utils
import java.util.UUID

class BBPSActivity : BaseOMActivity(), UtilityPaymentController.ParentActivityProvider {

    /**
     * Nav host container passed to every Navigation.findNavController call, so it must be assigned
     * in onCreate before any listener or callback fires.
     */
    lateinit var mBaseView: FragmentContainerView
    /**
     * Inflated once in onCreate; start-destination changes are made on this object and only take
     * effect when it is reassigned to the controller's graph.
     */
    private lateinit var mBBPSNavGraph: NavGraph
    /**
     * Starts as true, but handleIntent and configureFromIntent both overwrite it from the
     * "kyc_shown" extra, which defaults to false when missing.
     */
    private var kycShown: Boolean = true
    /**
     * A null value is handled like TYPE_MOBILE_BILL by operatorListener, but falls to the
     * dthFragment default in configureFromIntent.
     */
    private var rechargeType: RechargeTypeEnum? = null
    private var BBPSData: String? = null
    private lateinit var mViewModel: BillPaymentViewModel
    /**
     * Stays null until setPermissionCallback is called; while null, permission results are
     * dropped.
     */
    private var callback: PermissionUtil.PermissionCallback? = null
    /**
     * Back-press counter for the payment result screen: at 0 a press shows a toast, at 1 it leaves
     * to OlaMoneyActivity; every other exit branch resets it to 0.
     */
    private var backCount = 0

    /**
     * Reached through setBillFromSession after the post-payment fetch answers, or straight away
     * for users not signed up from India.
     */
    private fun setBillAmount(amount: Double) {
        mViewModel.resetAction(ViewIds.paymentResultFragment)
    }

    /**
     * Used only when KYC was not shown: handleIntent applies the block, and onBlockStateChanged
     * decides whether the flow continues.
     */
    private val actionBlocker: AbstractActionBlocker = object :
        AbstractActionBlocker() {
        override fun onBlocked(blockDetail: BlockDetail?) {
            // blockDetail is asserted non-null, so a null detail throws here. 303 is the request
            // code that onActivityResult answers by rechecking the block.
            Utils.launchAction(
                this@BBPSActivity,
                null,
                blockDetail!!.action,
                Utils.buildActionParams(blockDetail.attr, UUID.randomUUID().toString()),
                303
            )
        }

        override fun onClick(v: View?) {
            TODO("Not yet implemented")
        }

        override fun onBlockStateChanged(proceed: Boolean, requestType: String?) {
            // On proceed the graph is configured from the intent; otherwise the activity closes
            // without showing any screen.
            if (proceed) configureFromIntent() else finish()
        }
    }

    private fun handleIntent() {
        intent?.let {
            // API 33 and up uses the typed lookup; older versions use the untyped one with a safe
            // cast, so a parcelable of another type gives null instead of throwing.
            val selectedOperator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelableExtra(
                    "bbps_recent_transaction",
                    Operator::class.java
                )
            } else {
                @Suppress("DEPRECATION")
                it.getParcelableExtra<Parcelable>("bbps_recent_transaction") as? Operator
            }
            Log.d("BBPSActivity", "Selected Operator: $selectedOperator")
            selectedOperator?.let {
                mViewModel.selectOperator(it)
                // Setting this makes a back press on fetchBillFragment finish the activity instead
                // of navigating up, as handled in exitActivity.
                mViewModel.subscriptionsReady = true
                // For example, an operator whose supportsFetchBill() is false starts on
                // manualBillFragment; any other operator starts on fetchBillFragment.
                val startId = if (!it.supportsFetchBill()) {
                    ViewIds.manualBillFragment
                } else {
                    ViewIds.fetchBillFragment
                }
                Log.d("BBPSActivity", "Setting start destination to: $startId")
                mBBPSNavGraph.setStartDestination(startId)
                // Reassigning the graph makes the controller rebuild its stack from the new start
                // destination.
                Navigation.findNavController(mBaseView).graph = mBBPSNavGraph
                // let is inline, so this returns from handleIntent and skips the KYC and block
                // path below.
                return
            }

            // kycShown is read from the current intent's "kyc_shown".
            kycShown = it.getBooleanExtra("kyc_shown", false)
            // When KYC was not shown, the block check runs first, and configureFromIntent only
            // runs later through onBlockStateChanged(true).
            if (!kycShown) {
                actionBlocker.applyActionBlock("service", "service")
            } else {
                configureFromIntent()
            }
        }
    }

    /**
     * Stores the chosen operator, pops back to the start destination, then decides where to go
     * from the current recharge type.
     */
    private val operatorListener = BBPSFlowWidget.OperatorSelectListener { operator ->
        mViewModel.selectedOperator = operator
        val navController = Navigation.findNavController(mBaseView)
        reloadCurrentDestination()
        when (rechargeType) {
            // After the pop, the current destination is mobileBillFragment only when it is the
            // start screen; then a fresh copy is pushed, otherwise nothing navigates.
            RechargeTypeEnum.TYPE_MOBILE_BILL, null -> {
                val entry: NavDestination? = navController.currentDestination
                if (entry?.id == ViewIds.mobileBillFragment) {
                    this.rechargeType = RechargeTypeEnum.TYPE_MOBILE_BILL
                    navController.navigate(ViewIds.mobileBillFragment)
                }
            }

            else -> {
                // Every non-null type other than mobile bill opens billerDetailsFragment above the
                // start screen.
                navController.navigate(ViewIds.billerDetailsFragment)
            }
        }
    }

    /**
     * Non-inclusive pop to the graph's start id, so everything above the start screen is removed
     * and the start screen stays on top.
     */
    fun reloadCurrentDestination() {
        val navController = Navigation.findNavController(mBaseView)
        val currentId = navController.graph.startDestinationId
        navController.popBackStack(currentId, false)
    }

    /**
     * Each Int from actionLiveData is navigated to; an id the graph does not know makes navigate
     * throw, and that is caught and logged so the activity stays open.
     */
    private val navigationObserver = Observer<Int> { action ->
        try {
            Navigation.findNavController(mBaseView).navigate(action)
        } catch (exception: Exception) {
            OlaLog.log("FragmentLaunchException", "The action provided doesn't map with any screen")
        }
    }

    /**
     * Shows a short toast and then leaves to OlaMoneyActivity; any exception from either step is
     * swallowed.
     */
    private fun showPaymentFailure() {
        try {
            Toast.makeText(this@BBPSActivity, "Payment Failed. Please Try again", Toast.LENGTH_SHORT)
                .show()
            returnToOlaMoney()
        } catch (e: Exception) {
        }
    }

    /**
     * Reads "type" and then "recharge_type". The second read overrides the first only when it is
     * present, so an intent carrying only "type" keeps that value.
     */
    private fun configureFromIntent() {
        val intent = getIntent()
        if (intent != null) {
            val rechargeType: RechargeTypeEnum? =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getSerializableExtra(
                        "type",
                        RechargeTypeEnum::class.java
                    )
                } else {
                    @Suppress("DEPRECATION")
                    intent.getSerializableExtra("type") as? RechargeTypeEnum
                }
            this.rechargeType = rechargeType
            kycShown = intent.getBooleanExtra("kyc_shown", false)
            intent.getStringExtra("providerName")
            if (!intent.getBooleanExtra("from_recent", false)) {
                intent.getBooleanExtra("from_deeplink", false)
            }
            intent.getStringExtra("number")
            intent.getStringExtra("amount")
        }
        val launchIntent = getIntent()
        if (launchIntent != null) {
            val rechargeType: RechargeTypeEnum? =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    launchIntent.getSerializableExtra(
                        "recharge_type",
                        RechargeTypeEnum::class.java
                    )
                } else {
                    @Suppress("DEPRECATION")
                    launchIntent.getSerializableExtra("recharge_type") as? RechargeTypeEnum
                }
            this.rechargeType = rechargeType ?: this.rechargeType
            BBPSData = launchIntent.getStringExtra("bbps")
        }
        // Outside the if blocks rechargeType is the property, so the view model receives the
        // merged value from both extras.
        mViewModel.rechargeType = rechargeType
        mViewModel.planType = BBPSData

        // For example, recharge_type TYPE_GAS starts on gasFragment, while null or any unlisted
        // type starts on dthFragment.
        when (rechargeType) {
            RechargeTypeEnum.TYPE_ELECTRICITY -> mBBPSNavGraph.setStartDestination(ViewIds.electricityFragment)
            RechargeTypeEnum.TYPE_GAS -> mBBPSNavGraph.setStartDestination(ViewIds.gasFragment)
            RechargeTypeEnum.TYPE_BROADBAND -> mBBPSNavGraph.setStartDestination(ViewIds.broadbandFragment)
            RechargeTypeEnum.TYPE_LANDLINE -> mBBPSNavGraph.setStartDestination(ViewIds.landlineFragment)
            RechargeTypeEnum.TYPE_WATER -> mBBPSNavGraph.setStartDestination(ViewIds.waterFragment)
            RechargeTypeEnum.TYPE_INSURANCE -> mBBPSNavGraph.setStartDestination(ViewIds.insuranceFragment)
            RechargeTypeEnum.TYPE_DTH -> mBBPSNavGraph.setStartDestination(ViewIds.dthFragment)
            RechargeTypeEnum.TYPE_MOBILE_BILL -> mBBPSNavGraph.setStartDestination(ViewIds.mobileBillFragment)
            RechargeTypeEnum.TYPE_CABLETV -> mBBPSNavGraph.setStartDestination(ViewIds.cableTvFragment)
            RechargeTypeEnum.TYPE_EDUCATION -> mBBPSNavGraph.setStartDestination(ViewIds.educationFragment)
            RechargeTypeEnum.TYPE_CREDIT_CARD -> mBBPSNavGraph.setStartDestination(ViewIds.creditCardFragment)
            RechargeTypeEnum.TYPE_FASTAG -> mBBPSNavGraph.setStartDestination(ViewIds.fastagFragment)
            RechargeTypeEnum.TYPE_HEALTH_INSURANCE -> mBBPSNavGraph.setStartDestination(ViewIds.healthInsuranceFragment)
            RechargeTypeEnum.TYPE_LIFE_INSURANCE -> mBBPSNavGraph.setStartDestination(ViewIds.lifeInsuranceFragment)
            RechargeTypeEnum.TYPE_LOAN -> mBBPSNavGraph.setStartDestination(ViewIds.loanFragment)
            RechargeTypeEnum.TYPE_LPG -> mBBPSNavGraph.setStartDestination(ViewIds.lpgFragment)
            RechargeTypeEnum.TYPE_MUNICIPAL_TAX -> mBBPSNavGraph.setStartDestination(ViewIds.municipalTaxFragment)
            RechargeTypeEnum.TYPE_MUNICIPAL_SERVICE -> mBBPSNavGraph.setStartDestination(ViewIds.municipalServiceFragment)
            RechargeTypeEnum.TYPE_SUBSCRIPTION -> mBBPSNavGraph.setStartDestination(ViewIds.subscriptionFragment)
            RechargeTypeEnum.TYPE_HOSPITAL -> mBBPSNavGraph.setStartDestination(ViewIds.hospitalFragment)
            // Prepaid leaves this flow: it sets the shared flag, opens CircleUtilityActivity and
            // finishes, though the graph assignment below still runs.
            RechargeTypeEnum.TYPE_PREPAID -> {
                FlagHolder.flag = true
                startActivity(Intent(this, CircleUtilityActivity::class.java))
                finish()
            }

            else -> mBBPSNavGraph.setStartDestination(ViewIds.dthFragment)
        }
        Navigation.findNavController(mBaseView).graph = mBBPSNavGraph
    }

    /**
     * A "state" pick sets operatorCode, a "cities" pick sets selectedOperatorId, and any other
     * list type changes nothing; every pick pops back to the start screen.
     */
    private val listListener = object : ListPicker.ItemClickListener {
        override fun onItemSelected(text: String, listType: String) {
            if (listType == "state") {
                mViewModel.operatorCode = text
            } else if (listType == "cities") {
                mViewModel.selectedOperatorId = text
            }
            mBaseView
            reloadCurrentDestination()
        }
    }

    public fun getOperatorListener(): BBPSFlowWidget.OperatorSelectListener {
        return operatorListener
    }

    public fun getListListener(): ListPicker.ItemClickListener {
        return listListener
    }

    /**
     * CLEAR_TOP brings an existing OlaMoneyActivity forward and clears activities above it, and
     * finishAffinity closes this activity and those below it with the same affinity.
     */
    fun returnToOlaMoney() {
        val intent = Intent(this, OlaMoneyActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finishAffinity()
    }

    override fun onAuthenticationError(errorCode: Int, errorMessage: CharSequence) {
    }

    /**
     * Success and failure are handled the same way: both set the bill from the session.
     */
    private val paymentCallback: OlaMoneyCallback = object : OlaMoneyCallback {
        override fun onSuccess(response: OlaResponse) {
            setBillFromSession()
        }

        override fun onFailure(response: OlaResponse) {
            setBillFromSession()
        }
    }

    fun setBillFromSession() {
        setBillAmount(OMSessionInfo.getInstance().bill)
    }

    override fun onAuthenticationFailed() {
    }

    /**
     * Inclusive pop, so fetchBillFragment itself is removed along with anything above it; if it is
     * not on the stack, nothing changes.
     */
    fun popToFirstScreen() {
        Navigation.findNavController(mBaseView).popBackStack(ViewIds.fetchBillFragment, true)
    }

    fun setPermissionCallback(callback: PermissionUtil.PermissionCallback) {
        this.callback = callback
    }

    /**
     * Back handling depends on the current screen: backToStartFragment pops to start,
     * paymentResultFragment needs two presses, fetchBillFragment finishes or navigates up, and any
     * other screen defers to the base class.
     */
    override fun exitActivity() {
        val currentDestinationId = Navigation.findNavController(mBaseView).currentDestination?.id
        if (currentDestinationId != ViewIds.backToStartFragment) {
            if (currentDestinationId != ViewIds.paymentResultFragment) {
                if (currentDestinationId != ViewIds.fetchBillFragment) {
                    backCount = 0
                    super.exitActivity()
                } else {
                    backCount = 0
                    // True only on the operator shortcut path from handleIntent, where
                    // fetchBillFragment is the start screen and there is nothing to go up to.
                    if (mViewModel.subscriptionsReady) {
                        finish()
                    } else {
                        Navigation.findNavController(mBaseView).navigateUp()
                    }
                }
            } else if (backCount == 0) {
                // First press: backCount goes from 0 to 1 with a toast; the next press takes the
                // else branch and leaves to OlaMoneyActivity.
                backCount++
                Toast.makeText(
                    this@BBPSActivity,
                    "Press back again to exit",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                backCount = 0
                returnToOlaMoney()
            }
        } else {
            backCount = 0
            reloadCurrentDestination()
        }
    }

    override fun onAuthenticationSucceeded() {
    }

    /**
     * Gives UtilityPaymentController this activity as its FragmentActivity.
     */
    override val parentActivity: FragmentActivity get() {
        return this
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a 304 result that carries RazorPay_Result is handled: false shows the failure, and
        // true starts a fetch whose callback sets the bill.
        if (requestCode == 304 && data != null && data.hasExtra("RazorPay_Result")) {
            if (!data.getBooleanExtra("RazorPay_Result", false)) {
                showPaymentFailure()
            } else {
                OlaClientHelper.fetchWithTagIfIndia(
                    OlaClient.getInstance(this),
                    this,
                    paymentCallback,
                    VolleyTag(null, LowBalanceAlertDialogFragment.TAG, null)
                )
                // For users not signed up from India, the bill is also set straight away without
                // waiting for the callback.
                if (!OMSessionInfo.getInstance().isSignedUpFromIndia) setBillFromSession()
            }
        } else if (requestCode == 303) {
            // 303 matches the action launched by the blocker, so its block state is rechecked
            // asynchronously.
            actionBlocker.checkBlockAsync(applicationContext)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activityBbps)
        mBaseView = findViewById(ViewIds.navHostFragment)
        mBBPSNavGraph = Navigation.findNavController(mBaseView).navInflater.inflate(StyleResourceIds.styleResIdA)
        mViewModel = ViewModelProvider(this)[BillPaymentViewModel::class.java]
        // Observation is tied to this activity's lifecycle, so actions are only delivered while it
        // is at least started.
        mViewModel.actionLiveData.observe(this, navigationObserver)
        // FLAG_SECURE keeps the window out of screenshots and hides its content in the recent-apps
        // view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        handleIntent()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent must come first so that getIntent() in handleIntent and configureFromIntent
        // reads the new extras.
        setIntent(intent)
        handleIntent()
    }

    override fun onPause() {
        super.onPause()
        // White while paused and transparent again in onResume, so the window background changes
        // with the lifecycle.
        getWindow().decorView.setBackgroundColor(Color.WHITE)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String?>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first requested permission is forwarded. Empty results are ignored.
        if (callback != null && permissions.isNotEmpty()) {
            PermissionUtil.handlePermissionResult(
                this,
                permissions[0],
                grantResults,
                callback!!
            )
        }
    }

    override fun onResume() {
        super.onResume()
        Log.e("Olamoney_get", "inresime")
        getWindow().decorView.setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Process-wide flag that this activity sets to true only before handing prepaid recharges to
     * CircleUtilityActivity.
     */
    object FlagHolder {
        var flag: Boolean = false
    }
}
