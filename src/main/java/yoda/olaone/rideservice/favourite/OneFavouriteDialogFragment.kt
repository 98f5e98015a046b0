/*
 * Shows a bottom sheet that saves one location as a Home, Work or named Other favourite. Before
 * the sheet is shown, the caller passes in the location and services view model through
 * setLocationData and the listener through setListener. When the view is created, the fragment
 * sets up its view model and watches it for results. It then binds the views, reads the
 * preselected type and source screen from the arguments, and selects the matching radio by calling
 * onClick. A save click builds the favourite, locks the sheet and sends the favourite to the view
 * model; handleResult then unlocks, notifies and dismisses.
 */
package yoda.olaone.rideservice.favourite

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.google.android.m4b.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lorvinor.customer.R
import yoda.rearch.models.Favourite as FavouritePlace
import com.lorvinor.customer.model.HttpsErrorCodes
import com.lorvinor.customer.model.LocationData
import com.lorvinor.customer.model.AddEditFavouriteResponse as SaveFavouriteResponse
import yoda.rearch.core.HomeActivityResolver
import yoda.rearch.core.MainActivityViewModel as HomeViewModel
import yoda.rearch.core.NewMainActivity
import yoda.rearch.core.arch.EventObserver
import yoda.rearch.core.arch.Resource
import yoda.rearch.core.rideservice.ServicesViewModel
import yoda.rearch.core.rideservice.favourite.FavouriteFragment.FavouriteSource as FavouriteScreen
import yoda.rearch.core.rideservice.favourite.FavouriteRepository as FavouritesRepository
import yoda.rearch.core.rideservice.favourite.FavouriteSelectListener as FavouriteSheetListener
import yoda.rearch.core.rideservice.favourite.FavouriteViewModel
import yoda.ui.BouncingDotsDrawable as ProgressDrawable
import yoda.utils.StringUtils
import java.util.Locale

/**
 * The fragment is its own click listener, so every clickable view in the sheet is handled by the
 * single onClick dispatcher, which switches on the view id.
 */
