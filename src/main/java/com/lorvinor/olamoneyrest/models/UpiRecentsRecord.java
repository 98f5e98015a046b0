/*
 * A recents entry for adding money through UPI. It is built either from a
 * RecentsTransactionsDetails response or from a saved JsonObject. addFieldsInSerializableObject
 * writes vpa and amount under the same keys the JsonObject constructor reads, next to the fields
 * RecentsRecord itself handles. setView fills a recents list row, and each click is tagged as a
 * Saved UPI event.
 */
package com.lorvinor.olamoneyrest.models;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvinor.olamoneyrest.core.adapters.RecentsAdapter;
import com.lorvinor.olamoneyrest.ResourceIdTable;
import com.lorvinor.olamoneyrest.models.responses.RecentsTransactionsDetails;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

import java.util.HashMap;
import java.util.Map;

public class UpiRecentsRecord extends RecentsRecord {

    public String vpa;
    public double amount;

    UpiRecentsRecord(Context context, RecentsTransactionsDetails info) {
        this.type = RecentsEnum.TYPE_ADD_MONEY_UPI;
        this.number = info.vpa;
        this.desc = context.getString(StringIds.STRING_ADD_MONEY_UPI_DESC,
                String.valueOf((int) info.amount));
        this.title = context.getString(StringIds.STRING_UPI_TITLE);
        this.imagePath = "2";
        this.vpa = info.vpa;
        this.amount = info.amount;
        // Stores the resource entry name of the same default icon that getDefaultImageResId
        // returns.
        this.imageName = context.getResources().getResourceEntryName(
                ResourceIdTable.resIdUpperU0);
    }

    UpiRecentsRecord(JsonObject obj) {
        super(obj);
        JsonElement element = obj.get("vpa");
        // A missing key leaves vpa null and amount 0.0.
        if (element != null) {
            vpa = element.getAsString();
        }
        element = obj.get("amount");
        if (element != null) {
            amount = element.getAsDouble();
        }
    }

    @Override
    public void addFieldsInSerializableObject(JsonObject obj) {
        // vpa is skipped when it is null, while amount is always written, 0.0 included.
        if (vpa != null)
            obj.addProperty("vpa", vpa);
        obj.addProperty("amount", amount);
    }

    @Override
    public void setView(Context context, RecentsAdapter.RecentsViewHolder holder, boolean isLongclicked) {
        // The roles are swapped: the description goes in the title view, and the title goes in the
        // amount view, which is forced visible.
        holder.titleText.setText(desc);
        holder.amountText.setVisibility(View.VISIBLE);
        holder.amountText.setText(title);
        setImage(context, holder.icon, this);
    }

    @Override
    public void addExtrasForClickIntent(Intent intent) {}

    @Override
    public int getDefaultImageResId() {
        return ResourceIdTable.resIdUpperU0;
    }

    @Override
    public void tagRecentClickLocalytics(boolean isLongClicked) {
        // Tags the same event and type whether or not the click was long.
        Map<String, String> attr = new HashMap<>();
        attr.put("type", "Saved UPI");
        OMSessionInfo.getInstance().tagEvent("dashboard recents click", attr);
    }
}
