package yoda.ui.referral

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing between the cards of a list: [spacing] px between neighbours, along the list's direction
 * ([horizontal] for a row, else a column); with [includeEdges] also before the first and after the
 * last card.
 */
class Booking(
    private val spacing: Float,
    private val horizontal: Boolean,
    private val includeEdges: Boolean
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val space = spacing.toInt()
        val isFirst = position == 0
        val isLast = position == state.itemCount - 1
        val before = if (isFirst) (if (includeEdges) space else 0) else 0
        val after = if (isLast) (if (includeEdges) space else 0) else space
        if (horizontal) {
            outRect.left = before
            outRect.right = after
        } else {
            outRect.top = before
            outRect.bottom = after
        }
    }
}