class OneFavouriteDialogFragment : BottomSheetDialogFragment(),
    View.OnClickListener {

    private var favouriteViewModel: FavouriteViewModel? = null
    private var servicesViewModel: ServicesViewModel? = null
    private var mainViewModel: HomeViewModel? = null
    /**
     * Set only through setLocationData. While it is null, the save button does nothing and the sub
     * header shows the getting-location text.
     */
    private var location: LocationData? = null
    /**
     * Created empty in bindViews and filled in by the save branch of onClick. handleResult reads
     * it again to build the pickup LocationData.
     */
    private var favourite: FavouritePlace? = null
    private var callback: FavouriteSheetListener? = null
    private var homeRadio: RadioButton? = null
    private var workRadio: RadioButton? = null
    private var otherRadio: RadioButton? = null
    /**
     * Holds the view id of the last radio chosen through onClick. If it is still 0 when save is
     * pressed, no branch sets the name or type.
     */
    private var selectedRadioId = 0
    private var inputMethodManager: InputMethodManager? = null
    private var otherAddressField: AppCompatEditText? = null
    private var saveButton: AppCompatButton? = null
    private var cancelButton: AppCompatButton? = null
    private var addDetailsLink: LinearLayout? = null
    private var addDetailsLayout: LinearLayout? = null
    private var separatorView: View? = null
    private var subHeaderText: AppCompatTextView? = null
    private var saveLoader: ConstraintLayout? = null
    private var progressBar: ProgressBar? = null
    /**
     * Default used when the arguments carry no favourite_type entry.
     */
    private var favouriteType: FavouriteType = FavouriteType.HOME
    /**
     * Default used when the arguments carry no favourite_screen entry.
     */
    private var favouriteScreen: FavouriteScreen = FavouriteScreen.FROM_DISCOVERY_DROP

    /**
     * The activity must be a NewMainActivity or null; any other activity type makes the cast
     * throw. The view model is scoped to this fragment and is built by the private factory below.
     */
    private fun setupViewModel() {
        mainViewModel = (activity as NewMainActivity?)?.getHomeViewModel()
        favouriteViewModel = ViewModelProviders.of(
            this,
            FavouriteViewModelFactory()
        ).get(FavouriteViewModel::class.java)

        // Every add or edit result from the view model goes to handleResult, which clears the
        // loader and decides whether to dismiss.
        favouriteViewModel?.getAddEditLiveData()?.observe(
            this,
            EventObserver { result ->
                handleResult(result)
            }
        )
    }

    private fun setupAddressViews() {
        // The save button follows the typed name, so Other can only be saved with a name that is
        // not blank.
        otherAddressField?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                saveButton?.run {
                    // enable saving only when the trimmed name is not empty
                    val trim = s.toString()
                    // The text is trimmed by hand: characters whose code is at or below the space
                    // are skipped from the front, and then from the back once a visible character
                    // is found.
                    var startTrim = 0
                    var endTrim = trim.length - 1
                    var firstCharFound = false
                    while (startTrim <= endTrim) {
                        // Example: for "  Gym " startTrim stops at 2 and endTrim at 4, so "Gym"
                        // remains and save is enabled. For "   " startTrim passes endTrim, the
                        // substring is empty and save is disabled.
                        val match = (if (!firstCharFound) trim[startTrim] else trim[endTrim]) <= ' '
                        if (!firstCharFound) {
                            if (!match) {
                                firstCharFound = true
                            } else {
                                startTrim++
                            }
                        } else {
                            if (!match) break
                            endTrim--
                        }
                    }

                    isEnabled = trim.subSequence(startTrim, endTrim + 1).toString().isNotEmpty()
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        // The sub header prefers displayAddress when mAddress is non-empty. Otherwise it uses
        // addressLable when addressLabel is non-empty, and the getting-location text if neither is
        // set.
        if (location!= null && !TextUtils.isEmpty(location!!.mAddress)) {
            subHeaderText?.text = location?.displayAddress
        } else if (location != null && !TextUtils.isEmpty(location!!.addressLabel)) {
            subHeaderText?.text = location?.addressLable
        } else {
            subHeaderText?.text = activity?.getString(R.string.getting_location)
        }

        // This runs after the arguments are read in bindViews, so the preselected type drives the
        // initial radio state, keyboard and save button.
        selectFavouriteType(favouriteType)
    }

    private fun saveFavourite(favourite: FavouritePlace?) {
        // The loader is shown and the sheet is locked here; only the SUCCESS or FAILURE branch of
        // handleResult clears this state.
        saveLoader?.visibility = View.VISIBLE
        isCancelable = false
        // Every save is sent with id 0, whatever id the object held.
        favourite?.id = 0
        // With a null favourite nothing is sent, and the loader stays visible.
        favourite?.let { favouriteViewModel?.saveFavourite(it) }
    }

    private fun bindViews(view: View) {
        view.findViewById<AppCompatTextView>(R.id.txt_fav_header)
        subHeaderText = view.findViewById(R.id.txt_fav_sub_header)
        view.findViewById<AppCompatTextView>(R.id.txt_add_details)
        view.findViewById<AppCompatTextView>(R.id.txt_add_details_subtext)
        otherAddressField = view.findViewById(R.id.other_address_field)
        view.findViewById<AppCompatEditText>(R.id.etxt_add_line1)
        view.findViewById<AppCompatEditText>(R.id.etxt_add_line2)
        homeRadio = view.findViewById(com.visa.R.id.home)
        workRadio = view.findViewById(R.id.work)
        otherRadio = view.findViewById(R.id.other)
        saveButton = view.findViewById(R.id.btn_save)
        cancelButton = view.findViewById(R.id.btn_cancel)
        addDetailsLink = view.findViewById(R.id.ll_add_details_link)
        addDetailsLayout = view.findViewById(R.id.ll_add_details)
        separatorView = view.findViewById(R.id.view_separator)
        saveLoader = view.findViewById(R.id.save_favourite_loader)
        progressBar = view.findViewById(R.id.progressbar)
        addDetailsLink?.setOnClickListener(this)
        homeRadio?.setOnClickListener(this)
        workRadio?.setOnClickListener(this)
        otherRadio?.setOnClickListener(this)
        saveButton?.setOnClickListener(this)
        cancelButton?.setOnClickListener(this)
        // The keyboard manager is kept so the radio branches can show or hide the soft input.
        inputMethodManager =
            activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The sheet cannot be dismissed by outside taps or back until a save fails or the user
        // presses cancel.
        isCancelable = false
        val bundle = arguments
        if (bundle != null) {
            // The arguments must hold a FavouriteType under favourite_type and a FavouriteScreen
            // under favourite_screen; a value of any other type makes the cast throw.
            if (arguments!!.get("favourite_type") != null) {
                favouriteType = arguments!!.get("favourite_type") as FavouriteType
            }
            if (arguments!!.get("favourite_screen") != null) {
                favouriteScreen = arguments!!.get("favourite_screen") as FavouriteScreen
            }
        }
        progressBar?.indeterminateDrawable = ProgressDrawable(
            resources.getDimensionPixelSize(R.dimen.margin_3),
            resources.getColor(`in`.dortarix.hypersdk.R.color.white)
        )
        // This has to come after the arguments are read, because setupAddressViews preselects
        // favouriteType.
        setupAddressViews()
        favourite = FavouritePlace()
    }

    /**
     * Skipped when the fragment is no longer attached, so late results do not need a context.
     */
    fun showToast(message: String?) {
        if (activity != null) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        }

    }

    override fun onClick(v: View) {
        var name: String?
        when (v.id) {
            R.id.btn_save -> {
                // Without a location, save clicks are ignored and the sheet stays open.
                if (location != null) {
                    // Home and Work take their localized label as the name and its upper-cased
                    // form as the type. For example, a label "Work" gives the type "WORK".
                    when (selectedRadioId) {
                        com.visa.R.id.home -> {
                            favourite?.name = activity?.getString(R.string.home)
                            favourite?.type = favourite?.name?.uppercase(Locale.getDefault())
                        }
                        R.id.work -> {
                            favourite?.name = activity?.getString(R.string.work)
                            favourite?.type = favourite?.name?.uppercase(Locale.getDefault())
                        }
                        R.id.other -> {
                            name = otherAddressField?.text.toString()
                            // The check does not trim, but a blank Other name cannot reach this
                            // point because the save button is disabled for blank text.
                            if (TextUtils.isEmpty(name)) {
                                Toast.makeText(
                                    activity,
                                    activity?.getString(R.string.invalid_name_hint),
                                    Toast.LENGTH_SHORT
                                ).show()
                                return
                            }
                            favourite?.name = otherAddressField?.text.toString()
                            favourite?.type =
                                activity?.getString(R.string.other)?.uppercase(Locale.getDefault())
                        }
                    }
                    // A location without latLng is saved with coordinates 0.0, 0.0.
                    favourite?.lat = location?.latLng?.latitude ?: 0.0
                    favourite?.lng = location?.latLng?.longitude ?: 0.0
                    favourite?.address = location?.address
                    saveFavourite(favourite)
                }
            }
            R.id.btn_cancel -> {
                // Cancel still reports the source screen to the listener before the sheet closes.
                callback?.onFavouriteSelected(favouriteScreen)
                dismiss()
            }
            R.id.ll_add_details_link -> {
                addDetailsLink?.visibility = View.GONE
                addDetailsLayout?.visibility = View.VISIBLE
            }
            // Radios are checked and unchecked by hand here, so exactly one stays checked. Home
            // and Work need no typed name, so save is enabled and the keyboard is hidden.
            com.visa.R.id.home -> {
                selectedRadioId = homeRadio?.id ?: 0
                otherAddressField?.visibility = View.GONE
                homeRadio?.isChecked = true
                workRadio?.isChecked = false
                otherRadio?.isChecked = false
                saveButton?.isEnabled = true
                inputMethodManager?.hideSoftInputFromWindow(this.view?.windowToken, 0)
            }
            R.id.work -> {
                selectedRadioId = workRadio?.id ?: 0
                otherAddressField?.visibility = View.GONE
                homeRadio?.isChecked = false
                workRadio?.isChecked = true
                otherRadio?.isChecked = false
                saveButton?.isEnabled = true
                inputMethodManager?.hideSoftInputFromWindow(this.view?.windowToken, 0)
            }
            R.id.other -> {
                // Choosing Other shows the name field and opens the keyboard on it. Save is
                // enabled only if text is already present.
                otherRadio?.id?.let { selectedRadioId = it }
                otherAddressField?.visibility = View.VISIBLE
                separatorView?.visibility = View.GONE
                homeRadio?.isChecked = false
                workRadio?.isChecked = false
                otherRadio?.isChecked = true
                // This check uses Kotlin trim, while the text watcher removes characters at or
                // below the space.
                saveButton?.isEnabled = otherAddressField?.text.toString().trim().isNotEmpty()
                otherAddressField?.requestFocus()
                inputMethodManager?.showSoftInput(otherAddressField, InputMethodManager.SHOW_IMPLICIT)
            }
            else -> {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the sheet style before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.bottomSheetDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.one_favourite_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model must be set up before bindViews. Preselection in bindViews can lead to a
        // save, and its result has to reach handleResult.
        setupViewModel()
        bindViews(view)
    }

    /**
     * Call this before the view is created, so the sub header shows the address and save has a
     * location to use.
     */
    fun setLocationData(locationData: LocationData?, servicesViewModel: ServicesViewModel?) {
        location = locationData
        this.servicesViewModel = servicesViewModel
    }

    fun setListener(callback: FavouriteSheetListener?) {
        this.callback = callback
    }

    /**
     * Only a SUCCESS state with data notifies the listener and marks the favourites as changed.
     * Any SUCCESS state dismisses the sheet.
     */
    private fun handleResult(result: Resource<SaveFavouriteResponse, HttpsErrorCodes>) {
        if (StringUtils.isNotNull(result)) {
            when (result.state) {
                "SUCCESS" -> {
                    if (result.data != null) {
                        // The new pickup is pushed only when the server status equals SUCCESS in
                        // any case and the sheet was opened from the pickup screen. It is built
                        // from the saved favourite's address, coordinates and label.
                        if ("SUCCESS".equals(
                                result.data?.status,
                                ignoreCase = true
                            ) && favouriteScreen == FavouriteScreen.FROM_DISCOVERY_PICKUP
                        ) {
                            servicesViewModel?.getPickupLiveData()?.value =
                                LocationData(
                                    favourite?.address,
                                    if (favourite != null) LatLng(
                                        favourite?.lat ?: 0.0,
                                        favourite?.lng ?: 0.0
                                    ) else null,
                                    HomeActivityResolver.toAddressLabel(favourite?.name),
                                    true
                                )
                        }
                        // This and the following steps run whenever data is present, even if the
                        // server status is not success.
                        callback?.onFavouriteSelected(favouriteScreen)
                        saveLoader?.visibility = View.GONE
                        showToast(result.data?.text)
                        mainViewModel?.favouritesChanged?.value = true
                    }
                    isCancelable = true
                    dismiss()
                }
                "FAILURE" -> {
                    saveLoader?.visibility = View.GONE
                    isCancelable = true
                    showToast(
                        resources.getString(
                            R.string.quick_add_fav_default_failure
                        )
                    )
                }
                "CACHED" -> {
                }
            }
        }
    }

    /**
     * This goes through onClick so preselection matches a real tap. A null type does nothing, and
     * nothing happens if the radios are not bound yet.
     */
    fun selectFavouriteType(favouriteType: FavouriteType?) {
        favouriteType?.let {
            when (favouriteType) {
                FavouriteType.HOME -> {
                    homeRadio?.let {
                        onClick(it)
                    }

                }
                FavouriteType.WORK -> {
                    workRadio?.let {
                        onClick(it)
                    }
                }
                FavouriteType.OTHER -> {
                    otherRadio?.let {
                        onClick(it)
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * Returns a FavouriteViewModel with a new FavouritesRepository for any requested class, so it
     * must only be asked for FavouriteViewModel.
     */
    private class FavouriteViewModelFactory : ViewModelProvider.Factory {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return FavouriteViewModel(
                FavouritesRepository()
            ) as T
        }
    }
}
