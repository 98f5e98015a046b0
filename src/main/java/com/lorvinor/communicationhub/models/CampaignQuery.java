/*
 * Query object filled by its Builder and turned into a DAO observable. buildObservable branches on
 * which of campaign ids, request types and view tags were set, giving eight combinations. The
 * unique flag then picks the InApp or the Rule variant of each DAO method. The filters and the
 * expired flag are not used here; DbReadManager reads them back with getFilters and isExpired
 * after build.
 */
package com.lorvinor.communicationhub.models;

import com.lorvinor.communicationhub.database.ConnectDatabase;

import io.reactivex.Observable;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * builder class to query campaigns.
 * campainids , request types and filters are allowed to filter campaigns.
 */

public class CampaignQuery {
    /**
     * Null means "not set"; any call to the matching builder method, even with no arguments,
     * stores a non-null array and so selects a different branch.
     */
    private String[] campaignIds;
    private String[] viewTags;
    private Map<String, String> filters;
    private boolean expired;
    private boolean unique;

    private String[] requestTypes;

    /**
     * Private so that instances come only from the Builder.
     */
    private CampaignQuery()
    {

    }

    public Map<String, String> getFilters() {
        return filters;
    }

    /**
     * The branches are exclusive: each array is tested for null, and the final else covers all
     * three being set. Wherever campaign ids are passed, their count goes with them. Example:
     * campaignIds("a","b").viewTags("home") with unique false calls
     * getAnyMatchingRuleCampaigns(["a","b"], 2, ["home"]).
     */
    public Observable<List<CampaignMessageRecord>> buildObservable(ConnectDatabase connectDatabase) {

        if(campaignIds==null && requestTypes==null && viewTags==null)
        {
            if(unique)
            {
                return connectDatabase.campaignDao().getInAppCampaigns();
            }
            else
            {
                return connectDatabase.campaignDao().getRuleCampaigns();
            }
        }
        else if(campaignIds!=null && requestTypes==null && viewTags==null)
        {
            if(unique)
            {
                return connectDatabase.campaignDao().getAnyMatchingInAppCampaigns(Arrays.asList(campaignIds),campaignIds.length);
            }
            else
            {
                return connectDatabase.campaignDao().getAnyMatchingRuleCampaigns(Arrays.asList(campaignIds),campaignIds.length);
            }
        }
        else if(campaignIds==null && requestTypes!=null && viewTags==null)
        {
            if(unique)
            {
                return connectDatabase.campaignDao().getAnyMatchingInAppCampaigns(Arrays.asList(requestTypes));
            }
            else
            {
                return connectDatabase.campaignDao().getAnyMatchingRuleCampaigns(Arrays.asList(requestTypes));
            }
        }
        else if(campaignIds==null && requestTypes==null && viewTags!=null)
        {
            if(unique)
            {
                return connectDatabase.campaignDao().getAllMatchingInAppCampaigns(Arrays.asList(viewTags));
            }
            else
            {
                return connectDatabase.campaignDao().getAllMatchingRuleCampaigns(Arrays.asList(viewTags));
            }
        }
        else if(campaignIds!=null && requestTypes!=null && viewTags==null)
        {
            if(unique)
            {
                return connectDatabase.campaignDao().getMandatoryMatchingInAppCampaigns(Arrays.asList(requestTypes),Arrays.asList(campaignIds),campaignIds.length);
            }
            else
            {
                return connectDatabase.campaignDao().getMandatoryMatchingRuleCampaigns(Arrays.asList(requestTypes),Arrays.asList(campaignIds),campaignIds.length);
            }
        }
        else if(campaignIds==null && requestTypes!=null && viewTags!=null)
        {
            if(unique)
            {
                return connectDatabase.campaignDao().getMandatoryMatchingInAppCampaigns(Arrays.asList(requestTypes),Arrays.asList(viewTags));
            }
            else
            {
                return connectDatabase.campaignDao().getMandatoryMatchingRuleCampaigns(Arrays.asList(requestTypes),Arrays.asList(viewTags));
            }
        }
        else if(campaignIds!=null && requestTypes==null && viewTags!=null)
        {
            if(unique)
            {
                return connectDatabase.campaignDao().getAnyMatchingInAppCampaigns(Arrays.asList(campaignIds),campaignIds.length,Arrays.asList(viewTags));
            }
            else
            {
                return connectDatabase.campaignDao().getAnyMatchingRuleCampaigns(Arrays.asList(campaignIds),campaignIds.length,Arrays.asList(viewTags));
            }
        }
        else
        {
            // All three set.
            if(unique)
            {
                return connectDatabase.campaignDao().getMandatoryMatchingInAppCampaigns(Arrays.asList(requestTypes), Arrays.asList(campaignIds),campaignIds.length,Arrays.asList(viewTags));
            }
            else
            {
                return connectDatabase.campaignDao().getMandatoryMatchingRuleCampaigns(Arrays.asList(requestTypes), Arrays.asList(campaignIds),campaignIds.length,Arrays.asList(viewTags));

            }
        }

    }

    public boolean isExpired() {
        return expired;
    }

    public static class Builder
    {
        /**
         * One instance per builder: build returns this same object, so calling builder methods
         * after build changes a query that is already in use.
         */
        CampaignQuery query=new CampaignQuery();

        /**
         * The varargs array is stored as given, not copied; the same holds for campaign ids and
         * view tags.
         */
        public Builder requestTypes(String... requestTypes) {
            CampaignQuery.setRequestTypes(query,requestTypes);
            return this;
        }



        public CampaignQuery build() {
            return query;
        }

        /**
         * The map reference is stored as given and later returned unchanged by getFilters.
         */
        public Builder filters(Map<String, String> filers) {
            CampaignQuery.setFilters(query,filers);
            return this;
        }

        public Builder campaignIds(String... campaignIds) {
            CampaignQuery.setCampaignIds(query,campaignIds);
            return this;
        }

        public Builder viewTags(String... viewTags) {
            CampaignQuery.setViewTags(query,viewTags);
            return this;
        }


        /**
         * Stored only for DbReadManager, which uses it to decide whether accepted campaign ids are
         * passed to removeCampaigns.
         */
        public Builder expired(boolean expired) {
            CampaignQuery.setExpired(query, expired);
            return this;
        }

        public Builder unique(boolean value)
        {
            CampaignQuery.setUnique(query, value);
            return this;
        }

    }

    static void setUnique(CampaignQuery query, boolean value) {
        query.unique = value;
    }

    static void setExpired(CampaignQuery query, boolean expired) {
        query.expired = expired;
    }

    static void setViewTags(CampaignQuery query, String[] viewTags) {
        query.viewTags = viewTags;
    }

    /**
     * Takes a raw Map, so the entry types are not checked when it is stored.
     */
    static void setFilters(CampaignQuery query, Map filers) {
        query.filters = filers;
    }

    static void setCampaignIds(CampaignQuery query, String[] campaignIds) {
        query.campaignIds = campaignIds;
    }

    static void setRequestTypes(CampaignQuery query, String[] requestTypes) {
        query.requestTypes = requestTypes;
    }


}
