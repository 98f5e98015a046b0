/*
 * Reads campaign records from the database on an RxJava io thread and turns each into a
 * ParsedCampaign. It keeps those inside their validity window that also pass the query's filters,
 * and hands the list to a CampaignListCallback on the Android main thread. CampaignQuery picks the
 * DAO observable, and BaseRuleCampaign.isValid applies the filters, reporting the failing key
 * through RuleFailureMetaData. Each ReadRequest owns at most one subscription in a shared map: a
 * new read for the same request disposes the old one, and cancelRead disposes it and forgets it.
 * Rejected campaigns and every id seen are sent to analytics.
 */
package com.lorvinor.communicationhub.database.reader;

import androidx.annotation.NonNull;

import com.lorvinor.communicationhub.CommunicationHub;
import com.lorvinor.communicationhub.database.ConnectDatabase;
import com.lorvinor.communicationhub.database.ConnectDatabaseProvider;
import com.lorvinor.communicationhub.models.BaseRuleCampaign;
import com.lorvinor.communicationhub.models.CampaignMessageRecord;
import com.lorvinor.communicationhub.models.CampaignQuery;
import com.lorvinor.communicationhub.models.CampaignRequestKey;
import com.lorvinor.communicationhub.models.HubCampaignItem;
import com.lorvinor.communicationhub.models.ParsedCampaign;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yoda.analytics.Analytics;

/**
 * whenever there is need to read campaigns from db then easiest way is to call readCampaigns method.
 * all filtering/reading is done on worker thread and returned on main thread.
 * developers can query based on campaign ids or requestTypes.
 * query can be made for unique campaignIds.
 */
public class DbReadManager {

     /**
      * Keyed by the request object's equals/hashCode; entries are only removed in cancelRead, so a
      * finished read stays mapped. Every access goes through synchronized methods because reads
      * can be started from different threads.
      */
     private Map<ReadRequest, Disposable> disposables = new HashMap<>();
    private ConnectDatabase database;

    /**
     * The database is fetched once here and reused by every later read.
     */
    public DbReadManager(ConnectDatabaseProvider provider) {
         database = provider.getDatabase();
    }

    private synchronized void addDisposable(ReadRequest request, Disposable disposable)
    {
        disposables.put(request, disposable);
    }

    /**
     * Disposes the old subscription but leaves its entry in place; the following addDisposable
     * overwrites it with the new one.
     */
    private synchronized void disposeExisting(ReadRequest readRequest)
    {
        if(disposables.containsKey(readRequest))
        {
            disposables.get(readRequest).dispose();
        }
    }

