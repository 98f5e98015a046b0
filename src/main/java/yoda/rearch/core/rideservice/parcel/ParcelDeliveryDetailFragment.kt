/*
 * Shows a bottom sheet where the user completes a parcel pickup or drop address: house detail,
 * optional landmark, contact name and a ten-digit phone number, and can save it as a home, work or
 * custom favourite. create() puts the type and a wrapped LocationData into the arguments and
 * stores the ActivityResultRegistry, readArguments() unpacks them in onCreateView, and
 * onViewCreated posts an AddressResolver job, fills the fields and wires their listeners. Every
 * text, chip or checkbox change re-runs updateSaveButtonState, which gates the add button on the
 * same validators used when a field loses focus. Tapping the button writes the inputs back into
 * locationData, dismisses, saves the favourite through FavouriteRepository and passes the data to
 * LocationSelectedListener. The phone and name fields can also be filled from a contact picked
 * after a READ_CONTACTS check.
 */
package yoda.rearch.core.rideservice.parcel

import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.database.Cursor
import android.graphics.Color
import android.graphics.PorterDuff
import android.location.Geocoder
import android.os.Bundle
import android.os.Parcelable
import android.provider.ContactsContract
import android.telephony.PhoneNumberUtils
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputEditText
import com.lorvinor.customer.R
import com.lorvinor.customer.databinding.FragmentParcelDeliveryDetailsBinding
import com.lorvinor.customer.model.LocationData
import com.lorvinor.customer.permission.PermissionController
import com.lorvinor.customer.permission.PermissionEntry
import com.lorvinor.customer.permission.PermissionResultListener
import com.lorvinor.customer.search.AddressResolver

import java.lang.ref.WeakReference
import java.util.Locale

import org.parceler.Parcels

import yoda.extensions.StringUtils
import yoda.rearch.core.rideservice.favourite.FavouriteRepository
import yoda.rearch.models.Favourite
import yoda.rearch.models.SavedAddressMetaData
import yoda.utils.ObjectsUtils
import quanolor.utils.ThreadPools

class ParcelDeliveryDetailFragment : BottomSheetDialogFragment(), PermissionResultListener {

    /**
     * Set in onCreateView and cleared in onDestroyView, so the binding getter below throws outside
     * that window; callbacks that can arrive later use _binding?. instead.
     */
    private var _binding: FragmentParcelDeliveryDetailsBinding? = null
    private val analytics = ParcelDetailsAnalytics()
    /**
     * Both lateinit fields are assigned only by readArguments(); a fragment built without
     * create()'s arguments leaves them unset and the first read in onViewCreated throws.
     */
    private lateinit var locationType: String
    private lateinit var locationData: LocationData
    private var locationSelectedListener: LocationSelectedListener? = null
    private val contactPermissions = PermissionController.READ_CONTACTS
    /**
     * Built in onCreate only when a registry was supplied beforehand, otherwise it stays null.
     */
    private var contactPickerLauncher: ActivityResultLauncher<Array<String>>? = null
    private var activityResultRegistry: ActivityResultRegistry? = null
    private var favouriteRepository: FavouriteRepository? = null
    /**
     * Holds the geocode callback strongly, because AddressResolver receives it only through a
     * WeakReference.
     */
    private var addressResultListener: AddressResolver.LocationResultListener? = null

    private val binding get() = _binding!!

    companion object Factory {
        @JvmStatic
        fun create(
            type: String,
            locationData: LocationData,
            registry: ActivityResultRegistry
        ): ParcelDeliveryDetailFragment {
            // The keys "location_type" and "location_data" must match the ones readArguments()
            // reads back.
            val bundle = Bundle()
            bundle.putString("location_type", type)
            bundle.putParcelable("location_data", Parcels.wrap(locationData))

            return ParcelDeliveryDetailFragment().also { fragment ->
                fragment.arguments = bundle
                // The registry goes into a field rather than the bundle, and must be set before
                // onCreate so the permission launcher can be registered.
                fragment.setActivityResultRegistry(registry)
            }
        }

        /**
         * The category screen's name for create().
         */
        @JvmStatic
        fun newInstance(
            type: String,
            locationData: LocationData,
            registry: ActivityResultRegistry
        ): ParcelDeliveryDetailFragment = create(type, locationData, registry)

        /**
         * Receives locationData after the add button has copied the form fields into it.
         */
        interface LocationSelectedListener {
            fun onLocationSelected(location: LocationData)
        }
    }

