/*
 * Keeps a per-campaign count of feed impressions and a list of expired campaign ids, held in
 * memory and mirrored in two JSON files in the app's private files directory. The constructor
 * loads the expired ids first and then the counts. Each change (increment, expire, clear) rewrites
 * the whole affected file at once. The private load and save helpers and incrementImpression lock
 * on the store instance.
 */
package com.lorvinor.communicationhub;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorvinor.communicationhub.models.ImpressionInfo;
import com.lorvinor.customer.app.OLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.stream.Collectors;

public class FeedImpressionStore {

    /**
     * Keyed by campaign id; each value holds that campaign's running count and matches one entry
     * of the count file.
     */
    private final HashMap<String, ImpressionInfo> impressions;
    /**
     * Kept free of duplicates by markExpired; saved in list order.
     */
    private final ArrayList<String> expiredIds;
    private final File countFile;
    private final File expiredFile;

    public FeedImpressionStore(Context context) {
        countFile = new File(context.getFilesDir(), "feed_impression_count.json");
        expiredFile = new File(context.getFilesDir(), "feed_impression_expired.json");
        impressions = new HashMap<>();
        expiredIds = new ArrayList<>();
        // Counts are read here, so getImpressionCount answers from the first call.
        loadImpressions();
    }

    /**
     * The count file is rewritten only when an entry was removed, so an unknown id causes no
     * write.
     */
    private synchronized void removeImpression(String campaignId) {
        if (null != impressions && impressions.containsKey(campaignId)) {
            impressions.remove(campaignId);
            saveImpressions();
        }
    }

    private synchronized void loadExpired() {
        // A missing or zero-length file means nothing was saved yet, and the list stays empty.
        if (!expiredFile.exists() || expiredFile.length() == 0) return;
        try (Reader reader = new FileReader(expiredFile)) {
            Gson gson = new Gson();
            String[] ids = gson.fromJson(reader, String[].class);
            expiredIds.addAll(Arrays.asList(ids));
        } catch (FileNotFoundException e) {
            return;
        } catch (JsonSyntaxException e) {
            // malformed JSON: log the stored count file for diagnosis
            OLog.l("FeedImpressionCountFile: " + readCountFileText());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private synchronized void loadImpressions() {
        loadExpired();
        // Same rule as the expired list: a missing or empty file leaves the map empty.
        if (!countFile.exists() || countFile.length() == 0) return;
        try (Reader reader = new FileReader(countFile)) {
            Gson gson = new Gson();
            ImpressionInfo[] arr = gson.fromJson(reader, ImpressionInfo[].class);
            // Repeated campaign ids in the file collapse into one entry, and the last one read
            // wins.
            for (ImpressionInfo item : arr)
                impressions.put(item.campaignId, item);
        } catch (FileNotFoundException e) {
            return;
        } catch (JsonSyntaxException e) {
            // malformed JSON: log the stored count file for diagnosis
            OLog.l("FeedImpressionCountFile: " + readCountFileText());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String readCountFileText() {
        try (Reader reader = new FileReader(countFile)) {
            // Lines are joined with the platform separator, so the logged text keeps its line
            // layout.
            String lines = new BufferedReader(reader).lines().collect(Collectors.joining(System.lineSeparator()));
            return lines;
        } catch (IOException e) {
            // unreadable file: no text to report
        }
        // Reached when the file cannot be opened or read, and the log line then ends in "null".
        return null;
    }

    private synchronized void saveExpired() {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(expiredFile);
            Gson gson = new Gson();
            // The array is sized exactly, so toArray fills it instead of allocating another.
            String[] ids = new String[expiredIds.size()];
            expiredIds.toArray(ids);
            String jsonString = gson.toJson(ids);
            // Opening the stream truncates the file, so it holds only this JSON; getBytes uses the
            // platform default charset.
            outputStream.write(jsonString.getBytes());
        } catch (IOException e) {
            // write failures are ignored
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private synchronized void saveImpressions() {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(countFile);
            Gson gson = new Gson();
            // Values come out in HashMap iteration order, not insertion order.
            ImpressionInfo[] arr = new ImpressionInfo[impressions.size()];
            impressions.values().toArray(arr);
            String jsonString = gson.toJson(arr);
            outputStream.write(jsonString.getBytes());
        } catch (IOException e) {
            // write failures are ignored
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Both files are rewritten as empty JSON arrays, not deleted.
     */
    public void clear() {
        if (null != impressions) {
            impressions.clear();
            saveImpressions();
        }
        if (null != expiredIds) {
            expiredIds.clear();
            saveExpired();
        }
    }

    /**
     * Returns -1 for a campaign that was never counted or was removed by markExpired; stored
     * counts start at 1.
     */
    public int getImpressionCount(String campId) {
        if (impressions != null && impressions.containsKey(campId))
            return impressions.get(campId).count;
        return -1;
    }

    public ArrayList<String> getExpiredIds() {
        return expiredIds;
    }

    /**
     * The first call for an id creates a count of 1, and each later call adds 1, so three calls
     * leave 3. The file is rewritten every time.
     */
    public synchronized void incrementImpression(String campId) {
        if (impressions.containsKey(campId)) {
            ImpressionInfo info = impressions.get(campId);
            if (info != null) {
                info.count++;
                // This stores the same object again; the increment above already changed it in
                // place.
                impressions.put(campId, info);
            }
        } else {
            ImpressionInfo info = new ImpressionInfo();
            info.campaignId = campId;
            info.count = 1;
            impressions.put(campId, info);
        }
        saveImpressions();
    }

    /**
     * The id is added only once, while its count is dropped on every call, so getImpressionCount
     * returns -1 until the next increment.
     */
    public void markExpired(String campaignId) {
        if (!expiredIds.contains(campaignId)) {
            expiredIds.add(campaignId);
            saveExpired();
        }
        removeImpression(campaignId);
    }
}
