package com.lorvinor.communicationhub.utils;

import com.lorvinor.communicationhub.models.BaseRuleCampaign;
import com.lorvinor.communicationhub.models.ParsedCampaign;

import java.util.List;
import java.util.Map;

/**
 * Matches loaded campaigns (offers) against the user's criteria, e.g. city and country code.
 */
public final class OfferMatcher {

    private OfferMatcher() {
    }

    /** How many of the campaigns are valid for the criteria under their rules. */
    public static <T extends BaseRuleCampaign> int countMatching(List<ParsedCampaign<T>> campaigns,
                                                                 Map<String, String> criteria) {
        int count = 0;
        if (campaigns != null) {
            for (ParsedCampaign<T> campaign : campaigns) {
                if (campaign != null && campaign.getRuleCampaign() != null
                        && campaign.getRuleCampaign().isValid(criteria, null)) {
                    count++;
                }
            }
        }
        return count;
    }
}
