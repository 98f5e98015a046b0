/*
 * Runs a bottom-sheet flow that lets the rider choose who a ride is booked for: a "myself" row,
 * contacts from the ride config, or a contact picked from the device. showBfseSheet builds the
 * sheet from the BFSE server config, fills the list and wires the skip and positive CTAs;
 * showFtuxSheet is an intro sheet whose Continue opens that same sheet for PickDrop. The selection
 * lives in two places: selectedIndex with the local contactList shown by ContactsAdapter, and the
 * ViewModel's contact list and index, which outlive the sheet and are written on confirm. Adding a
 * device contact goes footer tap, READ_CONTACTS check or request, system picker, then
 * onContactPicked.
 */
package yoda.rearch.bfse

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.ContactsContract
import android.telephony.PhoneNumberUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.google.android.m4b.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorvinor.customer.R
import com.lorvinor.customer.app.DataManager
import com.lorvinor.customer.model.BFSEConfig
import com.lorvinor.customer.model.ConfigurationResponse
import com.lorvinor.customer.model.ContactsDetails
import com.lorvinor.customer.permission.PermissionController
import com.lorvinor.customer.permission.PermissionEntry
import com.lorvinor.customer.permission.PermissionResultListener
import com.lorvinor.customer.utils.GeoUtils
import daltetia.utils.setAppCompatTextViewHeading
import yoda.rearch.core.BookingRepository
import yoda.rearch.core.rideservice.RideServiceViewModel
import yoda.utils.ObjectsUtils

/**
 * Acts as a lifecycle observer so the permission launcher is registered in onCreate, as the
 * adapter's selection and footer listener, and as the permission result receiver; the host
 * activity serves both as Context and as the starter of the contact picker.
 */
