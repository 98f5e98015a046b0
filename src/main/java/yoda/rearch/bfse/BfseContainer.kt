/*
 * Drives a bottom-sheet flow that lets the user choose who a ride is booked for: themselves (row
 * 0) or a saved or newly picked phone contact. showBfseSheet reads the booking-for-someone-else
 * config, inflates the sheet, fills the list through setupRecycler and wires both buttons, while
 * showFtuxSheet shows an intro sheet that leads into it. The highlighted row lives in
 * selectedPosition and is written to ServicesViewModel only on confirm, so the view model carries
 * the list and selection between showings. Adding a contact runs footer tap, READ_CONTACTS check
 * or permission launcher, system contact picker, then onContactPicked with the returned Uri.
 */
package yoda.rearch.bfse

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
import com.lorvinor.customer.model.UserProfile
import com.lorvinor.customer.permission.PermissionResultListener
import com.lorvinor.customer.permission.PermissionController
import com.lorvinor.customer.permission.PermissionEntry
import com.lorvinor.customer.utils.GeoUtils
import yoda.rearch.core.BookingRepository
import yoda.rearch.core.rideservice.ServicesViewModel
import yoda.utils.ObjectsUtils

/**
 * Must be added as a lifecycle observer. onCreate registers the permission launcher, and
 * onFooterClicked (the add-contact footer) relies on that launcher being there.
 */
