/*
 * Drives a bar of location shortcuts on the search screen. The constructor binds the child views
 * and registers this object as the debounced click listener for three of them. showBar chooses
 * which shortcuts appear for a pickup or a drop search, and clicks are forwarded to
 * NoSearchListener. The guideline percent sets how the layout splits: half when the shortcut row
 * shows, zero when the row is hidden.
 */
package yoda.rearch.core.rideservice.search

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.lorvinor.customer.R
import quanolor.clicklistener.DebounceClickListener
import yoda.utils.ObjectsUtils

class PickupDropBarController(view: View, private val listener: NoSearchListener) :
    DebounceClickListener {

    private lateinit var currentLocation: View
    private lateinit var locateOnMap: View
    private lateinit var skipDestination: View
    private lateinit var markLocOnMap: View
    private lateinit var guideline: View

    private lateinit var separator: View
    private lateinit var currentAndSkipLocLayout: View

    /**
     * Views must be bound here, before any public method runs, because those methods read the
     * lateinit fields.
     */
    init {
        bindViews(view)
    }

    private fun bindViews(view: View) {
        with(view) {
            currentLocation = findViewById(R.id.tv_current_location)
            locateOnMap = findViewById(R.id.tv_locate_on_map)
            skipDestination = findViewById(R.id.tv_skip_destination)
            markLocOnMap = findViewById(R.id.location_mark_layout)
            separator = findViewById(R.id.btn_separator)
            currentAndSkipLocLayout = findViewById(R.id.current_skip_loc_layout)
            guideline = findViewById(R.id.guideline)
        }
        // Only these three views get the click listener; markLocOnMap, the separator and the row
        // layout receive no clicks from this class.
        currentLocation.setOnClickListener(this)
        locateOnMap.setOnClickListener(this)
        skipDestination.setOnClickListener(this)
    }

    private fun setLocationRowVisibility(visibility: Int) {
        currentAndSkipLocLayout.visibility = visibility
        separator.visibility = visibility
    }

    fun setGuidelinePercent(percentage: Float) {
        // The cast requires the guideline to sit in a ConstraintLayout. The params are then
        // reassigned so the view picks up the new percent.
        val params = guideline.layoutParams as ConstraintLayout.LayoutParams
        params.guidePercent = percentage
        guideline.layoutParams = params
    }

    fun hideMarkLocOnMap() {
        markLocOnMap.visibility = View.GONE
    }

    fun showBar(barType: String?, disableResultSkip: Boolean) {
        // When ObjectsUtils.isNotEmpty rejects barType, nothing changes. A value that is neither
        // pickup nor drop skips the when block but still shows markLocOnMap.
        if (ObjectsUtils.isNotEmpty(barType)) {
            when (barType) {
                "pickup" -> {
                    setGuidelinePercent(0.5f)
                    setLocationRowVisibility(View.VISIBLE)
                    skipDestination.visibility = View.GONE
                    currentLocation.visibility = View.VISIBLE
                }
                "drop" -> {
                    // With skipping disabled, the shortcut row and separator collapse and the
                    // guideline moves to 0, so only the map-marker option remains.
                    if (disableResultSkip) {
                        setGuidelinePercent(0f)
                        setLocationRowVisibility(View.GONE)
                    } else {
                        setGuidelinePercent(0.5f)
                        setLocationRowVisibility(View.VISIBLE)
                        currentLocation.visibility = View.GONE
                        skipDestination.visibility = View.VISIBLE
                    }
                }
            }
            markLocOnMap.visibility = View.VISIBLE
        }
    }

    override fun deBounceOnClick(v: View) {
        when (v.id) {
            // Views are told apart by id, so these ids must match the ones bound in bindViews; the
            // current-location shortcut calls onRetry.
            R.id.tv_current_location -> this.listener.onRetry()
            R.id.tv_locate_on_map -> this.listener.onLocateOnMap()
            R.id.tv_skip_destination -> this.listener.onEnterLater()
        }
    }
}