    /**
     * A null result means the checkbox is off and nothing is stored. An id of 0 goes to
     * addOrEditFavourite and any other id to updateFavourite, so the id that buildFavourite copies
     * from mId decides which call is made.
     */
    private fun saveFavourite(locationData: LocationData) {
        val editedFav = buildFavourite(locationData)
        if (editedFav != null) {
            if (editedFav.id == 0) {
                favouriteRepository?.addOrEditFavourite(editedFav)
            } else {
                favouriteRepository?.updateFavourite(editedFav)
            }
        }
    }

    /**
     * Example: house "12B", name "Asha" and phone "9876543210" pass the main checks. With the
     * favourite box ticked and no chip chosen, checkedChipId is NO_ID and the button stays
     * disabled. Choosing the other chip then also needs non-blank saveAsInput text.
     */
    private fun updateSaveButtonState() {
        val isHouseValid = isAddressValid(binding.houseAddressInput)
        val isNameValid = this.isNameValid(binding.nameInput)
        val isPhoneValid = isPhoneValid(binding.contactNumberInput)

        val mainFieldsValid = isHouseValid && isNameValid && isPhoneValid

        val chipValid = if (!binding.addToFavCheckBox.isChecked) {
            true
        } else {
            val selectedChipId = binding.chipGroup.checkedChipId
            when (selectedChipId) {
                View.NO_ID -> false
                binding.otherChip.id -> !binding.saveAsInput.text.isNullOrBlank()
                else -> true
            }
        }
        binding.addDetailsButton.isEnabled = mainFieldsValid && chipValid
    }

    /**
     * Home and work use their localized label as the name and its upper-cased form as the type.
     * The other branch keeps the user's text as the name but always takes its type from
     * R.string.other, so any custom label shares one type.
     */
    private fun buildFavourite(locationData: LocationData): Favourite? {
        val favourite: Favourite?

        if (binding.addToFavCheckBox.isChecked) {
            favourite = Favourite()
            when (binding.chipGroup.checkedChipId) {
                binding.homeChip.id -> {
                    favourite.name = getString(R.string.home)
                    favourite.type = favourite.name?.uppercase(Locale.getDefault())
                }

                binding.workChip.id -> {
                    favourite.name = getString(R.string.work)
                    favourite.type = favourite.name?.uppercase(Locale.getDefault())
                }

                else -> {
                    favourite.name = binding.saveAsInput.text.toString()
                    val otherDefault = getString(R.string.other)
                    favourite.type = otherDefault.uppercase(Locale.getDefault())
                }
            }

            favourite.address = locationData.address
            favourite.lat = locationData.latLng.latitude
            favourite.lng = locationData.latLng.longitude
            // The id is copied only when mId is non-empty and all digits, for example "42" becomes
            // 42; otherwise it keeps the value Favourite() starts with. A digit string beyond the
            // Int range makes toInt() throw.
            if (ObjectsUtils.isNotEmpty(locationData.mId) && TextUtils.isDigitsOnly(locationData.mId)) {
                favourite.id = (locationData.mId)?.toInt()!!
            }
            favourite.flatDetail = locationData.houseNumber
            favourite.entityName = binding.nameInput.text.toString()
            favourite.landmark = binding.landmarkInput.text?.toString()
            // The dialing code is fixed, and the phone number is stored without it, as the contact
            // number watcher strips it.
            favourite.entityDialingCode = "+91"
            favourite.entityPhoneNumber = binding.contactNumberInput.text.toString()
        } else {
            favourite = null
        }
        return favourite
    }

    private fun readArguments() {
        // Without arguments, nothing is assigned; a missing type falls back to "pickup".
        arguments?.let { bundle ->
            locationType = bundle.getString("location_type") ?: "pickup"
            locationData = Parcels.unwrap(bundle.getParcelable<Parcelable>("location_data"))
        }
    }

