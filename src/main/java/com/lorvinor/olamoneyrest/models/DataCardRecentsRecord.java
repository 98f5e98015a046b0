/*
 * Represents a recent data-card payment in the recents list, built either from a server
 * transaction or from a previously saved JsonObject. The transaction constructor fills the shared
 * record fields and decides recharge versus bill from the operator type.
 * addFieldsInSerializableObject writes the two subclass fields under keys that the JsonObject
 * constructor reads back, so those keys must stay in step. setView, the analytics tag and the
 * click-intent extras then read the same fields.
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
import com.lorvinor.olamoneyrest.core.activities.CircleUtilityActivity;
import com.lorvinor.olamoneyrest.core.adapters.RecentsAdapter;
import com.lorvinor.olamoneyrest.models.responses.RecentsTransaction;
import com.lorvinor.olamoneyrest.models.responses.TargetUserDetails;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Utils;

public class DataCardRecentsRecord extends RecentsRecord {

    /**
     * True when the transaction's operator type equals "prepaid", ignoring case; it picks the
     * recharge or bill title, type and analytics event.
     */
    private boolean mIsPrepaid;

    /**
     * Operator taken from the transaction details; saved under the key "mOperator" and sent with
     * the click intent as "providerName".
     */
    public String mOperatorId;

    DataCardRecentsRecord(Context context, RecentsTransaction data) {
        super();
        TargetUserDetails details = data.targetUserDetailsUdf;
        // A missing target-user block leaves an empty description rather than null.
        if (details != null) {
            this.desc = details.name;
        } else {
            this.desc = "";
        }
        // Without details, number, className, title, type and the prepaid flag keep whatever the
        // base constructor set.
        if (data.details != null) {
            this.number = Utils.formatNumber(data.details.serviceAccountId);
            this.className = CircleUtilityActivity.class.getCanonicalName();
            // Calling equalsIgnoreCase on the literal keeps a null operatorType from throwing;
            // null, "postpaid" or any other value counts as a bill.
            this.mIsPrepaid = "prepaid".equalsIgnoreCase(data.details.operatorType);
            this.mOperatorId = data.details.operator;
            if (mIsPrepaid) {
                this.title = context.getString(StringIds.dataCardRecharge);
                this.type = RecentsEnum.TYPE_DATA_CARD_RECHARGE;
            } else {
                this.title = context.getString(StringIds.dataCardBill);
                this.type = RecentsEnum.TYPE_DATA_CARD_BILL;
            }
            this.imagePath = "2";
        }
    }

    @Override
    public int getDefaultImageResId() {
        return ResourceIdTable.dataCardIcon;
    }

    @Override
    public void setView(Context context, RecentsAdapter.RecentsViewHolder viewHolder, boolean shouldShowTitle) {
        // The amount slot shows the title and the number goes into the title slot; an empty number
        // leaves the title text the holder already had.
        viewHolder.amountText.setVisibility(View.VISIBLE);
        viewHolder.amountText.setText(this.title);
        if (!TextUtils.isEmpty(this.number)) {
            viewHolder.titleText.setText(this.number);
        }
        setImage(context, viewHolder.icon, this);
    }

    @Override
    public void tagRecentClickLocalytics(boolean mIsFromDashboard) {
        // Only dashboard clicks are tagged; clicks elsewhere send no event.
        if (mIsFromDashboard) {
            if (mIsPrepaid) {
                OMSessionInfo.getInstance().tagEvent("click on dashboard recents prepaid data card recharge");
            } else {
                OMSessionInfo.getInstance().tagEvent("click on dashboard postpaid recents data card bill");
            }
        }
    }

    @Override
    public void addFieldsInSerializableObject(JsonObject jsonObject) {
        // These key names must match the ones read in the JsonObject constructor.
        jsonObject.addProperty("mIsPrepaid", mIsPrepaid);
        jsonObject.addProperty("mOperator", mOperatorId);
    }

    @Override
    public void addExtrasForClickIntent(Intent intent) {
        intent.putExtra("providerName", this.mOperatorId);
    }

    DataCardRecentsRecord(JsonObject jsonObject) {
        super(jsonObject);
        // A missing key leaves mIsPrepaid false, so a record saved without the flag comes back as
        // a bill.
        JsonElement isPrepaidObj = jsonObject.get("mIsPrepaid");
        if (isPrepaidObj != null) {
            mIsPrepaid = isPrepaidObj.getAsBoolean();
        }

        JsonElement operatorIdObj = jsonObject.get("mOperator");
        // A JSON null is skipped as well, since getAsString on a JsonNull throws.
        if (operatorIdObj != null && !operatorIdObj.isJsonNull()) {
            mOperatorId = operatorIdObj.getAsString();
        }
    }
}
