package com.lorvinor.customer.model;

/**
 * The discovery answer of the booking screen.
 */
public class DiscoveryState {
    /** The frequent-drops search answer. */
    public SearchResultResponse searchResult;
}
