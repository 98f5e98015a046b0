/*
 * Shows the receipt screen after a bill payment, using the BillPaymentViewModel shared with the
 * host activity. onCreateView fills the summary and transaction id text from that view model.
 * onViewCreated plays a sound, wires the buttons and observes receiptLiveData before asking the
 * view model to fetch the receipt, so the result arrives at handleResponse. All four buttons share
 * one listener that records an analytics event and then downloads the invoice, leaves through the
 * host activity, or resets the view model's action. Below Android Q the download waits for the
 * storage permission callback; from Q onward it starts at once.
 */
package com.lorvinor.olamoneyrest.core.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.snackbar.Snackbar
import com.lorvinor.olamoneyrest.StringIds
import com.lorvinor.olamoneyrest.StringResourceIds
import com.lorvinor.olamoneyrest.ViewIds
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity
import com.lorvinor.olamoneyrest.core.activities.CircleUtilityActivity
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity
import com.lorvinor.olamoneyrest.core.viewmodel.BillPaymentViewModel
import com.lorvinor.olamoneyrest.databinding.BillReceiptBinding
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.responses.BillReceiptResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.utils.BBPSUtils
import com.lorvinor.olamoneyrest.utils.EventTagger
import com.lorvinor.olamoneyrest.utils.OlaMoneyDownloadService

class ReceiptFragment : Fragment() {

    private lateinit var mDataBinding: BillReceiptBinding
    /**
     * Set only by onReceiptLoaded after a successful fetch, so reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var receiptResponse: BillReceiptResponse
    lateinit var mFileCreatorLauncher: ActivityResultLauncher<String>
    lateinit var mStoragePermissionLauncher: ActivityResultLauncher<String>
    lateinit var mViewModel: BillPaymentViewModel
    /**
     * The same value is given when creating the file creator launcher and when starting the
     * download, so both calls use one code.
     */
    private val requestCode = 101

    /**
     * Kept as one field so the same observer instance is registered with receiptLiveData each time
     * the view is created.
     */
    private val networkStatusObserver =
        Observer<OneTimeEvent<NetworkStatus<BillReceiptResponse>>> {
            handleResponse(it)
        }


    private fun downloadInvoice() {
        mViewModel.startDownloadingReceipt(requireContext(), mFileCreatorLauncher, requestCode, "OlaInvoice.pdf")
    }

    private fun fetchReceipt() {
        mViewModel.fetchReceipt()
    }

    /**
     * Non-null only between onViewCreated and onDestroyView.
     */
    private var mediaPlayer: MediaPlayer? = null

