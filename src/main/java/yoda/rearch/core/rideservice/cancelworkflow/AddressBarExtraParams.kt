/*
 * Nullable extra flags and category id for the address bar.
 */
package yoda.rearch.core.rideservice.cancelworkflow

data class AddressBarExtraParams(
    val isChatEnabled: Boolean?,
    val isDropEnabled: Boolean?,
    val isLoadingState: Boolean?,
    val categoryId: String?
)
