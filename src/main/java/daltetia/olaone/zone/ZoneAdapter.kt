/*
 * Backs a RecyclerView list of a zone's pickup points in which at most one row is checked.
 * showItems replaces the list and the selected index in one go. A row tap goes through selectZone
 * and asks the map to move, while selectItem and setTitleText select without moving it. All three
 * selection paths meet in select, which keeps the items' selected flags and selectedIndex in step,
 * redraws the old and new rows and reports both indexes to the listener. selectedZone turns the
 * selected item into a Zone for callers.
 */
package daltetia.olaone.zone

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import daltetia.olaone.pickup.OneLocationPresenter
import daltetia.olaone.presenter.LocationPresenter
import daltetia.zone.ZoneItem
import yoda.rearch.core.rideservice.search.SearchItemListener

/**
 * The pickup points of a zone, one selected. A choice is reported to the [listener] with the old
 * index and whether the map should move to the point (when the user chose it).
 */
class ZoneAdapter(private val listener: SearchItemListener?) : LocationPresenter() {

    /** A pickup point of the zone. */
    class Zone(val pointId: String?, val latitude: Double?, val longitude: Double?, val address: String?,
               val isRecommended: Boolean)

    private val items = ArrayList<OneLocationPresenter.Item>()
    /**
     * NO_POSITION until showItems or a selection sets it; select and selectedZone treat any value
     * outside the list as nothing selected.
     */
    private var selectedIndex = RecyclerView.NO_POSITION
    private var titleText: String? = null

    private class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val zoneItem = ZoneItem(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            ItemHolder(LayoutInflater.from(parent.context).inflate(ZoneItem.getLayoutResId(), parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val model = ZoneItem.UiModel()
        model.title = item.title
        model.subtitle = item.subtitle
        model.address = item.address
        val zoneItem = (holder as ItemHolder).zoneItem
        zoneItem.setChecked(position == selectedIndex)
        zoneItem.bind(model)
        holder.itemView.setOnClickListener {
            // The position is read at tap time rather than captured at bind, so rows that moved
            // since binding still select the right item; NO_POSITION means the holder has no row
            // and the tap is dropped.
            val index = holder.bindingAdapterPosition
            if (index != RecyclerView.NO_POSITION) selectZone(index)
        }
    }

    override fun showItems(items: List<OneLocationPresenter.Item>, selectedIndex: Int) {
        this.items.clear()
        this.items.addAll(items)
        this.selectedIndex = selectedIndex
        notifyDataSetChanged()
    }

    override fun selectItem(index: Int) = select(index, false)

    override fun selectZone(index: Int) = select(index, true)

    private fun select(index: Int, moveMap: Boolean) {
        // Out-of-range indexes are ignored and the listener is not told. Example: old 1, index 3
        // in a list of 5 clears item 1, sets item 3, redraws rows 1 and 3 and reports (3, 1,
        // moveMap). Choosing the selected row again still redraws it and notifies.
        if (index < 0 || index >= items.size) return
        val old = selectedIndex
        // After showItems with a shorter list, old may be NO_POSITION or past the end, so its flag
        // is cleared only while it is a valid position.
        if (old in items.indices) items[old].selected = false
        items[index].selected = true
        selectedIndex = index
        if (old != RecyclerView.NO_POSITION) notifyItemChanged(old)
        notifyItemChanged(index)
        listener?.onZoneSelected(index, old, moveMap)
    }

    override fun setTitleText(title: String?) {
        titleText = title
        // The first item whose title equals the text wins; no match, or a match that is already
        // selected, leaves the selection alone.
        val index = items.indexOfFirst { it.title == title }
        if (index >= 0 && index != selectedIndex) selectItem(index)
    }

    fun getTitleText(): String? = titleText

    /** The selected pickup point; null when nothing is selected. */
    fun selectedZone(): Zone? = items.getOrNull(selectedIndex)?.let {
        Zone(it.pointId, it.latitude, it.longitude, it.address, it.isRecommended)
    }
}
