/*
 * Opens web pages either inside the main screen or as a standalone OlaWebViewActivity. Every path
 * starts from createIntent or createArguments, which put the url key and the params map flattened
 * to a string. Options such as the toolbar, the benefits header, the type and the nav item flag
 * are then added. When the context is a NewMainActivity, the bundle goes to its
 * deepLinkCallback.openWebView; any other context logs an analytics event and falls back to
 * starting the activity, which drops the nav-only options.
 */
package com.lorvinor.customer.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.lorvinor.customer.ui.OlaWebViewActivity;
import com.lorvinor.customer.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import yoda.analytics.Analytics;
import yoda.rearch.core.NewMainActivity;
import yoda.utils.ObjectsUtils;

public class OlaWebView {

    /**
     * Uses the same "url" and "params" keys as createArguments, so either launch path carries the
     * same two values.
     */
    @NonNull
    public static Intent createIntent(
            Context context, String urlKey, Map<String, String> params) {
        Intent intent = new Intent(context, OlaWebViewActivity.class);
        intent.putExtra("url", urlKey);
        intent.putExtra("params", com.lorvinor.customer.utils.StringUtils.mapToString(params));
        return intent;
    }

    @NonNull
    public static Bundle createArguments(String url, Map<String, String> params) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("params", StringUtils.mapToString(params));
        return bundle;
    }

    public static void openInNavItem(Context context, String urlKey, HashMap<String, String> params,
                                     String benefits, String type, boolean setNavItem) {
        Bundle bundle = createArguments(urlKey, params);
        if (ObjectsUtils.isNotEmpty(benefits)) {
            bundle.putString("benefits_header", benefits);
        }
        bundle.putString("type", type);
        bundle.putBoolean("set_nav_item", setNavItem);
        // Only the main activity can show the page inside a nav item. Any other context gets a
        // standalone screen with the URL key, params and benefits; type and the nav flag are
        // dropped.
        if (context instanceof NewMainActivity) {

            // For the personal_loan type, "params" is replaced by the HashMap itself as a
            // Serializable instead of its string form, so whoever reads this bundle gets a map,
            // not a string.
            if(Objects.equals(type, "personal_loan")){
                bundle.putString("url", urlKey);
                bundle.putSerializable("params", params);
            }

            NewMainActivity activity = (NewMainActivity) context;
            activity.deepLinkCallback.openWebView(bundle);
        } else {
            logNonMainActivityContext();
            openWithHeader(context, urlKey, params, benefits);
        }
    }

    public static void openWithHeader(Context context,
                                      String urlKey, Map<String, String> params,
                                      String benefits) {
        startWebViewActivity(context, urlKey, params, benefits, null);
    }

    /**
     * Extras are merged after the values the builder set, so a key in extras replaces the same
     * key, even url or params. NEW_TASK lets a context that is not an Activity, such as the
     * application, start the screen.
     */
    public static void startWebViewActivity(Context context, String urlKey, Map<String, String> params, String benefits, Bundle extras) {
        Intent intent = createIntent(context, urlKey, params);
        if (ObjectsUtils.isNotEmpty(benefits))
            intent.putExtra("benefits_header", benefits);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Always hides the toolbar and marks the page as a nav item; the fallback keeps only the
     * hidden toolbar and drops the type.
     */
    public static void openActivityInNavItem(Activity activity, String urlKey,
                                             Map<String, String> params, String type) {
        Bundle bundle = createArguments(urlKey, params);
        bundle.putBoolean("show_toolbar", false);
        bundle.putString("type", type);
        bundle.putBoolean("set_nav_item", true);
        if (activity instanceof NewMainActivity) {
            NewMainActivity mainActivity = (NewMainActivity) activity;
            mainActivity.deepLinkCallback.openWebView(bundle);
        } else {
            logNonMainActivityContext();
            openWithoutToolbar(activity, urlKey, params);
        }

    }

    /**
     * No NEW_TASK flag is needed because an Activity starts the screen.
     */
    public static void openWithoutToolbar(Activity activity, String urlKey,
                                          Map<String, String> params) {
        Intent intent = createIntent(activity, urlKey, params);
        intent.putExtra("show_toolbar", false);
        activity.startActivity(intent);
    }

    public static void startWebViewForResult(Activity activity, String urlKey,
                                             Map<String, String> params, int requestCode,
                                             String benefits) {
        Intent intent = createIntent(activity, urlKey, params);
        // This is put even when benefits is null or empty, unlike the other paths, which skip an
        // empty header.
        intent.putExtra("benefits_header", benefits);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The toolbar shows only when a benefits header exists. stop_show_failure_view and
     * enable_multi_window are added only when true, so their absence means off.
     */
    public static void openWithMultiWindow(Context context, String urlKey, HashMap<String, String> params,
                                           String benefits, boolean stopShowFailureView, String type,
                                           boolean setNavItem) {

        Bundle bundle = createArguments(urlKey, params);
        if (ObjectsUtils.isNotEmpty(benefits)){
            bundle.putBoolean("show_toolbar", true);
            bundle.putString("benefits_header", benefits);
        }
        else
            bundle.putBoolean("show_toolbar", false);

        if(stopShowFailureView)
            bundle.putBoolean("stop_show_failure_view", true);
        bundle.putString("type", type);
        bundle.putBoolean("set_nav_item", setNavItem);

        boolean enableMultiWindows = false;
        // Multi-window turns on only when params holds "enable_multi_window" equal to "true" in
        // any case: "TRUE" enables it, while "1" or "yes" do not. The key also stays in params.
        if(ObjectsUtils.isNotEmptyMap(params) && params.containsKey("enable_multi_window")){
            String valueStr = params.get("enable_multi_window");
            if("true".equalsIgnoreCase(valueStr)){
                enableMultiWindows = true;
            }
        }

        if(enableMultiWindows)
            bundle.putBoolean("enable_multi_window", true);

        if (context instanceof NewMainActivity) {

            if(Objects.equals(type, "personal_loan")){
                bundle.putString("url", urlKey);
                bundle.putSerializable("params", params);
            }

            NewMainActivity activity = (NewMainActivity) context;
            activity.deepLinkCallback.openWebView(bundle);
        } else {
            logNonMainActivityContext();
            // With a null bundle here, type and set_nav_item do not reach the activity.
            startWebViewWithOptions(context, urlKey, params, benefits, stopShowFailureView, null);
        }
    }

    /**
     * Records each fallback from a context other than the main screen as one analytics event.
     */
    private static void logNonMainActivityContext() {
        Analytics.trackEvent("olawebview_non_new_main_activity_context");
    }
    /**
     * Applies the same toolbar and multi-window rules as openWithMultiWindow. The extra bundle is
     * merged after those flags, so it can override them. stop_show_failure_view is written last,
     * so a true argument cannot be undone by the bundle.
     */
    public static void startWebViewWithOptions(Context context, String urlKey, Map<String, String> params,
                                               String benefits, boolean stopShowFailureView, Bundle bundle) {

        Intent intent = createIntent(context, urlKey, params);
        if (ObjectsUtils.isNotEmpty(benefits)) {
            intent.putExtra("show_toolbar", true);
            intent.putExtra("benefits_header", benefits);
        } else {
            intent.putExtra("show_toolbar", false);
        }

        boolean enableMultiWindows = false;
        if(ObjectsUtils.isNotEmptyMap(params) && params.containsKey("enable_multi_window")){
            String valueStr = params.get("enable_multi_window");
            if("true".equalsIgnoreCase(valueStr)){
                enableMultiWindows = true;
            }
        }

        if(enableMultiWindows)
            intent.putExtra("enable_multi_window", true);

        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (stopShowFailureView) {
            intent.putExtra("stop_show_failure_view", true);
        }
        context.startActivity(intent);
    }
}
