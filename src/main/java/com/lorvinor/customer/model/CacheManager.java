package com.lorvinor.customer.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorvinor.customer.app.OLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps server responses by key (usually the request path) so a screen can show the last one at
 * once. Entries live in memory and in a preferences file, as JSON; a read returns an entry only
 * when its own check against the current request params passes.
 *
 * {@link #init()} must run before use.
 */
public class CacheManager {

    private static final String PREF_FILE = "response_cache";

    private static volatile CacheManager sInstance;

    private final Context mContext;
    private final Map<String, OrigParamsTrackable> memory = new HashMap<>();
    private final Gson gson = new Gson();
    private SharedPreferences mPref;

    private CacheManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static CacheManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (CacheManager.class) {
                if (sInstance == null) {
                    sInstance = new CacheManager(context);
                    sInstance.init();
                }
            }
        }
        return sInstance;
    }

    public synchronized void init() {
        if (mPref == null) {
            mPref = mContext.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        }
    }

    /** Stores the response under the key, replacing any earlier one. */
    public synchronized void addToCache(String key, OrigParamsTrackable response) {
        if (key == null || response == null) {
            return;
        }
        memory.put(key, response);
        init();
        mPref.edit().putString(key, gson.toJson(response)).apply();
    }

    /**
     * The response kept under the key, read as the given class, when it accepts the params; null
     * otherwise.
     */
    @SuppressWarnings("unchecked")
    public synchronized OrigParamsTrackable readFromCache(String key, Class<? extends OrigParamsTrackable> cls,
                                                          Map<String, ?> params) {
        if (key == null || cls == null) {
            return null;
        }
        OrigParamsTrackable entry = memory.get(key);
        if (entry == null || !cls.isInstance(entry)) {
            init();
            String json = mPref.getString(key, null);
            if (json == null) {
                return null;
            }
            try {
                entry = gson.fromJson(json, cls);
            } catch (JsonSyntaxException e) {
                OLog.logException(e, "Unreadable cache entry - " + key);
                return null;
            }
            if (entry == null) {
                return null;
            }
            memory.put(key, entry);
        }
        Map<String, String> current = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, ?> param : params.entrySet()) {
                current.put(param.getKey(), param.getValue() == null ? null : String.valueOf(param.getValue()));
            }
        }
        return entry.isValid(current) ? entry : null;
    }

    public synchronized void remove(String key) {
        memory.remove(key);
        init();
        mPref.edit().remove(key).apply();
    }

    /** Drops every entry, as on sign-out. */
    public synchronized void purgeAll() {
        memory.clear();
        init();
        mPref.edit().clear().apply();
    }
}
