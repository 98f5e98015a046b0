/*
 * Opens the transaction complaint flow after an action-block check passes. onCreate copies the
 * intent extras into the view model, starts observing its destination ids and then runs
 * checkAndNavigate. If navigation is not yet ready, the blocker takes over. A block launches
 * another action for a result, and a state change either loads the navigation graph or closes the
 * activity. Once the graph is set, each id the view model emits is navigated to, and failures are
 * only logged.
 */
package com.lorvinor.olamoneyrest.core.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.navigation.NavController
import com.lorvinor.olamoneyrest.LayoutIds
import com.lorvinor.olamoneyrest.StyleResourceIds
import com.lorvinor.olamoneyrest.ViewIds
import com.lorvinor.olamoneyrest.core.viewmodel.RegisterComplaintViewModel
import com.lorvinor.olamoneyrest.models.BlockDetail
import com.lorvinor.olamoneyrest.utils.AbstractActionBlocker
import com.lorvinor.olamoneyrest.utils.OlaLog
import com.lorvinor.olamoneyrest.utils.Utils
import java.util.UUID

class TransactionComplaintActivity : AppCompatActivity() {

    lateinit var navController: NavController
    lateinit var mViewModel: RegisterComplaintViewModel
    lateinit var mContainer: FrameLayout
    /**
     * While this stays false, each check goes through the action blocker rather than navigating
     * directly.
     */
    private var navigationReady = false

    private val actionBlocker = object : AbstractActionBlocker() {
        override fun onClick(v: View?) {}
        // blockDetail is dereferenced with !!, so a null value throws. The attributes are sent
        // with a fresh random request id, under request code 303.
        override fun onBlocked(blockDetail: BlockDetail?) {
            Utils.startActionForResult(
                this@TransactionComplaintActivity,
                null,
                blockDetail!!.action,
                Utils.addRequestId(
                    blockDetail.attr, UUID.randomUUID().toString()
                ),
                303
            )
        }

        // true loads the navigation graph and false ends the activity, so no complaint screen
        // appears without a positive block state.
        override fun onBlockStateChanged(status: Boolean, action: String?) {
            if (status) navigate()
            else
                finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_transaction_complaint)

        mViewModel = ViewModelProvider(this).get(RegisterComplaintViewModel::class.java)
        mContainer = findViewById(ViewIds.fragment_container)

        val intent = intent
        // A missing extra becomes "UNKNOWN", so the view model fields are never null.
        intent?.let {
            mViewModel.category =
                intent.getStringExtra("uniqueBillId") ?:"UNKNOWN"
            mViewModel.complaintNumber =
                intent.getStringExtra("paymentRefNo")?: "UNKNOWN"
            mViewModel.status = intent.getStringExtra("transaction_id")?: "UNKNOWN"
            mViewModel.description =
                intent.getStringExtra("operator_id")?: "UNKNOWN"
        }
        // The observer is registered before the gate runs, so ids the view model emits after the
        // graph is set can be navigated to.
        mViewModel.actionLiveData.observe(this, navigationObserver)
        checkAndNavigate()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls see the new intent. Only the gate is rerun here;
        // the view model fields keep the values read in onCreate.
        setIntent(intent)
        checkAndNavigate()
    }

    private fun checkAndNavigate() {
        if (navigationReady) {
            navigate()
        } else {
            actionBlocker.applyActionBlock(
                "service",
                "service"
            )
        }
    }

    private fun navigate() {
        // Setting the graph moves the controller to the graph's start destination. It is the first
        // place navController is assigned, so reading it earlier throws.
        navController = Navigation.findNavController(mContainer)
            .apply { setGraph(StyleResourceIds.transaction_complaint_graph) }
    }

    private val navigationObserver = object : Observer<Int> {
        override fun onChanged(t: Int) {
            navigateTo(t)
        }

        fun navigateTo(destinationId: Int) {

            try {
                // This throws if no controller is attached to the container, or if the id is not
                // reachable from the current destination. Either way the exception is only logged
                // and the screen stays where it is.
                Navigation.findNavController(mContainer).navigate(destinationId)
            } catch (exception: Exception) {
                OlaLog.logInfo(
                    "FragmentChangeException", "The action is not found from " +
                            "current " + "destination"
                )
            }
        }
    }
}
