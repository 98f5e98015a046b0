/*
 * Groups a campaign's action data: a card_type string plus two nested payloads, rides_payload and
 * payload, each null when its key is absent.
 */
package com.lorvinor.customer.model.communication_hub;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.customer.model.PayloadDetails;
import com.lorvinor.customer.model.RidesPayloadDetails;

public class CampaignActionAttributes {
    @SerializedName("card_type")
    public String cardType;
    @SerializedName("rides_payload")
    public RidesPayloadDetails ridesPayload;
    @SerializedName("payload")
    public PayloadDetails payload;
}
