package yoda.olaone.search

import android.graphics.Typeface
import android.preference.PreferenceManager
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import bfse.contacts.picker.ContactPicker
import com.lorvinor.customer.R
import com.lorvinor.customer.model.LocationData
import com.lorvinor.customer.model.LocationUpdateModel
import com.lorvinor.customer.model.UserInfo
import com.lorvinor.customer.model.WaitingTimeConfig
import com.lorvinor.customer.ui.FragmentCallback
import com.lorvinor.customer.utils.AlertDialogHelper
import com.brasanix.ola_finance.utils.FinanceDialogHelper
import daltetia.olaone.components.list.ItemListener
import daltetia.olaone.location.OneLocationSearchBar
import java.util.ArrayList
import java.util.Locale
import uikit.action.Action
import uikit.callback.ScreenListener
import yoda.rearch.core.base.BaseFragment
import yoda.rearch.core.rideservice.ServicesViewModel
import yoda.rearch.core.rideservice.favourite.FavouriteListener
import yoda.rearch.core.rideservice.search.SearchController
import yoda.rearch.core.rideservice.search.SearchEventLogger
import yoda.rearch.core.rideservice.search.SearchResultListener
import yoda.rearch.core.rideservice.search.SearchSession
import yoda.rearch.core.rideservice.snaplocation.SnapLocationViewModel
import yoda.rearch.map.AnimatedLineView
import yoda.rearch.map.utils.WaypointUtils
import yoda.ui.LockableBottomSheetBehavior
import yoda.utils.ValidationUtils

