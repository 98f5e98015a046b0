/*
 * Shows a bottom sheet with a grid of apps for sharing a referral text, and a card that leads to
 * contact sync. The sheet must be built through create so that its arguments carry the text;
 * onViewCreated reads that text, wires up the view models and adapter, and fills the grid from the
 * installed-apps LiveData. Tapping the invite card navigates straight to contact sync when
 * READ_CONTACTS is already granted. Otherwise it shows a message dialog, and closing that dialog
 * requests the permission. The permission result then either reaches the same navigation or ends
 * in a toast.
 */
package yoda.ui.referral

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lorvinor.customer.R
import com.lorvinor.customer.databinding.ReferralBinding5
import com.lorvinor.customer.permission.PermissionController
import quanolor.clicklistener.DebounceClickListener
import yoda.rearch.BottomSheetMessageDialog
import yoda.rearch.core.MainActivityViewModel
import yoda.rearch.navigation.core.data.NavDestination
import yoda.ui.factories.ReferralViewModelFactory
import yoda.ui.referral.model.ApplyReferralCodeTemplateModel

class ShareInfoBottomDialogSheet : BottomSheetDialogFragment(), DebounceClickListener {
    lateinit var fragmentShareViaAppListDialogBinding: ReferralBinding5
    private var shareText: String? = null
    /**
     * The same permission set registers the launcher and is later passed when launching it, so the
     * two calls stay in step.
     */
    private val readSMSPermissions = PermissionController.READ_CONTACTS

    // Opens contact sync once the contacts permission is granted, otherwise asks the user to allow it
    private val contactPermissionsLauncher: ActivityResultLauncher<Array<String>> =
            PermissionController.requestPermissionsWithoutPrimer(
                    readSMSPermissions,
                    this
            ) { _, isGranted: Boolean ->
                dismiss()
                // dismiss() runs before either branch, so the sheet closes whether or not the
                // permission was granted; mainActivityVM is lateinit and is only set in
                // onViewCreated, so this path assumes the view was created with a share text.
                if (isGranted) {
                    ReferralAnalytics.trackContactSyncClick()
                    mainActivityVM.navigationPresenter.navigate(NavDestination.SYNC_AND_REFER)
                } else
                    Toast.makeText(requireContext(), getString(R.string.allow_contact), Toast.LENGTH_SHORT).show()
            }

    private lateinit var mainActivityVM: MainActivityViewModel
    lateinit var bottomMessageDialog: BottomSheetMessageDialog

    lateinit var shareInfoViewModel: ShareSheetViewModel
    lateinit var referralViewModel: ReferralViewModel

    companion object Factory {
        fun create(shareText: String): ShareInfoBottomDialogSheet {
            val frag = ShareInfoBottomDialogSheet()
            // The "SHARE_TEXT" key must match the key read in onViewCreated, or the sheet
            // dismisses itself with the empty-text error.
            frag.arguments = Bundle().apply {
                putString("SHARE_TEXT", shareText)
            }
            return frag
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.bottomSheetDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        fragmentShareViaAppListDialogBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_share_via_app_list_dialog, container, false)
        // A new message dialog is built on each view creation with the fragment's current context,
        // and deBounceOnClick reuses it.
        bottomMessageDialog = BottomSheetMessageDialog(context)
        return fragmentShareViaAppListDialogBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        arguments?.let { shareText = it.getString("SHARE_TEXT") }
        // All setup happens only when the argument holds a non-null text; otherwise the sheet
        // closes at once and shows err_empty_share_text.
        shareText?.let { text ->
            shareInfoViewModel = ViewModelProvider(this, ReferralViewModelFactory(context)).get(ShareSheetViewModel::class.java)
            mainActivityVM = ViewModelProviders.of(requireActivity()).get(MainActivityViewModel::class.java)
            referralViewModel = ViewModelProvider(requireActivity(), ReferralViewModelFactory(context)).get(ReferralViewModel::class.java)
            // Lays the share targets out four to a row.
            fragmentShareViaAppListDialogBinding.recyclerView.layoutManager = GridLayoutManager(context, 4)
            fragmentShareViaAppListDialogBinding.setViewModel(referralViewModel)
            fragmentShareViaAppListDialogBinding.setClickListener(this)
            // Picking a target dismisses the sheet; if context is null here, the adapter is null,
            // and both the observer and the RecyclerView get null.
            val shareAppAdapter = context?.let { ShareAppAdapter(it, text) { dismiss() } }

            val liveDataObserver = ContactListObserver(shareAppAdapter)
            // The fragment itself, not its view lifecycle, owns this observation.
            shareInfoViewModel.installedApps.observe(this, liveDataObserver)
            fragmentShareViaAppListDialogBinding.recyclerView.adapter = shareAppAdapter
        } ?: dismissWithToast(getString(R.string.err_empty_share_text))
    }

    private class ContactListObserver(private val adapter: ShareAppAdapter?) : Observer<List<InstalledApp>> {

        /**
         * Each emission is appended to the adapter's apps list without clearing it first.
         */
        override fun onChanged(installedApps: List<InstalledApp>) {
            adapter?.apps?.addAll(installedApps)
        }
    }

    private fun dismissWithToast(toastMessage: String) {
        dismiss()
        Toast.makeText(activity, toastMessage, Toast.LENGTH_LONG).show()
    }

    override fun deBounceOnClick(v: View) {
        // Only the find_invite_card view is handled; clicks on any other view do nothing.
        if (v.id == R.id.find_invite_card) {
            val permissionGranted = requireContext().checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS)
            if (permissionGranted == PackageManager.PERMISSION_GRANTED) {
                ReferralAnalytics.trackContactSyncClick()
                mainActivityVM.navigationPresenter.navigate(NavDestination.SYNC_AND_REFER)
                dismiss()

            } else {
                // With no template, header and description go through as null, while the CTA, URL
                // text and URL fall back to empty strings.
                val data = referralViewModel.template.value as ApplyReferralCodeTemplateModel?
                bottomMessageDialog.showImageMessage(data?.contactSyncBlock?.getHeader(), data?.contactSyncBlock?.getDesc(), data?.contactSyncBlock?.getCtaText()
                        ?: "", R.drawable.icr_sync_contacts, data?.contactSyncBlock?.getUrlText()
                        ?: "", data?.contactSyncBlock?.getUrl() ?: "")
                // The permission request is launched only when the user closes this message
                // dialog, not when it is shown.
                bottomMessageDialog.setCloseListener {
                    launchContactPermission()
                }
            }
        }
    }

    private fun launchContactPermission() {
        PermissionController.requestPermissionsWithoutPrimerLaunch(readSMSPermissions, contactPermissionsLauncher)
    }
}
