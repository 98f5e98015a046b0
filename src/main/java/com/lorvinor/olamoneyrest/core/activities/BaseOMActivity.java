/*
 * Base activity that the app's screens extend to share session setup, access-token refresh,
 * offline handling, in-app update banners and a reference-counted progress dialog. onCreate wires
 * up the shared session singleton, the client, the theme, the view models and back handling.
 * onResume checks login, then either starts a token refresh or shows the offline state. Token
 * refresh arms a 10000 ms timeout on a main-thread handler; onAuthSuccess or onAuthError ends the
 * wait, cancels every pending handler message and posts onSessionRestored or onSessionLost for
 * subclasses. Connectivity changes arrive as FlagEvent posts on EventBus, and subclasses opt into
 * the snackbar, overlay and update banner by returning a container from getContentContainer.
 */
package com.lorvinor.olamoneyrest.core.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;
import com.lorvinor.customer.auth.AuthCallback;
import com.lorvinor.customer.auth.AuthError;
import com.lorvinor.customer.auth.AuthToken;
import com.lorvinor.olamoneyrest.DimenRes;
import com.lorvinor.olamoneyrest.ResourceIdTable;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.StyleRes;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.events.FlagEvent;
import com.lorvinor.olamoneyrest.core.viewmodel.AppUpdateViewModel;
import com.lorvinor.olamoneyrest.core.viewmodel.DortarixPaymentViewModel;
import com.lorvinor.olamoneyrest.core.widgets.ShortcutPromptView;
import com.lorvinor.olamoneyrest.kyc.CameraActivity;
import com.lorvinor.olamoneyrest.models.enums.InAppUpdateStatus;
import com.lorvinor.olamoneyrest.utils.BiometricAuthManager;
import com.lorvinor.olamoneyrest.utils.BiometricCallback;
import com.lorvinor.olamoneyrest.utils.EventTagger;
import com.lorvinor.olamoneyrest.utils.LollipopAlertDialog;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.PermissionUtil;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

/**
 * Acts as both the auth callback, through a weak reference, and the biometric callback, so token
 * and biometric results land in the methods below.
 */
public class BaseOMActivity extends AppCompatActivity implements AuthCallback, BiometricCallback {

    /**
     * Request code that onActivityResult forwards to the update view model, together with 667.
     */
    private static final int REQUEST_UPDATE = 666;
    private ProgressDialog progressDialog;
    protected OMSessionInfo sessionInfo;
    protected DortarixPaymentViewModel paymentViewModel;
    private boolean showNetworkAlerts = true;
    private boolean checkPermissions = true;
    /**
     * Weak reference to this activity that is handed to the client, so the client does not hold
     * the activity strongly. It is created once in onCreate.
     */
    private WeakReference<AuthCallback> authCallbackRef;
    private Handler handler;
    /**
     * Set from startTokenRefresh until onAuthSuccess or a final onAuthError. The timeout task and
     * the retry branch act only while it is true.
     */
    private boolean awaitingToken;
    /**
     * Retries used in the current refresh. startTokenRefresh resets it to 0, and onAuthError
     * allows one retry.
     */
    private int retryCount;
    private OlaClient olaClient;
    /**
     * Number of showProgress calls not yet matched by hideProgress. hideProgress clamps it so it
     * is never left below 0.
     */
    private int progressCount;
    private FrameLayout overlayLayout;
    /**
     * Tracks whether overlayLayout is currently a child of the content root, because the same
     * instance is reused across adds and removes.
     */
    private boolean overlayAdded;
    private Snackbar snackbar;
    private AppUpdateViewModel updateViewModel;
    private ShortcutPromptView updateBanner;
    /**
     * Shared by both banner buttons; onBannerClick tells them apart by view id.
     */
    private final View.OnClickListener clickListener = this::onBannerClick;
    // Reports a timeout to the auth callback if no token response arrived in time
    private Runnable tokenTimeoutTask = new Runnable() {

        @Override
        public void run() {
            // If the reference was never set or its target was collected, nothing is reported.
            AuthCallback authCallback = authCallbackRef != null ? authCallbackRef.get() : null;
            if (authCallback != null && awaitingToken) {
                // Code 10 is one of the two codes onAuthError retries. With the default callback,
                // the first timeout therefore rearms this task once instead of failing.
                authCallback.onAuthError(
                        new AuthError(
                                10, "timeout"));
            }
        }
    };

