/*
 * Calls onLoadMore with rising page numbers as a RecyclerView laid out by a LinearLayoutManager
 * scrolls near its last item. After a request, loading blocks further requests until the item
 * count grows past the count recorded when the request was made. setPaginate(false) skips every
 * check until it is turned back on. For example, with 20 items and a threshold of 3, a request
 * fires once the last visible position reaches 18, because 18 + 3 > 20.
 */
package yoda.ui

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class PaginationScrollListener(private val linearLayoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {

    /**
     * Set right after onLoadMore and cleared only once the item count has grown.
     */
    private var loading = false

    private var currentPage: Int = 0

    private var visibleThreshold = 3

    private var paginate = true

    private var lastVisibleItem: Int = 0
    private var totalItemCount: Int = 0
    /**
     * Item count recorded at the last request, compared against later counts to detect that the
     * page has arrived.
     */
    private var previousTotalItemCount: Int = 0

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        if(paginate) {
            totalItemCount = linearLayoutManager.itemCount
            lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition()
            val currentFirstIndex = lastVisibleItem

            // A grown item count means the previous page has arrived
            if (loading) {
                if (totalItemCount > previousTotalItemCount) {
                    loading = false
                    previousTotalItemCount = totalItemCount
                }
            }
            // Request the next page once the last visible item is within the threshold of the end
            if (!loading && currentFirstIndex + visibleThreshold > totalItemCount) {
                previousTotalItemCount = totalItemCount
                // The pre-increment makes the first requested page 1, since currentPage starts at
                // 0.
                onLoadMore(++currentPage, recyclerView)
                loading = true
            }
        }
    }

    fun setPaginate(paginate: Boolean) {
        this.paginate = paginate
    }

    abstract fun onLoadMore(nextPageIndex: Int, recyclerView: RecyclerView)
}