class BfseContainer(
        private val context: FragmentActivity,
        private val serviceVM: ServicesViewModel,
        private val registry: ActivityResultRegistry
) : DefaultLifecycleObserver, ContactsAdapter.ContactSelectionListener, PermissionResultListener {

    /** Uses the activity's own result registry. */
    constructor(context: FragmentActivity, serviceVM: ServicesViewModel) : this(context, serviceVM, context.activityResultRegistry)

    /**
     * Reports how the contact sheet ended. Completed is fired on confirm for corporate users and
     * on a manual PickDrop confirm. Skipped is fired by the skip button on non-manual triggers and
     * by the FTUX skip button.
     */
    interface UpdateListener {
        fun onBfseCompleted()
        fun onBfseSkipped()
    }

    /**
     * Receives serviceVM.profile when a non-corporate user confirms, after profile selection state
     * in the view model has been cleared.
     */
    interface ProfileListener {
        fun onProfileSelected(profile: String)
    }

    /**
     * Assigned each time showBfseSheet inflates a sheet; while it is still null, setupRecycler's
     * layout manager and adapter calls do nothing.
     */
    private var contactPrefList: RecyclerView? = null
    /**
     * Assigned only in showBfseSheet, so updateCtaText and saveSelection throw if they run before
     * a contact sheet has been shown.
     */
    private lateinit var positiveCta: AppCompatTextView
    /**
     * Snapshot of the config LiveData taken at construction, so later config updates are not seen;
     * a null value makes showBfseSheet show nothing and thresholdDistance return 0.
     */
    private var configResponse: ConfigurationResponse? = BookingRepository.getInstance().configurationLive.value
    private var contactAdapter: ContactsAdapter? = null
    private var updateListener: UpdateListener? = null
    private var profileListener: ProfileListener? = null
    /**
     * Index into contacts of the highlighted row, where 0 is the "myself" entry.
     */
    private var selectedPosition: Int = 0
    /**
     * Null until onCreate runs; onFooterClicked hands it to the permission request.
     */
    private var permissionLauncher: ActivityResultLauncher<Array<String>>? = null
    /**
     * Local copy of serviceVM.selectedContacts, shown by the adapter. Both lists use the same
     * indices, so they must be rebuilt together.
     */
    private val contacts: ArrayList<ContactsDetails> = arrayListOf()
    /**
     * Read once at construction, so profile changes made afterwards are not reflected here.
     */
    private val userProfile: UserProfile = DataManager.getInstance(context).userInfo
    /**
     * Both are set by setTriggers at the start of each sheet, compared against "manual",
     * "PickDrop" and "CategoryProfile" to choose button behaviour, and passed to every analytics
     * call.
     */
    private var triggerType: String = ""
    private var sourceScreen: String = ""
    private val permissions: Array<String> = PermissionController.READ_CONTACTS

    /**
     * Only the CategoryProfile screen relabels the button. Names longer than 16 characters are
     * cut: a 20-character name keeps its first 16 characters plus the three-dots string, after the
     * book-for prefix. A negative position leaves the text unchanged.
     */
    private fun updateCtaText() {
        if ("CategoryProfile" == sourceScreen) {
            if (selectedPosition == 0) {
                positiveCta.text = context.getText(R.string.close_screen)
            } else if (selectedPosition > 0) {
                val contactName = contacts[selectedPosition].contactName
                if (contactName.length > 16) {
                    val subString = contactName.substring(0, 16)
                    val finalString = subString + context.getString(R.string.text_three_dots)
                    val bookForString = context.getString(R.string.text_book_for) + finalString
                    positiveCta.text = bookForString
                } else {
                    val finalString = context.getString(R.string.text_book_for) + contactName
                    positiveCta.text = finalString
                }
            }
        }
    }

    /**
     * Saves selectedPosition so the next sheet reopens on the same row; position 0 stores
     * selfContactName rather than the placeholder's name. On CategoryProfile it also sets the
     * button text, here with the full name, unlike the shortened label from updateCtaText.
     */
    private fun saveSelection() {
        if ("CategoryProfile" == sourceScreen) {
            if (selectedPosition == 0) {
                positiveCta.text = context.getText(R.string.close_screen)
                serviceVM.selectedContactName = serviceVM.selfContactName
                serviceVM.selectedContactIndex = selectedPosition
            } else if (selectedPosition > 0) {
                val contactName = contacts[selectedPosition].contactName
                val finalString = context.getString(R.string.text_book_for) + contactName
                positiveCta.text = finalString
                serviceVM.selectedContactName = contacts[selectedPosition].contactName
                serviceVM.selectedContactIndex = selectedPosition
            }
        } else {
            if (selectedPosition == 0) {
                serviceVM.selectedContactName = serviceVM.selfContactName
                serviceVM.selectedContactIndex = selectedPosition
            } else if (selectedPosition > 0) {
                serviceVM.selectedContactName = contacts[selectedPosition].contactName
                serviceVM.selectedContactIndex = selectedPosition
            }
        }
    }

    /**
     * Uses the configured threshold if it is positive, otherwise 0, so a missing, zero or negative
     * setting lets any positive distance pass in isBfseEligible.
     */
    private fun thresholdDistance() = configResponse?.bfseConfig?.thresholdDistance?.takeIf { it > 0 }
            ?: 0

    /**
     * The phone_v2 directory type limits the picker to phone-number rows, so the returned Uri
     * points at one phone data row that onContactPicked can read a number from.
     */
    private fun openContactPicker() {
        BfseAnalytics.trackAddContactClicked(sourceScreen, triggerType)
        val contactPickerIntent = Intent(Intent.ACTION_PICK)
        contactPickerIntent.type = "vnd.android.cursor.dir/phone_v2"
        context.startActivityForResult(contactPickerIntent, REQUEST_CODE_BFSE_CONTACT_PICKER)
    }

    /**
     * Used for analytics: the row at the saved selectedContactIndex, or an empty ContactsDetails
     * when the list is empty.
     */
    private fun selectedContact() = if (serviceVM.selectedContacts.isNotEmpty()) {
        serviceVM.selectedContacts[serviceVM.selectedContactIndex]
    } else {
        ContactsDetails()
    }

    /**
     * saveSelection runs first so selectedContact reads the index just saved. Corporate users only
     * report completion. Other users have the profile flag, profile and LiveData holder cleared
     * and the BFSE flag turned off before the listener receives serviceVM.profile.
     */
    private fun confirmContact(sheet: BottomSheetDialog) {
        saveSelection()
        if (userProfile.isCorpUser) {
            updateListener?.onBfseCompleted()
            BfseAnalytics.trackContactConfirmed(sourceScreen, triggerType, selectedContact())
            sheet.dismiss()
        } else {
            serviceVM.checkProfileSelected = false
            serviceVM.selectedProfile = null
            serviceVM.selectedProfileHolder.value = null
            serviceVM.isBfseActive = false
            BfseAnalytics.trackContactConfirmed(sourceScreen, triggerType, selectedContact())
            profileListener?.onProfileSelected(serviceVM.profile)
            sheet.dismiss()
        }
    }

    /**
     * enableClick decides whether the skip button is shown. A manual trigger only closes the
     * sheet; any other trigger also reports the skip to the update listener, after dismissing.
     */
    private fun setupNegativeCta(negativeCta: AppCompatTextView, sheet: BottomSheetDialog, enableClick: Boolean) {
        if (enableClick) {
            negativeCta.visibility = View.VISIBLE
        } else {
            negativeCta.visibility = View.GONE
            negativeCta.setOnClickListener(null)
        }

        negativeCta.setOnClickListener {
            if ("manual" == triggerType) {
                BfseAnalytics.trackContactSkipClicked(sourceScreen, triggerType, selectedContact())
                sheet.dismiss()
            } else {
                BfseAnalytics.trackContactSkipClicked(sourceScreen, triggerType, selectedContact())
                sheet.dismiss()
                updateListener?.onBfseSkipped()
            }
        }
    }

    /**
     * PickDrop sheets confirm through onPickDropConfirm; every other source screen confirms
     * through confirmContact.
     */
    private fun setupPositiveCta(sheet: BottomSheetDialog) {
        positiveCta.setOnClickListener {
            if ("PickDrop" == sourceScreen) {
                onPickDropConfirm(sheet)
            } else {
                confirmContact(sheet)
            }
        }
    }

    /**
     * For non-manual triggers, such as the "ftux" trigger set by showFtuxSheet, confirming also
     * navigates back from the activity. A manual trigger instead reports completion and stays on
     * the screen.
     */
    private fun onPickDropConfirm(sheet: BottomSheetDialog) {
        saveSelection()
        BfseAnalytics.trackContactConfirmed(sourceScreen, triggerType, selectedContact())
        if ("manual" != triggerType) {
            sheet.dismiss()
            context.onBackPressed()
        } else {
            updateListener?.onBfseCompleted()
            sheet.dismiss()
        }
    }

    /**
     * Matches on contactNumber only, so the same number saved under another name counts as already
     * listed; on a match, selectedPosition moves to that index.
     */
    private fun selectExisting(contact: ContactsDetails): Boolean {
        serviceVM.selectedContacts.forEach {
            if (it.contactNumber == contact.contactNumber) {
                selectedPosition = serviceVM.selectedContacts.indexOf(it)
                return true
            }
        }
        return false
    }

    /**
     * Reuses the view model's contacts when it already holds some from an earlier showing.
     * Otherwise it rebuilds the list as a "myself" placeholder at index 0, followed by the
     * profile's saved contacts if there are any, and copies it into the view model so both lists
     * share indices. The adapter highlights serviceVM.selectedContactIndex.
     */
    private fun setupRecycler(bfseConfig: BFSEConfig) {
        contactPrefList?.layoutManager = LinearLayoutManager(context)
        contactAdapter = ContactsAdapter(this)
        contactPrefList?.adapter = contactAdapter
        val selfContact = ContactsDetails()
        contactAdapter?.let {
            it.selectPosition(serviceVM.selectedContactIndex)
            it.setFooterData(bfseConfig.SomeoneElse)
            // Limits the rows the adapter shows to the profile's configured maximum.
            it.setVisibleCount(userProfile.bookForSomeoneElse.maxContactToDisplay)

            if (serviceVM.selectedContacts.isNotEmpty()) {
                contacts.clear()
                contacts.addAll(serviceVM.selectedContacts)
                it.setContacts(contacts)
                it.notifyDataSetChanged()
            } else if (!userProfile.bookForSomeoneElse.ContactDetails.isNullOrEmpty()) {
                contacts.clear()
                serviceVM.selectedContacts.clear()
                selfContact.contactName = context.getString(R.string.text_myself)
                contacts.add(0, selfContact)
                contacts.addAll(userProfile.bookForSomeoneElse.ContactDetails)
                serviceVM.selectedContacts.addAll(contacts)
                it.setContacts(contacts)
                it.notifyDataSetChanged()
            } else {
                contacts.clear()
                serviceVM.selectedContacts.clear()
                selfContact.contactName = context.getString(R.string.text_myself)
                contacts.add(0, selfContact)
                serviceVM.selectedContacts.addAll(contacts)
                it.setContacts(contacts)
                it.notifyDataSetChanged()
            }
        }
    }

    private fun setTriggers(triggerType: String, sourceScreen: String) {
        this.triggerType = triggerType
        this.sourceScreen = sourceScreen
    }

    /**
     * Reselects the existing row when the number is already listed. Otherwise it inserts the
     * contact at index 1 of the view model list and recopies that list into contacts; for example,
     * [myself, A, B] plus C becomes [myself, C, A, B] with C selected. When the view model list is
     * empty, nothing is added.
     */
    private fun addContact(contact: ContactsDetails) {
        BfseAnalytics.trackNewContactAdded(sourceScreen, triggerType, contact)
        val contactsList = serviceVM.selectedContacts
        if (selectExisting(contact)) {
            contactAdapter?.selectPosition(selectedPosition)
            contactAdapter?.notifyDataSetChanged()
        } else if (contactsList.size > 0) {
            // New contacts go right after the "myself" entry
            contactsList.add(1, contact)
            selectedPosition = 1
            contacts.clear()
            contacts.addAll(contactsList)
            contactAdapter?.let {
                it.selectPosition(1)
                it.setContacts(contacts)
            }
        }
    }

    /**
     * A null Uri, as when the picker is cancelled, does nothing. Otherwise it reads the number,
     * display name and thumbnail of the picked row and strips separators before the duplicate
     * check, so "98-765 43210" becomes "9876543210". A null or empty cursor still passes an empty
     * ContactsDetails to addContact.
     */
    fun onContactPicked(uri: Uri?) {
        if (uri != null) {
            val projection = arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI,
                    ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY)
            val cursor = context.contentResolver.query(
                    uri,
                    projection,
                    null,
                    null,
                    null)

            val userSelectedContact = ContactsDetails()
            cursor?.let {
                if (it.moveToFirst()) {
                    val numberIndex = it.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                    userSelectedContact.contactNumber = PhoneNumberUtils.stripSeparators(it.getString(numberIndex))
                    val nameIndex = it.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
                    userSelectedContact.contactName = it.getString(nameIndex)
                    val imageIndex = it.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI)
                    userSelectedContact.contactImage = it.getString(imageIndex)
                }
                it.close()
            }
            addContact(userSelectedContact)
        }
    }

    /**
     * Receives the answer from the launcher registered in onCreate. The picker opens only when all
     * requested permissions were granted; otherwise a short toast is shown.
     */
    override fun onPermissionsResult(permissionStates: List<PermissionEntry>, allGranted: Boolean) {
        if (allGranted) {
            openContactPicker()
        } else {
            Toast.makeText(context, context.getString(R.string.allow_contact), Toast.LENGTH_SHORT)
                    .show()
        }
    }

    /**
     * Adapter callback for a row tap. It updates only the local index and button label; nothing
     * reaches the view model until a confirm button runs saveSelection.
     */
    override fun onContactSelected(position: Int) {
        selectedPosition = position
        updateCtaText()
    }

    /**
     * Opens the picker directly when READ_CONTACTS is already held; otherwise it requests the
     * permission through the launcher, and the answer arrives in onPermissionsResult.
     */
    override fun onFooterClicked() {
        if (PackageManager.PERMISSION_GRANTED == context.checkCallingOrSelfPermission("android.permission.READ_CONTACTS")) {
            openContactPicker()
        } else {
            PermissionController.requestPermissionsWithoutPrimerLaunch(permissions, permissionLauncher)
        }
    }

    /**
     * Registers with the result registry under a key built from the companion's class name, and
     * keeps the launcher for onFooterClicked.
     */
    override fun onCreate(owner: LifecycleOwner) {
        permissionLauncher = PermissionController.requestPermissionsWithoutPrimerRegistry(permissions, registry, Companion.javaClass.simpleName, this)
    }

    /**
     * Eligible only when a current location is known, the point is farther from it than the
     * threshold, the profile has the feature enabled, and the FTUX display count is not negative.
     * With a threshold of 0, any nonzero distance qualifies.
     */
    fun isBfseEligible(latlng: LatLng): Boolean {
        val dataManager = DataManager.getInstance(context)
        val currentLocation = dataManager.location
        currentLocation?.let {
            val distance = GeoUtils.distance(it, latlng) > thresholdDistance()
            val bfseFtuxCount = dataManager.userInfo.bookForSomeoneElse.ftuxDisplayCount
            return dataManager.userInfo.isBFSEEnabled && distance && bfseFtuxCount >= 0
        }
        return false
    }

    fun setUpdateListener(updateListener: UpdateListener) {
        this.updateListener = updateListener
    }

    fun setProfileListener(profileListener: ProfileListener?) {
        this.profileListener = profileListener
    }

    /**
     * Does nothing when the configuration has no bfseConfig. positiveCta must be assigned before
     * setupPositiveCta and the recycler setup, since both rely on the lateinit field.
     */
    fun showBfseSheet(enableClick: Boolean, triggerType: String, sourceScreen: String) {
        setTriggers(triggerType, sourceScreen)
        configResponse?.bfseConfig?.let { bfseConfig ->
            val sheet = BottomSheetDialog(context, R.style.bottomSheetDialogStyle)
            val sheetView = LayoutInflater.from(context).inflate(R.layout.bfse_contact_preferece_bottomsheet, null)

            sheet.setContentView(sheetView)
            sheet.show()

            contactPrefList = sheetView.findViewById(R.id.bfseContactPrefList)
            val bfseHeaderTxt: AppCompatTextView = sheetView.findViewById(R.id.bfseHeaderText)
            val bfseSubHeaderTxt: AppCompatTextView = sheetView.findViewById(R.id.bfseSubHeaderText)
            val bfseNegativeCta: AppCompatTextView = sheetView.findViewById(R.id.bfseSkipCta)
            positiveCta = sheetView.findViewById(R.id.bfseContinueCta)

            bfseHeaderTxt.text = bfseConfig.Header
            bfseSubHeaderTxt.text = bfseConfig.SubHeaderNew
            bfseNegativeCta.text = bfseConfig.NegativeCta
            positiveCta.text = bfseConfig.PositiveCta

            setupRecycler(bfseConfig)
            setupNegativeCta(bfseNegativeCta, sheet, enableClick)
            setupPositiveCta(sheet)

            // Size minus one leaves out the "myself" row, so [myself, A, B] reports "2".
            BfseAnalytics.trackContactSelectionShown(sourceScreen, triggerType, (serviceVM.selectedContacts.size - 1).toString())
        }
    }

    /**
     * Shows the intro sheet only when the profile has panel texts. Continue closes it and opens
     * the contact sheet with the skip button visible, trigger "ftux" and screen "PickDrop", so a
     * confirm there runs onPickDropConfirm and navigates back. Skip reports onBfseSkipped.
     */
    fun showFtuxSheet() {
        if (ObjectsUtils.isNotNull(userProfile)) {
            val bfsePanelTexts = userProfile.bookForSomeoneElse.bfsePanelTexts
            if (ObjectsUtils.isNotNull(bfsePanelTexts)) {
                BfseAnalytics.trackFtuxShown()
                val sheet = BottomSheetDialog(context, R.style.bottomSheetDialogStyle)
                val sheetView = LayoutInflater.from(context).inflate(R.layout.bfse_ftux_bottomsheet, null)

                sheet.setContentView(sheetView)
                sheet.show()

                val bfseHeaderTxt: AppCompatTextView = sheetView.findViewById(R.id.bfseFtuxHeaderText)
                val bfseSubHeaderTxt: AppCompatTextView = sheetView.findViewById(R.id.bfseFtuxSubHeaderText)
                val bfseNegativeCta: AppCompatTextView = sheetView.findViewById(R.id.bfseFtuxSkipCta)
                val bfsePositiveCta: AppCompatTextView = sheetView.findViewById(R.id.bfseFtuxDoneCta)

                bfseHeaderTxt.text = bfsePanelTexts.panelText
                bfseSubHeaderTxt.text = bfsePanelTexts.subText
                bfsePositiveCta.text = bfsePanelTexts.ctaText1
                bfseNegativeCta.text = bfsePanelTexts.ctaText2

                val lottieView: LottieAnimationView = sheetView.findViewById(R.id.bfseIntroLottie)
                lottieView.setAnimation(bfsePanelTexts.lottieFileName)
                // -1 loops the animation until one of the buttons cancels it.
                lottieView.repeatCount = -1
                lottieView.playAnimation()

                bfsePositiveCta.setOnClickListener {
                    BfseAnalytics.trackFtuxContinueClicked()
                    lottieView.cancelAnimation()
                    sheet.dismiss()
                    // The fields set here are passed straight back to showBfseSheet, which sets
                    // them again to the same values.
                    setTriggers("ftux", "PickDrop")
                    showBfseSheet(true, triggerType, sourceScreen)
                }

                bfseNegativeCta.setOnClickListener {
                    BfseAnalytics.trackFtuxSkipClicked()
                    lottieView.cancelAnimation()
                    sheet.dismiss()
                    updateListener?.onBfseSkipped()
                }
            }
        }
    }

    companion object {
        /**
         * Request code sent with the picker intent; the activity's result for this code carries
         * the Uri that onContactPicked takes.
         */
        const val REQUEST_CODE_BFSE_CONTACT_PICKER = 110
    }
}
