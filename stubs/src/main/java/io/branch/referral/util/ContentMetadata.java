// Stand-in for ContentMetadata of the Branch attribution SDK: the custom key/value metadata of a
// Branch link's content.
package io.branch.referral.util;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class ContentMetadata {

    private final HashMap<String, String> customMetadata = new HashMap<>();

    @NonNull
    public ContentMetadata addCustomMetadata(@NonNull String key, @NonNull String value) {
        customMetadata.put(key, value);
        return this;
    }

    @NonNull
    public HashMap<String, String> getCustomMetadata() {
        return customMetadata;
    }

    @NonNull
    public JSONObject convertToJson() {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, String> entry : customMetadata.entrySet()) {
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException ignored) {
                // Keys are non-null strings, so put does not fail.
            }
        }
        return json;
    }
}
