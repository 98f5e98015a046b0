package com.lorvinor.customer.cabs.model;

/**
 * Caller tags of the search screen.
 */
public final class SearchTags {

    public static final String DROP_SEARCH = "drop_search";

    private SearchTags() {
    }
}