    private val completedStatus = "completed"
    private val pendingStatus = "Pending"
    private val failedStatus = "failed"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        try {
            mDataBinding = BillReceiptBinding.inflate(inflater, container, false)
            // Scoped to the host activity, so this reads the same instance, including lastAmount
            // and paymentResponse, as any other fragment of that activity.
            mViewModel = ViewModelProvider(requireActivity()).get(BillPaymentViewModel::class.java)
            mDataBinding.lifecycleOwner = this
            mDataBinding.executePendingBindings()

            // set information on receipt
            mDataBinding.receiptSummaryText.text = String.format(
                resources.getString(StringIds.receiptSummaryFormat),
                mViewModel.getRechargeTypeName(),
                resources.getString(StringIds.currencySymbol) + mViewModel.lastAmount
            )
            // The second format argument joins the currency symbol and the amount, so a symbol of
            // "₹" and a lastAmount of 250 give "₹250".
            mDataBinding.transactionIdText.text = String.format(
                resources.getString(StringIds.transactionIdFormat),
                mViewModel.paymentResponse?.transactionId
            )
        } catch (er: Exception) {
            Log.e("ReceiptFragment", "Failed to set up receipt view", er)
            // Rethrows only when inflation itself failed and there is no view to return; a failure
            // while setting text is logged, and the inflated view is still returned.
            if (!::mDataBinding.isInitialized) throw er
        }
        return mDataBinding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both launchers are registered here because activity result launchers must be registered
        // before the fragment reaches the started state.
        mFileCreatorLauncher = OlaMoneyDownloadService.createFileCreatorLauncher(this, requestCode)
        mStoragePermissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            handlePermissionResult(isGranted)
        }
    }

    private val clickListener = View.OnClickListener { view ->
        handleClick(view)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releasing the player frees its native resources; clearing the field makes later
        // null-safe calls do nothing.
        mediaPlayer?.release()
        mediaPlayer = null
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val aftermath = StringResourceIds.stringResId
        // MediaPlayer.create returns null when the player cannot be created, so the safe call
        // below skips playback in that case.
        mediaPlayer = MediaPlayer.create(context, aftermath)
        mediaPlayer?.start()

        bindClickListeners()
        // The observer is bound to the view's lifecycle and registered before the fetch, so the
        // result is delivered and observation stops when the view is destroyed.
        mViewModel.receiptLiveData.observe(viewLifecycleOwner, networkStatusObserver)
        fetchReceipt()
    }


    private fun handleClick(view: View?) {
        val def = view?.id
        when (def) {
            ViewIds.downloadReceipt -> {
                // send bbps event for download receipt clicked
                EventTagger.trackBbpsServiceEvent(
                    "bbps_success_screen_download_receipt_clicked",
                    mViewModel.rechargeType,
                    context,
                    OlaMoneyActivity.TAG
                )
                // ask for storage permission, the receipt is downloaded once it is granted
                context?.let {
                    // On versions where the file creator needs no storage permission the
                    // download starts here; otherwise the file is saved from
                    // handlePermissionResult once the permission is granted. The context check
                    // skips the request while the fragment is detached.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        downloadInvoice()
                    } else {
                        mStoragePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    }
                }
            }

            ViewIds.done -> {
                // send bbps event for on done clicked
                EventTagger.trackBbpsServiceEvent(
                    "bbps_success_screen_done_clicked",
                    mViewModel.rechargeType,
                    context,
                    OlaMoneyActivity.TAG
                )
                // on done clicked
                // return to olamoney
                val tag = activity;
                // Any host other than these two activity types ignores the click.
                when (tag) {
                    is BBPSActivity -> {
                        tag.returnToOlaMoney()
                    }

                    is CircleUtilityActivity -> {
                        tag.navigateToOlaMoney()

                    }
                }
            }

            ViewIds.close -> {
                // send bbps event for on close clicked
                EventTagger.trackBbpsServiceEvent(
                    "bbps_success_screen_close_clicked",
                    mViewModel.rechargeType,
                    context,
                    OlaMoneyActivity.TAG
                )
                // on close clicked
                // return to olamoney
                when (val tag = activity) {
                    is BBPSActivity -> {
                        tag.returnToOlaMoney()
                    }

                    is CircleUtilityActivity -> {
                        tag.navigateToOlaMoney()

                    }
                }
            }

            ViewIds.statusAction -> {
                val tag = activity
                // The view model's action is reset only when the host is one of the two payment
                // activities.
                if (tag is BBPSActivity || tag is CircleUtilityActivity) {
                    mViewModel.resetAction(ViewIds.resetDestination)
                }
            }
        }
    }

    private fun handleResponse(networkStatus: OneTimeEvent<NetworkStatus<BillReceiptResponse>>) {
        // Acts only when contentIfNotHandled yields a value; a null result skips handling
        // entirely.
        networkStatus.contentIfNotHandled?.let { response ->
            when (response) {
                is NetworkStatus.Success -> {

                    onReceiptLoaded(response.body)
                }

                is NetworkStatus.Error -> {
                    // When error is null, the sheet is shown with a null header and a null
                    // message.
                    val errorMessage = response.error
                    // show error message inside activity
                    BBPSUtils.showErrorBottomSheet(context, errorMessage?.header, errorMessage?.message)
                }

                else -> {}
            }
        }
    }


    private fun handlePermissionResult(granted: Boolean) {
        if (granted) {
            downloadInvoice()
        } else {
            // This uses the binding root, so the view must still be inflated when the permission
            // result arrives.
            Snackbar.make(mDataBinding.root, getString(StringIds.storagePermissionDenied), Snackbar.LENGTH_SHORT).show()
        }
    }

    @SuppressLint("FragmentLiveDataObserve")
    private fun bindClickListeners() {
        val view = when (activity) {
            is BBPSActivity -> {
                (activity as BBPSActivity)
            }
            is CircleUtilityActivity -> {
                (activity as CircleUtilityActivity)
            }
            else -> {null}
        }

        // Each button passes the same listener, and handleClick tells them apart by view id.
        mDataBinding.downloadReceiptButton.setOnClickListener(clickListener)
        mDataBinding.doneButton.setOnClickListener(clickListener)
        mDataBinding.statusActionButton.setOnClickListener(clickListener)
        mDataBinding.closeButton.setOnClickListener(clickListener)
    }


    private fun onReceiptLoaded(receipt: BillReceiptResponse?) {
        // A null receipt leaves receiptResponse as it was.
        receipt?.let {
            it.amountData
            receiptResponse = it
        }
    }
}
