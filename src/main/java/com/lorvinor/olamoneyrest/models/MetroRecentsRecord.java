/*
 * Builds a recents entry for a metro card recharge, either from a transaction details record or
 * from a stored JSON object, and draws it into a recents list row. When built from a record, the
 * operator is resolved through OperatorCache, and the result picks the description, providerName
 * and icon. providerName is the one field this subclass adds: it is written into the serialized
 * JSON, read back by the JSON constructor and passed as an extra on the click intent.
 */
package com.lorvinor.olamoneyrest.models;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvinor.olamoneyrest.core.activities.UtilityActivity;
import com.lorvinor.olamoneyrest.core.adapters.RecentsAdapter;
import com.lorvinor.olamoneyrest.models.enums.MetroEnum;
import com.lorvinor.olamoneyrest.models.responses.Operator;
import com.lorvinor.olamoneyrest.models.responses.RecentsTransactionsDetails;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OperatorCache;

import com.lorvinor.olamoneyrest.DrawableIds;
import com.lorvinor.olamoneyrest.StringIds;

public class MetroRecentsRecord extends RecentsRecord {

    public String providerName;

    /**
     * Fills the inherited fields from a transaction record; the account id becomes the card number
     * and the row opens UtilityActivity.
     */
    MetroRecentsRecord(Context context, RecentsTransactionsDetails record) {
        number = record.serviceAccountId;
        className = UtilityActivity.class.getCanonicalName();
        type = RecentsEnum.TYPE_METRO;
        title = context.getString(StringIds.metro_card_recharge);
        Operator operator = OperatorCache.getOperator(context, record.operator, RechargeTypeEnum.TYPE_METRO);
        if (operator == null) {
            // No cached operator: the description falls back to the generic metro string, and
            // providerName keeps the raw operator value from the record.
            desc = context.getString(StringIds.metro);
            providerName = record.operator;
            // The icon is stored as the resource entry name rather than the numeric id.
            imageName = context.getResources().getResourceEntryName(getDefaultImageResId());
        } else {
            desc = operator.operatorName;
            providerName = operator.operator;
            // Icons are looked up by operator id, so an id with no MetroEnum entry falls back to
            // the default metro drawable.
            MetroEnum metroEnum = MetroEnum.getEnumFromOperatorID(providerName);
            int imageIdentifier;
            if (metroEnum == null) {
                imageIdentifier = getDefaultImageResId();
            } else {
                imageIdentifier = metroEnum.getIconId();
            }
            imageName = context.getResources().getResourceEntryName(imageIdentifier);
        }
        imagePath = "2";
    }

    @Override
    public void addFieldsInSerializableObject(JsonObject fields) {
        // The key is written only when set, so the JSON constructor finds it missing and leaves
        // providerName null, which round-trips the null.
        if (providerName != null) {
            fields.addProperty("providerName", providerName);
        }
    }

    /**
     * Restores the shared fields through the superclass JSON constructor, then reads providerName
     * back if present.
     */
    MetroRecentsRecord(JsonObject serializedObject) {
        super(serializedObject);
        JsonElement providerNameValue = serializedObject.get("providerName");
        if (providerNameValue != null) {
            providerName = providerNameValue.getAsString();
        }
    }

    @Override
    public int getDefaultImageResId() {
        return DrawableIds.icon_metro_wrapped;
    }

    @Override
    public void addExtrasForClickIntent(Intent intent) {
        // The extra is put even when providerName is null.
        intent.putExtra("providerName", providerName);
    }

    @Override
    public void tagRecentClickLocalytics(boolean isFromDashboard) {
        OMSessionInfo sessionInfo = OMSessionInfo.getInstance();
        if (isFromDashboard) {
            sessionInfo.tagEvent("click on dashboard recent metro recharge");
        } else {
            sessionInfo.tagEvent("click on local recent metro recharge");
        }
    }

    @Override
    public void setView(Context context, RecentsAdapter.RecentsViewHolder holder, boolean fromDashboard) {
        // The operator description goes into the amount slot and the card number into the title
        // slot; an empty description hides the amount view entirely.
        if (!TextUtils.isEmpty(desc)) {
            holder.amountText.setVisibility(View.VISIBLE);
            holder.amountText.setText(desc);
        } else {
            holder.amountText.setVisibility(View.GONE);
        }
        // An empty number leaves the title text as it already was.
        if (!TextUtils.isEmpty(number)) {
            holder.titleText.setText(number);
        }
        setImage(context, holder.icon, this);
    }
}
