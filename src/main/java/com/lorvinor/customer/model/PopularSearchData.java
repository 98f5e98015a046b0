package com.lorvinor.customer.model;

/**
 * One entry of the "populars" section of a search result. The screens only count the entries, so
 * it declares no fields; Gson skips the keys it does not know.
 */
public class PopularSearchData {
}
