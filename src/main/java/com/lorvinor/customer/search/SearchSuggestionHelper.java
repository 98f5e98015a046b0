/*
 * Logs suggestion taps as analytics events but always leaves the tap to the search screen, since
 * each consume method returns false. The query from the latest onResultsLoaded call goes with
 * later tap events, so a tap before any results are loaded carries a null query.
 */
package com.lorvinor.customer.search;

import android.content.Context;

import com.lorvinor.customer.model.PlaceSuggestion;
import com.lorvinor.customer.model.SearchResultResponse;

import java.util.HashMap;
import java.util.Map;

import yoda.analytics.Analytics;

/**
 * The suggestion helper of the plain search screen: it keeps the query of the last results and
 * tracks which suggestion was tapped for it, and leaves every tap to the screen.
 */
public class SearchSuggestionHelper implements SuggestionHelper {

    private final Context context;
    private final SearchRequestListener searchListener;
    private String lastQuery;
    private SearchResultResponse lastResults;

    public SearchSuggestionHelper(Context context, SearchRequestListener searchListener) {
        this.context = context;
        this.searchListener = searchListener;
    }

    @Override
    public boolean consumeFavouriteClick(PlaceSuggestion place, String callerTag) {
        track("favourite", place, callerTag);
        return false;
    }

    @Override
    public boolean consumeItemClick(PlaceSuggestion place, String callerTag) {
        // Returning false after logging lets the screen handle the row tap as usual.
        track("item", place, callerTag);
        return false;
    }

    @Override
    public boolean consumePlaceSelection(PlaceSuggestion place, String callerTag) {
        // Selections are neither logged nor consumed.
        return false;
    }

    @Override
    public void onResultsLoaded(SearchResultResponse results, String searchQuery) {
        lastResults = results;
        // Kept only for the query field of later tap events; each new load replaces it.
        lastQuery = searchQuery;
    }

    private void track(String kind, PlaceSuggestion place, String callerTag) {
        // A null place logs nothing, so getType is never called on null.
        if (place == null) return;
        Map<String, String> params = new HashMap<>();
        // The kind separates favourite taps from row taps within one event name.
        params.put("kind", kind);
        params.put("type", place.getType());
        params.put("query", lastQuery);
        params.put("caller", callerTag);
        Analytics.trackEvent("search_suggestion_clicked", params);
    }
}
