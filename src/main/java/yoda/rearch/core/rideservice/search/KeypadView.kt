package yoda.rearch.core.rideservice.search

import android.view.View

/**
 * The keypad of the search screen: when the server enables it for the results, it is shown for the
 * field in focus ([bind]/[show]) and the field gets the focus when [show] asks for it.
 */
class KeypadView(private val root: View, private val listener: SearchItemListener) {
    /** The field the keypad types into, "pickup" or "drop"; null when cleared. */
    var boundField: String? = null
        private set
    var isShowing: Boolean = false
        private set
    private var animate = true

    fun bind(field: String, animate: Boolean) {
        boundField = field
        this.animate = animate
    }

    fun clear() {
        boundField = null
        hide()
    }

    fun show(field: String?, autoFocus: Boolean) {
        if (field != null) {
            boundField = field
        }
        isShowing = true
        listener.setSearchFocus(autoFocus)
    }

    fun hide() {
        isShowing = false
    }
}
