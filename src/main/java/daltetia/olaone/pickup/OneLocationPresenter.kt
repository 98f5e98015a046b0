package daltetia.olaone.pickup

/**
 * What the pickup point list of a zone shows.
 */
object OneLocationPresenter {
    /** One pickup point row: its id, name, address, position and whether it is recommended. */
    class Item(
            val pointId: String?,
            val title: String?,
            val subtitle: String?,
            val address: String?,
            val latitude: Double?,
            val longitude: Double?,
            val isRecommended: Boolean
    ) {
        var selected: Boolean = false
    }
}
