package com.lorvinor.customer.booking.search;

import com.lorvinor.customer.cabs.model.SearchTags;

/**
 * Caller tags the search screen answers with.
 */
public final class SearchCallerTags {

    public static final String DROP_SEARCH_TAG = SearchTags.DROP_SEARCH;

    private SearchCallerTags() {
    }
}
