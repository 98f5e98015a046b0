/*
 * Builds a recents entry for a mobile recharge or a mobile bill, either from a transaction or from
 * a stored JSON object. A prepaid flag taken from the operator type chooses the title, the record
 * type, the default icon and the analytics event. The operator id is passed to the click intent as
 * providerName. Together with the flag, it is written to and read from JSON under the keys
 * mIsPrepaid and mOperatorId.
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
import com.lorvinor.olamoneyrest.models.responses.RecentsTransaction;
import com.lorvinor.olamoneyrest.models.responses.RecentsTransactionsDetails;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Utils;

public class MobileRecentsRecord extends RecentsRecord {
    private boolean mIsPrepaid;
    public String mOperatorId;

    MobileRecentsRecord(Context context, RecentsTransaction transaction) {
        // A missing target user gives an empty description rather than null.
        this.desc = transaction.targetUserDetailsUdf != null ? transaction.targetUserDetailsUdf.name : "";
        RecentsTransactionsDetails detailsUdf = transaction.details;
        // Without details, only desc and imagePath are filled; number, title, type, className and
        // the operator id stay unset.
        if (detailsUdf != null) {
            this.number = Utils.w(detailsUdf.serviceAccountId);
            className = "com.lorvinor.olamoneyrest.core.activities.CircleUtilityActivity";
            // Calling equalsIgnoreCase on the literal makes a null operatorType count as not
            // prepaid, so the entry is treated as a mobile bill.
            mIsPrepaid = "prepaid".equalsIgnoreCase(detailsUdf.operatorType);
            if (mIsPrepaid) {
                title = context.getString(StringIds.mobileRechargeTitle);
                type = RecentsEnum.TYPE_MOBILE_RECHARGE;
            } else {
                title = context.getString(StringIds.mobileBillTitle);
                type = RecentsEnum.TYPE_MOBILE_BILL;
            }
            mOperatorId = detailsUdf.operator;
        }
        imagePath = "2";
    }

    @Override
    public void addExtrasForClickIntent(Intent intent) {
        intent.putExtra("providerName", mOperatorId);
    }

    @Override
    public void addFieldsInSerializableObject(JsonObject jsonObject) {
        // mOperatorId may be null. Gson's addProperty then stores a JSON null, which the JSON
        // constructor skips through its isJsonNull check.
        jsonObject.addProperty("mIsPrepaid", mIsPrepaid);
        jsonObject.addProperty("mOperatorId", mOperatorId);
    }

    @Override
    public int getDefaultImageResId() {
        return mIsPrepaid ? ResourceIdTable.prepaidMobileIcon : ResourceIdTable.postpaidMobileIcon;
    }

    @Override
    public void setView(Context context, RecentsAdapter.RecentsViewHolder holder, boolean showDate) {
        // The operator title goes in the amount slot. The number goes in the title line only when
        // it is non-empty; otherwise titleText keeps its previous text.
        holder.amountText.setVisibility(View.VISIBLE);
        holder.amountText.setText(title);
        if (!TextUtils.isEmpty(number)) {
            holder.titleText.setText(number);
        }
        setImage(context, holder.icon, this);
    }

    MobileRecentsRecord(JsonObject jsonObject) {
        super(jsonObject);

        // mIsPrepaid has no JSON-null check, unlike mOperatorId below. A missing key leaves the
        // record as postpaid.
        JsonElement element = jsonObject.get("mIsPrepaid");
        if (element != null) {
            mIsPrepaid = element.getAsBoolean();
        }

        element =  jsonObject.get("mOperatorId");
        if (element != null && !element.isJsonNull()) {
            mOperatorId = element.getAsString();
        }
    }

    @Override
    public void tagRecentClickLocalytics(boolean dashboard_request) {
        if(dashboard_request) {
            String event = mIsPrepaid ? "click on dashboard recents prepaid mobile recharge" : "click on dashboard postpaid recents mobile bill";
            OMSessionInfo.getInstance().tagEvent(event);
        }
    }
}
