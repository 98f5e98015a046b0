/*
 * Gson target for a pre-auth reply, holding two flags: whether a collect request was sent and
 * whether one already existed. Both are primitives and read false when their keys are absent.
 */
package com.lorvinor.upi.rest.model;

import com.google.gson.annotations.SerializedName;

public class PreAuthResponse {
    public PreAuthBody response;

    public class PreAuthBody {
        @SerializedName("collect_request_sent")
        public boolean collectRequestSent;
        @SerializedName("existing_collect_request")
        public boolean existingCollectRequest;
    }
}
