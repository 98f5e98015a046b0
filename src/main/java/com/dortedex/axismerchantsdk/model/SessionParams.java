/*
 * Keeps one shared, lazily created holder of a string-to-string map and converts that map into a
 * JSON object, leaving out entries whose value is null. The static instance is reached through
 * getInstance and can be replaced through setInstance, _reset or clear.
 */
package com.dortedex.axismerchantsdk.model;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionParams implements Serializable {

    private static SessionParams _instance;

    public void setParameters(HashMap<String, String> parameters) {
        this.parameters = parameters;
    }

    public HashMap<String, String> getParameters() {
        return parameters;
    }

    HashMap<String, String> parameters = new HashMap<String, String>();

    private class Parameters {
        private JSONObject jsonObject = new JSONObject();

        public Parameters() {}

        public Parameters put(String key, String value) {
            if (value != null) {
                try {
                    jsonObject.put(key, value);
                } catch (JSONException e) {}
            }
            return this;
        }
        public JSONObject toJSON() {
            return jsonObject;
        }
    }

    /**
     * The instance is created on the first call; later calls return that same object until
     * setInstance, _reset or clear replaces it.
     */
    public static SessionParams getInstance() {
        if (_instance == null) {
            _instance = new SessionParams();
        }
        return _instance;
    }

    public static void setInstance(SessionParams obj) {
        _instance = obj;
    }

    public static void _reset() {
        _instance = null;
    }

    /**
     * Swaps in a fresh shared instance; the object this is called on keeps its own map with the
     * same contents.
     */
    public void clear() {
        _instance = new SessionParams();
    }

    /**
     * A null map yields an empty JSON object; for example, {amount=10, payeeVpa=null} becomes
     * {"amount":"10"}.
     */
    public JSONObject toJSON() {
        Parameters params = new Parameters();
        if (parameters != null) {
            for(String key : parameters.keySet()) {
                params.put(key, parameters.get(key));
            }
        }
        return params.toJSON();
    }

}
