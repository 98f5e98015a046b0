/*
 * Hosts a web page inside the parent self-serve screen, shows or hides a toolbar, and returns a
 * result to the caller when the page asks to close. Builder turns launch options into intent
 * extras and starts the activity, either for a result through a fragment or activity, or plainly.
 * onCreate reads those extras back. Messages from the page arrive in onWebToNative: closeWebView
 * is handled here on the UI thread and ends in setResult and finish, and every other action goes
 * to the parent. finish picks a transition from the navigation type extras and logs a close event,
 * while onPageLoadedHook swaps in the page title and logs a load event.
 */
package com.lorvinor.customer.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorvinor.customer.R;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.utils.StringUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import yoda.analytics.Analytics;
import yoda.utils.NavigationUtils;
import yoda.utils.ObjectsUtils;

public class OlaWebViewActivity extends SelfServeActivity {
    // Web actions handled here; all others go to the parent activity.
    private final Set<String> webActions = new HashSet<>(Arrays.asList("closeWebView"));
    private boolean showToolbar;
    private String benefitsHeader;
    /**
     * Set from the navigation_type extra with default 2. finish uses it for the closing transition
     * when isAnimation is false.
     */
    private int navigationType;
    /**
     * Read from the same navigation_type extra as navigationType but with default 1, so the two
     * differ only when the extra is absent. For example, no extra and is_animation true gives 1
     * here and 2 in navigationType.
     */
    private int animationNavigationType;
    private boolean isAnimation;

    /**
     * Looks up an enter/exit animation pair for the given type and applies it to the transition
     * just started. That is why finish calls it after super.finish.
     */
    private void applyNavigationAnimation(int navigationType) {
        Pair<Integer, Integer> transitionAnimations = NavigationUtils.getTransitionAnimations(navigationType);
        overridePendingTransition(transitionAnimations.first, transitionAnimations.second);
    }

