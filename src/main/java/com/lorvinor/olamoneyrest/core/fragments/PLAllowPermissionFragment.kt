/*
 * Shows a consent screen whose texts come from the activity-wide PLViewModel, requests the
 * permissions named in a device sync response, and on success queues a DataUtils upload and opens
 * KYCActivity. onCreateView fetches the consent texts and starts the event collector. The allow
 * button calls syncInfo, and its DeviceSyncData event is turned into the dataRequest JSON that
 * every later permission check reads, so those checks depend on that event arriving first. A
 * denial opens PLBottomSheetError, which reports back through onActivityResult; confirming it
 * opens the app settings, and returning from them re-checks the permissions.
 */
package com.lorvinor.olamoneyrest.core.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lorvinor.olamoneyrest.ViewIds
import com.lorvinor.olamoneyrest.core.KYCActivity
import com.lorvinor.olamoneyrest.core.adapters.AllowPermissionAdapter
import com.lorvinor.olamoneyrest.core.bottomsheet.PLBottomSheetError
import com.lorvinor.olamoneyrest.core.dataextraction.DataUtils
import com.lorvinor.olamoneyrest.databinding.PLBinding
import com.lorvinor.olamoneyrest.models.responses.DeviceSyncInfoResponse
import com.lorvinor.olamoneyrest.presentation.PLViewModel
import com.lorvinor.olamoneyrest.presentation.managers.PermissionManager
import com.lorvinor.olamoneyrest.presentation.managers.PermissionManagerImpl
import com.lorvinor.olamoneyrest.utils.EventTagger
import com.lorvinor.olamoneyrest.utils.OMSessionInfo
import kotlinx.coroutines.flow.collectLatest
import org.json.JSONException
import org.json.JSONObject

class PLAllowPermissionFragment : Fragment(), View.OnClickListener {

    private val TAG = PLAllowPermissionFragment::class.java.simpleName
    /**
     * Used both for the runtime permission request and for the app settings screen, so either
     * reply leads to a permission check; it must differ from ERROR_SHEET_REQUEST_CODE so
     * onActivityResult can tell the two apart.
     */
    private val PERMISSION_REQUEST_CODE = 107
    /**
     * Argument key that showErrorSheet always sets to true in the sheet's arguments.
     */
    private val IS_FROM_CAMERA_KEY = "isFromCamera"
    private val ERROR_SHEET_REQUEST_CODE = 1

    private var viewModel: PLViewModel? = null
    /**
     * Parsed device sync response, passed to every DataUtils permission and upload call; it stays
     * null until a DeviceSyncData event has been handled.
     */
    private var dataRequest: JsonObject? = null

    /**
     * Last device sync response as a JSON string, written in handleDeviceSyncInfo.
     */
    private var deviceSyncJson: String? = null
    private lateinit var allowPermissionAdapter: AllowPermissionAdapter

    private var binding: PLBinding? = null
    private var errorSheet: PLBottomSheetError? = null
    lateinit var permissionManager: PermissionManager
    /**
     * Reset to false on each view creation and set to true as soon as a result for
     * PERMISSION_REQUEST_CODE arrives.
     */
    private var permissionDenied = false


    /**
     * Returns the journey map stored in OMSessionInfo when it has at least one entry, otherwise a
     * new empty map, so callers get an empty map rather than null.
     */
    private fun getJourneyParams(): HashMap<String, String> {
        val journeyIdParameter = hashMapOf<String, String>()
        val afmJourneyIdParam: HashMap<String, String>? = OMSessionInfo.getInstance().getmAfmJourneyID()
        if (afmJourneyIdParam != null && afmJourneyIdParam.size > 0) {
            return afmJourneyIdParam
        }
        return journeyIdParameter
    }

    private fun openKycActivity() {
        val kycQueryParameter = hashMapOf<String, String>()
        val journeyQueryParameter: HashMap<String, String>? = getJourneyParams()
        // KYCActivity is opened only when a non-empty journey map is stored; with none, this
        // method does nothing and the fragment stays on screen.
        if (journeyQueryParameter != null && journeyQueryParameter.size > 0) {
            val journey: HashMap<String, String>? = OMSessionInfo.getInstance().getmAfmJourneyID()
            val targetUrl = journey?.get("action")
            val kycActivity = Intent(requireContext(), KYCActivity::class.java)
            // With CLEAR_TOP and SINGLE_TOP, an existing KYCActivity in the task has the
            // activities above it removed and gets the intent itself instead of a new instance
            // being made.
            kycActivity.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            kycActivity.putExtra("url", targetUrl)
            kycActivity.putExtra("params", journeyQueryParameter)
            kycActivity.putExtra("disable_screenshot", true)
            startActivity(kycActivity)
            // Removes this fragment from the back stack once KYC has been launched.
            fragmentManager?.popBackStack()
        }
    }

