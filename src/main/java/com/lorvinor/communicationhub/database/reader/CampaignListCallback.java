/*
 * Read callback that receives the filtered list of parsed campaigns of rule type E, delivered on
 * the main thread.
 */
package com.lorvinor.communicationhub.database.reader;

import com.lorvinor.communicationhub.models.BaseRuleCampaign;
import com.lorvinor.communicationhub.models.ParsedCampaign;

import java.util.ArrayList;

public interface CampaignListCallback <E extends BaseRuleCampaign> extends ReadRequest{

    void onCampaignsLoaded(ArrayList<ParsedCampaign<E>> loadedCampaigns);
}
