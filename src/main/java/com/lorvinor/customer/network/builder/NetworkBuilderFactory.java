package com.lorvinor.customer.network.builder;

import android.content.Context;

import com.lorvinor.customer.network.request.RequestOptions;

/** Creates the request options (with their network log) a booking request is sent with. */
public final class NetworkBuilderFactory {

    private NetworkBuilderFactory() {
    }

    public static RequestOptions create(Context context) {
        return RequestOptions.from(context);
    }
}
