// Stand-in for RequestContext of Login with Amazon: ties a sign-in to the activity and browser tab
// that run it, and passes results on to the registered listener.
package com.amazon.identity.auth.device.api.workflow;

import android.app.Activity;
import android.content.Intent;

import androidx.browser.customtabs.CustomTabsIntent;

import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;

import java.lang.ref.WeakReference;

public final class RequestContext {

    private final WeakReference<Activity> activity;
    private final Intent intent;
    private final CustomTabsIntent customTabsIntent;
    private AuthorizeListener listener;

    private RequestContext(Activity activity, Intent intent, CustomTabsIntent customTabsIntent) {
        this.activity = new WeakReference<>(activity);
        this.intent = intent;
        this.customTabsIntent = customTabsIntent;
    }

    public static RequestContext create(Activity activity, Intent intent, CustomTabsIntent customTabsIntent) {
        if (activity == null) {
            throw new IllegalArgumentException("activity must not be null");
        }
        return new RequestContext(activity, intent, customTabsIntent);
    }

    public void registerListener(AuthorizeListener listener) {
        this.listener = listener;
    }

    public AuthorizeListener getListener() {
        return listener;
    }

    public Activity getActivity() {
        return activity.get();
    }

    public Intent getIntent() {
        return intent;
    }

    public CustomTabsIntent getCustomTabsIntent() {
        return customTabsIntent;
    }

    /** The browser tab's result comes back through the activity's intent; nothing is pending here. */
    public void onResume() {
    }
}
