package yoda.rearch.core.rideservice.search

import android.view.View
import com.lorvinor.customer.R

/**
 * The empty state of the search results: shown when a search finds no place, hidden by [reset].
 */
class SearchPresenter(root: View, private val listener: SearchItemListener) {
    private val emptyView: View? = root.findViewById(R.id.full_empty_view)

    /** The field ("pickup" or "drop") whose search found nothing; null while results show. */
    var emptyField: String? = null
        private set
    var showHints: Boolean = false
        private set

    fun showEmptyState(field: String?, showHints: Boolean) {
        emptyField = field
        this.showHints = showHints
        emptyView?.visibility = View.VISIBLE
    }

    fun reset() {
        emptyField = null
        emptyView?.visibility = View.GONE
    }
}
