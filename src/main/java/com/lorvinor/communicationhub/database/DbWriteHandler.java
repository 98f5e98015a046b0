/*
 * Serializes every database write onto one Looper thread. Each send method wraps its arguments in
 * a Message tagged with a code and posts it; handleMessage later runs on the looper's thread and
 * dispatches by code to the matching CampaignWriter call. Because a single Handler and Looper
 * process the queue, writes never overlap and run in the order they were sent.
 */
package com.lorvinor.communicationhub.database;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorvinor.communicationhub.models.HubCampaignItem;
import com.lorvinor.communicationhub.utils.Utils;

import java.util.ArrayList;
import java.util.List;

class DbWriteHandler extends Handler {
    private final CampaignWriter writer;

    DbWriteHandler(Looper looper, ConnectDatabaseProvider dbProvider) {
        super(looper);
        this.writer = new CampaignWriter(dbProvider);
    }

    /**
     * obtainMessage reuses a pooled Message. obj is set only for non-null data, so a handler that
     * reads obj for a null argument sees null.
     */
    private void send(int what, Object data) {
        Message msg = obtainMessage(what);
        if (data != null) {
            msg.obj = data;
        }
        sendMessage(msg);
    }

    void sendRemoveByIds(List<String> campaignIds) {
        // handleMessage copies campaignIds into an ArrayList, so any List may be passed.
        send(1004, campaignIds);
    }

    void sendClearAll() {
        send(1005, null);
    }

    /**
     * The list is posted as is, not copied, so it should not be changed after it is sent.
     */
    void sendSaveAll(ArrayList<HubCampaignItem> items) {
        send(1002, items);
    }

    void sendUpdateDirtyType(String id, String dirtyType, String... dirtyTypeRequired) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("dirty_type", dirtyType);
        // These keys must match the ones read back under code 1009 in handleMessage.
        bundle.putStringArray("dirty_type_from", dirtyTypeRequired);
        send(1009, bundle);
    }

    void sendRemoveByRequestId(String requestId) {
        send(1007, requestId);
    }

    void sendRemoveAllByCampaignIds(String[] campaignIds) {
        send(1008, campaignIds);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Each case casts obj to the type its sender posted and drops the message when that
            // value is null or, for lists, empty; an unexpected type here would throw a
            // ClassCastException.
            case 1001:
                HubCampaignItem item = (HubCampaignItem) msg.obj;
                if (item != null) {
                    this.writer.save(item);
                    return;
                }
                return;
            case 1002:
                ArrayList<HubCampaignItem> itemList = (ArrayList) msg.obj;
                if (Utils.isNotEmptyList(itemList)) {
                    this.writer.saveAll(itemList);
                    return;
                }
                return;
            case 1003:
                String saved = (String) msg.obj;
                if (saved != null) {
                    this.writer.removeById(saved);
                    return;
                }
                return;
            case 1004:
                List<String> idList = (List) msg.obj;
                // A null list stays null, so the emptiness check below drops the message.
                ArrayList<String> toRemove = idList == null ? null : new ArrayList<>(idList);
                if (Utils.isNotEmptyList(toRemove)) {
                    this.writer.removeByIds(toRemove);
                    return;
                }
                return;
            // This code carries no data and always clears all three tables.
            case 1005:
                this.writer.clearAll();
                return;
            case 1006:
                String removed = (String) msg.obj;
                if (removed != null) {
                    this.writer.removeByDirtyType(removed);
                    return;
                }
                return;
            case 1007:
                String removedByReq = (String) msg.obj;
                if (removedByReq != null) {
                    this.writer.removeByRequestId(removedByReq);
                    return;
                }
                return;
            case 1008:
                String[] removedList = (String[]) msg.obj;
                if (removedList != null) {
                    this.writer.removeAllByCampaignIds(removedList);
                    return;
                }
                return;
            case 1009:
                Bundle bundle = (Bundle) msg.obj;
                String id = bundle.getString("id");
                String dirtyType = bundle.getString("dirty_type");
                String[] dirtyTypes = bundle.getStringArray("dirty_type_from");
                // Only the id is required. A null dirty type or a null dirty_type_from array is
                // still passed on to the writer.
                if (id != null) {
                    this.writer.updateDirtyType(id, dirtyType, dirtyTypes);
                    return;
                }
                return;
            // Codes with no case here are silently ignored.
            default:
                return;
        }
    }
}
