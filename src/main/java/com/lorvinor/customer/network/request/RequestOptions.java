package com.lorvinor.customer.network.request;

import android.content.Context;

import com.lorvinor.customer.watson.WatsonLogger;

/**
 * Per-request options: the network log that the request's outcome is written to.
 */
public class RequestOptions {

    private final WatsonLogger.NetworkLogBuilder networkLogBuilder;

    public RequestOptions(WatsonLogger.NetworkLogBuilder networkLogBuilder) {
        this.networkLogBuilder = networkLogBuilder;
    }

    public static RequestOptions from(Context context) {
        return new RequestOptions(WatsonLogger.NetworkLogBuilder.create(context));
    }

    public WatsonLogger.NetworkLogBuilder getNetworkLogBuilder() {
        return networkLogBuilder;
    }

    /** The category the request is for, written to its network log. */
    public void setCategoryId(String categoryId) {
        networkLogBuilder.setCategoryId(categoryId);
    }
}
