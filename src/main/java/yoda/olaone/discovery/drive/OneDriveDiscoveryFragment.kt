/*
 * Shows the self-drive discovery screen: a destination bar that opens a date-time picker, plus up
 * to two introductory lines. onCreate reads the customer session and onCreateView reads the
 * configuration before binding views, so both are present when bindViews sets the intro's
 * visibility and the bar's text. Tapping the bar reaches onCallback, which loads interval settings
 * into dateTimeValues and moves the picker's calendar layout into a bottom sheet. When the picker
 * reports a range, onTimeRangeSelected builds query parameters from that range, the stored picker
 * values and the shared location. It then opens a URL through the event tracker, with the picker
 * values passed as parcelled arguments.
 */
package yoda.olaone.discovery.drive

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorvinor.customer.R
import com.lorvinor.customer.model.CustomerSession
import com.lorvinor.customer.model.ConfigurationResponse
import com.lorvinor.customer.ui.utils.EventTracker
import daltetia.olaone.DestinationSelectionView
import daltetia.search.dashboard.OneDashboardSearchBar
import yoda.selfdrive.picker.TimeRangeListener
import yoda.rearch.core.BookingRepository
import yoda.rearch.core.base.BaseFragment
import yoda.rearch.core.rideservice.ServicesViewModel
import yoda.rearch.models.FtuxDestination
import yoda.selfdrive.DateTimePickerValues
import yoda.selfdrive.SelfDriveTracker
import yoda.selfdrive.SelfDriveUtils
import yoda.selfdrive.config.IntervalConfig
import yoda.selfdrive.config.SelfDriveConfig
import yoda.selfdrive.picker.DateTimePickerDialog
import yoda.utils.BooleanUtils
import yoda.utils.StringUtils
import yoda.olaone.discovery.utils.DiscoveryTracker
import org.parceler.Parcels

class OneDriveDiscoveryFragment : BaseFragment(), OneDashboardSearchBar.OnCallbackListener, TimeRangeListener {

    /**
     * Holds the intro lines; it is emptied and refilled by each populateFtuxLines call and hidden
     * when the session says not to show the intro.
     */
    private lateinit var ftuxView: LinearLayout
    private lateinit var dropBarLayout: DestinationSelectionView
    /**
     * Configuration snapshot read in onCreateView; when it is null, defaults are used for the
     * intro lines, the bar text and the intervals.
     */
    private var driveConfig: ConfigurationResponse? = null
    private var servicesViewModel: ServicesViewModel? = null
    /**
     * Set only by loadDateTimeValues, so onTimeRangeSelected and buildSelfDriveArgs depend on the
     * calendar having been opened first, which initialises this lateinit.
     */
    private lateinit var dateTimeValues: DateTimePickerValues
    /**
     * Keeps the last interval config seen; if a later config lacks selfDriveConfig, the previous
     * value stays and is passed to getDateTime and the picker.
     */
    private var datePickerValues: IntervalConfig? = null
    private var sdIntroState: CustomerSession? = null
    /**
     * Created by openCalendarSheet and kept so that onTimeRangeSelected can dismiss it.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null

    private fun populateFtuxLines() {
        val ftuxData = driveConfig?.ftuxMetadata
        // Lines come from the config's destination FTUX map under the drive key; a missing config,
        // metadata, map or key falls back to the two localized default lines.
        val ftuxDestinations: ArrayList<FtuxDestination> =
            ftuxData?.destinationFtuxData?.get(KEY_DESTINATION_FTUX_METADATA_DRIVE)
                ?: getDefaultFtuxLines()
        // Clearing first keeps a repeated call from appending duplicate lines.
        ftuxView.removeAllViews()
        // Only the first two lines are shown; entries without text are skipped
        for (i in 0 until minOf(2, ftuxDestinations.size)) {
            val text = ftuxDestinations[i]?.text
            if (!text.isNullOrEmpty()) {
                val container =
                    LayoutInflater.from(requireContext()).inflate(R.layout.drive_ftux_line_items, null)
                val lineText = container.findViewById<AppCompatTextView>(R.id.line_text)
                val lineImg = container.findViewById<AppCompatImageView>(R.id.line_img)
                lineText.text = ftuxDestinations[i]?.text
                val imgUrl = ftuxDestinations[i]?.imgUrl
                // A missing URL uses the local check icon; with a URL, the same icon is the
                // placeholder while loading and on error.
                if (imgUrl.isNullOrEmpty()) {
                    lineImg.setImageResource(R.drawable.ico_check_outlined)
                } else {
                    val options = RequestOptions()
                        .placeholder(R.drawable.ico_check_outlined)
                        .error(R.drawable.ico_check_outlined)
                    Glide.with(requireContext())
                        .load(ftuxDestinations[i]?.imgUrl)
                        .apply(options)
                        .into(lineImg)
                }
                ftuxView.addView(container)
            }
        }
    }

    /**
     * Wraps the current picker values with Parceler so they can travel in a Bundle under
     * arg_date_time_values.
     */
    private fun buildSelfDriveArgs(): Bundle {
        return Bundle().apply {
            putParcelable(
                "arg_date_time_values",
                Parcels.wrap(dateTimeValues)
            )
        }
    }