    private ShortcutPromptView.ShortcutPromptListener updateBannerListener =
            new ShortcutPromptView.ShortcutPromptListener() {
                @Override
                public void onShown() {
                    // Status 100 is the flexible-update case in onUpdateStatusChanged; any other
                    // status when the banner appears is tracked as the install prompt.
                    if (Integer.valueOf(100)
                            .equals(updateViewModel.getUpdateStatus().getValue())) {
                        EventTagger.trackUpdateAvailableShown("flexible");
                    } else {
                        EventTagger.trackUpdateInstallShown();
                    }
                }

                @Override
                public void onDismissed() {
                    if (Integer.valueOf(100)
                            .equals(updateViewModel.getUpdateStatus().getValue())) {
                        EventTagger.trackUpdateAvailableIgnored();
                    } else {
                        EventTagger.trackUpdateInstallIgnored();
                    }
                }
            };

    // Swallows all touches so the content below the overlay stays inactive
    private static boolean consumeTouch(View v, MotionEvent m) {
        return true;
    }

    protected void setInternetAlerts(boolean show) {
        this.showNetworkAlerts = show;
    }

    /**
     * Builds the overlay once, sized from contentView's layout params and pushed down by the
     * overlay top margin. It is attached to the window content root only if not already attached,
     * because adding a view that already has a parent throws.
     */
    private void addOverlay(View contentView) {
        ViewGroup rootLayout = findViewById(android.R.id.content);
        if (rootLayout != null) {
            if (overlayLayout == null) {
                ViewGroup.LayoutParams params = contentView.getLayoutParams();
                overlayLayout = new FrameLayout(this);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(params.width, params.height);

                float marginTopDip = getResources().getDimension(DimenRes.overlay_top_margin);
                lp.topMargin = (int) marginTopDip;

                overlayLayout.setLayoutParams(lp);
                overlayLayout.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
                overlayLayout.setOnTouchListener((v, m) -> consumeTouch(v, m));
            }
            if (!overlayAdded) {
                overlayAdded = true;
                rootLayout.addView(overlayLayout);
            }
        }
    }

    protected boolean shouldDimContent() {
        return true;
    }

    /**
     * Always tags the disconnect event, but shows UI only when alerts are enabled and a subclass
     * supplies a container. The snackbar is created once, reused, and stays up until
     * onInternetRestored dismisses it.
     */
    private void showNoInternet() {
        EventTagger.trackLaunchEvent("om_internet_disconnected", "");
        if (showNetworkAlerts) {
            View rootView = getContentContainer();
            if (rootView != null) {
                if (snackbar == null) {
                    snackbar = Snackbar.make(rootView, StringIds.no_internet_connection, Snackbar.LENGTH_INDEFINITE);
                }
                addOverlay(rootView);
                if (shouldDimContent()) {
                    // Half opacity while offline; onInternetRestored sets it back to 1.
                    rootView.setAlpha(0.5f);
                }
                snackbar.show();
            }
        }
    }

