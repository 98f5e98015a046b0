package yoda.rearch.core.rideservice.search

import com.lorvinor.customer.model.PlaceSuggestion

/**
 * Clicks on saved (favourite) places in the search results.
 */
interface FavouritePlaceListener {
    fun onFavouriteClicked(favouritePlace: PlaceSuggestion, position: Int, source: String)
    fun onFavouritesChanged()
    fun getSourceScreen(): String
}
