package com.lorvinor.feed.model;

/**
 * One item of a feed answer: its id, its type and its data, parsed into the type the caller
 * asked for.
 *
 * @param <T> type of the item's data
 */
public class ApiResult<T> {
    private final String id;
    private final String type;
    private final T data;

    public ApiResult(String id, String type, T data) {
        this.id = id;
        this.type = type;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public T getData() {
        return data;
    }
}