    /**
     * remove decides whether a short "restored" snackbar appears. onEventMainThread passes true on
     * a real reconnection, while onResume passes false so an ordinary resume with network shows
     * nothing new.
     */
    private void onInternetRestored(boolean remove) {
        EventTagger.trackLaunchEvent("om_internet_restored", "");
        if (showNetworkAlerts) {
            if (snackbar != null) {
                snackbar.dismiss();
            }
            View rootView = getContentContainer();
            if (rootView != null) {
                removeOverlay();
                if (shouldDimContent()) {
                    rootView.setAlpha(1f);
                }
                if (remove) {
                    Snackbar
                            .make(rootView, StringIds.internet_connection_restored, Snackbar.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }

    /**
     * Does nothing if the overlay was never built. Clearing the flag lets the next addOverlay
     * attach it again.
     */
    private void removeOverlay() {
        if (overlayLayout == null) {
            return;
        }
        ViewGroup rootLayout = findViewById(android.R.id.content);
        if (rootLayout != null) {
            rootLayout.removeView(overlayLayout);
            overlayAdded = false;
        }
    }

    /**
     * The default null disables the snackbar, overlay, dimming and update banner. Subclasses
     * return their root container to enable them; the banner also requires a FrameLayout.
     */
    protected ViewGroup getContentContainer() {
        return null;
    }

    protected boolean shouldShowProgress() {
        return true;
    }

    protected void showAlert(String message) {
        LollipopAlertDialog.showMessageDialog(
                this, getString(StringIds.alert_title), message,
                getString(StringIds.alert_ok), null);
    }

    protected void setPermissionCheck(boolean permissionCheck) {
        this.checkPermissions = permissionCheck;
    }

    public void exitActivity() {
        finish();
    }

    /**
     * Any click dismisses the banner first, so the close button needs no other handling. The
     * action button's tag holds the type set in bindBanner: 100 starts a flexible update, 101
     * installs the downloaded one.
     */
    private void onBannerClick(View view) {
        if (updateBanner != null) {
            updateBanner.dismiss();
        }
        if (view.getId() == ViewIds.update_action) {
            if ((int) view.getTag() == 100) {
                updateViewModel.startFlexibleUpdate(this);
            } else if ((int) view.getTag() == 101) {
                updateViewModel.installDownloadedUpdate();
            }
        }
    }

    /**
     * Reached only when updateViewModel exists, because onCreate registers the observer only
     * outside the cabs app. Status values other than 100 and 101 show nothing.
     */
    private void onUpdateStatusChanged(@InAppUpdateStatus Integer updateStatus) {
        switch (updateStatus) {
            case 100:
                showFlexibleUpdate();
                break;

            case 101:
                showImmediateUpdate();
                break;
        }
    }

    private void showFlexibleUpdate() {
        ViewGroup content = getContentContainer();
        if (content == null) {
            return;
        }
        showBanner(content, 100);
    }

    private void showImmediateUpdate() {
        ViewGroup content = getContentContainer();
        if (content == null) {
            return;
        }
        showBanner(content, 101);
    }

    /**
     * Builds the banner on first use and reuses it afterwards. Example: a banner first shown for
     * 100 carries tag 100. A later call with 101 finds a different tag, rebinds the texts and sets
     * duration 10000 instead of 5000 before showing.
     */
    private void showBanner(ViewGroup content, int type) {
        if (!(content instanceof FrameLayout)) {
            return;
        }
        int duration = (type == 101) ? 10000 : 5000;
        if (updateBanner == null) {
            ViewGroup bannerLayout = (ViewGroup) LayoutInflater.from(this)
                    .inflate(LayoutIds.update_banner, content, false);

            bindBanner(bannerLayout, type);

            updateBanner = ShortcutPromptView.make(
                    content,
                    bannerLayout,
                    duration,
                    updateBannerListener);

        } else {
            // Rebind only when the banner currently shows another update type
            if ((int) updateBanner.findViewById(ViewIds.update_action).getTag() != type) {
                bindBanner(updateBanner, type);
                updateBanner.setDuration(duration);
            }
        }
        updateBanner.show();
    }

    /**
     * For 100 the close button stays wired to dismiss; for 101 it is hidden, leaving only the
     * action. The action tag is stored as an Integer and read back with an int cast in
     * onBannerClick and showBanner.
     */
    private void bindBanner(ViewGroup bannerView, int type) {
        if (type == 100) {
            ((TextView) bannerView.findViewById(ViewIds.update_title))
                    .setText(StringIds.update_available_title);

            ((TextView) bannerView.findViewById(ViewIds.update_action))
                    .setText(StringIds.update_now);

            bannerView.findViewById(ViewIds.update_close)
                    .setOnClickListener(clickListener);
        } else {
            ((TextView) bannerView.findViewById(ViewIds.update_title))
                    .setText(StringIds.update_downloaded_title);

            ((TextView) bannerView.findViewById(ViewIds.update_action))
                    .setText(StringIds.restart_to_update);

            bannerView.findViewById(ViewIds.update_close)
                    .setVisibility(View.GONE);
        }
        View button = bannerView.findViewById(ViewIds.update_action);
        button.setTag(type);
        button.setOnClickListener(clickListener);
    }

    /**
     * Biometric results from the prompt started in onResume arrive here. Error and failure do
     * nothing, and success only logs.
     */
    @Override
    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {

    }

    @Override
    public void onAuthenticationFailed() {

    }

    @Override
    public void onAuthenticationSucceeded() {
        Log.e("getIntent", "BASEbASEom");
    }

    /**
     * Registered in onCreate for this activity's lifecycle. Back is first offered to
     * getHyperServices() on the payment view model; exitActivity runs only when there is none or
     * it returns false, and subclasses can override exitActivity.
     */
    private class BackPress extends OnBackPressedCallback {

        public BackPress(boolean enabled) {
            super(enabled);
        }

        @Override
        public void handleOnBackPressed() {
            if (paymentViewModel.getHyperServices() == null ? true : !paymentViewModel.getHyperServices().onBackPressed()) {
                exitActivity();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both update request codes go to the view model, which handles the result code.
        if (requestCode == REQUEST_UPDATE || requestCode == 667) {
            updateViewModel.onUpdateActivityResult(requestCode, resultCode);
        }
    }

    /**
     * Order matters here. The session singleton and client must exist before applyTheme and the
     * isThisCabsApp checks, and the theme must be applied before any layout a subclass inflates
     * after calling super.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionInfo = OMSessionInfo.getInstance();
        sessionInfo.registerReceiver(this);
        progressDialog = new ProgressDialog(this, StyleRes.ProgressDialogStyle);
        Drawable drawable = ContextCompat.getDrawable(this, ResourceIdTable.progress_indeterminate);
        progressDialog.setIndeterminateDrawable(drawable);
        progressDialog.setCancelable(false);

        olaClient = OlaClient.getInstance(this);
        // Outside the cabs app, the client keeps a weak reference to the current activity.
        if (!sessionInfo.isThisCabsApp())
            olaClient.setContextRef(new WeakReference<>(this));

        if (authCallbackRef == null) {
            authCallbackRef = new WeakReference<AuthCallback>(this);
        }
        // Main-looper handler, so the timeout task and the posted session callbacks run on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());
        applyTheme();
        // The update view model and its observer exist only outside the cabs app, which is why
        // checkAppUpdate repeats this check.
        if (!sessionInfo.isThisCabsApp()) {
            updateViewModel = new ViewModelProvider(this,
                    ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()))
                    .get(AppUpdateViewModel.class);
            updateViewModel.getUpdateStatus()
                    .observe(this, this::onUpdateStatusChanged);
            updateViewModel.resumeUpdate();
        }

        // FLAG_SECURE keeps the window content out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        paymentViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(DortarixPaymentViewModel.class);

        // Paired with the decrement in onDestroy, so the session counts how many of these
        // activities are alive.
        sessionInfo.incrementActivitiesInStack();
        getOnBackPressedDispatcher().addCallback(this, new BackPress(true));
    }

    @Override
    protected void onDestroy() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
        sessionInfo.decrementActivitiesInStack();
        super.onDestroy();
    }

    /**
     * EventBus calls this on the main thread, and only while the activity is registered between
     * onStart and onStop. A false flag means connectivity was lost.
     */
    public void onEventMainThread(FlagEvent event) {
        if (!event.isFlag()) {
            showNoInternet();
        } else {
            onInternetRestored(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (getWindow().getDecorView().getRootView() != null) {
            getWindow().getDecorView().getRootView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Opens the permission screen for a logged-in user outside the cabs app who has no SIM
        // binding data and has not granted READ_PHONE_STATE. setPermissionCheck(false) turns this
        // off.
        if (OMSessionInfo.getInstance().getSimBindingData() == null && !sessionInfo.isThisCabsApp() && olaClient.isLoggedIn()
                && checkPermissions && !PermissionUtil.isPermissionGranted(this,
                Manifest.permission.READ_PHONE_STATE)) {
            startActivity(new Intent(this, PermissionActivity.class));
        }
    }

    protected void applyTheme() {
        if (sessionInfo.isThisCabsApp()) {
            setTheme(StyleRes.CabsAppTheme);
        } else {
            setTheme(StyleRes.DefaultAppTheme);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In the cabs app, a set app status triggers biometric authentication unless the camera
        // screen is running. The status is cleared first so later resumes do not prompt again.
        if (OMSessionInfo.getInstance().isThisCabsApp() && OMSessionInfo.getInstance().getAppStatus()) {
            if (!CameraActivity.isRunning) {
                OMSessionInfo.getInstance().setAppStatus(false);
                BiometricAuthManager mBiometricAuthManager = new BiometricAuthManager(this, this);
                mBiometricAuthManager.authenticateActivity(this);
            }
        }
        // Without a session, activities that check permissions restart the app from its launch
        // intent and stop here. Others get onResumeWithoutSession and continue to the network
        // check.
        if (!olaClient.isLoggedIn()) {
            if (checkPermissions) {
                startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
                finish();
                return;
            }
            onResumeWithoutSession();
        }
        if (Utils.isNetworkAvailable(this)) {
            startTokenRefresh();
            onInternetRestored(false);
        } else {
            showNoInternet();
        }
    }

    protected void onResumeWithoutSession() {
    }

    /**
     * Does nothing unless logged in. Each call resets the retry count and arms the 10000 ms
     * timeout; if an auth result arrives first, removeCallbacksAndMessages cancels it.
     */
    protected void startTokenRefresh() {
        if (olaClient.isLoggedIn()) {
            awaitingToken = true;
            if (shouldShowProgress()) {
                showProgress();
            }
            retryCount = 0;
            olaClient.addAuthListener(authCallbackRef);
            olaClient.clearAuthListener();
            handler.postDelayed(tokenTimeoutTask, 10000);
        }
    }

    protected void onSessionRestored() {
    }

    protected void onSessionLost() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Ends the wait by hiding the progress shown by startTokenRefresh, clearing the flag and
     * cancelling the pending timeout. The cancel happens before onSessionRestored is posted, so
     * the removal cannot also drop that post.
     */
    @Override
    public void onAuthSuccess(final AuthToken token) {
        EventTagger.trackLaunchEvent("KYC_token_success", "");

        hideProgress();
        awaitingToken = false;
        handler.removeCallbacksAndMessages(null);

        olaClient.setAuthCallbackRef(authCallbackRef);

        // The new access token and the client's auth token are stored in the session before
        // subclasses are notified.
        sessionInfo.setAccessToken(token.getAccessToken());
        sessionInfo.setEncryptedUserId(olaClient.getAuthToken());
        handler.post(this::onSessionRestored);
    }

    @Override
    public void onAuthError(AuthError error) {
        EventTagger.trackLaunchEvent("inside_token_failiure", "");
        // One retry is allowed for network errors and timeouts
        if (awaitingToken
                && (error.getErrorCode() == 2 || error.getErrorCode() == 10)
                && retryCount < 1) {
            // A retry rearms the timeout but leaves the progress dialog showing and awaitingToken
            // set. Example: a first code 10 error with retryCount 0 retries and sets the count to
            // 1; a second one falls through to the failure path.
            if (!isFinishing()) {
                olaClient.clearAuthListener();
                handler.postDelayed(tokenTimeoutTask, 10000);
                retryCount++;
            }
            return;
        }

        // Final failure, which covers any other code or an exhausted retry. It performs the same
        // cleanup as success, tags the code with the activity class name, then posts onSessionLost
        // for subclasses.
        hideProgress();
        awaitingToken = false;
        handler.removeCallbacksAndMessages(null);
        olaClient.setAuthCallbackRef(authCallbackRef);
        sessionInfo.setEncryptedUserId(olaClient.getAuthToken());
        EventTagger.trackAuthTokenRequestFailed(String.valueOf(error.getErrorCode()), getClass().getSimpleName());
        handler.post(this::onSessionLost);
    }

    /**
     * Reference-counted: each call increments the count, and the dialog is shown only if not
     * already visible. Exceptions while showing are caught and tagged as an event.
     */
    public void showProgress() {
        try {
            if (!isFinishing()) {
                progressCount++;
                if (progressDialog != null && !progressDialog.isShowing() && progressCount > 0) {
                    progressDialog.show();
                }
            }
        } catch (Exception e) {
            sessionInfo.tagFirebaseEvent("bad_window_exception", new Bundle());
        }
    }

    /**
     * Example: two showProgress calls give a count of 2. The first hideProgress leaves 1 and the
     * dialog stays; the second reaches 0 and dismisses it. An extra call drops to -1 and is
     * clamped back to 0.
     */
    public void hideProgress() {
        progressCount--;
        if (progressDialog != null && progressDialog.isShowing() && progressCount <= 0) {
            progressDialog.dismiss();
        }
        if (progressCount < 0) {
            progressCount = 0;
        }
    }

    public boolean isAwaitingToken() {
        return awaitingToken;
    }

    /**
     * Guarded because updateViewModel is only created outside the cabs app.
     */
    protected void checkAppUpdate() {
        if (!sessionInfo.isThisCabsApp()) {
            updateViewModel.checkForUpdate(this);
        }
    }
}
