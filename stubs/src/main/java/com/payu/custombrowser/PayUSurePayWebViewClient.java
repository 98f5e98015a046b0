// Stand-in for PayUSurePayWebViewClient of the PayU custom browser: the web view client of the
// payment page; a page that fails to load is reported to the merchant's callback.
package com.payu.custombrowser;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PayUSurePayWebViewClient extends WebViewClient {

    private final Bank bank;
    private final String merchantKey;

    public PayUSurePayWebViewClient(Bank bank, String merchantKey) {
        this.bank = bank;
        this.merchantKey = merchantKey;
    }

    public String getMerchantKey() {
        return merchantKey;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request == null || request.isForMainFrame()) {
            bank.onPageError(error == null ? -1 : error.getErrorCode(),
                    error == null ? "error" : String.valueOf(error.getDescription()));
        }
    }
}