class BfseContactSheet(
    private val context: FragmentActivity, private val serviceVM: RideServiceViewModel,
    private val registry: ActivityResultRegistry
) : DefaultLifecycleObserver, ContactsAdapter.ContactSelectionListener, PermissionResultListener {

    /**
     * Stays null until showBfseSheet inflates a sheet.
     */
    private var contactRecyclerView: RecyclerView? = null
    /**
     * Recreated on every setupContactList call; calls made through ?. before the first sheet do
     * nothing.
     */
    private var contactAdapter: ContactsAdapter? = null
    /**
     * Assigned only in onCreate, and onFooterClicked's request path hands it to
     * PermissionController.
     */
    private var permissionLauncher: ActivityResultLauncher<Array<String>>? = null
    /**
     * Local copy handed to the adapter, kept in the same order as the ViewModel list so one index
     * addresses both; selectedIndex points into it.
     */
    private val contactList = ArrayList<ContactsDetails>()
    /**
     * Read once at construction from the LiveData's current value; if it was null then,
     * showBfseSheet shows nothing and the threshold falls back to 0.
     */
    private var configResponse =
        BookingRepository.getInstance().configurationLive.value as ConfigurationResponse?
    private val bookingConfig = DataManager.getInstance(context).currentRide
    /**
     * Values set in the shown code are "manual" (compared against) and "ftux"; "manual" changes
     * what skip and the PickDrop Continue do.
     */
    private var triggerType  = ""
    /**
     * "PickDrop" and "CategoryProfile" are the values the CTA handlers branch on.
     */
    private var sourceScreen  = ""
    /**
     * Assigned only in showBfseSheet, so CategoryProfile label updates assume a sheet has been
     * shown.
     */
    private lateinit var positiveCta: AppCompatTextView
    private var listener: ContactSheetListener? = null
    /**
     * 0 means the "myself" row, a positive value a contact row.
     */
    private var selectedIndex = 0
    private var profileListener: ProfileChangeListener? = null

    /**
     * The same permission set is checked and requested through PermissionController.
     */
    private val requiredPermissions = PermissionController.READ_CONTACTS

    /**
     * onContinue follows a corporate confirmation or a manual PickDrop Continue; onSkip follows a
     * non-manual skip or the FTUX skip.
     */
    interface ContactSheetListener {
        fun onContinue()
        fun onSkip()
    }

    /**
     * Receives serviceVM.profile after a non-corporate confirmation.
     */
    interface ProfileChangeListener {
        fun onProfileChanged(profile: String)
    }

    // ───────────────────────── Private helpers ─────────────────────────────────

    /**
     * Returns the BFSE threshold distance from the server config, or 0 when it is
     * missing or not positive.
     */
    private fun getThresholdDistance(): Int {
        val bfseConfig = configResponse?.bfseConfig
        // Because 0 is the fallback, a missing or non-positive threshold lets any positive
        // distance pass the check in isWithinBfseRadius.
        return if (bfseConfig?.thresholdDistance != null && bfseConfig.thresholdDistance > 0) {
            bfseConfig.thresholdDistance
        } else 0
    }

    /** Sets the pending [triggerType] and [sourceScreen] before showing the sheet. */
    private fun setTriggerAndSource(triggerType: String, sourceScreen: String) {
        this.triggerType = triggerType
        this.sourceScreen = sourceScreen
    }

    /**
     * Selects [contactDetails] in the adapter if already present; otherwise inserts it after the first entry.
     */
    private fun addOrSelectContact(contactDetails: ContactsDetails) {
        // Tracked before matching, so it fires even when the contact is already listed or is the
        // blank one from an empty cursor.
        BfseAnalytics.trackNewContactAdded(sourceScreen, triggerType, contactDetails)
        val list: MutableList<ContactsDetails> = serviceVM.bfseContactList
        // A number match only moves the selection to the existing row, so the same number is never
        // inserted twice.
        if (selectContactIfPresent(contactDetails)) {
            contactAdapter?.let {
                it.selectPosition(selectedIndex)
                it.notifyDataSetChanged()
            }
        } else if (list.size > 0) {
            list.add(1, contactDetails)
            // Rebuilt from the ViewModel list so both lists keep the same order for index lookups.
            contactList.clear()
            contactList.addAll(list)
            selectedIndex = 1
            contactAdapter?.let {
                it.selectPosition(1)
                it.setContacts(contactList)
            }
        }
    }

    /** Opens the device contact picker. */
    private fun launchContactPicker() {
        BfseAnalytics.trackAddContactClicked(sourceScreen, triggerType)
        val contactPickerIntent = Intent(Intent.ACTION_PICK)
        contactPickerIntent.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
        // Started on the host activity with request code 110; onContactPicked is this class's
        // entry point for the picked Uri.
        context.startActivityForResult(contactPickerIntent, 110)
    }

    /** Returns the [ContactsDetails] at the currently selected index, or a blank object. */
    private fun getSelectedContact(): ContactsDetails {
        val list: List<ContactsDetails> = serviceVM.bfseContactList
        // Uses the ViewModel's committed index, not selectedIndex, so a skip reports the last
        // committed choice; an empty list yields a blank contact.
        return if (list.isNotEmpty()) list[serviceVM.bfseSelectedContactIndex] else ContactsDetails()
    }

    /**
     * Confirms the current selection and either invokes [listener.onContinue] (for corporate
     * users) or updates the profile via [profileListener] (for regular users).
     */
    private fun confirmSelection(contactPreferenceBottomSheet: BottomSheetDialog) {
        // Committing first makes getSelectedContact in the analytics call below read the new
        // index.
        commitSelection()
        // Corporate users continue through the listener; other users get corporate ride state
        // cleared and the trip marked not ready before the profile listener is told.
        if (bookingConfig.isCorpUser) {
            this.listener?.onContinue()
            BfseAnalytics.trackContactConfirmed(sourceScreen, triggerType, getSelectedContact())
            contactPreferenceBottomSheet.dismiss()
        } else {
            serviceVM.corpRide = false
            serviceVM.setCorpReasons(null)
            serviceVM.corpReasonsLive.setValue(null)
            serviceVM.isTripReady = false
            BfseAnalytics.trackContactConfirmed(sourceScreen, triggerType, getSelectedContact())
            profileListener?.onProfileChanged(serviceVM.profile)
            contactPreferenceBottomSheet.dismiss()
        }
    }

    /**
     * Writes the selected contact into the ViewModel; for CategoryProfile it also updates
     * the positive CTA label.
     */
    private fun commitSelection() {
        val sourceScreen = sourceScreen
        // CategoryProfile also relabels the CTA; other screens only write the ViewModel. Index 0
        // stores the ride category as ride type, a positive index stores the contact's name, a
        // negative index writes nothing.
        if (sourceScreen == "CategoryProfile") {
            if (selectedIndex == 0) {
                positiveCta.text = context.getText(R.string.close_screen)
                serviceVM.setRideType(serviceVM.rideCategory)
                serviceVM.setContactIndex(selectedIndex)
            } else {
                if (selectedIndex > 0) {
                    positiveCta.text =
                        context.getString(R.string.text_book_for) + contactList[selectedIndex].contactName
                    serviceVM.setRideType(contactList[selectedIndex].contactName)
                    serviceVM.setContactIndex(selectedIndex)
                }
            }
        } else {
            if (selectedIndex == 0) {
                serviceVM.setRideType(serviceVM.rideCategory)
                serviceVM.setContactIndex(selectedIndex)
            } else {
                if (selectedIndex > 0) {
                    serviceVM.setRideType(contactList[selectedIndex].contactName)
                    serviceVM.setContactIndex(selectedIndex)
                }
            }
        }
    }

    /** Wires the skip CTA — hides/shows it based on [showSkipLayout]. */
    private fun setupSkipCta(
        skipCta: AppCompatTextView, contactPreferenceBottomSheet: BottomSheetDialog,
        showSkipLayout: Boolean
    ) {
        if (showSkipLayout) {
            skipCta.visibility = View.VISIBLE
        } else {
            skipCta.visibility = View.GONE
            skipCta.setOnClickListener(null)
        }
        skipCta.setOnClickListener(View.OnClickListener {
            // Manual triggers only dismiss; any other trigger, such as "ftux", also calls onSkip
            // so the caller can move on.
            if (triggerType == "manual") {
                BfseAnalytics.trackContactSkipClicked(sourceScreen, triggerType, getSelectedContact())
                contactPreferenceBottomSheet.dismiss()
            } else {
                BfseAnalytics.trackContactSkipClicked(sourceScreen, triggerType, getSelectedContact())
                contactPreferenceBottomSheet.dismiss()
                listener?.onSkip()
            }
        })
    }

    /** Wires the positive (Continue / Close) CTA — branches on [sourceScreen]. */
    private fun setupPositiveCta(contactPreferenceBottomSheet: BottomSheetDialog) {
        positiveCta.setOnClickListener(View.OnClickListener {
            // Every source screen other than PickDrop, CategoryProfile included, goes through
            // confirmSelection.
            if (sourceScreen == "PickDrop") {
                onPickDropContinue(contactPreferenceBottomSheet)
            } else {
                confirmSelection(contactPreferenceBottomSheet)
            }
        })
    }

    /** Handles PickDrop "Continue" tap: commits selection and routes by trigger type. */
    private fun onPickDropContinue(contactPreferenceBottomSheet: BottomSheetDialog) {
        commitSelection()
        BfseAnalytics.trackContactConfirmed(sourceScreen, triggerType, getSelectedContact())
        // Non-manual triggers, such as the FTUX path, dismiss and press back on the host activity;
        // manual ones notify the listener and then dismiss.
        if (triggerType != "manual") {
            contactPreferenceBottomSheet.dismiss()
            context.onBackPressed()
        } else {
            listener?.onContinue()
            contactPreferenceBottomSheet.dismiss()
        }
    }

    /**
     * Scans the ViewModel contact list for a number match.
     * Updates [selectedIndex] as a side-effect when found.
     *
     * @return true if the contact was found, false otherwise
     */
    private fun selectContactIfPresent(contactDetails: ContactsDetails): Boolean {
        for (d in serviceVM.bfseContactList) {
            // Plain string equality on separator-stripped numbers; the first match wins.
            if (d.contactNumber == contactDetails.contactNumber) {
                selectedIndex = serviceVM.bfseContactList.indexOf(d)
                return true
            }
        }
        return false
    }

    /** Populates the contact [RecyclerView] from the ViewModel or [bookingConfig] on first open. */
    private fun setupContactList(data: BFSEConfig) {
        // A fresh adapter on each show, so its selection is restored from the ViewModel rather
        // than carried over.
        contactRecyclerView?.layoutManager = LinearLayoutManager(context)
        contactAdapter = ContactsAdapter(this)
        contactRecyclerView?.adapter = contactAdapter
        val selfDetails = ContactsDetails()
        val adapter: ContactsAdapter = contactAdapter!!
        // The adapter's selection and `selectedIndex` are both restored from the ViewModel index.
        selectedIndex = serviceVM.bfseSelectedContactIndex
        adapter.selectPosition(selectedIndex)
        // Footer text comes from the server config; tapping the footer reaches onFooterClicked.
        adapter.setFooterData(data.SomeoneElse)
        adapter.setVisibleCount(bookingConfig.bookForSomeoneElse.maxContactToDisplay)
        val existing = serviceVM.bfseContactList
        // Three sources in order: an existing ViewModel list reused as is, which keeps added
        // contacts across reopenings; configured contacts prefixed with "myself"; or "myself"
        // alone.
        if (existing.isNotEmpty()) {
            contactList.clear()
            contactList.addAll(serviceVM.bfseContactList)
            adapter.setContacts(contactList)
            adapter.notifyDataSetChanged()
            return
        }
        val configContacts = bookingConfig.bookForSomeoneElse.ContactDetails
        if (configContacts != null && configContacts.isNotEmpty()) {
            contactList.clear()
            // Cleared before the refill so the "myself" row is not added again to the ViewModel
            // list.
            serviceVM.bfseContactList.clear()
            selfDetails.contactName = context.getString(R.string.text_myself)
            contactList.add(0, selfDetails)
            contactList.addAll(configContacts)
            val vmContacts: MutableList<ContactsDetails> = serviceVM.bfseContactList
            vmContacts.addAll(contactList)
            adapter.setContacts(contactList)
            adapter.notifyDataSetChanged()
            return
        }
        contactList.clear()
        serviceVM.bfseContactList.clear()
        selfDetails.contactName = context.getString(R.string.text_myself)
        contactList.add(0, selfDetails)
        serviceVM.bfseContactList.addAll(contactList)
        adapter.setContacts(contactList)
        adapter.notifyDataSetChanged()
    }

    /**
     * Updates the positive CTA label for the CategoryProfile flow as the selection changes,
     * truncating long contact names.
     */
    private fun updatePositiveCtaText() {
        if (sourceScreen == "CategoryProfile") {
            if (selectedIndex == 0) {
                positiveCta.text = context.getText(R.string.close_screen)
            } else {
                if (selectedIndex > 0) {
                    val name = contactList[selectedIndex].contactName
                    // A 20-character name shows its first 16 characters plus the text_three_dots
                    // string; only the label is cut, and commitSelection stores the full name.
                    if (name.length > 16) {
                        val sb = name.substring(0, 16)
                        val s = sb + context.getString(R.string.text_three_dots)
                        positiveCta.text = context.getString(R.string.text_book_for) + s
                        return
                    }
                    positiveCta.text = context.getString(R.string.text_book_for) + name
                }
            }
        }
    }

    /** Adds or selects the contact picked at [contactUri]. */
    fun onContactPicked(contactUri: Uri?) {
        // A null Uri is ignored and nothing is added or tracked.
        if (contactUri != null) addContact(contactUri)
    }

    /** Reads contact data from [uri] and adds or selects it in the picker. */
    private fun addContact(uri: Uri) {
        val data = arrayOf(
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.PHOTO_THUMBNAIL_URI, ContactsContract.Contacts.LOOKUP_KEY
        )
        var cursor = context.contentResolver.query(uri, data, null, null, null)
        val contactDetails = ContactsDetails()
        cursor?.use {
            // Only the first row is read; with a null or empty cursor a blank ContactsDetails is
            // still passed on.
            if (it.moveToFirst()) {
                // Stripping separators lets formatted numbers match, e.g. "98-76 543" becomes
                // "9876543" before selectContactIfPresent compares it.
                contactDetails.contactNumber = PhoneNumberUtils.stripSeparators(
                    it.getString(cursor!!.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)))
                contactDetails.contactName = it.getString(cursor!!.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                contactDetails.contactImage = it.getString(cursor!!.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI))
            }
        }
        addOrSelectContact(contactDetails)
    }

    override fun onPermissionsResult(permissionStates: List<PermissionEntry>, allPermissionsGranted: Boolean) {
        // Granted opens the picker; otherwise only a toast is shown.
        if (allPermissionsGranted)
            launchContactPicker()
        else
            Toast.makeText(context, context.getString(R.string.allow_contact), Toast.LENGTH_SHORT).show()
    }

    override fun onContactSelected(position: Int) {
        // Only the label changes here; the ViewModel is written when a CTA confirms.
        this.selectedIndex = position
        updatePositiveCtaText()
    }

    override fun onFooterClicked() {
        // With the permission already held the picker opens directly; otherwise the request
        // continues in onPermissionsResult.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS)
            == PackageManager.PERMISSION_GRANTED
        ) {
            launchContactPicker()
        } else {
            PermissionController.requestPermissionsWithoutPrimerLaunch(requiredPermissions, permissionLauncher)
        }
    }

    /**
     * Registers the permission result launcher with the supplied [registry].
     */
    override fun onCreate(owner: LifecycleOwner) {
        // Registered on the supplied registry, keyed by the companion's class name, with this
        // object receiving the results.
        permissionLauncher =
            PermissionController.requestPermissionsWithoutPrimerRegistry(
                requiredPermissions,
                registry,
                Companion.javaClass.simpleName,
                this
            )
    }

    /**
     * Empty; its class's simple name supplies the registry key in onCreate.
     */
    companion object

    /**
     * Returns `true` when the user is outside the BFSE threshold radius.
     */
    fun isWithinBfseRadius(latlng: LatLng): Boolean {
        // Returns false without a location; true only when BFSE is enabled, the distance from the
        // current location exceeds the threshold and ftuxDisplayCount is non-negative. With
        // threshold 500 and count 0, distance 620 gives true and 400 gives false.
        val dataManager = DataManager.getInstance(context)
        val currentLocation = dataManager.location ?: return false

        val distanceFromPickUp = GeoUtils.distanceFromLocation(currentLocation, latlng)
        val ftuxDisplayCount =
            dataManager.currentRide.bookForSomeoneElse.ftuxDisplayCount

        // Reads the current ride from DataManager again instead of the bookingConfig captured at
        // construction.
        return dataManager.currentRide.isBFSEEnabled && distanceFromPickUp > getThresholdDistance() && ftuxDisplayCount >= 0
    }

    fun setUpdateListener(updateListener: ContactSheetListener) {
        listener = updateListener
    }

    fun setProfileChangeListener(profileChangedListener: ProfileChangeListener?) {
        profileListener = profileChangedListener
    }

    // ═══════════════════════════ Contact selection UI ════════════════════════

    /**
     * Opens the contact-picker bottom-sheet.
     * Set [showSkipLayout] to `false` to hide the skip CTA.
     */
    fun showBfseSheet(
        showSkipLayout: Boolean, triggerType: String,
        sourceScreen: String
    ) {
        // Stored before the config check, so trigger and source change even when no sheet is
        // shown.
        setTriggerAndSource(triggerType, sourceScreen)
        val configResp = configResponse?.bfseConfig
        if (configResp != null) {
            val contactPreferenceBottomSheet: BottomSheetDialog =
                BottomSheetDialog(
                    context, R.style.bottomSheetDialogStyle
                )
            val inflate =
                LayoutInflater.from(context).inflate(R.layout.bfse_contact_preferece_bottomsheet, null)
            contactPreferenceBottomSheet.setContentView(inflate)
            // Shown before its views are bound; the fields and texts are filled right after.
            contactPreferenceBottomSheet.show()
            contactRecyclerView = inflate.findViewById<RecyclerView>(R.id.bfseContactPrefList)
            val header = inflate.findViewById<AppCompatTextView>(R.id.bfseHeaderText)
            val subheader = inflate.findViewById<AppCompatTextView>(R.id.bfseSubHeaderText)
            val skipCta = inflate.findViewById<AppCompatTextView>(R.id.bfseSkipCta)
            // The field is assigned before setupContactList and the CTA handlers that read it.
            positiveCta = inflate.findViewById<AppCompatTextView>(R.id.bfseContinueCta)
            header.text = configResp.Header
            header.setAppCompatTextViewHeading()
            subheader.text = configResp.SubHeaderNew
            skipCta.text = configResp.NegativeCta
            // Initial label; in CategoryProfile it is replaced as the selection changes or is
            // committed.
            positiveCta.setText(configResp.PositiveCta)
            setupContactList(configResp)
            setupSkipCta(skipCta, contactPreferenceBottomSheet, showSkipLayout)
            setupPositiveCta(contactPreferenceBottomSheet)
            // Subtracting 1 leaves out the "myself" row: [Myself, A, B] reports "2".
            BfseAnalytics.trackContactSelectionShown(
                sourceScreen,
                triggerType,
                (serviceVM.bfseContactList.size - 1).toString()
            )
        }
    }

    // ═══════════════════════════════ FTUX ════════════════════════════════════

    /**
     * Shows the First Time User Experience sheet with a Lottie animation.
     * "Continue" opens the contact sheet for PickDrop; "Skip" calls [listener.onSkip].
     */
    fun showFtuxSheet() {
        // Shown only when the ride config and its panel texts are both present.
        if (ObjectsUtils.isNonNull(bookingConfig)) {
            val bfsePanelTexts = bookingConfig.bookForSomeoneElse.bfsePanelTexts
            if (ObjectsUtils.isNonNull(bfsePanelTexts)) {
                BfseAnalytics.trackFtuxShown()
                val ftuxSheet = BottomSheetDialog(context, R.style.bottomSheetDialogStyle)
                val inflate =
                    LayoutInflater.from(context).inflate(R.layout.bfse_ftux_bottomsheet, null)
                ftuxSheet.setContentView(inflate)
                ftuxSheet.show()
                val header = inflate.findViewById<AppCompatTextView>(R.id.bfseFtuxHeaderText)
                val subheader = inflate.findViewById<AppCompatTextView>(R.id.bfseFtuxSubHeaderText)
                val skipCta = inflate.findViewById<AppCompatTextView>(R.id.bfseFtuxSkipCta)
                val continueCta = inflate.findViewById<AppCompatTextView>(R.id.bfseFtuxDoneCta)
                header.text = bfsePanelTexts.panelText
                subheader.text = bfsePanelTexts.subText
                continueCta.text = bfsePanelTexts.ctaText1
                skipCta.text = bfsePanelTexts.ctaText2
                val lottie = inflate.findViewById<LottieAnimationView>(R.id.bfseIntroLottie)
                lottie.setAnimation(bfsePanelTexts.lottieFileName)
                // -1 loops the animation indefinitely; either CTA cancels it before dismissing.
                lottie.repeatCount = -1
                lottie.playAnimation()
                continueCta.setOnClickListener(View.OnClickListener {
                    BfseAnalytics.trackFtuxContinueClicked()
                    lottie.cancelAnimation()
                    ftuxSheet.dismiss()
                    // Using "ftux" and "PickDrop" routes the next sheet's skip to onSkip and its
                    // Continue to the back-press branch, with the skip CTA visible.
                    setTriggerAndSource("ftux", "PickDrop")
                    showBfseSheet(true, triggerType, sourceScreen)
                })
                skipCta.setOnClickListener(View.OnClickListener {
                    BfseAnalytics.trackFtuxSkipClicked()
                    lottie.cancelAnimation()
                    ftuxSheet.dismiss()
                    listener?.onSkip()
                })
            }
        }
    }
}
