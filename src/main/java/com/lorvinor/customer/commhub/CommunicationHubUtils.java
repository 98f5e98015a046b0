/*
 * Builds the metadata map for a parsed campaign by copying three fields of its rule campaign under
 * fixed keys; HashMap accepts null field values as they are.
 */
package com.lorvinor.customer.commhub;

import com.lorvinor.communicationhub.models.ParsedCampaign;
import com.lorvinor.customer.model.communication_hub.Campaign;

import java.util.HashMap;

public class CommunicationHubUtils {
    public static HashMap<String, String> buildParams(ParsedCampaign<Campaign> parsedCampaign) {
        HashMap<String, String> metaData = new HashMap<>();
        // A null rule campaign throws NullPointerException here, before any key is stored.
        metaData.put("requestId", parsedCampaign.getRuleCampaign().requestId);
        metaData.put("request_type", parsedCampaign.getRuleCampaign().requestType);
        metaData.put("campaign_id", parsedCampaign.getRuleCampaign().campaignId);
        return metaData;
    }
}
