package com.lorvinor.customer.search;

import com.lorvinor.customer.model.PlaceSuggestion;
import com.lorvinor.customer.model.SearchResultResponse;

/**
 * Gets first refusal on the taps and selections of the search screen; a helper that returns true
 * has handled the place itself, and the screen does nothing more with it.
 */
public interface SuggestionHelper {
    boolean consumeFavouriteClick(PlaceSuggestion place, String callerTag);

    boolean consumeItemClick(PlaceSuggestion place, String callerTag);

    boolean consumePlaceSelection(PlaceSuggestion place, String callerTag);

    void onResultsLoaded(SearchResultResponse results, String searchQuery);
}
