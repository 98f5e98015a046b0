package com.lorvinor.customer.locscheduler;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;
import androidx.collection.SimpleArrayMap;
import androidx.work.multiprocess.RemoteWorkManager;

import com.google.gson.Gson;
import com.lorvinor.customer.model.TaskConfig;

import java.util.Map;

/**
 * Keeps the config of every scheduled location report task, keyed by its tag (the booking id and
 * the unique work name), so that the worker and a reschedule after restart can find it.
 */
public class TaskStore {

    private static final String PREF_NAME = "location_task_store";

    private static TaskStore instance;

    private final Context context;
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    private TaskStore(Context context) {
        this.context = context.getApplicationContext();
        this.preferences = this.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized TaskStore getInstance(Context context) {
        if (instance == null) {
            instance = new TaskStore(context);
        }
        return instance;
    }

    public synchronized void save(TaskConfig config) {
        preferences.edit().putString(config.tag, gson.toJson(config)).apply();
    }

    @Nullable
    public synchronized TaskConfig get(String tag) {
        String json = preferences.getString(tag, null);
        return json == null ? null : gson.fromJson(json, TaskConfig.class);
    }

    /**
     * Cancels the work scheduled under the tag and forgets its config.
     */
    public synchronized void remove(String tag) {
        RemoteWorkManager.getInstance(context).cancelUniqueWork(tag);
        preferences.edit().remove(tag).apply();
    }

    public synchronized SimpleArrayMap<String, TaskConfig> getAll() {
        SimpleArrayMap<String, TaskConfig> all = new SimpleArrayMap<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getValue() instanceof String) {
                all.put(entry.getKey(), gson.fromJson((String) entry.getValue(), TaskConfig.class));
            }
        }
        return all;
    }
}