    private fun populateViews() {
        // Listeners are attached before the setText calls below, so pre-filled values pass through
        // the watchers (phone trimming, length errors, button state), and setting the checkbox
        // shows the chip group.
        setupListeners()

        // Any type other than "pickup" or "drop" leaves the header empty.
        binding.header.text = when (locationType) {
            "pickup" -> getString(R.string.pickup_details_header)
            "drop" -> getString(R.string.destination_details_header)
            else -> ""
        }

        binding.subHeader.text = locationData.address
        setMandatoryHint(binding.houseAddressInput, getString(R.string.house_number), true)
        setMandatoryHint(binding.landmarkInput, getString(R.string.landmark_optional), false)
        setMandatoryHint(binding.nameInput, getString(R.string.name), true)
        setMandatoryHint(binding.contactNumberInput, getString(R.string.phone_no), true)

        binding.houseAddressInput.setText(locationData.houseNumber ?: "")
        binding.landmarkInput.setText(locationData.landmark ?: "")
        binding.nameInput.setText(locationData.savedAddressMetaData?.name ?: "")
        binding.contactNumberInput.setText(locationData.savedAddressMetaData?.phoneNumber ?: "")

        binding.addToFavCheckBox.isChecked = locationData.isFavourite

        if (locationData.isFavourite) {
            // Chips are matched by comparing mName with the localized home and work strings;
            // anything else selects the other chip and pre-fills the label from locationData.name.
            when (locationData.mName) {
                getString(R.string.home) -> binding.homeChip.isChecked = true
                getString(R.string.work) -> binding.workChip.isChecked = true
                else -> {
                    binding.otherChip.isChecked = true
                    binding.saveAsLayout.visibility = View.VISIBLE
                    binding.saveAsInput.setText(locationData.name ?: "")
                }
            }
        }
        binding.addDetailsButton.setOnClickListener {
            locationData.apply {
                houseNumber = binding.houseAddressInput.text.toString()
                landmark = binding.landmarkInput.text.toString()
                mId =  mId
                // The second argument is always "+91", while the third is the digits typed in the
                // phone field.
                savedAddressMetaData = SavedAddressMetaData(
                    binding.nameInput.text.toString(),
                    binding.contactNumberInput.let {
                        val text = "+91"
                        text
                    },
                    binding.contactNumberInput.text.toString()
                )
            }
            analytics.trackAddressPopupClicked(locationType)
            // saveFavourite reads the chips and inputs through binding, so it and the listener
            // call must stay ahead of onDestroyView clearing _binding.
            dismiss()
            saveFavourite(locationData = locationData)
            locationSelectedListener?.onLocationSelected(locationData)
        }

        binding.contactNumberLayout.setEndIconOnClickListener {
            // With the permission already granted the picker opens directly; otherwise the request
            // goes through the launcher, and onPermissionsResult opens the picker on grant.
            if (requireContext().checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                launchContactPicker()
            } else {
                PermissionController.requestPermissionsWithoutPrimerLaunch(contactPermissions, contactPickerLauncher)
            }
        }
    }

