package com.lorvinor.upi.core;

/**
 * The UPI screens' base under the hook names they use: onReady once the user's auth is in, onLoginRequired when it
 * fails; loading is the base's counted progress dialog.
 */
public class BaseActivity extends BaseUpiActivity {

    protected void onReady() {
    }

    protected void onLoginRequired() {
    }

    @Override
    protected void onAuthSuccessUi() {
        onReady();
    }

    @Override
    protected void onAuthFailed() {
        onLoginRequired();
    }

    protected void dismissLoading() {
        hideLoading();
    }

    protected void setLoading(boolean loading) {
        if (loading) {
            showLoading();
        } else {
            hideLoading();
        }
    }
}
