/*
 * Turns the result of a KeyguardUtils authentication prompt into a promise result for a
 * WebFragment. Each callback writes a status property into the shared status JSON, then passes
 * both JSON objects as strings to WebFragment.resolvePromiseFromWeb under the stored promise id.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import com.google.gson.JsonObject;
import com.lorvinor.olamoneyrest.utils.KeyguardUtils;

class StatusCallback implements KeyguardUtils.AuthCallback {
    final WebFragment fragment;
    /**
     * Changed in place: addProperty overwrites any earlier status value before the object is
     * serialized.
     */
    final JsonObject statusJson;
    final String promiseId;
    final JsonObject extraJson;

    StatusCallback(WebFragment fragment, JsonObject statusJson, String promiseId, JsonObject extraJson) {
        this.fragment = fragment;
        this.statusJson = statusJson;
        this.promiseId = promiseId;
        this.extraJson = extraJson;
    }

    @Override
    public void onFailure() {
        this.statusJson.addProperty("status", "failure");
        WebFragment.resolvePromiseFromWeb(this.fragment, this.promiseId, this.statusJson.toString(), this.extraJson.toString());
    }

    @Override
    public void onSuccess() {
        this.statusJson.addProperty("status", "success");
        WebFragment.resolvePromiseFromWeb(this.fragment, this.promiseId, this.statusJson.toString(), this.extraJson.toString());
    }
}
