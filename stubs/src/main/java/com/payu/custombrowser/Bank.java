// Stand-in for Bank of the PayU custom browser: the browser session a web view belongs to. It
// reports page errors and the payment result to the merchant's callback and closes the browser.
package com.payu.custombrowser;

import android.app.Activity;

public class Bank {

    private final Activity activity;
    private final PayUCustomBrowserCallback callback;
    private boolean finished;

    Bank(Activity activity, PayUCustomBrowserCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public Activity getActivity() {
        return activity;
    }

    void onPageError(int code, String description) {
        callback.onCBErrorReceived(code, description);
    }

    void onSuccess(String payuResponse, String merchantResponse) {
        if (finish()) {
            callback.onPaymentSuccess(payuResponse, merchantResponse);
        }
    }

    void onFailure(String payuResponse, String merchantResponse) {
        if (finish()) {
            callback.onPaymentFailure(payuResponse, merchantResponse);
        }
    }

    void onTerminate() {
        if (finish()) {
            callback.onPaymentTerminate();
        }
    }

    private boolean finish() {
        if (finished) {
            return false;
        }
        finished = true;
        activity.finish();
        return true;
    }
}
