package com.moengage.rtt.internal.repository.remote

import com.moengage.core.internal.utils.JsonBuilder
import com.moengage.rtt.internal.model.network.a_2
import com.moengage.rtt.internal.model.network.c_2
import org.json.JSONArray
import org.json.JSONObject

class PayloadBuilder {

    /**
     * Builds payload for campaign sync request.
     *
     * {
     *   "last_sync_time": 1234433432,
     *   "campaign_ids": ["1","2","4"],
     *   "query_params": { ** query params json with device_tz **  }
     * }
     */
    fun a(request: a_2): JSONObject {

        // campaign_ids is always sent; with no ids it stays an empty JSON array rather than being
        // left out.
        val campaignIds = JSONArray()
        if (request.b().isNotEmpty()) {
            request.b().forEach { campaignId ->
                campaignIds.put(campaignId)
            }
        }
        // Same query_params shape as the by-id payload below, with device_tz taken from
        // request.d().
        val queryParams =
            request.a().b.g("device_tz", request.d())

        return JsonBuilder().f("last_sync_time", request.c())
            .d("campaign_ids", campaignIds)
            .e("query_params", queryParams.a()).a()
    }

    /**
     * Builds payload for campaign by Id request.
     *
     * {
     *   "campaign_id": "ef56978",
     *   "query_params": { ** query params json with device_tz **  }
     * }
     */
    fun b(request: c_2): JSONObject {
        val queryParams =
            request.a().b.g("device_tz", request.d())

        // Unlike the sync payload, this builder starts from request.c() instead of starting empty.
        return JsonBuilder(request.c()).g("campaign_id", request.b())
            .e("query_params", queryParams.a()).a()
    }
}
