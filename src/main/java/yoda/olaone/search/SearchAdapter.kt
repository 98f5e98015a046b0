package yoda.olaone.search

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.lorvinor.customer.model.SearchResultResponse
import yoda.rearch.core.rideservice.search.SearchCallback
import yoda.rearch.core.rideservice.search.SearchResultsAdapter

/**
 * The search results list of the search screen: the server's sections of places for the field in
 * focus, the row being resolved ([selectedIndex], shown as in progress) and the click listener.
 */
open class SearchAdapter(context: Context, sourceId: String) : SearchResultsAdapter(context, sourceId, false) {

    /** The row whose place is being resolved; RecyclerView.NO_POSITION when none. */
    var selectedIndex: Int = RecyclerView.NO_POSITION
        set(value) {
            val old = field
            field = value
            if (old != RecyclerView.NO_POSITION) notifyItemChanged(old)
            if (value != RecyclerView.NO_POSITION) notifyItemChanged(value)
        }

    fun setItemListener(listener: SearchCallback) {
        setListener(listener)
    }

    /** Shows the results of [field] ("pickup" or "drop"). */
    fun bind(results: SearchResultResponse?, field: String?) {
        setSearchResults(results, field ?: "unset", false)
    }

    fun setSelectedPosition(position: Int) {
        selectedIndex = position
    }

    /** The row's place is resolved: its progress ends. */
    fun hideItemProgress(position: Int) {
        if (selectedIndex == position) {
            selectedIndex = RecyclerView.NO_POSITION
        } else {
            notifyItemChanged(position)
        }
    }

    fun updateItem(position: Int) = hideItemProgress(position)
}
