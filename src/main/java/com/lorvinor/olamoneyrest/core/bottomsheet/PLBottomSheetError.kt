/*
 * Shows an error bottom sheet whose subtitle and action texts depend on the retryEnabled
 * constructor flag, and whose title, labelled as cancel, leads to the app settings. onCreateView
 * binds the activity-scoped PLViewModel and starts observing smsConsentLoading; onViewCreated then
 * wires the title click. A title tap and any value from the observer both dismiss the sheet and
 * call openAppSettings, on the target fragment or on a CameraActivity.
 */
package com.lorvinor.olamoneyrest.core.bottomsheet

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.fragments.PLAllowPermissionFragment
import com.lorvinor.olamoneyrest.databinding.PLListBinding
import com.lorvinor.olamoneyrest.kyc.CameraActivity
import com.lorvinor.olamoneyrest.presentation.PLViewModel

class PLBottomSheetError(retryEnabled: Boolean) : BottomSheetDialogFragment(), View.OnClickListener {

    private var viewModel: PLViewModel? = null
    private lateinit var dataBinding: PLListBinding
    private var retryEnabled = false

    init {
        this.retryEnabled = retryEnabled
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dataBinding!!.title.setOnClickListener(this)
    }

    /**
     * The emitted value is ignored: true and false both dismiss the sheet and open settings.
     */
    private val permissionObserver: Observer<Boolean> = Observer<Boolean> { aBoolean: Boolean -> onPermissionResult(aBoolean) }

    private fun onPermissionResult(aBoolean: Boolean) {
        // The target fragment is checked first; the second branch covers a CameraActivity target.
        if (targetFragment is PLAllowPermissionFragment) {
            dialog?.dismiss()
            (targetFragment as PLAllowPermissionFragment).openAppSettings()
        } else if ((targetFragment as Any?) is CameraActivity) {
            dialog?.dismiss()
            (targetFragment as CameraActivity).openAppSettings()
        }
    }

    private fun observePermission() {
        if (viewModel != null) {
            // Observed with the sheet's view lifecycle, so the observer goes with the sheet's view.
            viewModel!!.smsConsentLoading?.observe(viewLifecycleOwner, permissionObserver)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Unlike onPermissionResult, the fallback checks the host activity rather than the
            // target fragment.
            R.id.title -> if (targetFragment is PLAllowPermissionFragment) {
                dialog?.dismiss()
                (targetFragment as PLAllowPermissionFragment).openAppSettings()
            } else {
                val activity: FragmentActivity = requireActivity()
                if (activity is CameraActivity) {
                    dialog?.dismiss()
                    (activity as CameraActivity).openAppSettings()
                }
            }
        }
    }

    @SuppressLint("StringFormatMatches")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return try {
            dataBinding = PLListBinding.inflate(inflater, container, false)
            val activity: FragmentActivity = requireActivity()
            viewModel = ViewModelProvider(activity).get(PLViewModel::class.java)
            dataBinding!!.setViewModel(viewModel)
            // The fragment itself, not its view, is the binding's lifecycle owner.
            dataBinding!!.setLifecycleOwner(this)
            // Applies the view model binding at once instead of on the next frame.
            dataBinding!!.executePendingBindings()
            dialog?.setCanceledOnTouchOutside(false)
            // True shows the try-another texts, false the re-enter texts.
            if (retryEnabled) {
                dataBinding!!.subtitle.text = resources.getString(R.string.title_try_another)
                dataBinding!!.action.text = resources.getString(R.string.body_try_another)
            } else {
                dataBinding!!.subtitle.text = resources.getString(R.string.title_re_enter)
                dataBinding!!.action.text = resources.getString(R.string.body_re_enter)
            }
            dataBinding!!.title.text = resources.getString(R.string.button_cancel)
            // Called last, once the view model has been fetched; with a null view model nothing is
            // observed.
            observePermission()
            dataBinding!!.root
        } catch (e: Exception) {
            // Any setup exception is logged under the tag "Exception: " and the binding's root is
            // still returned.
            Log.e("Exception: ", e.message.toString())
            dataBinding!!.root
        }
    }
}
