/*
 * Opens an insurance or donation details page in the app web view and passes add-on state to it as
 * JSON strings in request headers. The nested Builder collects the context, package id, consent
 * flags, URL and title, and build creates the handler. open(position) builds feature params
 * (device info plus package and consent fields) and session params (device info plus session id,
 * source and car category). It adds both to a user-info header map, logs a Help click event and
 * starts the web view. When the context is an Activity, the web view is started for a result.
 */
package com.lorvinor.customer.insurance.utils;

import android.app.Activity;
import android.content.Context;

import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.config.BuildConfiguration;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.ui.utils.OlaWebView;
import com.lorvinor.customer.ui.utils.SelfServeHelper;
import com.lorvinor.customer.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import yoda.analytics.Analytics;

public class AddOnSelfServeHandler {
    private Context context;
    private String packageId;
    private DataManager dataManager;
    private String consentStatus;
    private String showEditableConsent;
    private String toggleState;
    private String carCategory;
    private String url;
    private String title;
    private String source;
    /**
     * Set by open and used as the request code when the context is an Activity.
     */
    private int position;

    /**
     * Private, so instances come only from Builder; the DataManager is taken from the given
     * context.
     */
    private AddOnSelfServeHandler(Context context, String packageId, String consentStatus, String showEditableConsent, String toggleState, String carCategory, String url, String title,String source) {
        this.context = context;
        dataManager = DataManager.getInstance(context);
        this.packageId = packageId;
        this.consentStatus = consentStatus;
        this.showEditableConsent = showEditableConsent;
        this.toggleState = toggleState;
        this.carCategory = carCategory;
        this.url = url;
        this.title = title;
        this.source  = source;
    }

    /**
     * A setter that is never called leaves its field null, and build passes nulls through
     * unchanged. setPackageId and setPackageIdLong write the same field, so the later call wins.
     */
    public static class Builder {

        Context context;
        String packageId;
        String consentStatus;
        String showEditableConsent;
        String toggleState;
        String carCategory;
        String url;
        String title;
        String source;

        /**
         * Example: 42 becomes the string "42", the form the JSON params carry.
         */
        public Builder setPackageIdLong(long pkgId) {
            this.packageId = String.valueOf(pkgId);
            return this;
        }

        public Builder setPackageId(String packageId) {
            this.packageId = packageId;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setConsentStatus(String consentStatus) {
            this.consentStatus = consentStatus;
            return this;
        }

        public Builder setToggleState(String toggleState) {
            this.toggleState = toggleState;
            return this;
        }

        public Builder setCarCategory(String carCategory) {
            this.carCategory = carCategory;
            return this;
        }

        public Builder setShowEditableConsent(String showEditableConsent) {
            this.showEditableConsent = showEditableConsent;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setSource(String source){
            this.source = source;
            return this;
        }

        public AddOnSelfServeHandler build() {
            return new AddOnSelfServeHandler(context, packageId, consentStatus, showEditableConsent, toggleState, carCategory, url, title,source);
        }

    }

    /**
     * Each call returns a new object filled with device info, so feature params and session params
     * never share an instance.
     */
    private JSONObject createBaseParams() {
        JSONObject params = new JSONObject();
        new SelfServeHelper().addDeviceInfoJson(dataManager, params);
        return params;
    }

    /**
     * JSONObject.put with a null value removes the key, so builder fields left unset are absent
     * from the feature params rather than sent as null.
     */
    private JSONObject createInsuranceParams() {
        JSONObject insuranceParams = createBaseParams();
        try {
            insuranceParams.put("package_id", packageId);
            insuranceParams.put("show_editable_consent", showEditableConsent);
            insuranceParams.put("consent_status", consentStatus);
            insuranceParams.put("source",source);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return insuranceParams;
    }

    /**
     * Both URLs append a fixed merchandising path directly to BASE_URL, with no separator added.
     */
    public static String getInsuranceUrl() {
        return BuildConfiguration.BASE_URL + "merchandising/insurance";
    }

    public static String getDonationUrl() {
        return BuildConfiguration.BASE_URL + "merchandising/donation";
    }

    /**
     * Starts with user info from SelfServeHelper; openWebView then adds the JSON strings to the
     * same map.
     */
    private Map<String, String> createHeaderMap() {
        HashMap<String, String> headerParams = new HashMap<>();
        new SelfServeHelper().addUserInfo(dataManager, headerParams);
        return headerParams;
    }

    private void openWebView(String mainUrl, JSONObject data) {
        Map<String, String> headerParams = createHeaderMap();

        // The Help click event records the target URL under Type.
        HashMap<String, String> valueMap = new HashMap<>();
        valueMap.put("Type", mainUrl);
        Analytics.trackEvent("Help click", valueMap);

        // createSessionParams always returns a new object, so events_params is added on every
        // open; feature_params is added only when data is non-null.
        if (data != null) {
            headerParams.put("feature_params", data.toString());
        }
        if (createSessionParams() != null) {
            headerParams.put("events_params", createSessionParams().toString());
        }

        // From an Activity, the web view starts for a result under the position code, which lets
        // onActivityResult see it close. Any other context opens it with no result.
        if (context instanceof Activity) {
            OlaWebView.startWebViewForResult((Activity) context, mainUrl, headerParams, position, title);
        } else {
            OlaWebView.openWithHeader(context, mainUrl, headerParams, title);
        }
    }

    /**
     * Here source comes from toggleState, not the source field, which goes only into the feature
     * params. Each value passes through StringUtils.safeValue.
     */
    private JSONObject createSessionParams() {
        JSONObject params = createBaseParams();
        try {
            dataManager.getCurrentBooking();
            params.put("session_id", StringUtils.safeValue(CustomerSession.getSessionId()));
            params.put("source", StringUtils.safeValue(toggleState));
            params.put("car_category", StringUtils.safeValue(carCategory));
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return params;
    }

    /**
     * position has to be set before openWebView, which reads it as the request code. Example:
     * open(117) from an Activity starts the page with request code 117.
     */
    public void open(int position) {
        this.position = position;
        openWebView(url, createInsuranceParams());
    }

}
