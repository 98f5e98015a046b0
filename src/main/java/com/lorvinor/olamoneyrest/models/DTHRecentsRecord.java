/*
 * Represents a DTH entry in the recents list, built either from stored JSON or from a transaction
 * record, and keeps a provider name on top of the RecentsRecord fields. The JSON constructor reads
 * providerName back and addFieldsInSerializableObject writes it. addExtrasForClickIntent passes it
 * on the click intent. setView fills a recents row, and tagRecentClickLocalytics records the
 * click.
 */
package com.lorvinor.olamoneyrest.models;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvinor.olamoneyrest.ResourceIdTable;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.core.adapters.RecentsAdapter;
import com.lorvinor.olamoneyrest.models.responses.Operator;
import com.lorvinor.olamoneyrest.models.responses.RecentsTransactionsDetails;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OperatorUtils;

import java.util.HashMap;
import java.util.Map;

public class DTHRecentsRecord extends RecentsRecord {
    public String providerName;

    /**
     * The base constructor reads the shared fields first. providerName is optional and stays null
     * when the key is absent.
     */
    DTHRecentsRecord(JsonObject inputData) {
        super(inputData);
        // custom additions
        JsonElement element = inputData.get("providerName");
        if (element != null) {
            providerName = element.getAsString();
        }
    }

    /**
     * Fills the fields from a transaction. The service account id becomes the displayed number,
     * and UtilityActivity is the click target.
     */
    DTHRecentsRecord(Context context, RecentsTransactionsDetails recentsTransactionsDetails) {
        number = recentsTransactionsDetails.serviceAccountId;
        className = "com.lorvinor.olamoneyrest.core.activities.UtilityActivity";
        type = RecentsEnum.TYPE_DTH;
        title = context.getString(StringIds.dthTitle);

        // When the operator id is unknown, desc is empty, providerName keeps the raw operator id,
        // and imageName falls back to the resource entry name of the default DTH icon.
        Operator operator = OperatorUtils.findOperatorById(context, recentsTransactionsDetails.operator, RechargeTypeEnum.TYPE_DTH);
        desc = operator == null ? "" : operator.operatorName;
        if (operator != null) {
            providerName = operator.operator;
        } else {
            providerName = recentsTransactionsDetails.operator;
            imageName = context.getResources().getResourceEntryName(getDefaultImageResId());
        }
        imagePath = "2";
    }

    /**
     * Compares against localized operator names from resources, so a match depends on the current
     * string values. Unrecognized names map to ic_dth_wrapped, and a null operatorName throws.
     */
    private String getDTHOperatorDrawableName(Context context, String operatorName) {
        if (operatorName.equals(context.getString(StringIds.dishTvName))) {
            return "icon_dishtv";
        } else if (operatorName.equals(context.getString(StringIds.tataSkyName))) {
            return "icon_tata_sky";
        } else if (operatorName.equals(context.getString(StringIds.bigTvName))) {
            return "icon_big_tv";
        } else if (operatorName.equals(context.getString(StringIds.videoconD2hName))) {
            return "icon_videocon_d2h";
        } else if (operatorName.equals(context.getString(StringIds.sunName))) {
            return "icon_sun";
        } else {
            return "ic_dth_wrapped";
        }
    }

    @Override
    public void addFieldsInSerializableObject(JsonObject yourObject) {
        // Skipped when null, so the JSON constructor later finds no key and leaves the field null.
        if (providerName != null) {
            yourObject.addProperty("providerName", providerName);
        }
    }

    @Override
    public void tagRecentClickLocalytics(boolean isShowTitle) {
        // Ignores isShowTitle and always tags the same event with type dth.
        Map<String, String> localyticsData = new HashMap<>();
        localyticsData.put("type", "dth");
        OMSessionInfo.getInstance().tagEvent("dashboard recents click", localyticsData);
    }

    @Override
    public void setView(Context context, RecentsAdapter.RecentsViewHolder viewHolder, boolean isShowTitle) {
        // When number is empty, the title view keeps whatever text the holder already had.
        if (!TextUtils.isEmpty(number)) {
            viewHolder.titleText.setText(number);
        }

        viewHolder.amountText.setVisibility(View.VISIBLE);
        // The second line shows the title when isShowTitle is set, and otherwise the operator name
        // held in desc.
        if (isShowTitle)
            viewHolder.amountText.setText(title);
        else
            viewHolder.amountText.setText(desc);
        setImage(context, viewHolder.icon, this);
    }

    @Override
    public void addExtrasForClickIntent(Intent intent) {
        // providerName is added even when it is null.
        intent.putExtra("providerName", providerName);
    }

    @Override
    public int getDefaultImageResId() {
        return ResourceIdTable.dthIcon;
    }
}
