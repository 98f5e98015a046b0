/*
 * Every public call first asks plugin() for the plugin. The first lookup loads the class by name,
 * checks it against this checkout's type and version, and keeps either the instance or the reason
 * it was refused. With no plugin, the call reports PLUGIN_NOT_AVAILABLE in the shape its listener
 * takes: an Error, or JSON for manageUpiAccounts; initialize does nothing. Otherwise the call
 * hands on this activity and its arguments, with null for the mobile or customer id that a public
 * method does not take.
 */
package com.razorpay;

import android.app.Activity;

import com.razorpay.upi.Error;
import com.razorpay.upi.TurboSessionDelegate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UPI Turbo calls of the checkout. Turbo lives in a plugin that is loaded by class name when
 * present and compatible with this checkout; each call is handed to it. Without the plugin a call
 * fails with PLUGIN_NOT_AVAILABLE.
 */
public class UpiTurbo {
    private static final String TURBO_PLUGIN = "com.razorpay.RazorpayTurbo";

    private final Activity activity;
    private Object plugin;
    private String pluginError;

    UpiTurbo(Activity activity) {
        this.activity = activity;
    }

    /** The loaded plugin, or null (pluginError then says why). */
    RzpPlugin plugin() {
        // Once either field is set, later calls return the cached result without loading again.
        if (plugin == null && pluginError == null) {
            try {
                Object loaded = Class.forName(TURBO_PLUGIN).getDeclaredConstructor().newInstance();
                // A class that loads but is not an RzpPlugin throws ClassCastException, which is
                // handled below like a missing class.
                RzpPluginCompatibilityResponse compatibility = ((RzpPlugin) loaded)
                        .isCompatible(BaseRazorpay.SDK_TYPE, BaseRazorpay.SDK_VERSION_CODE, BaseRazorpay.SDK_VERSION_NAME);
                if (compatibility.isCompatible()) {
                    plugin = loaded;
                } else {
                    // The plugin's own reason is kept for unavailable() to report as the
                    // description.
                    pluginError = compatibility.getErrorMessage();
                }
            } catch (ReflectiveOperationException | ClassCastException e) {
                pluginError = "UPI Turbo plugin is not available";
            }
        }
        return (RzpPlugin) plugin;
    }

    private RzpTurboExternalPlugin turbo() {
        return (RzpTurboExternalPlugin) plugin();
    }

    private Error unavailable() {
        return new Error("PLUGIN_NOT_AVAILABLE", pluginError == null ? "UPI Turbo plugin is not available" : pluginError, false);
    }

    public void initialize(TurboSessionDelegate sessionDelegate) {
        if (turbo() != null) turbo().initialize(activity, sessionDelegate, null, null);
    }

    public void linkNewUpiAccountWithUI(String customerMobile, UpiTurboLinkAccountResultListener listener, String color) {
        if (turbo() == null) {
            listener.onError(unavailable());
            return;
        }
        turbo().linkNewUpiAccount(activity, customerMobile, null, listener, color);
    }

    public void manageUpiAccounts(String customerMobile, UpiTurboManageAccountListener listener) {
        if (turbo() == null) {
            // This listener takes JSON, so the Error's code and description are copied under the
            // same keys.
            JSONObject error = new JSONObject();
            try {
                error.put("code", unavailable().getErrorCode());
                error.put("description", unavailable().getErrorDescription());
            } catch (JSONException ignored) {
            }
            listener.onError(error);
            return;
        }
        turbo().manageUpiAccountsCustom(activity, customerMobile, listener);
    }

    public void getLinkedUpiAccounts(String customerMobile, String customerId, UpiTurboResultListener listener) {
        if (turbo() == null) {
            listener.onError(unavailable());
            return;
        }
        turbo().getLinkedUpiAccounts(activity, customerMobile, customerId, listener);
    }
}