    /**
     * Runs on the UI thread. For closeWebView with a null payload the screen stays open. Otherwise
     * the optional autoQRflow flag is copied into the result intent as qr_booking_flow_data, the
     * optional active_booking flag goes to the session, and the activity finishes with RESULT_OK.
     */
    private void handleWebAction(String action, JsonObject webData) {
        switch (action) {
            case "closeWebView":
                if (ObjectsUtils.isNonNull(webData)) {
                    JsonElement isQRFlow = webData.get("autoQRflow");
                    Intent data = new Intent();
                    if (ObjectsUtils.isNonNull(isQRFlow)) {
                        data.putExtra("qr_booking_flow_data", isQRFlow.getAsBoolean());
                    }
                    if (ObjectsUtils.isNonNull(webData.get("active_booking"))) {
                        // Stored on the session singleton rather than in the result intent, so it
                        // outlives this screen.
                        CustomerSession.getInstance(getBaseContext()).isActiveBookingRequired = webData.get("active_booking").getAsBoolean();
                    }
                    // The result has to be set before finish for the caller to receive this
                    // intent.
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Sends the launch URL and a simplified form of the WebView's current URL. page_url is an
     * empty string when webView is null.
     */
    private void trackPageEvent(String eventName) {
        HashMap<String, String> events = new HashMap<>();
        events.put("Url", this.url);
        events.put("page_url", webView != null ? getSimplifiedUrl(webView.getUrl()) : "");
        Analytics.trackEvent(eventName, events);
    }

    /**
     * Empty actions are ignored. Handled actions are posted to the UI thread because they touch
     * views and finish the activity. Other actions reach the parent with the raw paramsData
     * string, not the parsed object.
     */
    @Override
    public void onWebToNative(String action, String jsonVersion, String paramsData) {
        // An array or primitive in paramsData is replaced by an empty JSON object.
        JsonElement parsed = new JsonParser().parse(paramsData);
        JsonObject webData = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();

        if (ObjectsUtils.isNotEmpty(action)) {
            if (webActions.contains(action)) {
                runOnUiThread(() -> handleWebAction(action, webData));
            } else {
                super.onWebToNative(action, jsonVersion, paramsData);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // isAnimation decides which stored type drives the closing transition.
        if (isAnimation) {
            applyNavigationAnimation(animationNavigationType);
        } else {
            applyNavigationAnimation(navigationType);
        }
        // Logged on every finish, whether it comes from the toolbar's navigation icon or from
        // closeWebView.
        trackPageEvent("Web Page Closed");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras, showToolbar stays false and navigationType stays 0, so the toolbar is
        // hidden and finish uses type 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Defaults to true only when extras exist but lack this key.
            showToolbar = extras.getBoolean("show_toolbar", true);
            benefitsHeader = extras.getString("benefits_header");
            navigationType = extras.getInt("navigation_type", 2);
            isAnimation = extras.getBoolean("is_animation");
            if (isAnimation) {
                animationNavigationType = extras.getInt("navigation_type", 1);
            }
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (showToolbar) {
            toolbar.setVisibility(View.VISIBLE);
            setSupportActionBar(toolbar);
            // Falls back to the default header when benefits_header is empty or absent.
            // onPageLoadedHook may replace it once the page loads.
            getSupportActionBar().setTitle(ObjectsUtils.isNotEmpty(benefitsHeader) ? benefitsHeader : getString(R.string.default_webview_header));
        } else {
            toolbar.setVisibility(View.GONE);
        }
        // Set even when the toolbar is hidden. Routing the tap through finish keeps the transition
        // and the close event.
        toolbar.setNavigationOnClickListener(view -> finish());
    }

    @Override
    public void setContentView(int layoutResId) {
        // Ignores the requested id and always inflates ola_web_view, the layout whose R.id.toolbar
        // onCreate looks up.
        super.setContentView(R.layout.ola_web_view);
    }

    @Override
    protected void onPageLoadedHook() {
        if (showToolbar) {
            String title = webView.getTitle();
            if (ObjectsUtils.isNotEmpty(title)) {
                getSupportActionBar().setTitle(title);
            }
        }
        trackPageEvent("Web Page Loaded");
    }

    /**
     * Builder for OlaWebViewActivity.
     */
    public static class Builder {
        private Activity activity;
        private Fragment fragment;
        private Context context;
        private String url;
        /**
         * Boxed so that "not set" differs from 0. Only a set value is written as an extra, which
         * lets onCreate fall back to its own default.
         */
        private Integer navigationType;
        private Map<String, String> params;
        private boolean showToolbar;
        private String benefitsHeader;
        private int requestCode;
        private boolean startForResult;
        private boolean cookieSync;
        private boolean stopShowFailureView;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setFragment(Fragment fragment) {
            this.fragment = fragment;
            return this;
        }

        public Builder setNavigationType(int navigationType) {
            this.navigationType = navigationType;
            return this;
        }

        public Builder setStartForResult(boolean startForResult) {
            this.startForResult = startForResult;
            return this;
        }

        public Builder setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder setShowToolbar(boolean show) {
            this.showToolbar = show;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setStopShowFailureView(boolean showFailureView) {
            this.stopShowFailureView = showFailureView;
            return this;
        }

        /**
         * The context comes from the fragment first, then the activity, then the context field;
         * with none of them it throws. With startForResult, the launch goes through the fragment
         * or activity with requestCode so the result returns there. Otherwise it starts plainly
         * from the chosen context.
         */
        public void start() {
            Context context;
            if (this.fragment != null) {
                context = this.fragment.getContext();
            } else if (this.activity != null) {
                context = this.activity;
            } else if (this.context != null) {
                context = this.context;
            } else {
                throw new IllegalArgumentException("Need either fragment or activity.");
            }
            Intent intent = new Intent(context, OlaWebViewActivity.class);
            intent.putExtra("url", this.url);
            // The params map is flattened to a single string by StringUtils.serializeMap before
            // being stored in the intent.
            intent.putExtra("params", StringUtils.serializeMap(this.params));
            intent.putExtra("show_toolbar", this.showToolbar);
            intent.putExtra("benefits_header", this.benefitsHeader);
            intent.putExtra("cookie_sync", cookieSync);
            intent.putExtra("stop_show_failure_view", stopShowFailureView);
            if (ObjectsUtils.isNonNull(navigationType)) {
                intent.putExtra("navigation_type", navigationType);
            }
            if (startForResult) {
                if (this.fragment != null) {
                    this.fragment.startActivityForResult(intent, this.requestCode);
                } else if (this.activity != null) {
                    this.activity.startActivityForResult(intent, this.requestCode);
                }
            } else if (context != null) {
                context.startActivity(intent);
            }
        }
    }
}
