// Stand-in for FirebaseRemoteConfig of Firebase Remote Config. Values come from the in-app defaults
// (a map, or an XML defaults resource of <entry><key/><value/></entry> items). The Remote Config
// backend is not reachable from the JVM host: every fetch fails with a client exception, activate
// finds nothing new, and so callers read their defaults, or the static values for unknown keys.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseRemoteConfig {

    public static final String DEFAULT_VALUE_FOR_STRING = "";
    public static final long DEFAULT_VALUE_FOR_LONG = 0L;
    public static final double DEFAULT_VALUE_FOR_DOUBLE = 0D;
    public static final boolean DEFAULT_VALUE_FOR_BOOLEAN = false;
    public static final byte[] DEFAULT_VALUE_FOR_BYTE_ARRAY = new byte[0];
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_DEFAULT = 1;
    public static final int VALUE_SOURCE_REMOTE = 2;

    private static FirebaseRemoteConfig instance;

    private final Context context;
    private final Map<String, String> defaults = new ConcurrentHashMap<>();
    private final Map<String, String> activated = new ConcurrentHashMap<>();
    private volatile FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    @NonNull
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    @NonNull
    public static FirebaseRemoteConfig getInstance(@NonNull FirebaseApp app) {
        // The app is ignored and the default app's instance comes back; the library keeps one
        // instance per FirebaseApp.
        return getInstance();
    }

    @NonNull
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forException(fetchFailure());
    }

    @NonNull
    public Task<Void> fetch() {
        return Tasks.forException(fetchFailure());
    }

    @NonNull
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        return Tasks.forException(fetchFailure());
    }

    /** Nothing was ever fetched, so there is nothing new to activate. */
    @NonNull
    public Task<Boolean> activate() {
        return Tasks.forResult(false);
    }

    @NonNull
    public Task<Void> setConfigSettingsAsync(@NonNull FirebaseRemoteConfigSettings settings) {
        // The settings are stored but nothing here reads them, so fetch timeout and minimum
        // interval have no effect, unlike in the library.
        this.settings = settings;
        return Tasks.forResult(null);
    }

    @NonNull
    public Task<Void> setDefaultsAsync(@NonNull Map<String, Object> defaults) {
        Map<String, String> converted = new HashMap<>();
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof byte[]) {
                converted.put(entry.getKey(), new String((byte[]) value, java.nio.charset.StandardCharsets.UTF_8));
            } else if (value != null) {
                converted.put(entry.getKey(), value.toString());
            }
        }
        this.defaults.clear();
        this.defaults.putAll(converted);
        return Tasks.forResult(null);
    }

    @NonNull
    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, Object> parsed = new HashMap<>();
        try {
            parsed.putAll(parseDefaults(resourceId));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        return setDefaultsAsync(parsed);
    }

    @NonNull
    public FirebaseRemoteConfigValue getValue(@NonNull String key) {
        String remote = activated.get(key);
        if (remote != null) {
            return new ConfigValue(remote, VALUE_SOURCE_REMOTE);
        }
        String local = defaults.get(key);
        if (local != null) {
            return new ConfigValue(local, VALUE_SOURCE_DEFAULT);
        }
        return new ConfigValue(DEFAULT_VALUE_FOR_STRING, VALUE_SOURCE_STATIC);
    }

    @NonNull
    public String getString(@NonNull String key) {
        return getValue(key).asString();
    }

    public boolean getBoolean(@NonNull String key) {
        // An activated or default value that is no recognised boolean throws
        // IllegalArgumentException here, as do unparsable numbers in getLong and getDouble; the
        // library's getters fall back to the in-app default and then to the static value instead.
        return getValue(key).asBoolean();
    }

    public long getLong(@NonNull String key) {
        return getValue(key).asLong();
    }

    public double getDouble(@NonNull String key) {
        return getValue(key).asDouble();
    }

    @NonNull
    public Set<String> getKeysByPrefix(@NonNull String prefix) {
        Set<String> keys = new TreeSet<>();
        for (String key : getAll().keySet()) {
            if (key.startsWith(prefix)) {
                keys.add(key);
            }
        }
        return keys;
    }

    @NonNull
    public Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<>();
        Set<String> keys = new TreeSet<>(defaults.keySet());
        keys.addAll(activated.keySet());
        for (String key : keys) {
            all.put(key, getValue(key));
        }
        return all;
    }

    @NonNull
    public Task<Void> reset() {
        defaults.clear();
        activated.clear();
        settings = new FirebaseRemoteConfigSettings.Builder().build();
        return Tasks.forResult(null);
    }

    private FirebaseRemoteConfigClientException fetchFailure() {
        return new FirebaseRemoteConfigClientException("The client had an error while calling the backend!",
                new IOException("The Remote Config backend is not reachable."));
    }

    private Map<String, String> parseDefaults(int resourceId) throws Exception {
        Map<String, String> parsed = new HashMap<>();
        XmlResourceParser parser = context.getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName())) {
                        if (key != null && value != null) {
                            parsed.put(key, value);
                        }
                        key = null;
                        value = null;
                    }
                    tag = null;
                } else if (event == XmlPullParser.TEXT && tag != null) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                }
                event = parser.next();
            }
        } finally {
            parser.close();
        }
        return parsed;
    }
}
