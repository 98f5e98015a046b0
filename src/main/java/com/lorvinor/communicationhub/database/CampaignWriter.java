/*
 * Stores, replaces and removes campaign data across three DAOs: campaign rows, their tag rows and
 * their validator rows, all keyed by campaign id. The outer class wraps a single TransactionRunner
 * and forwards each call to it through a static helper. Each helper then calls a private perform
 * method that talks to the database taken from the provider once, at construction. Multi-table
 * operations always touch campaigns first, then tags, then validators. No ordering or locking is
 * added here, so callers decide which thread runs these writes.
 */
package com.lorvinor.communicationhub.database;

import androidx.annotation.NonNull;

import com.lorvinor.communicationhub.HubManager;
import com.lorvinor.communicationhub.entity.Campaign;
import com.lorvinor.communicationhub.entity.Tags;
import com.lorvinor.communicationhub.entity.Validator;
import com.lorvinor.communicationhub.models.HubCampaignItem;
import com.lorvinor.communicationhub.models.Show;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class CampaignWriter {

    /**
     * Holds the database for the writer's lifetime; every operation below goes through these three
     * DAOs.
     */
    private static class TransactionRunner {
        private final ConnectDatabase database;

        TransactionRunner(ConnectDatabaseProvider databaseProvider) {
            this.database = databaseProvider.getDatabase();
        }

        static void clearAll(TransactionRunner worker) {
            worker.performClearAll();
        }

        static void removeByIds(TransactionRunner worker, String[] ids) {
            worker.performRemoveByIds(ids);
        }

        static void save(TransactionRunner worker, HubCampaignItem item) {
            worker.performSave(item);
        }

        static void updateDirtyType(TransactionRunner worker, String id, String dirtyType, String[] dirtyTypesRequired) {
            worker.performUpdateDirtyType(id, dirtyType, dirtyTypesRequired);
        }

        static void removeByRequestId(TransactionRunner worker, String requestId) {
            worker.performRemoveByRequestId(requestId);
        }

        static void removeByDirtyType(TransactionRunner worker, String dirtyType) {
            worker.performRemoveByDirtyType(dirtyType);
        }

        static void removeAllByCampaignIds(TransactionRunner worker, String[] campaignIds) {
            worker.performRemoveAllByCampaignIds(campaignIds);
        }

        /**
         * Empties all three tables with one DAO call each; nothing here groups them, so a failure
         * part way leaves the earlier tables already cleared.
         */
        private void performClearAll() {
            clearCampaigns();
            clearTags();
            clearValidators();
        }

        private void clearCampaigns() {
            this.database.campaignDao().removeAllCampaigns();
        }

        private void clearTags() {
            this.database.tagDao().removeAllTags();
        }

        private void clearValidators() {
            this.database.validatorDao().removeAllValidator();
        }

        /**
         * Deletes a campaign's rows from all three tables, matched by campaign id. performSave
         * also uses it to drop an old copy before reinserting.
         */
        private void performRemoveByIds(@NonNull String... idsToRemove) {
            removeCampaignRows(idsToRemove);
            removeTagRows(idsToRemove);
            removeValidatorRows(idsToRemove);
        }

        private void removeCampaignRows(String... idsToRemove) {
            // Passes the ids to the DAO in the batches ListChunksKt.chunked returns for a size of
            // 100, one delete call per batch, so no single query gets an unbounded id list; the
            // tag and validator loops below follow the same pattern.
            for (List<String> chunkedIds : ListChunksKt.chunked(Arrays.asList(idsToRemove), 100)) {
                this.database.campaignDao().removeCampaigns(chunkedIds);
            }
        }

        private void removeTagRows(String... idsToRemove) {
            for (List<String> chunkedIds : ListChunksKt.chunked(Arrays.asList(idsToRemove), 100)) {
                this.database.tagDao().removeTags(chunkedIds);
            }
        }

        private void removeValidatorRows(String... idsToRemove) {
            for (List<String> chunkedIds : ListChunksKt.chunked(Arrays.asList(idsToRemove), 100)) {
                this.database.validatorDao().removeValidators(chunkedIds);
            }
        }

        /**
         * Treats a save as a replace: when HubManager reports the id as cached, the old campaign,
         * tag and validator rows are deleted first. Without that step, tags and validators would
         * pile up as duplicates, because their rows get fresh auto-assigned ids on every insert.
         */
        private void performSave(@NonNull HubCampaignItem item) {
            if (HubManager.getInstance().isCampaignCached(item.campaignId)) {
                performRemoveByIds(item.campaignId);
            }
            insertCampaign(item);
            insertTags(item);
            insertValidators(item);
        }

        private void insertCampaign(HubCampaignItem item) {
            // The last two arguments are always 0, so every saved or re-saved campaign starts with
            // both trailing counters reset.
            this.database.campaignDao().insert(new Campaign(item.campaignId, item.itemId, item.expiry, item.priority, item.validFrom, item.requestId, item.requestType, 0, 0));
        }

        private void insertTags(HubCampaignItem item) {
            // Writes one tag row per entry in viewTags; an empty list leaves the campaign with no
            // tag rows.
            for (String tagName : item.viewTags) {
                // The null id lets the database assign one, since the tags id column is
                // AUTOINCREMENT.
                this.database.tagDao().insert(new Tags(null, tagName, item.campaignId));
            }
        }

        private void insertValidators(HubCampaignItem item) {
            // Writes one validator row per Show. Each row repeats the item's overall
            // validFrom/validTo and adds that show's own window, so a campaign with three shows
            // gets three rows.
            for (Show show : item.validity) {
                this.database.validatorDao().insert(new Validator(null, item.campaignId, item.validFrom, item.validTo, show.validFrom, show.validTo));
            }
        }

        private void performUpdateDirtyType(String id, String dirtyValue, String[] conditions) {
            // Marks the campaign dirty with the new value; the conditions array goes to the DAO as
            // a list, to be matched by its query.
            this.database.campaignDao().markDirty(dirtyValue, id, Arrays.asList(conditions));
        }

        private void performRemoveByRequestId(String requestId) {
            // Despite the operation's name, this forwards the request id to the DAO's
            // updateCampaign.
            this.database.campaignDao().updateCampaign(requestId);
        }

        private void performRemoveByDirtyType(String dirtyType) {
            this.database.campaignDao().removeCampaignsByTag(dirtyType);
        }

        private void performRemoveAllByCampaignIds(String[] arr) {
            this.database.campaignDao().removeStaleCampaigns(Arrays.asList(arr));
        }
    }

    private final TransactionRunner worker;

    CampaignWriter(ConnectDatabaseProvider databaseProvider) {
        this.worker = new TransactionRunner(databaseProvider);
    }

    void removeById(@NonNull String campaignId) {
        TransactionRunner.removeByIds(this.worker, new String[]{campaignId});
    }

    void removeByIds(@NonNull ArrayList<String> campaignIds) {
        TransactionRunner.removeByIds(this.worker, (String[]) campaignIds.toArray(new String[campaignIds.size()]));
    }

    void clearAll() {
        TransactionRunner.clearAll(this.worker);
    }

    void save(@NonNull HubCampaignItem item) {
        TransactionRunner.save(this.worker, item);
    }

    void saveAll(@NonNull ArrayList<HubCampaignItem> item) {
        // Saves from the last item to the first, so when two items share a campaign id, the one
        // earlier in the list is written last and is the one that remains.
        for (int i = item.size() - 1; i >= 0; i--) {
            save(item.get(i));
        }
    }

    void updateDirtyType(String id, String dirtyType, String... dirtyTypeRequired) {
        TransactionRunner.updateDirtyType(this.worker, id, dirtyType, dirtyTypeRequired);
    }

    /**
     * The parameter is passed on as a request id, not a dirty type.
     */
    void removeByRequestId(String dirtyType) {
        TransactionRunner.removeByRequestId(this.worker, dirtyType);
    }

    void removeByDirtyType(String dirtyType) {
        TransactionRunner.removeByDirtyType(this.worker, dirtyType);
    }

    void removeAllByCampaignIds(String[] arr) {
        TransactionRunner.removeAllByCampaignIds(this.worker, arr);
    }
}
