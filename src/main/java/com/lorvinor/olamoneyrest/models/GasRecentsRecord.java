/*
 * Represents a recent gas bill payment in the recents list, made from transaction details or
 * restored from a saved JsonObject. The details constructor looks up the operator by id under the
 * gas category. A match supplies the name and the provider code; no match keeps the raw operator
 * id and names the default gas icon. providerName is saved, restored and sent as an intent extra.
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

public class GasRecentsRecord extends RecentsRecord {

    /**
     * Operator code when the lookup matched, otherwise the transaction's raw operator; it can be
     * null.
     */
    public String providerName;

    GasRecentsRecord(Context context, RecentsTransactionsDetails data) {
        super();
        this.number = data.serviceAccountId;
        this.className = "com.lorvinor.olamoneyrest.core.activities.UtilityActivity";
        this.type = RecentsEnum.TYPE_GAS;
        this.title = context.getString(StringIds.gas);

        // The lookup is scoped to the gas type, so an id that matches only another category yields
        // null here.
        Operator operator = OperatorUtils.findOperatorById(context, data.operator, RechargeTypeEnum.TYPE_GAS);
        // An unknown operator gets an empty description.
        this.desc = (operator == null) ? "" : operator.operatorName;
        if (operator != null) {
            this.providerName = operator.operator;
        } else {
            this.providerName = data.operator;
            // Only an unmatched operator sets an image name, the entry name of the default gas
            // drawable.
            this.imageName = context.getResources().getResourceEntryName(getDefaultImageResId());
        }
        this.imagePath = "2";
    }

    @Override
    public int getDefaultImageResId() {
        return ResourceIdTable.gasIcon;
    }

    @Override
    public void setView(Context context, RecentsAdapter.RecentsViewHolder viewHolder, boolean mIsFromDashboard) {
        if (!TextUtils.isEmpty(this.number)) {
            viewHolder.titleText.setText(this.number);
        }
        viewHolder.amountText.setVisibility(View.VISIBLE);
        // On the dashboard the second line shows the category title; elsewhere it shows the
        // operator name.
        if (mIsFromDashboard) {
            viewHolder.amountText.setText(this.title);
        } else {
            viewHolder.amountText.setText(this.desc);
        }
        setImage(context, viewHolder.icon, this);
    }

    @Override
    public void tagRecentClickLocalytics(boolean mIsFromDashboard) {
        // Each click is tagged with type "gas", whatever the value of the flag.
        Map<String, String> attributes = new HashMap<>();
        attributes.put("type", "gas");
        OMSessionInfo.getInstance().tagEvent("dashboard recents click", attributes);
    }

    @Override
    public void addFieldsInSerializableObject(JsonObject jsonObject) {
        // A null provider is not written, so restoring leaves providerName null.
        if (providerName != null) {
            jsonObject.addProperty("providerName", providerName);
        }
    }

    @Override
    public void addExtrasForClickIntent(Intent intent) {
        intent.putExtra("providerName", this.providerName);
    }

    GasRecentsRecord(JsonObject jsonObject) {
        super(jsonObject);

        JsonElement providerNameObj = jsonObject.get("providerName");
        // This key must match the one written in addFieldsInSerializableObject.
        if (providerNameObj != null) {
            this.providerName = providerNameObj.getAsString();
        }
    }
}
