/*
 * Value holding one badge's title, optional icon resource and colors, as cycled by
 * DriverBadgeView.
 */
package daltetia.widget

/**
 * A null iconResource leaves the label's existing icon and text color unchanged.
 */
data class BadgeData(
    val badgeTitle: String,
    val iconResource: Int?,
    val bgColor: Int,
    val textColor: Int
)
