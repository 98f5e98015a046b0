// Stand-in for PayUCustomBrowserCallback of the PayU custom browser: how a payment in the browser
// ended, and the hooks the merchant gets on its web view and back button.
package com.payu.custombrowser;

import android.app.AlertDialog;
import android.webkit.WebView;

public abstract class PayUCustomBrowserCallback {

    public void onPaymentSuccess(String payuResponse, String merchantResponse) {
    }

    public void onPaymentFailure(String payuResponse, String merchantResponse) {
    }

    public void onPaymentTerminate() {
    }

    public void onCBErrorReceived(int code, String errormsg) {
    }

    public void setCBProperties(WebView webview, Bank payUCustomBrowser) {
    }

    public void onBackApprove() {
    }

    public void onBackDismiss() {
    }

    public void onBackButton(AlertDialog.Builder alertDialogBuilder) {
    }
}
