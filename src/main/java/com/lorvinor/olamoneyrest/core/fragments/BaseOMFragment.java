/*
 * Base for screens that must hold a fresh access token before doing their work. On resume it
 * registers a weak reference to itself with the shared client and, when a refresh is due and the
 * host activity is not already waiting for one, requests a refresh and arms a ten-second timeout
 * on the main thread. Success, a final failure or the timeout all end by clearing pending posts
 * and posting onReady, which subclasses override to start loading. It also marks the window secure
 * and dismisses a subclass-owned loading dialog when a request fails or a status arrives.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.customer.auth.AuthCallback;
import com.lorvinor.customer.auth.AuthError;
import com.lorvinor.customer.auth.AuthToken;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.core.activities.BaseOMActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.facilitators.ResponseListener;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.StatusResponse;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.lang.ref.WeakReference;

public abstract class BaseOMFragment extends Fragment implements AuthCallback,
        ResponseListener{

    private OlaClient client;
    protected OMSessionInfo sessionInfo;
    private Handler handler;
    private int retryCount;
    protected BottomSheetDialog loadingDialog;
    /**
     * True only from a refresh request in onResume until the first final auth outcome; it gates
     * both the timeout report and the retry branch.
     */
    private boolean awaitingTimeout;
    /**
     * Created once by getWeakSelf and reused, so the client is always handed the same reference
     * object.
     */
    private WeakReference<AuthCallback> listenerRef;

    // Reports a timeout error if no auth callback arrived in time
    private Runnable timeoutRunnable = new Runnable() {
        @Override public void run() {
            // Feeds code 10 into onAuthError, which retries it like a network error; does nothing
            // if the fragment was collected or an outcome already arrived.
            AuthCallback breakerRef = listenerRef != null ? listenerRef.get() : null;
            if (breakerRef != null && awaitingTimeout) {
                breakerRef.onAuthError(new AuthError(10, "timeout"));
            }
        }
    };

    private WeakReference<AuthCallback> getWeakSelf () {
        if (listenerRef == null) {
            listenerRef = new WeakReference<>(this);
        }
        return listenerRef;
    }

    @Override public final void onAuthSuccess(AuthToken token) {
        awaitingTimeout = false;
        // Cancels the pending timeout and any other queued posts, so no error is reported after
        // success.
        handler.removeCallbacksAndMessages(null);
        sessionInfo.setAccessToken(token.getAccessToken());
        sessionInfo.setEncryptedUserId(client.getEncryptedUserId());
        client.setAuthCallbackRef(listenerRef);
        // Posted rather than called, so onReady runs on the main thread after this callback
        // returns.
        handler.post(this::onReady);
    }

    protected void onReady () {}

    @Override public final void onAuthError(AuthError authError2) {
        // Retry once on network errors or timeouts while waiting
        if (awaitingTimeout
                && (authError2.getErrorCode() == 2
                || authError2.getErrorCode() == 10)
                && retryCount < 1) {
            // E.g. the timeout fires: code 10 with retryCount 0 requests a second refresh and sets
            // retryCount to 1, so the next error of any code takes the else branch. While the
            // fragment is not visible, nothing happens and awaitingTimeout stays true.
            if (isVisible()) {
                OlaClient.getInstance(getContext()).refreshToken();
                retryCount++;
            }
        } else {
            // Any other error, or a second one, still ends in onReady, but no access token is
            // stored.
            awaitingTimeout = false;
            handler.removeCallbacksAndMessages(null);
            client.setAuthCallbackRef(listenerRef);
            sessionInfo.setEncryptedUserId(client.getEncryptedUserId());
            handler.post(this::onReady);
        }
    }

    @Override public View onCreateView(@NonNull final LayoutInflater inflater,
                                       final ViewGroup container,
                                       final Bundle savedInstanceState) {
        client = OlaClient.getInstance(getContext());
        sessionInfo = OMSessionInfo.getInstance();
        handler = new Handler(Looper.getMainLooper());
        Window fragWindow = requireActivity().getWindow();
        // FLAG_SECURE keeps the host window's content out of screenshots and non-secure displays.
        fragWindow.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @SuppressLint("SuspiciousIndentation")
    @Override
    public void onPause() {
        super.onPause();
        if (client  != null){
            client.setAuthCallbackRef(getWeakSelf());
        }
    }

    @Override public void onResume() {
        super.onResume();
        if (client != null) {
            client.addAuthListener(getWeakSelf());
            // Refresh only when the client reports one is needed, the network is up, and a
            // BaseOMActivity host is not already awaiting a token.
            if (client.isTokenRefreshNeeded()
                    && Utils.isNetworkAvailable(requireContext())
                    && getActivity() != null
                    && !(getActivity() instanceof BaseOMActivity
                    && ((BaseOMActivity)getActivity()).isAwaitingToken())) {
                awaitingTimeout = true;
                retryCount = 0;
                client.refreshToken();
                // 10 * 1000L = 10,000 ms; unless a callback clears the handler first,
                // timeoutRunnable then reports code 10.
                handler.postDelayed(timeoutRunnable, 10 * 1000L);
            }
        }
    }

    @Override
    public void onOlaResponse(final OlaResponse response) {
        // Only code 999 is handled, and only while attached: an open loading dialog is closed and
        // the generic failure toast is shown.
        if (isAdded() && response.which == 999) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                Utils.showToast(getContext(), getResources().getString(StringIds.requestFailedMessage));
            }
        }
    }

    @Override public void onStatusResponse(StatusResponse statusMessage) {
        if (isAdded() && isVisible()) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }
}
