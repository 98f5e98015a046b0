/*
 * Bundles a search response with the query text, a search id and a cached flag, all fixed at
 * construction; getters expose the query, the search id and the response.
 */
package yoda.rearch.core.rideservice.search.model;

import com.lorvinor.customer.model.SearchResultResponse;

public class SearchResultHolder {
    private String query;
    private boolean cached;
    private SearchResultResponse response;
    private String searchId;

    public SearchResultHolder(SearchResultResponse response, String query, boolean cached, String searchId) {
        this.response = response;
        this.query = query;
        this.cached = cached;
        this.searchId = searchId;
    }

    public String getQuery() {
        return query;
    }

    public String getSearchId() {
        return searchId;
    }

    public SearchResultResponse getResponse() {
        return response;
    }
}
