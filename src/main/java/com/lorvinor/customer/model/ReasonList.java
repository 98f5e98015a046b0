/*
 * One cancellation reason as parsed by Gson, plus its conversion into the compose-layer
 * CancelReasonDetailsComposeData, which copies the open-text flags, reason, header and box texts
 * and turns each ActionItem into an ActionItemComposeData built from its text and action.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.composeui.models.cancel.ActionItemComposeData;
import com.lorvinor.composeui.models.cancel.CancelReasonDetailsComposeData;
import yoda.rearch.models.ride.cancel.ActionItem;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ReasonList {
    @SerializedName("reason")
    @NotNull
    public String reason;

    @SerializedName("header_text")
    public String headerText;

    @SerializedName("box_text")
    public String boxText;

    @SerializedName("open_text_enabled")
    public boolean openTextEnabled;

    @SerializedName("open_text_mandatory")
    public boolean openTextMandatory;

    @SerializedName("msg")
    public String msg;


    @SerializedName("cta_text")
    public String ctaText;

    @SerializedName("cta")
    public String cta;

    @SerializedName("action_items")
    public List<ActionItem> actionItems;


    /**
     * msg, ctaText and cta are not carried over, and the last constructor argument is always null.
     */
    public CancelReasonDetailsComposeData toComposeReason() {

        return new CancelReasonDetailsComposeData(
                openTextEnabled,
                openTextMandatory,
                reason,
                headerText,
                boxText,
                toComposeReasonActionItems(),
                null
        );

    }
    /**
     * Returns null, not an empty list, when actionItems is null or empty, so the compose data must
     * cope with a null list; otherwise the items keep their order.
     */
    private List<ActionItemComposeData> toComposeReasonActionItems() {

        List<ActionItemComposeData> result = null;
        if(null != actionItems && !actionItems.isEmpty()) {
            result = new ArrayList<>();
            for(ActionItem reasonItem : actionItems) {
                result.add(new ActionItemComposeData(reasonItem.getText(), reasonItem.getAction()));
            }
        }
        return result;
    }



}