    /**
     * The filtering in map runs once for each list the source emits. Any exception from map or the
     * callback is rethrown through Exceptions.propagate instead of being handled here.
     */
    private <T extends BaseRuleCampaign> void subscribeCampaigns(CampaignListCallback<T> readRequest, Observable<List<CampaignMessageRecord>> source, final Class<T> ruleClass, final Map<String, String> filters, final boolean isExpired) {
        disposeExisting(readRequest);
        addDisposable(readRequest, source.subscribeOn(Schedulers.io())
                .map(new Function<List<CampaignMessageRecord>, ArrayList<ParsedCampaign<T>>>() {
                    @Override
                    public ArrayList<ParsedCampaign<T>> apply(@NonNull List<CampaignMessageRecord> campaignsInDB) throws Exception {

                        ArrayList<ParsedCampaign<T>> campaigns = new ArrayList<>();
                        StringBuilder allCampaignIds = new StringBuilder();

                        ArrayList<String> newRefreshedCampaigns = null;

                        try {

                            // Only when the query asked for expired handling are the ids of
                            // accepted campaigns collected; otherwise the list stays null and
                            // nothing is removed.
                            if(isExpired)
                            {
                                newRefreshedCampaigns = new ArrayList<>();
                            }

                            if (campaignsInDB != null && campaignsInDB.size() > 0) {
                                for (int i = 0; i < campaignsInDB.size(); i++) {
                                    CampaignMessageRecord campaignInDB = campaignsInDB.get(i);
                                    // The read flag is tested with Boolean.TRUE.equals so that a
                                    // null value from the record counts as unread instead of
                                    // failing on unboxing.
                                    ParsedCampaign<T> parsedCampaign = new ParsedCampaign<>(campaignInDB.getCampaignId(), campaignInDB.getData(), Boolean.TRUE.equals(campaignInDB.getRead()), campaignInDB.getTime(), ruleClass);

                                    boolean filterValid = false;
                                    boolean valid = parsedCampaign.isWithinValidity();
                                    // A fresh holder for each record; isValid fills it only when a
                                    // filter attribute fails, otherwise key and value stay null in
                                    // the failure event.
                                    RuleFailureMetaData metaData = new RuleFailureMetaData();
                                    // With no filters from the query, only the validity window
                                    // decides. Both checks are always computed, so the failure
                                    // reason can name both.
                                    if (filters == null) {
                                        filterValid = true;
                                    } else {
                                        if (parsedCampaign.getRuleCampaign().isValid(filters, metaData)) {
                                            filterValid = true;
                                        } else {
                                            filterValid = false;
                                        }
                                    }

                                    if (valid && filterValid) {
                                        campaigns.add(parsedCampaign);
                                        if(newRefreshedCampaigns!=null)
                                        {
                                            newRefreshedCampaigns.add(parsedCampaign.getCampaignId());
                                        }
                                    } else {
                                        // The three branches cover every rejected case, so "NA" is
                                        // always replaced; for example, in-window with a failed
                                        // filter gives "filter".
                                        String validationFailureStr = "NA";
                                        if (valid && !filterValid) {
                                            //with filter only
                                            validationFailureStr = "filter";
                                        } else if (!valid && filterValid) {
                                            //with validity only
                                            validationFailureStr = "validity";
                                        } else {
                                            //with validity and filter
                                            validationFailureStr = "validity and filter";
                                        }
                                        CommunicationHub.trackRuleEvaluationFailed(parsedCampaign.getCampaignId(), parsedCampaign.getRequestId(), parsedCampaign.getRequestType(), validationFailureStr, metaData.key, metaData.value);
                                    }
                                    // Every parsed id is appended, accepted or not, each followed
                                    // by ", ", so ids a and b produce "a, b, ".
                                    allCampaignIds.append(parsedCampaign.getCampaignId());
                                    allCampaignIds.append(", ");
                                }
                            }


                        }finally {

                            // Runs in finally, so if parsing throws partway, the ids accepted up
                            // to that point are still passed to removeCampaigns and the id log is
                            // still sent.
                            if(newRefreshedCampaigns!=null)
                            {
                                CommunicationHub.removeCampaigns(newRefreshedCampaigns.toArray(new String[newRefreshedCampaigns.size()]));
                            }
                            logDbContent(allCampaignIds.toString());
                        }

                        return campaigns;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(readRequest::onCampaignsLoaded, Exceptions::propagate));

    }

    /**
     * Sends the joined id string as the "data" property of a db_content analytics event.
     */
    private void logDbContent(String content) {
        HashMap<String, String> props = new HashMap<>();
        props.put("data", content);
        Analytics.trackEvent("db_content", props);
    }

    /**
     * Builds the query once and passes on its observable, filters and expired flag; the ruleClass
     * decides how each record's JSON is parsed.
     */
    public <T extends BaseRuleCampaign> void readCampaigns(CampaignQuery.Builder builder, CampaignListCallback<T> callback, Class<T> ruleClass) {
        CampaignQuery query=builder.build();
        subscribeCampaigns(callback, query.buildObservable(database), ruleClass, query.getFilters(), query.isExpired());
    }

    /**
     * Synchronous DAO count on the calling thread, matched against the item's itemId; true when at
     * least one record matches.
     */
    public boolean isItemStored(HubCampaignItem item) {
        return database.campaignDao().getCampaignCountByData(item.itemId) > 0;
    }
    /**
     * Synchronous count of stored records for this campaign id; true when at least one exists.
     */
    public boolean isIdStored(@NonNull String id) {
        return database.campaignDao().getCampaignCount(id) > 0;
    }

    /**
     * Same one-subscription-per-request rule as campaign reads. There is no observeOn here, so
     * purgeCampaigns is not moved to the main thread.
     */
    public <T extends BaseRuleCampaign> void readCampaignStream(RuleCampaignReader<T> requestHandle) {

        disposeExisting(requestHandle);
        addDisposable(requestHandle, database.validatorDao().getValidatorsCampaignsId().subscribeOn(Schedulers.io())
                .subscribe(requestHandle::purgeCampaigns,
                        Exceptions::propagate));
    }

    public List<CampaignRequestKey> getCampaignsByIds(ArrayList<String> campaignIds)
    {
        return database.campaignDao().getCampaignValidators(campaignIds);
    }

    /**
     * Disposes the live subscription, if there is one, and drops the map entry so the request is
     * no longer held.
     */
    public synchronized void cancelRead(ReadRequest readRequest)
    {
        Disposable disposable = disposables.get(readRequest);
        if(disposable!=null)
        {
            disposable.dispose();
        }
        disposables.remove(readRequest);
    }

    /** True while the request has a live read subscription (started and neither cancelled nor disposed). */
    public synchronized boolean isReading(ReadRequest readRequest)
    {
        Disposable disposable = disposables.get(readRequest);
        return disposable != null && !disposable.isDisposed();
    }

    /**
     * Holds the attribute key that failed and the raw criteria value supplied for it.
     */
    public static class RuleFailureMetaData
    {
        public String key;
        public String value;
    }
}
