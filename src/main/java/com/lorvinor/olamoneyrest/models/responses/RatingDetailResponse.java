/*
 * Rating prompt config whose raw strings are turned into enums on demand. The trigger response
 * picks what to do, and the CTA strings pick which buttons to show.
 */
package com.lorvinor.olamoneyrest.models.responses;

import androidx.annotation.NonNull;

import com.lorvinor.olamoneyrest.models.ImprovementOption;
import com.lorvinor.olamoneyrest.models.enums.RatingCTAEnum;
import com.lorvinor.olamoneyrest.models.enums.RatingTriggerActionEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RatingDetailResponse {

    public Map<String, String> ctaFeedbacks;

    // takes the types of buttons to show to user
    private String[] ctaButtons;

    public ImprovementOption[] improvementOptions;

    private String triggerResponse;

    @NonNull
    public RatingTriggerActionEnum getRatingTriggerAction() {
        RatingTriggerActionEnum actionEnum = RatingTriggerActionEnum.getTriggerEnum(triggerResponse);

        // A trigger that getTriggerEnum cannot map, including a missing one, becomes PASS, so
        // callers never get null.
        return actionEnum == null ? RatingTriggerActionEnum.PASS : actionEnum;
    }

    @NonNull
    public RatingCTAEnum[] getCtaButtons() {
        // Capacity is at least 1 even when no buttons are sent. Strings for which getCtaEnum
        // returns null are dropped, so three strings with one unknown give two buttons, and a null
        // array gives an empty one.
        List<RatingCTAEnum> list = new ArrayList<>(ctaButtons == null || ctaButtons.length == 0
                ? 1 : ctaButtons.length);

        if (ctaButtons != null) {
            for (String ctaButton : ctaButtons) {
                RatingCTAEnum ctaEnum = RatingCTAEnum.getCtaEnum(ctaButton);
                if (ctaEnum != null) list.add(ctaEnum);
            }
        }

        return list.toArray(new RatingCTAEnum[list.size()]);
    }

}
