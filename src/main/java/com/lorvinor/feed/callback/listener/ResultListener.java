package com.lorvinor.feed.callback.listener;

import com.lorvinor.feed.model.ApiResult;

import java.util.ArrayList;

/**
 * Gets the items of a feed answer, in the order the server sent them.
 *
 * @param <T> type of the items' data
 */
public interface ResultListener<T> {
    void onResult(ArrayList<ApiResult<T>> results);
}