    private fun showErrorSheet() {
        // A new sheet is built on every call; the field keeps only the most recent one.
        errorSheet = PLBottomSheetError(false)
        val bundle = Bundle()
        bundle.putBoolean(IS_FROM_CAMERA_KEY, true)
        errorSheet?.arguments = bundle
        // Makes the sheet's result come back to onActivityResult under ERROR_SHEET_REQUEST_CODE.
        errorSheet?.setTargetFragment(this, ERROR_SHEET_REQUEST_CODE)
        errorSheet?.show(requireActivity().supportFragmentManager, "Data")
    }

    private fun handleDeviceSyncInfo(response: DeviceSyncInfoResponse) {
        val gson = Gson()
        val json = gson.toJson(response)
        // The Gson output is parsed again with org.json; on a JSONException the error is only
        // printed and no permission request is made.
        try {
            val objectRes = JSONObject(json)
            deviceSyncJson = objectRes.toString()
            readDeviceData(objectRes.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun setClickListeners() {
        binding?.iconImage?.setOnClickListener(this)
        binding?.submitButton?.setOnClickListener(this)
    }

    @SuppressLint("NewApi")
    private fun setObservers() {
        // Collection is bound to the view's lifecycle and stops when the view is destroyed;
        // collectLatest cancels the handling of an event once a newer one arrives.
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            viewModel?.eventFlow?.collectLatest { event ->
                when (event) {
                    is PLViewModel.UiEvent.SmsConsentRequested -> {
                        binding?.submitButton?.startLoading()
                    }
                    is PLViewModel.UiEvent.SmsConsentData -> {
                        binding?.submitButton?.stopLoading()
                        val smsConsent = event.data
                        if (smsConsent != null) {
                            binding?.labelText?.text = smsConsent.stepId?.title
                            binding?.statusText?.text = smsConsent.stepId?.value
                            // Kotlin string concatenation writes a null title or desc as the text
                            // null.
                            binding?.amountText?.text = smsConsent.body?.title + smsConsent.body?.desc
                            // FROM_HTML_MODE_LEGACY needs API 24, which is why the NewApi lint
                            // check is suppressed on this method; the movement method set below
                            // makes links in the terms text clickable.
                            binding?.titleText?.text = Html.fromHtml(smsConsent.body?.tnc, Html.FROM_HTML_MODE_LEGACY)
                            binding?.subtitleText?.text = smsConsent.footer?.title
                            binding?.submitButton?.text = smsConsent.footer?.cta
                            binding?.titleText?.movementMethod = LinkMovementMethod.getInstance()
                            setupPermissionList(smsConsent.body?.value)
                        }
                    }
                    is PLViewModel.UiEvent.Failure -> {
                        binding?.submitButton?.stopLoading()
                    }
                    is PLViewModel.UiEvent.DeviceSyncData -> {
                        binding?.submitButton?.stopLoading()
                        // The cast throws a ClassCastException if the event carries any other
                        // type.
                        handleDeviceSyncInfo(event.data as DeviceSyncInfoResponse)
                    }
                    else -> {}
                }
            }
        }
    }

    private fun setupPermissionList(value: List<String>?) {
        if (value != null) {
            // The list is filled and shown only for two or more entries; with one entry, or none,
            // it keeps whatever visibility the layout gives it.
            if (value.size > 1) {
                binding?.itemsList?.visibility = View.VISIBLE
                allowPermissionAdapter = AllowPermissionAdapter()
                binding?.itemsList?.layoutManager = LinearLayoutManager(requireContext())
                allowPermissionAdapter.setItems(value)
                binding?.itemsList?.adapter = allowPermissionAdapter
            }
        }
    }

    /**
     * Parses the sync JSON into dataRequest and asks DataUtils to request permissions; when that
     * call returns true the status is read at once, GRANTED queues the upload and DENIED shows the
     * error sheet.
     */
    private fun readDeviceData(requestJson: String?) {
        try {
            if (!TextUtils.isEmpty(requestJson)) {
                dataRequest = JsonParser().parse(requestJson).asJsonObject
                if (DataUtils.requestFragmentPermissions(
                        this,
                        dataRequest,
                        PERMISSION_REQUEST_CODE
                    )
                ) {
                    val permissionStatusMap = DataUtils.getPermissionStatus(
                        requireActivity(),
                        dataRequest
                    )
                    // A status other than GRANTED or DENIED leaves the screen unchanged.
                    if ("GRANTED" == permissionStatusMap["STATUS"].asString) {
                        DataUtils.enqueueUploadTask(
                            requireContext(),
                            requireActivity().packageName,
                            dataRequest
                        )
                    } else if ("DENIED" == permissionStatusMap["STATUS"].asString) {
                        showErrorSheet()
                    }
                }
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Any status other than GRANTED shows the error sheet; on GRANTED the upload is queued, two
     * analytics events are sent and KYC is opened.
     */
    fun checkPermissionsAndProceed() {
        val permissionStatusMap = DataUtils.getPermissionStatus(requireActivity(), dataRequest)
        if ("GRANTED" == permissionStatusMap["STATUS"].asString) {
            DataUtils.enqueueUploadTask(requireContext(), requireActivity().packageName, dataRequest)
            EventTagger.trackFlowEvent("pl_reg_SMS_prmsn_grntd", "", "", requireContext(), TAG)
            EventTagger.trackFlowEvent("pl_reg_device_prmsn_grntd", "", "", requireContext(), TAG)
            openKycActivity()
        } else {
            showErrorSheet()
        }
    }

    /**
     * Opens this app's system details screen so the user can grant permissions by hand.
     */
    fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", requireActivity().packageName, null)
        intent.data = uri
        // Because this reuses PERMISSION_REQUEST_CODE, coming back from settings runs
        // checkPermissionsAndProceed whatever the result code is.
        startActivityForResult(intent, PERMISSION_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // The error sheet confirms with RESULT_OK to send the user to the app settings;
        // returning from the settings screen re-checks the permissions.
        if (requestCode == ERROR_SHEET_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                openAppSettings()
            }
        } else if (requestCode == PERMISSION_REQUEST_CODE) {
            checkPermissionsAndProceed()
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == ViewIds.backIcon) {
            requireActivity().supportFragmentManager.popBackStack()
            requireActivity().supportFragmentManager.backStackEntryCount
            // Runs the pending pop right away instead of on the next frame.
            requireActivity().supportFragmentManager.executePendingTransactions()
        } else if (v?.id == ViewIds.allowPermissionButton) {
            // If no journey id is stored, syncInfo receives an empty string.
            val journeyId: String? = OMSessionInfo.getInstance().getmAfmJourneyID()?.get("Journey-Id")
            EventTagger.trackFlowEvent("pl_reg_allow_permisiion_clicked", "", "", requireContext(), TAG)
            viewModel?.syncInfo(requireContext(), journeyId.orEmpty())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = PLBinding.inflate(inflater, container, false)
        binding?.lifecycleOwner = this
        binding?.executePendingBindings()
        // Scoped to the activity, so the same PLViewModel instance is shared with other fragments
        // of that activity.
        viewModel = ViewModelProvider(requireActivity()).get(PLViewModel::class.java)
        permissionManager = PermissionManagerImpl(requireContext())
        // The consent data comes back as events handled by the collector that setObservers starts.
        viewModel?.fetchSmsConsent()
        setObservers()
        permissionDenied = false
        EventTagger.trackFlowEvent("pl_reg_SMS_PageView", "", "", requireContext(), TAG)
        return binding?.root
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_CODE) {
            permissionDenied = true
            // DataUtils combines the granted and denied results with dataRequest into a single
            // STATUS value.
            val permissionStatus: JsonObject = DataUtils.buildPermissionResult(
                requireActivity(),
                dataRequest,
                permissions,
                grantResults
            )
            // GRANTED goes through the full check that queues the upload and opens KYC; DENIED or
            // REJECTED shows the error sheet; any other status does nothing.
            if ("GRANTED" == permissionStatus["STATUS"].asString) {
                checkPermissionsAndProceed()
            } else if ("DENIED" == permissionStatus["STATUS"].asString || "REJECTED" == permissionStatus["STATUS"].asString) {
                if (permissionDenied) {
                    showErrorSheet()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    @SuppressLint("FragmentLiveDataObserve")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are attached here, after onCreateView has inflated the binding they use.
        setClickListeners()
    }
}
