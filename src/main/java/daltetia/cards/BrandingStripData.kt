/*
 * Holds a strip's branding entries and a loop flag; isEmpty mirrors the list.
 */
package daltetia.cards

data class BrandingStripData(
    val loop: Boolean = false,
    val data: List<BrandingData> = emptyList()
) {

    val isEmpty: Boolean
        get(): Boolean {
            return data.isEmpty()
        }

}
