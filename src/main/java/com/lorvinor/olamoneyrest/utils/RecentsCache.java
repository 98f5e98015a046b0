/*
 * Keeps recent transactions in a HashMap keyed by the RecentsEnum string, loaded from RecentsPrefs
 * JSON when constructed and written back as JSON after each change. updateFromResponse turns a
 * server response into RecentsRecord objects and keeps only the types listed in typeNames. It lets
 * one add-money type stay at a time, sets per-type cached flags, saves, and posts a sticky
 * RecentsFetchEvent. getRecents reads the map by type: the dashboard merges every list, PG merges
 * the three add-money lists, and bank records are built fresh from beneficiaries. removeRecents
 * and updateFromResponse are synchronized; the readers are not.
 */
package com.lorvinor.olamoneyrest.utils;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorvinor.olamoneyrest.core.events.RecentsFetchEvent;
import com.lorvinor.olamoneyrest.models.BankBeneficiaryRecord;
import com.lorvinor.olamoneyrest.models.Beneficiary;
import com.lorvinor.olamoneyrest.models.RecentsEnum;
import com.lorvinor.olamoneyrest.models.RecentsRecord;
import com.lorvinor.olamoneyrest.models.responses.RecentsTransaction;
import com.lorvinor.olamoneyrest.models.responses.RecentsTransactionsResponse;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Cache for recents records, kept in memory and persisted through {@code RecentsPrefs}.
 */
public class RecentsCache {

    /**
     * Type keys that updateFromResponse will cache. Records of any other type in a response are
     * dropped; TYPE_BANK, TYPE_PG and TYPE_DASHBOARD are not listed.
     */
    private static String[] typeNames = {
            RecentsEnum.TYPE_ADD_MONEY_PAYU.toString(),
            RecentsEnum.TYPE_ADD_MONEY_DORTARIX.toString(),
            RecentsEnum.TYPE_ADD_MONEY_UPI.toString(),
            RecentsEnum.TYPE_P2P.toString(),
            RecentsEnum.TYPE_MOBILE_RECHARGE.toString(),
            RecentsEnum.TYPE_MOBILE_BILL.toString(),
            RecentsEnum.TYPE_DTH.toString(),
            RecentsEnum.TYPE_ELECTRICITY.toString(),
            RecentsEnum.TYPE_GAS.toString(),
            RecentsEnum.TYPE_DATA_CARD_RECHARGE.toString(),
            RecentsEnum.TYPE_DATA_CARD_BILL.toString(),
            RecentsEnum.TYPE_METRO.toString()
    };

    private RecentsPrefs prefs;
    /**
     * Filled lazily by getSessionId from the stored image path and kept for the life of this
     * object once it is non-empty.
     */
    private String sessionId2;
    /**
     * Never null, because loadRecents falls back to an empty map. Keys are RecentsEnum toString()
     * values.
     */
    @NonNull
    private HashMap<String, List<RecentsRecord>> recents;

    /**
     * Reads and parses the stored JSON right away, on the constructing thread.
     */
    RecentsCache(Context context) {
        prefs = new RecentsPrefs(context);
        recents = loadRecents();
    }

    /**
     * Builds one BankBeneficiaryRecord per beneficiary, in input order. These records are never
     * put into the map.
     */
    private static List<RecentsRecord> toBankRecords(@NonNull Context context, List<Beneficiary> beneficiaries) {
        List<RecentsRecord> bankRecords = new ArrayList<>(beneficiaries.size());
        for (Beneficiary beneficiary : beneficiaries) {
            RecentsRecord record = new BankBeneficiaryRecord(context,
                    beneficiary.beneficiaryId,
                    beneficiary.getBankName(),
                    beneficiary.getAccountName(),
                    beneficiary.getBeneficiaryNumber(),
                    beneficiary.getIFSCCode()
            );
            bankRecords.add(record);
        }
        return bankRecords;
    }