    /**
     * Fallback entries have text and a null image URL, so populateFtuxLines shows the check icon
     * for both.
     */
    private fun getDefaultFtuxLines(): ArrayList<FtuxDestination> {
        return ArrayList<FtuxDestination>().apply {
            add(FtuxDestination(getString(R.string.self_drive_intro_text_1), null))
            add(FtuxDestination(getString(R.string.self_drive_intro_text_2), null))
        }
    }

    /**
     * With a null session the comparison to true fails, so the intro is hidden.
     */
    private fun updateFtuxVisibility() {
        if (sdIntroState?.shouldShowDriveIntro() == true) {
            ftuxView.visibility = View.VISIBLE
            populateFtuxLines()
            // Records the first showing, but only when the session does not already report the
            // intro as shown.
            if (!BooleanUtils.isTrue(sdIntroState?.isDriveIntroShown)) {
                sdIntroState?.setSDIntroShown()
            }
        } else {
            ftuxView.visibility = View.GONE
        }
    }

    /**
     * Runs before every calendar opening so the picker values reflect the current config;
     * getDateTime receives null when no interval config has ever been found.
     */
    private fun loadDateTimeValues() {
        val selfDriveConfig: SelfDriveConfig? = driveConfig?.selfDriveConfig
        if (selfDriveConfig != null) {
            datePickerValues = selfDriveConfig.intervalConfig
        }
        dateTimeValues = SelfDriveUtils.getDateTime(datePickerValues)
    }

    private fun initServicesViewModel() {
        // Scoped to the activity, so combinedLocation is shared with the other screens of that
        // activity.
        servicesViewModel = ViewModelProvider(requireActivity()).get(ServicesViewModel::class.java)
    }

