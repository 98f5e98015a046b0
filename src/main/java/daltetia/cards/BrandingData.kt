/*
 * Immutable holder for a branding image URL, short text, colors, a looping flag and a delay.
 */
package daltetia.cards

data class BrandingData(
        val imageUrl: String,
        val shortDesc: String,
        val textColor: String,
        val backgroundColor: String?,
        val loopLottie: Boolean,
        val delay: Long
)
