/*
 * Static helpers for feed impressions: one drops committed campaigns whose request ids the hub
 * lists as feed items, the other picks which attached list children are visible enough to count.
 */
package yoda.rearch.feed.impression;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.lorvinor.communicationhub.HubManager;
import com.lorvinor.communicationhub.models.ParsedCampaign;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.communication_hub.Campaign;

import java.util.ArrayList;
import java.util.List;

import yoda.utils.ObjectsUtils;

public class ScrollViewImpressionHandler {

    /**
     * Removes at most one campaign per scheduled request id, matching ids case-insensitively, and
     * changes the passed list in place.
     */
    public static void removeRequestedCampaigns(ArrayList<ParsedCampaign<Campaign>> committedList) {
        ArrayList<String> requestIdsScheduled  = HubManager.getInstance().getFeedItems();
        if (ObjectsUtils.isNotEmptyList(requestIdsScheduled)) {
            for (String requestId : requestIdsScheduled) {
                ParsedCampaign<Campaign> matchingCampaign = null;
                for (ParsedCampaign<Campaign> campaign: committedList) {
                    if (campaign.getRuleCampaign().requestId.equalsIgnoreCase(requestId)) {
                        matchingCampaign = campaign;
                        break;
                    }
                }
                if (ObjectsUtils.isNonNull(matchingCampaign)) {
                    committedList.remove(matchingCampaign);
                }
            }
        }
    }

    /**
     * Returns child indices of the layout manager, not adapter positions. A child counts when its
     * top lies between headerHeight and the screen bottom and, if it runs past the bottom, at
     * least ratio of its height shows. The child just above the first counted one is prepended
     * when the gap from the header, less footerHeight, is at least ratio of that child's height.
     */
    public static List<Integer> getVisibleCardPositions(LinearLayoutManager mLayoutManager, int headerHeight, int footerHeight, float ratio) {
        int screenBottom = DeviceInfo.getScreenHeight();
        int count = mLayoutManager.getChildCount();
        List<Integer> positionList = new ArrayList<>();
        int previousHeight = 0;
        for (int index = 0; index < count; index++) {
            int elementHeight = -1;
            View view = mLayoutManager.getChildAt(index);
            int[] locations = new int[2];
            if (view != null) {
                view.getLocationInWindow(locations);
                elementHeight = view.getHeight();
            }
            // A null child keeps height -1 and y 0, so with a non-negative header it is skipped.
            int elementY = locations[1];
            if (elementY > headerHeight && elementY < screenBottom && !positionList.contains(index)) {
                if (positionList.size() == 0 && previousHeight > 0) {
                    int offset = (elementY-headerHeight-footerHeight); // offset from header
                    if (offset > 0 && offset >= previousHeight*ratio) {
                        // With header 100, footer 0, ratio 0.5 and a 200-high previous child, a
                        // first counted top at 240 gives offset 140, which reaches 100, so index-1
                        // goes first.
                        positionList.add(0, index-1);
                    }
                }
                if (screenBottom < (elementY+elementHeight)) {
                    int offset = (screenBottom - elementY);
                    if (offset > 0 && offset >= elementHeight*ratio) {
                        positionList.add(index);
                    }
                } else {
                    positionList.add(index);
                }
            }
            previousHeight = elementHeight;
        }
        return positionList;
    }
}
