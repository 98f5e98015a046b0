package daltetia.olaone.presenter

import androidx.recyclerview.widget.RecyclerView
import daltetia.olaone.pickup.OneLocationPresenter

/**
 * A list of pickup points with one selected, and the title of the point in focus.
 */
abstract class LocationPresenter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    abstract fun showItems(items: List<OneLocationPresenter.Item>, selectedIndex: Int)

    /** Selects the row at [index] as the app's choice (the map moved to it). */
    abstract fun selectItem(index: Int)

    /** Selects the row at [index] as the user's choice. */
    abstract fun selectZone(index: Int)

    abstract fun setTitleText(title: String?)
}
