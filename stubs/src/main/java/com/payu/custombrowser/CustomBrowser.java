// Stand-in for CustomBrowser of the PayU custom browser: opens the payment browser (CBActivity,
// which the manifest declares) for a transaction.
package com.payu.custombrowser;

import android.app.Activity;
import android.content.Intent;

import com.payu.custombrowser.bean.CustomBrowserConfig;

public class CustomBrowser {

    public void addCustomBrowser(Activity activity, CustomBrowserConfig config, PayUCustomBrowserCallback callback) {
        if (activity == null || config == null || callback == null) {
            throw new IllegalArgumentException("activity, config and callback are required");
        }
        CBActivity.pendingConfig = config;
        CBActivity.pendingCallback = callback;
        activity.startActivity(new Intent(activity, CBActivity.class));
    }
}