class OneSearchFragment :
    BaseFragment(),
    ScreenListener,
    ContactPicker.Listener, SearchResultListener,
    ItemListener, FavouriteListener, FragmentCallback,
    FinanceDialogHelper.Listener
    {

    // data

    private var lastScreenState: String = "unset"

    private var screenState: String = "unset"

    private val savedLocations = ArrayList<LocationData>()

    // views
    private lateinit var searchPanel: OneLocationSearchBar
    private var zoneHeaderSmall: AppCompatTextView? = null
    private var bottomSheetBehavior: LockableBottomSheetBehavior<*>? = null
    private var contentView: View? = null
    private var bottomBarView: View? = null
    private lateinit var confirmLocation: AppCompatTextView
    private lateinit var skip: AppCompatTextView
    private lateinit var locationButton: AppCompatImageView
    private var clearButton: AppCompatImageView? = null
    private lateinit var toolbar: View
    private var editingWayPointIndex: Int = 0
    private var floatingView: View? = null

    /*data*/
    private var currentScreen = ""
    private var fareConfig: WaitingTimeConfig? = null

    private var selectedLocation: LocationData? = null
    private var contactPicker: ContactPicker? = null
    private var searchViewModel: OneSearchViewModel? = null
    private var servicesViewModel: ServicesViewModel? = null
    private var userInfo: UserInfo? = null

    private var isPinChangeTooltipShown: Boolean = false

    private lateinit var searchRecyclerView: RecyclerView
    private var searchAdapter : SearchAdapter?  = null
    private var zoneContainer: ViewGroup? = null

    private var isMapReady = false

    private lateinit var fullEmptyView: View
    private lateinit var bfseProfileText: AppCompatTextView
    private lateinit var bfseProfileImage: AppCompatTextView
    private var bfseContactLayout: ConstraintLayout? = null

    private var searchBarListener: OneLocationSearchBar.Listener? = null

    private var searchController: SearchController? = null
    private var searchSession: SearchSession? = null

    private var scrimView: View? = null
    private var pendingScreenState: String? = null
    private var animatedLineView2: AnimatedLineView? = null

    private var dataLoaded = false

    private var combinedLocations: ArrayList<LocationData>? = null

    // Keeps the adapter position with the location so the progress on that row can be hidden
    // later.
    private class IndexedLocation(private val index: Int, private val location: LocationData) {

        fun getIndex(): Int = index

        fun getLocation(): LocationData = location
    }

    private var pendingSelection: IndexedLocation? = null

    private var locationUpdateModel: LocationUpdateModel? = null

    private fun createSnapLocationViewModelFactory(): ViewModelProvider.Factory {
        return object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val model = servicesViewModel
                // While servicesViewModel is unset this yields null instead of a
                // SnapLocationViewModel; the unchecked cast lets that null through as T.
                return (if (model == null) null else SnapLocationViewModel(model)) as T
            }
        }
    }

    private fun clearSearchData() {
        // The screen state is switched to confirm_location before the search views are hidden.
        searchViewModel?.getScreenState()?.b("confirm_location")
        fullEmptyView.visibility = View.GONE
        searchRecyclerView.visibility = View.GONE
        zoneContainer?.visibility = View.GONE
        locationButton.visibility = View.GONE
        confirmLocation.visibility = View.GONE
        floatingView?.visibility = View.GONE
        clearButton?.visibility = View.GONE
    }

    private fun createSearchViewModelFactory(): OneSearchViewModelFactory {
        val services = servicesViewModel
        // This is null when servicesViewModel is unset or has no selected category.
        val selectedCategory = services?.getSelectedCategory()?.value as String?
        val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        return OneSearchViewModelFactory(services, selectedCategory, userInfo, preferences)
    }

    // Adds a marker for every way point that has coordinates and an address; the last one is the drop.
    private fun showWayPointMarkers() {
        // Old markers are removed first so that repeated calls do not stack duplicates.
        removeWayPointMarkers()
        if ((combinedLocations?.size ?: 0) > 0) {
            val indices = combinedLocations?.indices ?: return
            for (index in indices) {
                val latLng = combinedLocations?.get(index)?.latLng
                // A zero latitude or longitude counts as no position, so that way point gets no
                // marker. A way point with a blank address gets none either.
                if (latLng != null && latLng.latitude != 0.0 && latLng.longitude != 0.0) {
                    val address = combinedLocations?.get(index)?.address
                    if (ValidationUtils.isNotEmpty(address)) {
                        // Only the last way point is labelled DROP; every earlier one is a STOP.
                        addWayPointMarker(latLng, if (WaypointUtils.isLastIndex(index, combinedLocations)) "DROP" else "STOP")
                    }
                }
            }
        }
    }

    private fun getWaitingTime(): String? {
        // An unset config or an empty waiting time falls back to the string resource.
        return if (fareConfig != null && ValidationUtils.isNotEmpty(fareConfig?.waitingTime)) {
            fareConfig?.waitingTime
        } else {
            getString(R.string.waiting_time)
        }
    }

    private fun showSearchResults() {
        confirmLocation.visibility = View.GONE
        searchRecyclerView.visibility = View.VISIBLE
        zoneContainer?.visibility = View.GONE
        // The current-location button is offered only in states other than drop and pickup way
        // points, never right after drop, and never in edit mode.
        if ("drop" != screenState && "drop" != lastScreenState
            && "pickup_way_points" != screenState && !isEditMode()) {
            locationButton.visibility = View.VISIBLE
        } else {
            locationButton.visibility = View.GONE
        }
        // Existing way points take the place of suggestions.
        if (combinedLocations != null && (combinedLocations?.size ?: 0) > 0) {
            showWayPoints()
        } else {
            showSuggestions(true)
        }
    }

    // Replaces the "@wait_time" placeholder with the waiting time and makes that part bold.
    private fun getWaitingTimeText(): SpannableString {
        val template = if (fareConfig != null && ValidationUtils.isNotEmpty(fareConfig?.waitingTimeText)) {
            fareConfig?.waitingTimeText
        } else {
            getString(R.string.waiting_time_text)
        }
        // The index is taken from the template before replacement, so the bold span starts where
        // the placeholder stood. For example, "Wait @wait_time free" with "5 min" gives index 5
        // and a span from 5 to 10.
        val placeholderIndex = template?.indexOf("@wait_time")
        val waitingTime = if (fareConfig != null && ValidationUtils.isNotEmpty(fareConfig?.waitingTime)) {
            fareConfig?.waitingTime.toString()
        } else {
            getString(R.string.waiting_time)
        }
        val text = SpannableString(template?.replace("@wait_time", waitingTime))
        // -1 means the template has no placeholder, and the text is then left without bold.
        if (placeholderIndex != -1) {
            val span = StyleSpan(Typeface.BOLD)
            if (placeholderIndex != null) {
                text.setSpan(span, placeholderIndex, waitingTime.length + placeholderIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
        return text
    }

    private fun showContactFetchFailedDialog() {
        AlertDialogHelper(requireContext()).showAlert("Failed", "Failed to get contact details.", "Okay")
    }

    private fun getFloatingViewOffset(): Int? {
        val height = floatingView?.height
        return if (currentScreen == "discovery_screen") {
            // On the discovery screen the dk_margin_90 gap is added. The result is null when there
            // is no floating view.
            if (height != null) height + resources.getDimension(R.dimen.dk_margin_90).toInt() else null
        } else {
            height
        }
    }

    private fun showPinChangeTooltip() {
        // The pin-change tooltip is shown at most once per fragment instance.
        if (!isPinChangeTooltipShown) {
            isPinChangeTooltipShown = true
            // The tooltip sits one and a half button heights plus the bottom padding above. A 40
            // px button with 8 px padding gives 68.
            val offset = (confirmLocation.measuredHeight * 1.5f + confirmLocation.paddingBottom).toInt()
            val message = resources.getString(R.string.edit_pickup_pin_change)
            showTooltip(message, offset)
        }
    }

    private fun getSearchPanelOffset(): Int {
        var height = searchPanel.height
        // Outside the discovery screen the toolbar height and dk_margin_20 are added below the
        // panel.
        if (currentScreen != "discovery_screen") {
            height += toolbar.height + resources.getDimension(R.dimen.dk_margin_20).toInt()
        }
        return height
    }

    private fun refreshFavouriteMarkers() {
        if (servicesViewModel?.getSearchData()?.getFavourites() != null) {
            showFavouritesOnMap(servicesViewModel?.getSearchData()?.getFavourites())
        }
    }

    private fun dismissSearch() {
        if (isViewActive()) {
            // The sheet is only moved while the view is active, but the search session always
            // ends.
            setBottomSheetState(0)
        }
        searchSession?.end()
    }

    private fun logSearchExit() {
        SearchEventLogger.logSearchExit()
    }

    // Shows the book-for-someone-else intro until it was seen often enough, otherwise opens the contact picker.
    private fun onBfseContactLayoutClicked() {
        val bfseConfig = userInfo?.bookForSomeoneElse
        // Missing counter or config both fall back to 0, so without a configured count the intro
        // is skipped and the picker opens directly.
        if ((userInfo?.bfseFtuxCounter ?: 0) < (bfseConfig?.ftuxDisplayCount ?: 0)) {
            hideSearchKeyboard()
            servicesViewModel?.setBfseIntroShown(true)
            // The current pickup is copied to the booking pickup on both paths before the intro or
            // picker opens.
            servicesViewModel?.getBookingPickup()?.b(searchViewModel?.getPickupLocation())
            contactPicker?.showIntro()
        } else {
            servicesViewModel?.getBookingPickup()?.b(searchViewModel?.getPickupLocation())
            contactPicker?.open(true, "auto", "PickDrop")
        }
    }

    private fun onBackClicked() {
        closeScreen()
    }

    private fun setupBfseContactView() {
        if (ValidationUtils.isNotNull(userInfo) && isBfseEnabled(userInfo) && currentScreen != "trackride" && !isEditMode()) {
            bfseContactLayout?.visibility = View.VISIBLE
            skip.visibility = View.GONE
            if (context != null) {
                // A null contact list passes the first check. The myself label and icon appear
                // when the list is empty or the selected index is 0.
                if (servicesViewModel?.getSelectedContacts()?.isEmpty() != true
                    && servicesViewModel?.getSelectedContactIndex() != 0) {
                    var contactName = servicesViewModel?.getContactName()
                    // Names over 10 characters are cut to 10 plus an ellipsis. A 12-character name
                    // keeps its first 10.
                    if ((contactName?.length ?: 0) > 10) {
                        contactName = contactName?.substring(0, 10) + getString(R.string.text_three_dots)
                    }
                    bfseProfileText.text = contactName
                    if (servicesViewModel?.getContactName()?.isEmpty() != true) {
                        val initial = servicesViewModel?.getContactName()?.get(0)
                        // Locale.ROOT keeps the uppercase initial independent of the device
                        // locale.
                        bfseProfileImage.text = initial.toString().toUpperCase(Locale.ROOT)
                    }
                    bfseProfileImage.setBackgroundResource(R.drawable.one_bg_shape_circle)
                } else {
                    bfseProfileText.setText(R.string.text_myself)
                    bfseProfileImage.text = ""
                    bfseProfileImage.setBackgroundResource(R.drawable.ic_personal)
                }
            }
            bfseContactLayout?.setOnClickListener { onBfseContactLayoutClicked() }
        } else {
            bfseContactLayout?.visibility = View.GONE
        }
    }

    private fun cancelPendingSelection() {
        // The list is re-enabled, the sheet unlocked and any queued message 1004 dropped even when
        // nothing was pending.
        if (pendingSelection != null) {
            pendingSelection?.let { selection ->
                searchAdapter?.hideItemProgress(selection.getIndex())
            }
            pendingSelection = null
        }
        searchRecyclerView.isEnabled = true
        bottomSheetBehavior?.setLocked(false)
        handler.removeMessages(1004)
    }

    // Moves on to the drop search when no drop is set yet, otherwise confirms the edit or the trip.
    private fun proceedToNextStep() {
        // Outside pickup, drop and edit mode, a missing drop sends the user to the drop search
        // instead of confirming.
        if (screenState != "pickup" && screenState != "drop" && !isEditMode()) {
            if (searchViewModel?.getDropLocation() == null) {
                clearSearchFocus()
                setScreenState("drop")
                // Focus is posted so that it runs after setScreenState has returned.
                handler.post { searchPanel.requestFocus() }
                return
            }
        }
        if (isEditMode()) {
            val editedLocation = searchViewModel?.getEditedLocation()
            // Without a selected location, edit mode does nothing here.
            if (selectedLocation != null) {
                val onConfirm = Action { onLocationEdited(editedLocation) }
                val onDiscard = Action { resetEditedLocation() }
                // Discarding goes through a further confirmation before the edited location is
                // reset.
                showLocationChangeDialog(onConfirm, Action { confirmDiscard(onDiscard) })
            }
        } else {
            confirmTrip()
        }
    }

    companion object
}
