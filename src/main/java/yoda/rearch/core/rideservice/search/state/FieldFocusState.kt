package yoda.rearch.core.rideservice.search.state

/**
 * Whether a search field ([locationType], "pickup" or "drop") should take or lose the focus. A
 * state is applied once: [isConsumed] turns true after the first read of [locationType].
 */
class FieldFocusState(private val locationType: String?, private val focused: Boolean) {
    private var consumed = false

    fun isConsumed(): Boolean = consumed

    fun locationType(): String? {
        consumed = true
        return locationType
    }

    fun isFocused(): Boolean = focused
}
