/*
 * Sends communication-hub events for a campaign strip: a tap event on every trackTapped call, and
 * a shown event once per campaignId while that id stays in the shared HubConstants.hubStringList.
 * Both methods build the event parameters from the campaign at the given index. They add its
 * business service type and the current session id, send the event, then write a debug log line.
 * Any exception, such as an index outside the list, is caught and logged, so neither method throws
 * to its caller.
 */
package yoda.rearch.core.rideservice.discovery.analytics

import com.lorvinor.communicationhub.CommunicationHub
import com.lorvinor.communicationhub.models.ParsedCampaign
import com.lorvinor.communicationhub.utils.HubConstants
import com.lorvinor.customer.app.OLog
import com.lorvinor.customer.commhub.CommunicationHubUtils
import com.lorvinor.customer.model.communication_hub.Campaign
import com.lorvinor.customer.model.CustomerSession

object GreenStripAnalytics {
    fun trackTapped(
        index: Int,
        campaignList: ArrayList<ParsedCampaign<Campaign>>
    ) {
        try {
            // Nothing removes duplicates here, so repeated taps on the same campaign each send an
            // event.
            val analyticsData = CommunicationHubUtils.buildParams(campaignList!![index])
            analyticsData["service_type"] = campaignList[index].ruleCampaign.businessServiceType
            analyticsData["session_id"] = CustomerSession.getSessionId()
            CommunicationHub.trackEvent("green_strip_tapped", analyticsData)
            OLog.b("GREEN_STRIP", "GREEN_STRIP_CLICK")
        } catch (e: Exception) {
            OLog.e("EXCEPTION_GREEN_STRIP_CLICK", e.toString())
        }
    }

    fun trackShown(
        index: Int,
        campaignList: java.util.ArrayList<ParsedCampaign<Campaign>>
    ) {
        try {
            val rs = campaignList!![index].ruleCampaign
            // Each campaignId is recorded once in HubConstants.hubStringList with one
            // green_strip_shown; an id already recorded sends nothing.
            if (HubConstants.hubStringList != null && !HubConstants.hubStringList.isEmpty() && !HubConstants.hubStringList.contains(rs.campaignId)) {
                HubConstants.hubStringList.add(rs.campaignId)
                val analyticsData: MutableMap<String, String> = CommunicationHubUtils.buildParams(campaignList!![index])
                analyticsData["service_type"] = rs.businessServiceType
                analyticsData["session_id"] = CustomerSession.getSessionId()
                CommunicationHub.trackEvent("green_strip_shown", analyticsData)
                OLog.b("GREEN_STRIP", "GREEN_STRIP_SHOWN")
            } else {
                // This branch runs when the shared list is null or empty, or already holds the id.
                // A null or empty list is replaced by a new list, and the first id is recorded and
                // reported. An id that is already known returns without sending anything.
                if (HubConstants.hubStringList == null || HubConstants.hubStringList.isEmpty()) {
                    HubConstants.hubStringList = java.util.ArrayList<String>()
                } else if (HubConstants.hubStringList.contains(rs.campaignId)) {
                    return
                }
                HubConstants.hubStringList.add(rs.campaignId)
                val analyticsData: MutableMap<String, String> = CommunicationHubUtils.buildParams(campaignList!![index])
                analyticsData["service_type"] = rs.businessServiceType
                analyticsData["session_id"] = CustomerSession.getSessionId()
                CommunicationHub.trackEvent("green_strip_shown", analyticsData)
                OLog.b("GREEN_STRIP", "GREEN_STRIP_SHOWN")
            }
        } catch (e: Exception) {
            OLog.e("EXCEPTION_TAG_GREEN_STRIP_SHOWN", e.toString() + "")
        }
    }
}
