/*
 * Wraps one database record by parsing its JSON twice with Gson: once into the caller's rule class
 * for filter checks, and once into Campaign for request id, request type and the validity window.
 * Equality and hash use only the campaign id, so two parses of the same campaign compare equal.
 * isWithinValidity treats the stored bounds as epoch-millisecond strings.
 */
package com.lorvinor.communicationhub.models;

import com.google.gson.Gson;
import com.lorvinor.connect.inapp.models.Campaign;

/**
 * represents campaign which has been parsed from a db record.
 * @param <T> type of the rule campaign parsed from the record
 */

public class ParsedCampaign <T extends BaseRuleCampaign> {

    private String campaignId;
    private String requestId = "NA";
    private String requestType = "NA";
    private final boolean enabled;
    private String validFrom;
    private String validTo;
    private final long timestamp;

    private final T ruleCampaign;
    private final String rawJson;

    public ParsedCampaign(String campaignId, String rawJSON, boolean enabled, long timestamp, Class<T> ruleClass)
    {
        this.campaignId = campaignId;
        // Unlike the metadata parse, an exception thrown here is not caught and reaches the
        // caller.
        this.ruleCampaign = new Gson().fromJson(rawJSON, ruleClass);
        this.rawJson = rawJSON;
        this.enabled = enabled;
        this.timestamp = timestamp;
        parseCampaignMetadata();
    }

    private void parseCampaignMetadata() {

            // Any parse failure is swallowed, leaving request id and type at "NA" and both
            // validity bounds null.
            try {
                Campaign  baseCampaign = new Gson().fromJson(rawJson, Campaign.class);
                if(baseCampaign!=null)
                {
                    if(baseCampaign.getRequestId()!=null)
                    {
                        this.requestId = baseCampaign.getRequestId();
                    }
                    if(baseCampaign.getRequestType()!=null)
                    {
                        this.requestType = baseCampaign.getRequestType();
                    }
                    this.validFrom = baseCampaign.validFrom;
                    this.validTo = baseCampaign.validTo;
                }
            }
            catch (Exception ex)
            {

            }
    }


    public String getCampaignId() {
        return campaignId;
    }

    public T getRuleCampaign() {
        return ruleCampaign;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getRequestType() {
        return requestType;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ParsedCampaign) {
            ParsedCampaign dbRecord = (ParsedCampaign) obj;
            // Two null campaign ids compare equal; non-ParsedCampaign arguments fall back to
            // identity.
            return this.campaignId == null ? dbRecord.campaignId == null : this.campaignId.equals(dbRecord.campaignId);
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return campaignId == null ? 0 : campaignId.hashCode();
    }

    public boolean isWithinValidity() {
        try {
            long currentStamp = System.currentTimeMillis();
            // A null or non-numeric bound throws and the method returns false.
            Long startStamp = Long.parseLong(validFrom);
            Long endStamp = Long.parseLong(validTo);
            // Both bounds are exclusive: with from "1000" and to "5000", a current time of 3000 is
            // valid, but 5000 is not.
            boolean valid = (startStamp < currentStamp && endStamp > currentStamp);
            return valid;
        }
        catch (Exception ex)
        {

        }
        return false;
    }
}
