/*
 * The Builder gathers parameters in a mutable map, and build copies that map into an unmodifiable
 * one. A built request is therefore fixed, and any Builder calls made after build do not reach it.
 */
package com.lorvinor.feed.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A feed request: the query parameters it is sent with. Made with its Builder.
 */
public class ApiRequest {
    private final Map<String, String> params;

    private ApiRequest(Map<String, String> params) {
        // Copying before wrapping isolates the request: calling put("page", "2") after build
        // changes only the Builder.
        this.params = Collections.unmodifiableMap(new HashMap<>(params));
    }

    public Map<String, String> getParams() {
        return params;
    }

    public static class Builder {
        private final Map<String, String> params = new HashMap<>();

        public Builder put(String key, String value) {
            params.put(key, value);
            return this;
        }

        /**
         * Keys already set are overwritten by the incoming values.
         */
        public Builder putAll(Map<String, String> values) {
            params.putAll(values);
            return this;
        }

        public ApiRequest build() {
            return new ApiRequest(params);
        }
    }
}