    @NonNull
    private HashMap<String, List<RecentsRecord>> loadRecents() {
        String recentsData = prefs.getRecentsNew();
        HashMap<String, List<RecentsRecord>> recents = null;
        if (!TextUtils.isEmpty(recentsData)) {
            Type type = new TypeToken<HashMap<String, List<RecentsRecord>>>() {
            }.getType();
            // Any parse failure is swallowed and treated as no data, so unreadable JSON gives an
            // empty cache instead of an exception.
            try {
                Gson gson = new GsonBuilder().registerTypeAdapter(type, new CustomTypeAdapter()).create();
                recents = gson.fromJson(recentsData, type);
            } catch (Exception e) {
                recents = null;
            }
        }
        return recents == null ? new HashMap<>() : recents;
    }

    /**
     * Only add-money records trigger this. All three add-money lists are dropped, so at most one
     * add-money type stays in the map; other types are untouched.
     */
    private static void removeAddMoneyEntries(HashMap<String, List<RecentsRecord>> recentsMap, RecentsRecord record) {
        if (record.type == RecentsEnum.TYPE_ADD_MONEY_PAYU
                || record.type == RecentsEnum.TYPE_ADD_MONEY_DORTARIX
                || record.type == RecentsEnum.TYPE_ADD_MONEY_UPI) {
            recentsMap.remove(RecentsEnum.TYPE_ADD_MONEY_PAYU.toString());
            recentsMap.remove(RecentsEnum.TYPE_ADD_MONEY_DORTARIX.toString());
            recentsMap.remove(RecentsEnum.TYPE_ADD_MONEY_UPI.toString());
        }
    }

    /**
     * A null or empty map is saved as an empty string, which clears the stored JSON. The dashboard
     * flag is set only when non-empty JSON is written and is never cleared here.
     */
    private void saveRecents(HashMap<String, List<RecentsRecord>> recentsRecordHashMap) {
        String recentsJson = "";
        if (recentsRecordHashMap != null && recentsRecordHashMap.size() > 0) {
            Type type = new TypeToken<HashMap<String, List<RecentsRecord>>>() {}.getType();
            Gson gson = new GsonBuilder().registerTypeAdapter(recentsRecordHashMap.getClass(), new CustomTypeAdapter()).create();
            recentsJson = gson.toJson(recentsRecordHashMap, type);
        }
        if (!TextUtils.isEmpty(recentsJson)) {
            prefs.setRecentFlag(RecentsEnum.TYPE_DASHBOARD, true);
        }
        prefs.setRecents(recentsJson);
    }

    /**
     * Clears the cache (memory + storage) if the stored recents aren't empty
     */
    void clearIfSessionPresent() {
        // Checks the stored JSON through getRecents, not the in-memory map.
        if (!TextUtils.isEmpty(prefs.getRecents())) {
            clear();
        }
    }

    void clear() {
        prefs.clear();
        recents.clear();
    }

    /**
     * The image base path of the last recents response.
     */
    String getImageBasePath() {
        return prefs.getRecentsImagePath();
    }

    /**
     * An empty value is re-read from prefs on every call; a non-empty one is cached in sessionId2.
     */
    String getSessionId() {
        if (TextUtils.isEmpty(sessionId2)) {
            sessionId2 = prefs.getRecentsImagePath();
        }
        return sessionId2;
    }

    /**
     * Returns null for a null type or an empty map; the empty check comes before the TYPE_BANK
     * branch. Otherwise it returns a new list that holds the cached record objects themselves.
     */
    List<RecentsRecord> getRecents(Context ctx, RecentsEnum recentsType, boolean addMoneyEnabled) {
        if (recentsType == null) {
            return null;
        }

        List<RecentsRecord> list = new ArrayList<>();

        if (recents.isEmpty()) {
            return null;
        }

        if (recentsType == RecentsEnum.TYPE_BANK) {
            return toBankRecords(ctx, BeneficiaryUtils.getP2BankBeneficiaries(ctx));
        }

        if (recentsType == RecentsEnum.TYPE_DASHBOARD) {
            Set<Map.Entry<String, List<RecentsRecord>>> entries = recents.entrySet();
            // Order across types follows HashMap iteration, so the dashboard order between types
            // is not fixed.
            for (Map.Entry<String, List<RecentsRecord>> entry : entries) {
                // Add money records are skipped unless add money is enabled
                if ((entry.getKey().equals(RecentsEnum.TYPE_ADD_MONEY_PAYU.toString()) ||
                        entry.getKey().equals(RecentsEnum.TYPE_ADD_MONEY_DORTARIX.toString())
                        || entry.getKey().equals(RecentsEnum.TYPE_ADD_MONEY_UPI.toString())
                ) && !addMoneyEnabled) {
                    continue;
                }
                List<RecentsRecord> records = entry.getValue();
                if (records != null) {
                    list.addAll(records);
                }
            }
        } else if (recentsType == RecentsEnum.TYPE_PG) {
            // Lists PAYU records, then DORTARIX, then UPI.
            List<RecentsRecord> records = recents.get(RecentsEnum.TYPE_ADD_MONEY_PAYU.toString());
            if (records != null) {
                list.addAll(records);
            }
            records = recents.get(RecentsEnum.TYPE_ADD_MONEY_DORTARIX.toString());
            if (records != null) {
                list.addAll(records);
            }
            records = recents.get(RecentsEnum.TYPE_ADD_MONEY_UPI.toString());
            if (records != null) {
                list.addAll(records);
            }
        } else {
            // A type with no cached list gives an empty list, not null.
            List<RecentsRecord> recList = recents.get(recentsType.toString());
            if (recList != null) {
                list.addAll(recList);
            }
        }
        return list;
    }

