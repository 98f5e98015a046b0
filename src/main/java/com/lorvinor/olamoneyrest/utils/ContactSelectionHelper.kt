/*
 * Shows the device's phone contacts in a searchable list and writes the chosen number into the
 * activity-shared BillPaymentViewModel. On resume it checks READ_CONTACTS. If the permission is
 * granted, it starts a CursorLoader over phone entries sorted by display name. Otherwise it
 * registers a permission callback with the hosting BBPSActivity and requests the permission.
 * Finished loads refill the contacts list, and each search text change rebuilds the adapter from
 * the names containing the text, ignoring case.
 */
package com.lorvinor.olamoneyrest.utils

import android.Manifest
import android.database.Cursor
import android.os.Bundle
import android.provider.ContactsContract
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvinor.olamoneyrest.LayoutIds
import com.lorvinor.olamoneyrest.ResourceIdTable
import com.lorvinor.olamoneyrest.StringIds
import com.lorvinor.olamoneyrest.ViewIds
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity
import com.lorvinor.olamoneyrest.core.adapters.ContactsAdapter
import com.lorvinor.olamoneyrest.core.viewmodel.BillPaymentViewModel
import com.lorvinor.olamoneyrest.kyc.CommonUtils
import com.lorvinor.olamoneyrest.models.BottomSheetViewBuilder
import com.lorvinor.olamoneyrest.models.TimedContactDetails

class ContactSelectionHelper : Fragment() {

    /**
     * Set when a request is sent or a rationale is shown. While it is true,
     * requestContactsPermission does nothing, so a later onResume does not prompt again. Only the
     * "Ask Again" button clears it.
     */
    var permissionRequested = false
    /**
     * Unfiltered rows from the last finished load. filterContacts only reads this list and copies
     * matches into a new list for the adapter.
     */
    var contacts: ArrayList<TimedContactDetails> = ArrayList()

    lateinit var mViewModel: BillPaymentViewModel
    lateinit var mView: View
    lateinit var mContactsList: RecyclerView
    lateinit var mContactSearchText: AppCompatEditText

    /**
     * The column order matters because onLoadFinished reads the name at index 1 and the number at
     * index 2 by position.
     */
    private val projection = arrayOf(
        ContactsContract.CommonDataKinds.Phone._ID,
        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
        ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER
    )

