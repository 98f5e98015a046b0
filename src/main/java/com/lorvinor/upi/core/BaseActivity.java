package com.lorvinor.upi.core;

import com.lorvinor.upi.rest.RestManager;
import com.lorvinor.upi.rest.UpiRestClient;

/**
 * The UPI screens' base under the hook names they use: onReady once the user's auth is in, onLoginRequired when it
 * fails; loading is the base's counted progress dialog. Before a UPI flow has set its config there is no auth to wait
 * on: a signed-in user's screen is ready on resume.
 */
public class BaseActivity extends BaseUpiActivity {

    protected void onReady() {
    }

    protected void onLoginRequired() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (UpiRestClient.getInstance().getAuthManager() == null && RestManager.getInstance().getSession().isLoggedIn()) {
            onReady();
        }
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
