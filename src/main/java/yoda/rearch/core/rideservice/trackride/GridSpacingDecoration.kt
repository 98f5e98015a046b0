/*
 * Adds gaps only between grid cells and never on the outer edges: a left gap after the first
 * column, and top and bottom gaps between rows.
 */
package yoda.rearch.core.rideservice.trackride

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.ceil

internal class GridSpacingDecoration  constructor(private val spacing: Int, private val spanCount: Int) :
        RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view) // item position
        val column = position % spanCount // item column
        val row = position / spanCount

        // With 7 items and 3 spans there are 3 rows, so item 6 sits in row 2 and gets no bottom
        // gap; with no adapter the grid counts as one row.
        val totalRows = parent.adapter?.let { ceil(it.itemCount.toDouble() / spanCount).toInt() } ?: 1
        outRect.set(0, 0, 0, 0)
        if (column > 0) outRect.left = spacing

        if (row > 0) outRect.top = spacing

        if (row < totalRows - 1) outRect.bottom = spacing
    }

}
