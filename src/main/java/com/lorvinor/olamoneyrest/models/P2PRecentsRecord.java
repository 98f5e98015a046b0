/*
 * Recents entry for a person-to-person transfer, built from a server transaction or restored from
 * JSON. The transaction constructor fills number, desc, title, image and target activity. setView
 * then shows the number or the first word of the name, with title in the amount slot.
 */
package com.lorvinor.olamoneyrest.models;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonObject;
import com.lorvinor.olamoneyrest.ResourceIdTable;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.core.adapters.RecentsAdapter;
import com.lorvinor.olamoneyrest.models.responses.RecentsTransaction;
import com.lorvinor.olamoneyrest.models.responses.RecentsTransactionsDetails;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class P2PRecentsRecord extends RecentsRecord {

    @Override
    public void setImagePath(Context context, String gateway) {
        // Ignores both arguments and sets the same "1" that the transaction constructor stores.
        imagePath = "1";
    }

    @Override
    public void setView(Context context, RecentsAdapter.RecentsViewHolder holder, boolean wasPaused) {
        // Prefers the number, else uses desc up to its first space, so "Corner Store" shows as
        // "Corner". When both are empty, titleText keeps whatever text it held before.
        if (!TextUtils.isEmpty(number)) {
            holder.titleText.setText(number);
        } else if (!TextUtils.isEmpty(desc)) {
            String name = desc;
            if (desc.contains(" ")) {
                name = name.substring(0, desc.indexOf(" "));
            }
            holder.titleText.setText(name);
        }

        holder.amountText.setVisibility(View.VISIBLE);
        // The amount slot shows title, the fixed P2P title string, not an amount.
        holder.amountText.setText(title);

        // A null context skips the icon, leaving the holder's previous image in place.
        if (context != null)
            setImage(context, holder.icon, this);
    }

    @Override
    public void tagRecentClickLocalytics(boolean isSaveWalletAccountInfo) {
        Map<String, String> localyticsValue = new HashMap<>();
        localyticsValue.put("type", "mobile p2p");
        OMSessionInfo.getInstance().tagEvent("dashboard recents click", localyticsValue);
    }

    P2PRecentsRecord(Context context, RecentsTransaction transaction) {
        this.type = RecentsEnum.TYPE_P2P;
        RecentsTransactionsDetails details = transaction.details;
        // Missing details leave number null, which makes setView fall back to desc.
        this.number = details == null ? null : Utils.formatNumber(details.acceptorOrignalId);
        // Without target user details, desc becomes empty rather than null.
        desc = transaction.targetUserDetailsUdf != null ? transaction.targetUserDetailsUdf.name : "";
        title = context.getString(StringIds.recentsP2pTitle);
        imagePath = "1";
        imageName = context.getResources().getResourceEntryName(getDefaultImageResId());
        className = "com.lorvinor.olamoneyrest.core.activities.P2PActivity";
    }

    @Override
    public int getDefaultImageResId() {
        return ResourceIdTable.recentsP2pIcon;
    }

    @Override
    public void addFieldsInSerializableObject(JsonObject toAdd) {

    }

    @Override
    public void addExtrasForClickIntent(Intent intent) {

    }

    /**
     * Only the base class reads the JSON, matching the empty addFieldsInSerializableObject.
     */
    P2PRecentsRecord(JsonObject jsonObject) {
        super(jsonObject);
    }
}
