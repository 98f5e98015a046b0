/*
 * Hosts SendPayFragment and, on every resume, authorizes the shared client behind a non-cancelable
 * progress dialog. The activity registers itself as an auth listener through a weak reference, so
 * results arrive in onAuthSuccess or onAuthFailure. A 10-second timeout on the main looper reports
 * failure code 10 while polling is still true, so a stalled request follows the same retry path as
 * a real error. Failures with code 2 or 10 get one retry per resume; any other outcome ends
 * polling, dismisses the dialog and clears pending timeouts.
 */
package com.lorvinor.customer.olamoney;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.lorvinor.customer.R;
import yoda.analytics.Analytics;
import com.lorvinor.customer.auth.AuthError;
import com.lorvinor.customer.auth.AuthListener;
import com.lorvinor.customer.auth.AuthSuccess;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.utils.AppLogger;

import java.lang.ref.WeakReference;

/**
 * Hosting Send Pay Fragment
 */
public class SendPayActivity extends AppCompatActivity implements AuthListener {

    public static final String TAG = SendPayActivity.class.getSimpleName();

    private OlaClient client;
    /**
     * Retries made since the last onResume; reset to 0 there and capped at 1 by onAuthFailure.
     */
    private int retryCount;
    /**
     * The client holds only this weak reference, and the same reference is passed back for removal
     * in onDestroy.
     */
    private WeakReference<AuthListener> authListenerRef;
    /**
     * True while an attempt may still be retried; set in onResume and cleared once onAuthFailure
     * gives up.
     */
    private boolean polling;
    private Handler timeoutHandler;
    private ProgressDialog progressDialog;
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // The synthetic code 10 sends control into onAuthFailure, where it counts as a
            // retryable timeout.
            if (authListenerRef != null && authListenerRef.get() != null && polling) {
                authListenerRef.get().onAuthFailure(new AuthError(10, "timeout"));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_pay);
        client = OlaClient.getInstance(getApplicationContext());
        if (authListenerRef == null) {
            authListenerRef = new WeakReference<AuthListener>(this);
        }
        client.addAuthChangeListener(authListenerRef);
        timeoutHandler = new Handler(Looper.getMainLooper());
        progressDialog = new ProgressDialog(this, R.style.TransparentProgressDialog);
        progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(this,
                R.drawable.custom_progress_background));
        progressDialog.setCancelable(false);
        // Adds the fragment only on first creation; after recreation the fragment manager restores
        // it, so adding again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
                    SendPayFragment.newInstance(), SendPayFragment.TAG).commit();
        }
        Analytics.trackEvent("pay at a store launched event");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        // Each resume starts a fresh cycle: one retry allowed, polling on, then authorize and arm
        // the 10-second timeout.
        retryCount = 0;
        polling = true;
        client.authorize();
        timeoutHandler.postDelayed(timeoutRunnable, 10000);
    }

    @Override
    public void onAuthSuccess(AuthSuccess authSuccess) {
        AppLogger.log(TAG, "AuthCallback onSuccess " + authSuccess.toString());
        client.setAccessToken(authSuccess.getAccessToken());
        client.setUserId(client.getEncryptedId());
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        timeoutHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onAuthFailure(AuthError authError) {
        AppLogger.log(TAG, "AuthCallback onFailure " + authError.toString());
        client.setUserId(client.getEncryptedId());
        //retry once for error code 2 or a timeout (10)
        if (polling && ((authError.getErrorCode() == 2 || authError.getErrorCode() == 10) && retryCount < 1)) {
            if (authListenerRef == null) {
                authListenerRef = new WeakReference<AuthListener>(this);
                client.addAuthChangeListener(authListenerRef);
            }
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
            client.authorize();
            // Removes the old timeout before reposting, so only one is pending at a time.
            timeoutHandler.removeCallbacks(timeoutRunnable);
            timeoutHandler.postDelayed(timeoutRunnable, 10000);
            retryCount++;
        } else {
            polling = false;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onDestroy() {
        client.removeAuthChangeListener(authListenerRef);
        timeoutHandler.removeCallbacksAndMessages(null);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cancels in-flight client requests tagged with this activity's TAG.
        client.cancelRequestWithTag(new VolleyTag(TAG, null, null));
        super.onDestroy();
    }
}
