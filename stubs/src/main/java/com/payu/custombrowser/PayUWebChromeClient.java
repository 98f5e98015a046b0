// Stand-in for PayUWebChromeClient of the PayU custom browser: the chrome client of the payment web
// view.
package com.payu.custombrowser;

import android.webkit.WebChromeClient;

public class PayUWebChromeClient extends WebChromeClient {

    private final Bank bank;

    public PayUWebChromeClient(Bank bank) {
        this.bank = bank;
    }

    public Bank getBank() {
        return bank;
    }
}