    /**
     * Builds a mode-1 picker seeded with fresh date-time values, the pickup coordinates and
     * address, and this fragment as the range listener, then reuses its calendar layout as the
     * bottom sheet's content.
     */
    private fun openCalendarSheet() {
        loadDateTimeValues()
        val extraBoolean = Bundle()
        val locationData = servicesViewModel?.combinedLocation?.value
        // Coordinates are added only when a location is known; the address is put even when it is
        // null.
        if (locationData?.mLatLng != null) {
            extraBoolean.putDouble("lat", locationData.mLatLng.latitude)
            extraBoolean.putDouble("lng", locationData.mLatLng.longitude)
        }
        extraBoolean.putString("pickup_address", locationData?.mAddress)
        val builder = DateTimePickerDialog.BookingSheetBuilder().apply {
            setContext(this@OneDriveDiscoveryFragment.context)
            setDateTimeValues(this@OneDriveDiscoveryFragment.dateTimeValues)
            setIntervalConfig(datePickerValues)
            setMode(1)
            setTitle("new booking")
            setArguments(extraBoolean)
            setListener(this@OneDriveDiscoveryFragment)
        }
        val datePicker = builder.build()
        val view = datePicker.view
        if (StringUtils.isNotNull(view)) {
            if (!StringUtils.isNotNull(bottomSheetDialog)) {
                bottomSheetDialog = BottomSheetDialog(requireContext())
            }
            bottomSheetDialog?.setOnDismissListener {}
            if (view != null) {
                // Move the calendar layout out of the picker view into the bottom sheet
                val datePickerDialog = view.findViewById<LinearLayout>(R.id.layout_calendar)
                // A view can have only one parent, so setContentView would throw if the layout
                // were still attached inside the picker view.
                if (datePickerDialog.parent != null) {
                    (datePickerDialog.parent as ViewGroup).removeView(datePickerDialog)
                }
                bottomSheetDialog?.setContentView(datePickerDialog)
                bottomSheetDialog?.show()
                // After setContentView the layout's parent is the sheet container created by the
                // dialog; expanding that container shows the whole calendar instead of a partial
                // peek.
                val from = BottomSheetBehavior.from(datePickerDialog.parent as View)
                from.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    /**
     * Registers this fragment as the bar's callback, so a tap reaches onCallback.
     */
    private fun bindViews(view: View) {
        ftuxView = view.findViewById(R.id.ftux_layout)
        dropBarLayout = view.findViewById(R.id.drop_bar)
        dropBarLayout.setCallback(this)
        var dropViewText = driveConfig?.selfDriveIntroCardModel?.text
        if (dropViewText.isNullOrEmpty()) {
            dropViewText = getString(R.string.drive_drop_view_text)
        }
        // Configured intro-card text takes priority; empty or missing text falls back to the
        // string resource.
        dropBarLayout.setDrop(R.drawable.ico_select_travel_dates, dropViewText, false)
        updateFtuxVisibility()
    }

    override fun onTimeRangeSelected(start_date: Long, end_date: Long) {
        // A zero in either bound counts as no selection: for example, start 0 with any end returns
        // without dismissing the sheet or opening anything.
        if (start_date != 0L && end_date != 0L) {
            val dialog = bottomSheetDialog
            if (dialog != null && dialog.isShowing) {
                dialog.dismiss()
            }
            val selfDriveParams = HashMap<String, String>()
            // Times from the picker are converted with toSeconds; the four earlier and later
            // bounds come from the values loaded when the calendar opened.
            selfDriveParams["start"] = SelfDriveUtils.toSeconds(start_date).toString()
            selfDriveParams["end"] = SelfDriveUtils.toSeconds(end_date).toString()
            selfDriveParams["start_earlier_time"] = dateTimeValues.minStartTime.toString()
            selfDriveParams["start_later_time"] = dateTimeValues.maxStartTime.toString()
            selfDriveParams["end_earlier_time"] = dateTimeValues.minEndTime.toString()
            selfDriveParams["end_later_time"] = dateTimeValues.maxEndTime.toString()
            // The view model is assigned in onCreateView, before any picker callback can arrive;
            // lat, lng and address are added only when a location is known.
            val combinedLocation = servicesViewModel!!.combinedLocation.value
            if (combinedLocation?.mLatLng != null) {
                selfDriveParams["lat"] = combinedLocation.mLatLng.latitude.toString()
                selfDriveParams["lng"] = combinedLocation.mLatLng.longitude.toString()
                selfDriveParams["pickup_address"] = combinedLocation.address
            }
            // The parameters and the parcelled picker values go to EventTracker.openUrl together
            // with the activity and a fixed base URL.
            val selfDriveArgs = buildSelfDriveArgs()
            EventTracker.openUrl(
                activity,
                "https://drive.example/",
                selfDriveParams,
                selfDriveArgs
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read here, before onCreateView calls bindViews, which needs it to decide intro
        // visibility; a value that is not a CustomerSession would make the cast throw.
        sdIntroState = BookingRepository.getInstance().customerSession.value as CustomerSession?
        DiscoveryTracker.onCreated()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.one_drive_discovery_fragment, container, false)
        // Read on each view creation, so a recreated view picks up the latest loaded
        // configuration; it is null if none has loaded yet.
        driveConfig = BookingRepository.getInstance().configurationLive.value as ConfigurationResponse?
        initServicesViewModel()
        bindViews(view)
        return view
    }

    /**
     * On a bar tap, both trackers record the calendar opening before the sheet is built and shown.
     */
    override fun onCallback() {
        SelfDriveTracker.trackCalendarOpen()
        DiscoveryTracker.onDateTimeShown()
        openCalendarSheet()
    }

    companion object {
        /**
         * Key into the destination FTUX map that selects this screen's intro lines.
         */
        private const val KEY_DESTINATION_FTUX_METADATA_DRIVE = "drive"
    }
}
