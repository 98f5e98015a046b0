package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;

/**
 * The settings every merchant-pay request shares: like the other payment requests, it carries the
 * client's flow id (X-Flow-Id) when the client has one.
 */
class P2MRequestBuilder {

    private final OlaClient client;

    P2MRequestBuilder(OlaClient client) {
        this.client = client;
    }

    OlaMoneyRequest.RequestBuilder apply(OlaMoneyRequest.RequestBuilder builder) {
        String flowId = client.getAdvertisingId2();
        if (!TextUtils.isEmpty(flowId)) {
            builder.addHeader("X-Flow-Id", flowId);
        }
        return builder;
    }
}
