package yoda.rearch.core.rideservice.search

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import yoda.rearch.models.ScreenConfig

/**
 * The note shown over the map when the pickup is confirmed away from the user: the header and
 * sub-header of the server's [ScreenConfig].
 */
class RideServiceView(context: Context, screenConfig: ScreenConfig) {
    private val view: LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        addView(AppCompatTextView(context).apply { text = screenConfig.header })
        addView(AppCompatTextView(context).apply { text = screenConfig.subHeader })
    }

    fun getView(): View = view

    /** Takes the note off the screen. */
    fun reset() {
        (view.parent as? android.view.ViewGroup)?.removeView(view)
    }
}
