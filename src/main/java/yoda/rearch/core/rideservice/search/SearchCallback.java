/*
 * Callbacks a search screen uses for closing, a chosen place and its source screen.
 */
package yoda.rearch.core.rideservice.search;

import com.lorvinor.customer.model.PlaceSuggestion;

public interface SearchCallback {
    void onClose();

    void onSearchResult(PlaceSuggestion place, int sourceType, String addressType);

    String getScreenSource();
}
