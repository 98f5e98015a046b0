package yoda.nogps

import androidx.lifecycle.MutableLiveData
import yoda.rearch.core.arch.Event
import yoda.rearch.core.rideservice.search.SearchResponse

/**
 * Keeps the last search response, so the no-GPS fallback can offer a saved place.
 */
object SearchResultHolder {

    private val searchResponse = MutableLiveData<Event<SearchResponse>>()

    fun searchResponseLiveData(): MutableLiveData<Event<SearchResponse>> = searchResponse
}