    private val loaderCallbacks = object : LoaderManager.LoaderCallbacks<Cursor> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
            // The loader needs a host activity; if the fragment is detached at this point, an
            // IllegalStateException is thrown.
            val mContext = activity ?: throw IllegalStateException()
            return CursorLoader(
                mContext,
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection,
                null,
                null,
                "${ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME} ASC"
            )
        }

        override fun onLoaderReset(loader: Loader<Cursor>) {
            mContactsList.adapter = null
        }

        override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
            data?.let {
                contacts.clear()
                // Rewinds before the first row so that every row is read, even if this cursor was
                // moved earlier.
                it.moveToPosition(-1)
                while (it.moveToNext()) {
                    TimedContactDetails().apply {
                        val name = it.getString(1)
                        val number = it.getString(2)
                        mContactName = name
                        mContactNumber = number
                        contacts.add(this)
                    }
                }
            }
            // Closes the progress dialog opened by loadContacts and shows the whole list, since an
            // empty search string matches every name. A null cursor leaves the previous contacts
            // in place.
            BBPSUtils.dismissDialog()
            filterContacts("")
        }
    }

    private val permissionCallback = object : PermissionUtil.PermissionCallback {
        override fun onPermissionDenied() {
            // Reached when the denial comes without a rationale; the button opens the app's
            // settings page.
            showBottomSheet(
                "Permission Denied",
                "You have to grant permission from settings",
                "Go to Settings",
                View.OnClickListener { PermissionUtil.openAppSettings(activity) }
            )
        }

        override fun onPermissionGranted() {
            loadContacts()
        }

        override fun onShowRationale() {
            // Keeps onResume from requesting again while this sheet is up. The button clears the
            // flag first so that requestContactsPermission actually sends the request.
            permissionRequested = true
            showBottomSheet(
                "Permission Denied",
                "Please Grant permission to show contact list",
                "Ask Again",
                View.OnClickListener {
                    permissionRequested = false
                    requestContactsPermission()
                }
            )
        }
    }

    private fun showBottomSheet(
        header: String,
        message: String,
        buttonText: String,
        positiveClickListener: View.OnClickListener
    ) {
        // An empty header falls back to the default string. If createBottomSheetView returns null,
        // no dialog is shown.
        val bottomSheetView = CommonUtils.createBottomSheetView(
            requireContext(),
            BottomSheetViewBuilder()
                .setImageResource(ResourceIdTable.bottomSheetImage)
                .setHeader(if (TextUtils.isEmpty(header)) getString(StringIds.defaultHeader) else header)
                .setMessage(message)
                .setButton(buttonText, true)
        ) ?: return

        CommonUtils.createDialogWithClick(
            requireContext(),
            bottomSheetView,
            bottomSheetView.findViewById(ViewIds.positiveButton),
            positiveClickListener,
            null
        )
    }

    private val searchWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // No-op
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // No-op
        }

        override fun afterTextChanged(s: Editable?) {
            filterContacts(s.toString())
        }
    }

    /**
     * Example: with "Asha" and "Ravi" loaded, the search "a" keeps both, while "SH" keeps only
     * "Asha". The layout manager and adapter are recreated on each call, and nothing is shown when
     * the fragment has no context.
     */
    private fun filterContacts(searchString: String) {
        val list = arrayListOf<TimedContactDetails>()
        contacts.forEachIndexed { index, contactDetails ->
            if (contactDetails.mContactName.contains(searchString, true)) list.add(contactDetails)
        }
        context?.let {
            mContactsList.layoutManager = LinearLayoutManager(it, RecyclerView.VERTICAL, false)
            mContactsList.adapter = ContactsAdapter(it, list, "Contacts", contactClickListener)
        }
    }

    private val contactClickListener =
        object : ContactsAdapter.ContactSelectionListener {
            override fun onContactSelected(
                thumbnailUri: String?,
                contactName: String?,
                contactNumber: String?,
                operatorId: String?
            ) {
                // Numbers longer than ten characters keep only their last ten, so "+919876543210"
                // (13 characters) becomes "9876543210". The result is stored in operatorName on
                // the shared view model, and the back press then leaves this screen.
                contactNumber?.let {
                    // keep only the last 10 digits of longer numbers
                    if (it.length > 10)
                        mViewModel.operatorName = it.substring(it.length - 10);
                    else mViewModel.operatorName = contactNumber
                }
                activity?.let {
                    it.onBackPressedDispatcher.onBackPressed()
                }

            }

        }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mView = inflater.inflate(LayoutIds.contactsFragment, container, false)
        // Scoped to the activity, so the selected number is seen by other users of the same
        // activity's view model.
        mViewModel = ViewModelProvider(requireActivity()).get(BillPaymentViewModel::class.java)
        mContactsList = mView.findViewById(ViewIds.contactsListView)
        mContactSearchText = mView.findViewById(ViewIds.etContactSearch)
        mContactSearchText.addTextChangedListener(searchWatcher)
        return mView
    }

    override fun onResume() {
        super.onResume()
        // The else branch casts the host to BBPSActivity. requestContactsPermission runs in both
        // cases but does nothing once the permission is granted.
        if (PermissionUtil.isPermissionGranted(context, Manifest.permission.READ_CONTACTS))
            loadContacts()
        else (activity as BBPSActivity).setPermissionCallback(permissionCallback)
        requestContactsPermission()
    }

    private fun requestContactsPermission() {
        if (!PermissionUtil.isPermissionGranted(context, Manifest.permission.READ_CONTACTS) && !permissionRequested) {
            ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.READ_CONTACTS), permissionRequestCode)
            permissionRequested = true
        }
    }

    private val permissionRequestCode = 100

    private fun loadContacts() {
        // The progress dialog appears only when the fragment is added and visible. initLoader
        // reuses loader 0 if it already exists, so repeated resumes get its current result instead
        // of starting a second loader.
        if (isAdded && isVisible) BBPSUtils.showProgressDialog(context, "Fetching Contacts...")
        LoaderManager.getInstance(this).initLoader(0, null, loaderCallbacks)
    }

    companion object
}
