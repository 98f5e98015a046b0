/*
 * Serves as the single entry point for campaign storage. Reads go through DbReadManager and writes
 * go through DbWriteHandler, both built over one shared ConnectDatabaseProvider. Every write
 * method only enqueues a message for a dedicated background thread and returns at once, so writes
 * run later, one at a time, in the order they were sent. After registerListener, campaign ids
 * reported by the read stream are removed through that same write queue.
 */
package com.lorvinor.communicationhub.database;

import android.app.Application;
import android.os.HandlerThread;

import com.lorvinor.communicationhub.database.reader.CampaignListCallback;
import com.lorvinor.communicationhub.database.reader.DbReadManager;
import com.lorvinor.communicationhub.database.reader.ReadRequest;
import com.lorvinor.communicationhub.database.reader.RuleCampaignReader;
import com.lorvinor.communicationhub.models.BaseRuleCampaign;
import com.lorvinor.communicationhub.models.CampaignQuery;
import com.lorvinor.communicationhub.models.CampaignRequestKey;
import com.lorvinor.communicationhub.models.HubCampaignItem;

import java.util.ArrayList;
import java.util.List;

public class DbManager {
    /**
     * Ids reported through purgeCampaigns are not deleted on the calling thread; they go through
     * onCampaignsChanged and removeCampaigns onto the write queue.
     */
    private RuleCampaignReader listener = new RuleCampaignReader() {
        @Override
        public void purgeCampaigns(List campaignIds) {
            DbManager.this.onCampaignsChanged(campaignIds);
        }
    };
    private final DbReadManager readManager;
    private final DbWriteHandler writeHandler;
    private final ConnectDatabaseProvider writeDatabase;

    private void onCampaignsChanged(List removedCampaignIds) {
        removeCampaigns(removedCampaignIds);
    }

    public DbManager(Application application) {
        this.writeDatabase = new ConnectDatabaseProvider(application);
        // The thread must be started before getLooper is called, because a HandlerThread that has
        // not started has no Looper to hand to the write handler.
        HandlerThread thread = new HandlerThread(DbWriteHandler.class.getName(), 10);
        thread.start();
        this.writeHandler = new DbWriteHandler(thread.getLooper(), this.writeDatabase);
        this.readManager = new DbReadManager(this.writeDatabase);
    }

    public <T extends BaseRuleCampaign> void fetchCampaigns(CampaignQuery.Builder queryBuilder, CampaignListCallback<T> callback, Class<T> klass) {
        this.readManager.readCampaigns(queryBuilder, callback, klass);
    }

    /**
     * Starts the read stream with the purge listener. Until this is called, ids the stream reports
     * are not removed.
     */
    public void registerListener() {
        this.readManager.readCampaignStream(this.listener);
    }

    public boolean isEligible(HubCampaignItem campaignItem) {
        return this.readManager.isItemStored(campaignItem);
    }

    public boolean isDismissed(String id) {
        return this.readManager.isIdStored(id);
    }

    public void removeCampaigns(List<String> list) {
        this.writeHandler.sendRemoveByIds(list);
    }

    /**
     * Enqueues a clear of all three tables behind any writes already queued. It returns before the
     * clear has run.
     */
    public void flushWrites() {
        this.writeHandler.sendClearAll();
    }

    public List<CampaignRequestKey> fetchRequestKeys(ArrayList<String> requestIds) {
        return this.readManager.getCampaignsByIds(requestIds);
    }

    public void saveCampaigns(ArrayList<HubCampaignItem> campaignItems) {
        this.writeHandler.sendSaveAll(campaignItems);
    }

    /**
     * The from values are the dirty types the update is conditioned on; they travel in a Bundle to
     * the write thread.
     */
    public void updateDirtyType(String id, String dirty, String... from) {
        this.writeHandler.sendUpdateDirtyType(id, dirty, from);
    }

    public void removeByRequestId(String requestId) {
        this.writeHandler.sendRemoveByRequestId(requestId);
    }

    public void removeAllByCampaignIds(String[] campaignIds) {
        this.writeHandler.sendRemoveAllByCampaignIds(campaignIds);
    }

    public void cancelRead(ReadRequest readRequest) {
        this.readManager.cancelRead(readRequest);
    }

    public boolean isReading(ReadRequest readRequest) {
        return this.readManager.isReading(readRequest);
    }
}
