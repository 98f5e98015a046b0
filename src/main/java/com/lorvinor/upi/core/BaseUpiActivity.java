/*
 * Gives subclasses one auth round per resume, retries it once on selected errors, and reports the
 * outcome through the handler. loadingCount makes showLoading and hideLoading nest. The weak
 * activityRef, not the activity itself, is what gets registered with the auth client. onPause
 * unregisters it and clears every pending handler message, including the timeout and any queued UI
 * callback.
 */
package com.lorvinor.upi.core;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.lorvinor.customer.auth.AuthCallback;
import com.lorvinor.customer.auth.AuthError;
import com.lorvinor.customer.auth.AuthHandler;
import com.lorvinor.customer.auth.AuthToken;
import com.lorvinor.upi.UpiDrawableIds;
import com.lorvinor.upi.UpiStyleIds;
import com.lorvinor.upi.rest.UpiRestClient;

import java.lang.ref.WeakReference;

/**
 * Base for screens that wait on auth. Each resume shows loading, asks the auth client for the session
 * (listening for its answer) and arms a 10000 ms timeout.
 * Subclasses react through onAuthSuccessUi and onAuthFailed, both posted to the handler.
 */
public class BaseUpiActivity extends AppCompatActivity implements AuthCallback {

    private Handler handler;
    private ProgressDialog progressDialog;
    private AuthHandler authClient;
    /**
     * Net count of showLoading calls minus hideLoading calls, and the dialog stays visible while
     * it is above zero. For example, show, show, hide leaves 1 and the dialog stays; one more hide
     * reaches 0 and dismisses it.
     */
    private int loadingCount;
    private boolean suspended;
    /**
     * Set in onResume and cleared on a final error; the timeout raises an error only while it is
     * set.
     */
    private boolean polling;
    private WeakReference<AuthCallback> activityRef;
    /**
     * Reset to 0 on each resume, so each resume allows at most one retry.
     */
    private int retryCount;

    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (activityRef != null && activityRef.get() != null && polling) {
                AuthCallback callback = activityRef.get();
                // 10 marks a timeout
                callback.onAuthError(new AuthError(10, "timeout"));
            }
        }
    };

    protected void hideLoading() {
        loadingCount--;
        if (progressDialog != null && progressDialog.isShowing() && loadingCount <= 0) {
            progressDialog.dismiss();
        }
    }

    protected void onAuthSuccessUi() {

    }

    protected void onAuthFailed() {

    }

    protected void showLoading() {
        loadingCount++;
        if (progressDialog != null && !progressDialog.isShowing() && loadingCount > 0) {
            progressDialog.show();
        }
    }

    @Override
    public void onAuthError(AuthError authError) {
        // Error code 2 or 10 while polling gets one retry: requests are cancelled, the timeout is
        // re-armed and authorize is called again. Any other case stops polling, drops the pending
        // timeout and posts onAuthFailed.
        if (polling && (authError.getErrorCode() == 2 ||
                authError.getErrorCode() == 10) && retryCount < 1) {
            if (!isFinishing()) {
                hideLoading();
                if (authClient != null) {
                    authClient.cancelRequests();
                    handler.postDelayed(timeoutRunnable, 10000L);
                    retryCount++;
                    authClient.authorize();
                }
            }
        } else {
            polling = false;
            // A retry already hid loading, taking the count from 1 to 0, so this check keeps a
            // final failure from pushing it to -1.
            if (loadingCount > 0) {
                hideLoading();
            }
            handler.removeCallbacksAndMessages(null);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onAuthFailed();
                }
            });
        }

    }

    @Override
    public void onAuthSuccess(AuthToken authToken) {
        hideLoading();

        if (authClient != null) {
            // The listener is registered again on success; removeCallbacksAndMessages then drops
            // the pending timeout before onAuthSuccessUi is posted.
            authClient.addListener(activityRef);
        }

        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                onAuthSuccessUi();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressDialog = new ProgressDialog(this, UpiStyleIds.progressDialogTheme);
        progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(this,
                UpiDrawableIds.upiProgressDrawable));
        progressDialog.setCancelable(false);

        activityRef = new WeakReference<>(this);
        authClient = UpiRestClient.getInstance().getAuthManager();
        handler = new Handler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (authClient != null && !suspended) {
            showLoading();
            retryCount = 0;
            polling = true;
            // The old listener and requests are cleared first, and both the timeout and the
            // listener are in place before authorize(), so neither an answer nor a timeout goes
            // unobserved.
            authClient.removeListener(activityRef);
            authClient.cancelRequests();
            handler.postDelayed(timeoutRunnable, 10000L);
            authClient.addListener(activityRef);
            authClient.authorize();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (authClient != null) {
            authClient.removeListener(activityRef);
        }
        handler.removeCallbacksAndMessages(null);
    }
}
