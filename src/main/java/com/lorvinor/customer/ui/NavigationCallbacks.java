package com.lorvinor.customer.ui;

import com.lorvinor.customer.model.searchresult.SearchExitResult;

/**
 * The host of a search screen (SearchFragment): it gets the search's exit result, the place chosen
 * (an empty bundle when none was) under the caller's tag.
 */
public interface NavigationCallbacks {
    void forwardExitResult(SearchExitResult result);
}