    private fun setupListeners() {
        binding.addToFavCheckBox.setOnCheckedChangeListener { _, isChecked ->
            binding.chipGroup.visibility = if (isChecked) View.VISIBLE else View.GONE
            // The label field shows only when the box is ticked and the other chip is selected, so
            // unticking hides both the chips and the label.
            binding.saveAsLayout.visibility = if (isChecked && binding.otherChip.isChecked) View.VISIBLE else View.GONE
            updateSaveButtonState()
        }
        binding.otherChip.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                binding.saveAsLayout.visibility = View.VISIBLE
                binding.saveAsInput.requestFocus()
                // Scrolls to the bottom after 100 ms, once the label field is visible and has a
                // height to scroll to.
                binding.rootView.postDelayed({
                    binding.rootView.scrollTo(
                        0,
                        binding.rootView.getChildAt(0).height
                    )
                }, 100)
            } else {
                binding.saveAsLayout.visibility = View.GONE
            }
        }

        binding.houseAddressInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateSaveButtonState()
                // The error appears past 148 untrimmed characters, while isAddressValid already
                // rejects 146 or more trimmed, so a 147-character address keeps the button
                // disabled with no error shown.
                if (binding.houseAddressInput.text.toString().length > 148) {
                    showFieldError(
                        binding.addressError, resources.getString(R.string.valid_address)
                    )
                } else {
                    binding.addressError.visibility = View.GONE
                }
            }
        })

        binding.nameInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateSaveButtonState()
                // The error shows past 34 characters while typing; isNameValid rejects 33 and
                // above, which the focus listener reports.
                if (binding.nameInput.text.toString().length > 34) {
                    showFieldError(
                        binding.nameError, resources.getString(R.string.valid_name)
                    )
                } else {
                    binding.nameError.visibility = View.GONE
                }
            }
        })

        // Drops the country code and keeps at most ten digits
        binding.contactNumberInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // setText here fires this watcher again; the second pass finds no "+91" and at most
            // ten characters, so it stops. Example: pasting "+919876543210" becomes "9876543210".
            // Typing "98765432101" is cut to "9876543210", with the cursor moved to the end each
            // time.
            override fun afterTextChanged(s: Editable?) {
                var number = s.toString()
                if (number.contains("+91")) {
                    number = number.replace("+91", "")
                    binding.contactNumberInput.setText(number)
                    binding.contactNumberInput.setSelection(binding.contactNumberInput.length())
                }
                val max = 10
                if (number.length > max) {
                    number = number.substring(0, max)
                    binding.contactNumberInput.setText(number)
                    binding.contactNumberInput.setSelection(binding.contactNumberInput.length())
                }
                // Errors are cleared while typing and shown again only when focus leaves the
                // field.
                binding.contactNumberError.visibility = View.GONE
                updateSaveButtonState()
            }
        })

        binding.landmarkInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateSaveButtonState()
                // Past 34 characters the error shows while typing; isLandmarkValid rejects trimmed
                // lengths of 33 and above when focus leaves.
                if (binding.landmarkInput.text.toString().length > 34) {
                    showFieldError(
                        binding.landmarkError, resources.getString(R.string.valid_landmark)
                    )
                } else {
                    binding.landmarkError.visibility = View.GONE
                }
            }
        })

        // Switching between chips changes whether the label is required, so the button state is
        // recomputed.
        binding.chipGroup.setOnCheckedChangeListener { _, _ ->
            updateSaveButtonState()
        }
        binding.saveAsInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateSaveButtonState()
            }
        })

        // The focus listeners re-check a field only when it loses focus, using the same validators
        // as updateSaveButtonState, so a shown error matches a disabled button.
        binding.nameInput.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                if (!isNameValid(binding.nameInput)) {
                    showFieldError(binding.nameError, resources.getString(R.string.valid_name))
                } else {
                    binding.nameError.visibility = View.GONE
                }
            }
        }

        binding.contactNumberInput.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    if (!isPhoneValid(binding.contactNumberInput)) {
                        showFieldError(
                            binding.contactNumberError, resources.getString(R.string.valid_mobile)
                        )
                    } else {
                        binding.contactNumberError.visibility = View.GONE
                    }
                }
            }

        binding.houseAddressInput.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    if (!isAddressValid(binding.houseAddressInput)) {
                        showFieldError(
                            binding.addressError, resources.getString(R.string.valid_address)
                        )
                    } else {
                        binding.addressError.visibility = View.GONE
                    }
                }
            }

        binding.landmarkInput.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    if (!isLandmarkValid(binding.landmarkInput)) {
                        showFieldError(
                            binding.landmarkError, resources.getString(R.string.valid_landmark)
                        )
                    } else {
                        binding.landmarkError.visibility = View.GONE
                    }
                }
            }
    }

    private fun hideKeyboard() {
        // Runs from onDestroyView and only changes the window's soft input mode to
        // SOFT_INPUT_ADJUST_NOTHING.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
    }

    private fun isAddressValid(editText: TextInputEditText): Boolean {
        val text = editText.text.toString().trim()
        val maxAddressLength = 146
        // Valid when the trimmed text is non-blank and 1 to 145 characters long.
        return text.isNotBlank() && text.length < maxAddressLength
    }

    private fun isLandmarkValid(editText: TextInputEditText): Boolean {
        val text = editText.text.toString().trim()
        val maxNameLength = 33
        // An empty landmark passes, since only the upper bound of 32 trimmed characters is
        // checked.
        return text.length < maxNameLength
    }

    private fun isPhoneValid(editText: TextInputEditText): Boolean {
        val text = editText.text.toString().trim()
        val maxPhoneLength = 10
        // Only exactly ten trimmed characters pass; the contact number watcher already caps input
        // at ten.
        return text.isNotBlank() && text.length == maxPhoneLength
    }

    private fun isNameValid(editText: TextInputEditText): Boolean {
        val text = editText.text.toString().trim()
        val maxNameLength = 33
        // Valid for 1 to 32 trimmed characters.
        return text.isNotBlank() && text.length < maxNameLength
    }

    private fun geocodeParcelAddress() {
        // Skips the lookup when bookingPickUpAddress is empty and keeps the address passed in.
        if (StringUtils.isEmpty(locationData.bookingPickUpAddress)) {
            return
        }

        val listener =
            AddressResolver.LocationResultListener { resultType: String?, locationData: LocationData? ->
                if (locationData != null) {
                    // A non-null result replaces the whole locationData, so a later button tap
                    // edits and returns the resolved object; the subheader is updated only while
                    // the view still exists.
                    this.locationData = locationData
                    _binding?.subHeader?.text = locationData.address
                }
            }

        addressResultListener = listener
        // The listener is passed only inside a WeakReference. The field keeps it strongly
        // reachable until the view is destroyed.
        ThreadPools.INSTANCE.post(
            "queryParcelAddress", AddressResolver(
                Geocoder(requireContext(), Locale.getDefault()),
                locationData.latLng,
                "",
                WeakReference<AddressResolver.LocationResultListener?>(listener)
            )
        )
    }

    private fun setMandatoryHint(
        view: TextInputEditText,
        hint: String,
        isMandatory: Boolean
    ) {
        // Example: hint "Name" with isMandatory true becomes "Name *", with "Name" in black_56 and
        // " *" in red_56. SPAN_INCLUSIVE_EXCLUSIVE applies each span to exactly the text appended
        // at that step.
        val spannableHint = SpannableStringBuilder()

        val colorOnBg = resources.getColor(R.color.black_56)
        val hintColorSpan = ForegroundColorSpan(colorOnBg)
        val start = spannableHint.length
        spannableHint.append(hint)
        spannableHint.setSpan(
            hintColorSpan,
            start,
            spannableHint.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        if (isMandatory) {
            val redColor = resources.getColor(R.color.red_56)
            val asteriskColorSpan = ForegroundColorSpan(redColor)
            val asteriskStart = spannableHint.length
            spannableHint.append(" *")
            spannableHint.setSpan(
                asteriskColorSpan,
                asteriskStart,
                spannableHint.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        view.hint = spannableHint
    }

    private fun showFieldError(textView: TextView, errorMessage: String) {
        textView.text = errorMessage
        textView.visibility = View.VISIBLE
    }

    @Override
    override fun onPermissionsResult(
        permissionStates: List<PermissionEntry>,
        allPermissionsGranted: Boolean
    ) {
        // A grant opens the picker right away; a refusal shows a toast only while the fragment is
        // still added, as requireContext() would throw otherwise.
        if (allPermissionsGranted) {
            launchContactPicker()
            return
        }
        if (isAdded) {
            Toast.makeText(
                requireContext(), getString(R.string.allow_contact), Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun launchContactPicker() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
        // The request code 1107 must match the check in onActivityResult.
        startActivityForResult(intent, 1107)
    }

    @Override
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other request codes, cancelled picks and empty results are ignored.
        if (requestCode == 1107 && resultCode == RESULT_OK && data != null) {
            try {
                val contactUri = data.data
                if (contactUri != null) {
                    val projection = arrayOf(
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.Contacts.DISPLAY_NAME,
                            ContactsContract.Contacts.LOOKUP_KEY
                        )
                    val cr = context?.getContentResolver()
                    val cursor: Cursor? =
                        cr?.query(contactUri, projection, null, null, null)
                    // use closes the cursor, and only the first row is read.
                    cursor?.use {
                        if (it.moveToFirst()) {
                            val numberColumn =
                                it.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                            // Example: "+91 98765-43210" loses "+91" to " 98765-43210", then
                            // stripSeparators leaves "9876543210". The setText also passes through
                            // the contact number watcher, which trims anything past ten
                            // characters.
                            if (it.getString(numberColumn).contains("+91")) {
                                binding.contactNumberInput.setText(
                                    PhoneNumberUtils.stripSeparators(
                                        it.getString(numberColumn).replace("+91", "")
                                    )
                                )
                            } else {
                                binding.contactNumberInput.setText(
                                    PhoneNumberUtils.stripSeparators(
                                        it.getString(numberColumn)
                                    )
                                )
                            }

                            // getColumnIndex returns -1 for a missing column, making getString
                            // throw; that lands in the catch below, as does any query failure.
                            val nameColumn =
                                it.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)
                            binding.nameInput.setText(it.getString(nameColumn))
                        }
                    }
                }
            } catch (e: Exception) {
                Toast.makeText(requireContext(), "Failed to get contact details.", Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    @Override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The repository is created once for each fragment instance and used only when the add
        // button saves a favourite.
        favouriteRepository = FavouriteRepository()
        // Registration runs only when setActivityResultRegistry was called before onCreate;
        // create() does that. The key comes from the companion object's class name.
        contactPickerLauncher =  activityResultRegistry?.let {
            PermissionController.requestPermissionsWithoutPrimerRegistry(
                contactPermissions,
                it,
                Factory.javaClass.simpleName,
                this
            )
        }
        setStyle(
            STYLE_NORMAL,
            R.style.bottomSheetDialogStyle
        )
    }

    @Override
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Arguments are unpacked here, so the lateinit fields are set before onViewCreated reads
        // them.
        readArguments()
        _binding = FragmentParcelDeliveryDetailsBinding.inflate(inflater, container, false)
        return binding.root
    }

    @Override
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        addressResultListener = null
        hideKeyboard()
    }

    @Override
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The lookup starts before populateViews; its result may replace locationData and the
        // subheader after the fields are already filled.
        geocodeParcelAddress()
        populateViews()
        val bottomSheetDialog = dialog as? BottomSheetDialog
        val behavior = bottomSheetDialog?.behavior
        // Opens the sheet fully expanded rather than at its peek height.
        behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        // Runs once after populateViews so the button state is right even when no watcher fired
        // during filling.
        updateSaveButtonState()
        // The sheet's container view is made transparent so only this layout's own background
        // shows.
        val parentView = view.parent as View
        parentView.backgroundTintMode = PorterDuff.Mode.CLEAR
        parentView.backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
        parentView.setBackgroundColor(Color.TRANSPARENT)
        analytics.trackAddressPopupShown(locationType)
    }

    fun setLocationSelectedListener(listener: LocationSelectedListener) {
        locationSelectedListener = listener
    }

    /**
     * Another name for setLocationSelectedListener; both store the same single listener, and the
     * last one set wins.
     */
    fun setLocationListener(listener: LocationSelectedListener) {
        setLocationSelectedListener(listener)
    }

    /**
     * Must be called before onCreate to take effect, because the launcher is registered only
     * there.
     */
    fun setActivityResultRegistry(registry: ActivityResultRegistry) {
        activityResultRegistry = registry
    }

}

// The binding names the views after their ids (input_house_address ...); the screen calls them by role.
private val FragmentParcelDeliveryDetailsBinding.houseAddressInput get() = inputHouseAddress
private val FragmentParcelDeliveryDetailsBinding.nameInput get() = inputName
private val FragmentParcelDeliveryDetailsBinding.contactNumberInput get() = inputContactNumber
private val FragmentParcelDeliveryDetailsBinding.contactNumberLayout get() = inputLayoutContactNumber
private val FragmentParcelDeliveryDetailsBinding.landmarkInput get() = inputLandmark
private val FragmentParcelDeliveryDetailsBinding.saveAsInput get() = inputSaveAs
private val FragmentParcelDeliveryDetailsBinding.saveAsLayout get() = inputLayoutSaveAs
private val FragmentParcelDeliveryDetailsBinding.addToFavCheckBox get() = checkAddToFav
private val FragmentParcelDeliveryDetailsBinding.addDetailsButton get() = buttonAddDetails
private val FragmentParcelDeliveryDetailsBinding.homeChip get() = chipHome
private val FragmentParcelDeliveryDetailsBinding.workChip get() = chipWork
/**
 * The other chip is the only chip whose selection makes saveAsInput required in
 * updateSaveButtonState, and it opens the label field through its own checked listener.
 */
private val FragmentParcelDeliveryDetailsBinding.otherChip get() = chipOther
