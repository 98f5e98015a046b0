/*
 * Mutable holder that GreenStripViewModel fills with parsed campaign cards and publishes through
 * LiveData as the strip feed.
 */
package yoda.rearch.core.rideservice.discovery

import com.lorvinor.communicationhub.models.ParsedCampaign
import com.lorvinor.customer.model.communication_hub.Campaign

import java.util.ArrayList

class CampaignFeedModel {
    @JvmField
    var cards: ArrayList<ParsedCampaign<Campaign>> = ArrayList()

    @JvmField
    var isBucketed: Boolean = false
}