    boolean isTypeCached(RecentsEnum type) {
        return prefs.isRecentFlagSet(type);
    }

    /**
     * Returns early on null types or an empty map, and leaves the flags untouched. TYPE_DASHBOARD
     * clears the whole map and stops the loop: flags of types before it are already cleared, later
     * types keep theirs, and the dashboard flag is not changed. The map is saved only if something
     * was actually removed.
     */
    synchronized void removeRecents(RecentsEnum... types) {
        if (types == null) {
            return;
        }
        if (recents.isEmpty()) {
            return;
        }
        boolean dirty = false;
        for (RecentsEnum type : types) {
            if (type == RecentsEnum.TYPE_DASHBOARD) {
                recents.clear();
                dirty = true;
                break;
            }
            dirty |= recents.remove(type.toString()) != null;
            prefs.setRecentFlag(type, false);
        }
        if (dirty) {
            saveRecents(recents);
        }
    }

    /**
     * Also stores the response's image base path, even when no record is added.
     */
    synchronized void updateFromResponse(Context context, RecentsTransactionsResponse response, List<RecentsEnum> removedRecentTypes) {
        List<String> types = Arrays.asList(typeNames);
        if (types.size() <= 0) {
            return;
        }

        // Push image path
        prefs.setRecentsImagePath(response.imageBasePath);

        // Only consider selected types for caching, reducing the ones being processed
        boolean dirty = false;
        for (RecentsTransaction transaction : response.recentTransactions) {
            // Create recent record
            RecentsRecord newRecord = RecentsRecord.getRecentRecord(context, transaction);
            // Transactions that give no record or an untyped record are skipped.
            if (newRecord == null || newRecord.type == null) {
                continue;
            }

            // Get existing cached records for type
            List<RecentsRecord> records = recents.get(newRecord.type.toString());
            // This list is fetched before removeAddMoneyEntries, so records of the same type
            // survive. With PAYU:[a] and UPI:[b] cached, a new UPI record c leaves UPI:[b,c] and
            // drops PAYU.
            if (records == null) {
                records = new ArrayList<>();
            }

            // Skip types that aren't cached
            if (newRecord.type == null || !types.contains(newRecord.type.toString())) {
                continue;
            }

            // Remove other add money types
            removeAddMoneyEntries(recents, newRecord);

            // New records are appended after the cached ones; nothing here limits the list length.
            records.add(newRecord);
            recents.put(newRecord.type.toString(), records);
            prefs.setRecentFlag(newRecord.type, true);
            dirty = true;
        }

        // Remove recent types if in list
        if (removedRecentTypes != null && !removedRecentTypes.isEmpty()) {
            for (RecentsEnum type : removedRecentTypes) {
                // Keys are matched by name() here, and the cached flags of these types are left as
                // they are.
                dirty |= recents.remove(type.name()) != null;
            }
        }

        // Save to disk
        if (dirty) {
            saveRecents(recents);
        }
        // Posted sticky on every call, even when nothing changed, so subscribers that register
        // later still get the last fetch event.
        EventBus.getDefault().postSticky(new RecentsFetchEvent());
    }
}
