package yoda.rearch.core.rideservice.search.results

import com.lorvinor.customer.model.SearchResultResponse
import yoda.rearch.core.rideservice.search.SearchModels

/**
 * The results kept for one search field, shown again when the field opens.
 */
class SearchResults(barType: String?, searchText: String?, discoveryState: SearchResultResponse?) :
        SearchModels.SearchResult(barType, searchText, discoveryState)
