/*
 * Holds a snap-location reply: candidate results, status, zoom, optional tooltip label and
 * review-screen flag.
 */
package yoda.rearch.models.snaplocation

data class SnapLocationResponse(
    val results: List<SnapLocationResult>,
    val status: String,
    val zoom: Double,
    val tooltipLabel: String?,
    val showPickupReviewScreen: Boolean
)
