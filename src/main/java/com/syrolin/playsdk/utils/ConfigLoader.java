package com.syrolin.playsdk.utils;

import android.content.Context;

import com.syrolin.playsdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the SDK's settings from the app's assets: the object under a key of the file {@code <name>.json}, or the
 * given default when the app has no such file or key.
 */
public final class ConfigLoader {

    private ConfigLoader() {
    }

    public static JSONObject loadConfig(Context context, String name, String key, JSONObject defaultValue) {
        try {
            InputStream in = context.getAssets().open(name + ".json");
            try {
                byte[] data = new byte[in.available()];
                int read = in.read(data);
                JSONObject json = new JSONObject(new String(data, 0, Math.max(read, 0), "UTF-8"));
                JSONObject value = json.optJSONObject(key);
                return value != null ? value : defaultValue;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return defaultValue;
        } catch (JSONException e) {
            Logger.error("ConfigLoader", e.getMessage());
            return defaultValue;
        }
    }
}
