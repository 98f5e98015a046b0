/*
 * Runs the launch screen. On a first launch it shows a welcome screen with a phone login button
 * and region-specific legal links. For a returning user it checks Google Play services, location
 * permissions and settings, and network state, then decides whether to open the home screen.
 * onStart sets isReady from Play services availability and calls resumeFlow, which runs
 * checkLoginFlow; LocationSettings reports back through onLocationEnabled, onLocationDisabled,
 * onSettingsFailed or onResolutionRequired. Network changes arrive through EventBus, registered in
 * onResume and unregistered in onPause, and rerun continueWithLocation. On Android S and later the
 * system splash stays up while canProceed is true, and updateProceedState clears it once the
 * welcome animation runs, an error is shown or the screen hands off.
 */
package com.lorvinor.customer.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.app.Sherlock;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.ConfigFetcher;
import com.lorvinor.customer.model.ConnectivityChangedEvent;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.permission.GpsPrimerDialog;
import com.lorvinor.customer.permission.PermissionController;
import com.lorvinor.customer.permission.PrimerDismissListener;

import androidx.core.splashscreen.SplashScreen;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONObject;

import yoda.analytics.FireBaseAnalytics;
import com.lorvinor.customer.analytics.BranchEventLogger;
import com.lorvinor.customer.analytics.AppLaunchAnalytics;

import yoda.ui.login.UnderlinedUrlSpan;

import com.lorvinor.customer.utils.StartupTracer;
import com.lorvinor.customer.utils.DeepLinkHandler;
import com.lorvinor.customer.utils.FingerprintUtil;

import yoda.utils.GoogleUtils;
import yoda.utils.SimUtils;
import com.lorvinor.customer.utils.StringUtils;

import yoda.location.LocationSettings;
import yoda.rearch.core.HomeActivityResolver;
import yoda.rearch.core.BookingRepository;
import yoda.utils.CountryCode;
import yoda.nogps.FlowType;

import yoda.analytics.Analytics;
import de.greenrobot.event.EventBus;
import io.branch.referral.BranchUniversalObject;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.util.ContentMetadata;
import quanolor.clicklistener.DebounceClickListener;
import com.lorvinor.connect.push.ConnectPushManager;
import yoda.location.LocationAnalyticsHelper;
import yoda.login.ReCaptchaManager;
import com.lorvinor.customer.utils.TraceEventBuilder;
import com.lorvinor.customer.utils.TraceLogger;
import yoda.nogps.NoGpsSession;

public class SplashActivity extends BaseActivity implements View.OnClickListener, LocationSettings.SettingsCallbacks, PrimerDismissListener {

    /**
     * Request code passed to the Play services error dialog; onActivityResult accepts it but takes
     * no action on it.
     */
    public static final int GOOGLE_PLAY_SERVICE_ERROR_DIALOG_REQUEST = 1001;
    /**
     * Main-thread handler whose pending callbacks and messages are all cleared in onStop.
     */
    private Handler handler = new Handler();
    private CustomerSession userSession;
    /**
     * Set in onStart from Google Play availability; while false, onResume, onPause and onStop skip
     * their EventBus and session work.
     */
    boolean isReady = false;
    /**
     * Read once in onCreate from the launch extra; when true, proceedToHome returns RESULT_OK to
     * the caller instead of opening the home screen.
     */
    private boolean isUpiPayment;
    private LinearLayout noNetworkLayout;


    private FusedLocationProviderClient fusedLocationClient;
    private LocationSettings locationSettings;
    private Location lastLocation;
    private AppCompatTextView continueWithPhoneView;
    private AppCompatTextView termsConditionsView;
    private AppLaunchAnalytics splashTracker;
    private String countryCode;
    /**
     * Set only on Android S and later, so it stays null on older devices and must only be used
     * behind the same version check.
     */
    private SplashScreen branchLauncher;

    private View splashView;
    private ViewStub splashViewStub;
    private ImageView olaLogoView;
    private Guideline startGuideline;
    private TextView introTextView;
    private View welcomeImageLayout;
    private Group welcomeGroup;
    private OlaApp app;
    private AppComponent appComponent;
    /**
     * Backs the keep-on-screen condition of the system splash, so it starts true to hold the
     * splash and is only ever flipped to false.
     */
    private boolean canProceed = true;
    private TextView noInternetText;


    private void initRecaptcha() {
        ReCaptchaManager.Companion.init(getApplication(), getString(R.string.recaptcha_api_key));
    }

    /**
     * Looks up a DialogFragment by its tag; returns false both when no fragment has that tag and
     * when it exists but is not showing.
     */
    private boolean isDialogVisible(String dialogTag) {
        DialogFragment fragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(dialogTag);
        return fragment != null && fragment.isVisible();
    }

    /**
     * finish() is called before the process is killed so the activity is closed first; no code
     * after this call runs.
     */
    private void exitApp() {
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void animateLogoIn() {
        // The welcome views start hidden, so they must be made visible before the animators move
        // and fade them.
        welcomeGroup.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) continueWithPhoneView.getLayoutParams();
        int bottomMargin = (int) getBaseContext().getResources().getDimension(R.dimen.margin_16);
        marginLayoutParams.setMargins(marginLayoutParams.leftMargin, marginLayoutParams.topMargin, marginLayoutParams.rightMargin, bottomMargin);
        continueWithPhoneView.setLayoutParams(marginLayoutParams);

        // Moves the logo so its left edge lands margin_4 to the left of the start guideline, and
        // lifts it by margin_36. Example: with the logo's left at 300px, the guideline at 48px and
        // margin_4 at 8px, translationX is -300 - 8 + 48 = -260. The logo then sits at 40px.
        int margin4 = getResources().getDimensionPixelSize(R.dimen.margin_4);
        PropertyValuesHolder viewTransXLogo = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, -olaLogoView.getLeft() - margin4 + startGuideline.getLeft());
        PropertyValuesHolder viewTransYLogo = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -getResources().getDimensionPixelSize(R.dimen.margin_36));
        final ObjectAnimator viewAnimatorLogo = ObjectAnimator.ofPropertyValuesHolder(olaLogoView, viewTransXLogo, viewTransYLogo);
        // The welcome image, intro text, button and terms text share these holders: each slides up
        // from a margin_40 offset to its laid-out place while fading from 0.2 to full opacity.
        PropertyValuesHolder viewTransYWelcomeImage = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, getResources().getDimensionPixelSize(R.dimen.margin_40), 0);
        PropertyValuesHolder viewAlphaOthers = PropertyValuesHolder.ofFloat(View.ALPHA, .2f, 1f);
        final ObjectAnimator viewAnimatorWelcome = ObjectAnimator.ofPropertyValuesHolder(welcomeImageLayout, viewTransYWelcomeImage, viewAlphaOthers);
        final ObjectAnimator viewAnimatorIntro = ObjectAnimator.ofPropertyValuesHolder(introTextView, viewTransYWelcomeImage, viewAlphaOthers);
        final ObjectAnimator viewAnimatorContinueBtn = ObjectAnimator.ofPropertyValuesHolder(continueWithPhoneView, viewTransYWelcomeImage, viewAlphaOthers);
        final ObjectAnimator viewAnimatorTema = ObjectAnimator.ofPropertyValuesHolder(termsConditionsView, viewTransYWelcomeImage, viewAlphaOthers);

        // All five animators run together over 200 ms. The launch trace started in onCreate for
        // first launches is stopped here.
        AnimatorSet animationSet = new AnimatorSet();
        animationSet.playTogether(viewAnimatorLogo, viewAnimatorWelcome, viewAnimatorIntro, viewAnimatorContinueBtn, viewAnimatorTema);
        animationSet.setDuration(200);
        animationSet.start();
        StartupTracer.INSTANCE.stop("app_launch_login");

        // Releases the system splash on Android S and later, now that the welcome screen is on
        // show.
        updateProceedState();
    }

    private void onContinueClicked(View view) {
        onClick(view);
    }

    /**
     * Used as the keep-on-screen condition; the splash library calls it repeatedly, so it must
     * stay cheap.
     */
    private boolean isProceedAllowed() {
        return canProceed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The androidx splash screen must be installed before super.onCreate, which is why this
        // check comes first and the keep condition is set only after it.
        if (StringUtils.isAtLeastS()) {
            branchLauncher = SplashScreen.installSplashScreen(this);
        }
        super.onCreate(savedInstanceState);
        // Runs right after super.onCreate so a rejected install exits before any views or services
        // are set up.
        checkTamperedPath();
        OLog.info("onCreate");
        if (StringUtils.isAtLeastS()) {
            branchLauncher.setKeepOnScreenCondition(this::isProceedAllowed);
        } else {
            // Before Android S there is no system splash to hold, so a splash theme without a logo
            // is applied instead.
            setTheme(R.style.AppTheme_Splash_NoLogo);
        }
        setContentView(R.layout.activity_splash);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = this.getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        locationSettings = new LocationSettings(this, this);
        // getSimCountryCode must not return null here, since toUpperCase is called on it directly.
        // The upper-case result is what showCountry and applyTermsText compare against.
        countryCode = SimUtils.getSimCountryCode().toUpperCase();
        noNetworkLayout = findViewById(R.id.view_no_network_state);
        noInternetText = findViewById(R.id.no_internet_txt);
        app = (OlaApp) getApplication();
        appComponent = app.getAppComponent();
        userSession = appComponent.getAppConfig();
        Sherlock.attach(this);

        splashTracker = new AppLaunchAnalytics(appComponent.getDataManager());

        if (getIntent() != null) {
            isUpiPayment = getIntent().getBooleanExtra("upi_payment", false);
        }

        // The welcome views, reCAPTCHA and country text are only set up for users who have not
        // logged in before. Views such as introTextView and termsConditionsView stay null for
        // returning users.
        if (!userSession.isPreviouslyLoggedIn()) {
            StartupTracer.INSTANCE.start("app_launch_login");
            initRecaptcha();
            initViews();
            showCountry();
        }
        userSession.rearchSessionData.setAppLaunchState(true);
        userSession.rearchSessionData.setAppLaunchTime(System.currentTimeMillis());
        splashTracker.trackAppOpened(userSession.getPushNotificationData());
        splashTracker.trackInstallAndLaunch(getApplicationContext());
        // These launch-state writes and tracking calls run for every launch, logged in or not.
        userSession.setGreenStripIndex(0);
    }

    /**
     * Called on the main thread for each posted ConnectivityChangedEvent. The flow reruns even on
     * disconnect, because continueWithLocation handles the offline case itself.
     */
    public void onEventMainThread(ConnectivityChangedEvent event) {
        // appComponent is assigned in onCreate, so this guards against an event arriving before it
        // is set.
        if (appComponent != null) {
            continueWithLocation();
        }
        if (!event.isConnected()) {
            splashTracker.trackNetworkNotFound();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls, as in proceedToHome and initBranch,
        // read the new launch data.
        setIntent(intent);
        Log.d("BranchSDK_Tester", "Splash activity :" + intent.toString());
        // A new Branch session is started only when the intent asks for it with a true value; the
        // result is just logged by logBranchResult.
        if (intent.hasExtra("branch_force_new_session") && intent.getBooleanExtra("branch_force_new_session", false)) {
            Branch.sessionBuilder(this).withCallback((Branch.BranchReferralInitListener) SplashActivity::logBranchResult).reInit();
        }
    }

    /**
     * Logs the error message when there is one, otherwise the referring parameters; it logs
     * nothing when both are null.
     */
    private static void logBranchResult(JSONObject referringParams, BranchError error) {
        if (error != null) {
            Log.d("BranchSDK_Tester", error.getMessage());
        } else if (referringParams != null) {
            Log.d("BranchSDK_Tester", referringParams.toString());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!isReady) {
            return;
        }
        // Registration in onResume only happens when isReady is true, so this check avoids
        // unregistering a subscriber that was never added.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        splashTracker.flushSherlockEvents();
        // Marks configuration as not loaded so it is loaded again when the screen comes back.
        userSession.setConfigurationLoaded(false);
    }

    @Override
    protected void onResume() {

        super.onResume();
        OLog.info("onResume");
        if (!isReady) {
            return;
        }

        // isReady is set in onStart, which runs before onResume, so Play services availability is
        // known here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Starts the location and login check, then asks the session to handle push registration.
     */
    private void checkLoginFlow() {
        checkLocationPermissionAndLogin();
        appComponent.getDataManager().getSession().handleGcmRegistration();
    }

    private void showCountry() {
        // Only when the SIM country is known and maps to a non-empty text does the intro text
        // change; otherwise the layout default stays.
        if (StringUtils.isNotEmpty(countryCode)) {
            String country = SimUtils.getCountryByOfferText(countryCode);
            if (StringUtils.isNotEmpty(country)) {
                introTextView.setText(country);
            }
        }
    }

    private void setNoNetworkVisibility(int visibility) {
        noNetworkLayout.setVisibility(visibility);
    }

    /**
     * An empty or null message hides the no-network banner; any other text is shown in it. The
     * banner is also used for the location-settings message.
     */
    private void showNoNetworkMessage(String error) {
        if (TextUtils.isEmpty(error)) {
            setNoNetworkVisibility(View.GONE);
        } else {//Show No network
            noInternetText.setText(error);
            setNoNetworkVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Branch is started on every onStart, not just in onCreate, so returning to the screen
        // starts the session again.
        initBranch();
        // isReady must be set before resumeFlow, which branches on it, and before onResume, which
        // reads it.
        isReady = GoogleUtils.isGooglePlayAvailable();
        splashTracker.startLaunchTiming();
        resumeFlow();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isReady) {
            return;
        }
        // Clears all pending callbacks and messages on the handler so none run after the screen
        // stops.
        handler.removeCallbacksAndMessages(null);
        userSession.setConfigurationLoaded(false);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        OLog.warn("startActivityForResult called with - " + intent);
        // Null intents are ignored
        if (intent != null) {
            super.startActivityForResult(intent, requestCode);
        }
    }

    private void showPlayServicesError() {
        PlayServicesErrorFragment play = new PlayServicesErrorFragment();
        Bundle errorCode = new Bundle();
        // The Play services status code is passed in the arguments so the fragment can rebuild its
        // dialog after being recreated.
        errorCode.putInt("dialog_error", GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this));
        play.setArguments(errorCode);
        play.show(getSupportFragmentManager(), "errordialog");
    }

    @Override
    public void onClick(View v) {
        // The intent is built before the id check, but it is only started for the continue button.
        Intent intent = new Intent(this, VerifyMobileNoActivity.class);
        switch (v.getId()) {

            case R.id.continue_with_phone_number: {
                // Without network the tap does nothing. With network it logs the click and opens
                // phone verification for request code 1231, which onActivityResult handles.
                if (StringUtils.isNetworkAvailable(this)) {

                    Analytics.trackEvent("book_ride_click", FingerprintUtil.getFingerprintData());
                    BranchEventLogger.INSTANCE.logEvent("continue_phone_click");
                    FireBaseAnalytics.logEvent("continue_phone_click");

                    intent.putExtra("arg_login_mode", "phone");
                    startActivityForResult(intent, 1231);
                    overridePendingTransition(R.anim.noanimation, R.anim.noanimation);
                }
                break;
            }

            default: {
                OLog.warn("Click on unknown view");
            }
        }
    }

    private void checkLocationPermissionAndLogin() {
        // The settings check runs only when all four hold: the user logged in before, every
        // location permission is granted, the mandatory permissions are granted, and the no-GPS
        // flow type is DEFAULT. Its result comes back through the LocationSettings callbacks; in
        // any other case the flow goes straight on.
        if (appComponent.getAppConfig().isPreviouslyLoggedIn() && PermissionController.checkAppAllLocationPermission() && PermissionController.INSTANCE.hasAppMandatoryPermissions() && NoGpsSession.INSTANCE.getFlowType() == FlowType.DEFAULT) {
            locationSettings.checkLocationSettings(true);
        } else {
            continueWithLocation();
        }
    }

    private void continueWithLocation() {
        CustomerSession session = appComponent.getAppConfig();
        // Location status is set to true on every path, before the network check.
        session.setLocationStatus(true);
        // With network, a returning user goes home and a new user starts the app_config fetch with
        // the banner hidden. Without network, a returning user still goes home, a new user sees
        // the no-internet message, and both cases are tracked as an offline launch.
        if (StringUtils.isNetworkAvailable(this)) {
            OLog.info("Previously LoggedIn " + session.isPreviouslyLoggedIn());
            if (session.isPreviouslyLoggedIn()) {
                session.setConfigurationLoaded(false);
                proceedToHome();
            } else {
                String[] apiList = new String[1];
                apiList[0] = "app_config";
                ConfigFetcher.getInstance(getApplicationContext()).fetch(apiList);
                setNoNetworkVisibility(View.GONE);
            }
        } else {
            if (session.isPreviouslyLoggedIn()) {
                proceedToHome();
            } else {
                showNoNetworkMessage(getString(R.string.no_internet));
            }
            splashTracker.trackNoNetworkLaunch();
        }
    }

    /**
     * Called when the Play services error dialog is dismissed. It records location as off and
     * closes the screen without going home.
     */
    private void cancelLocationFlow() {
        userSession.setLocationStatus(false);
        splashTracker.trackLocationOff();
        finish();
    }

    /**
     * Counts '.' characters but stops scanning once the count passes 3, so the result is never
     * above 4. Example: for a path whose package part reads a.b.c.d.e, counting stops after the
     * fourth dot and returns 4.
     */
    private int countDots(String path) {
        int dots = 0;
        for (int i = 0; i < path.length(); i++) {
            if (dots > 3) {
                break;
            }
            if (path.charAt(i) == '.') {
                dots++;
            }
        }
        return dots;
    }

    // Exits when the app's files directory path looks like a cloned or relocated install
    private void checkTamperedPath() {
        String path = getFilesDir().getPath();
        // Either check alone is enough to exit: the path containing that digit string, or having
        // more than three dots.
        if (path.contains("999")) {
            exitApp();
        } else {
            if (countDots(path) > 3) {
                exitApp();
            }
        }
    }

    private boolean isGooglePlayAvailable() {
        return GoogleUtils.isGooglePlayAvailable();
    }

    private void initViews() {
        splashViewStub = findViewById(R.id.splashVS);
        // The welcome layout lives in a ViewStub and is inflated only here. This method must run
        // once, since a stub cannot be inflated a second time.
        splashView = splashViewStub.inflate();
        olaLogoView = splashView.findViewById(R.id.ola_imageView);
        ViewGroup.MarginLayoutParams surfaceViewLP = (ConstraintLayout.LayoutParams) olaLogoView.getLayoutParams();
        // Resets the logo to only a top margin of ola_logo_margin_top, which is where
        // animateLogoIn starts from.
        surfaceViewLP.setMargins(0, (int) getResources().getDimension(R.dimen.ola_logo_margin_top), 0, 0);
        olaLogoView.setLayoutParams(surfaceViewLP);
        startGuideline = splashView.findViewById(R.id.start_guideline);
        termsConditionsView = splashView.findViewById(R.id.terms_conditions);
        continueWithPhoneView = splashView.findViewById(R.id.continue_with_phone_number);
        // A debounced listener guards the button, so rapid taps do not open phone verification
        // more than once.
        continueWithPhoneView.setOnClickListener(new DebounceClickListener() {
            @Override
            public void deBounceOnClick(View v) {
                onContinueClicked(v);
            }
        });

        introTextView = splashView.findViewById(R.id.ola_intro_text);
        welcomeImageLayout = splashView.findViewById(R.id.welcome_image_layout);
        welcomeGroup = splashView.findViewById(R.id.welcome_group);

        // The logo animation is posted with a delay so it runs after layout, when the getLeft
        // values it uses are known.
        scheduleLogoAnimation();
        // Default links are applied at once with null. The observer then applies links from the
        // configuration whenever it arrives or changes, while the activity is active.
        applyTermsText(null);
        BookingRepository.getInstance().getConfigurationLive().observe(this, this::applyTermsText);
    }

    private void scheduleLogoAnimation() {
        olaLogoView.postDelayed(this::animateLogoIn, 200);
    }

    /**
     * When Play services are missing, the splash is released first so the error dialog can be
     * seen.
     */
    private void resumeFlow() {
        if (isReady) {
            checkLoginFlow();
        } else {
            updateProceedState();
            showPlayServicesError();
        }
    }

    @TargetApi(Build.VERSION_CODES.S)
    private void updateProceedState() {
        // Before Android S the field has no reader, since no keep-on-screen condition was set.
        if (StringUtils.isAtLeastS()) {
            canProceed = false;
        }
    }

    @Override
    public void onSettingsFailed() {
        // Each location callback emits a trace event on entry and logs its own run time, measured
        // between start and end.
        new TraceEventBuilder(SplashActivity.class.getSimpleName(), "onLocationError").emit();
        long start = System.currentTimeMillis();
        long end;

        splashTracker.trackLocationOff();
        // The location-settings message reuses the no-network banner, and the splash is released
        // so it is visible.
        showNoNetworkMessage(getString(R.string.location_setting_dialog_desc));
        updateProceedState();
        // Goes home without location only when StringUtils allows it; otherwise the screen stays
        // with the message shown.
        if (StringUtils.canProceedWithoutLocation()) {
            proceedToHome();
        }

        end = System.currentTimeMillis();
        TraceLogger.logDuration("SplashActivity", "onLocationError", end - start, "void");
    }

    @Override
    public void onPrimerDismissed() {
        checkLocationPermissionAndLogin();
    }

    @Override
    public void onResolutionRequired() {
        new TraceEventBuilder(SplashActivity.class.getSimpleName(), "onLocationDialogShown").emit();
        long start = System.currentTimeMillis();
        long end;

        // Only tracks that the resolution dialog was shown; the flow goes on once its result
        // arrives in onActivityResult under request code 2.
        splashTracker.trackSimpleEvent("location_off_screen_shown");
        splashTracker.trackLocationOff();
        end = System.currentTimeMillis();
        TraceLogger.logDuration("SplashActivity", "onLocationDialogShown", end - start, "void");
    }

    @Override
    public void onLocationDisabled(boolean isUserInitiated) {
        TraceEventBuilder __builder = new TraceEventBuilder(SplashActivity.class.getSimpleName(), "onLocationDisabled");
        __builder.putBoolean("withUserIntervention", isUserInitiated);
        __builder.emit();
        long start = System.currentTimeMillis();
        long end;

        // The primer is shown only when the user turned location off and it is not already on
        // screen, which stops a duplicate. Every other case is only logged for analytics.
        boolean gpsDialogVisible = isDialogVisible("GPSPrimerDialog");
        if (isUserInitiated && !gpsDialogVisible) {
            splashTracker.trackLocationAccessPopup(false);
            new GpsPrimerDialog().showDialog(getSupportFragmentManager());
            splashTracker.trackSimpleEvent("location_off_cancel_clicked");
        } else {
            LocationAnalyticsHelper.trackLocationDisabled(isUserInitiated, gpsDialogVisible, SplashActivity.class.getSimpleName());
        }
        updateProceedState();
        end = System.currentTimeMillis();
        TraceLogger.logDuration("SplashActivity", "onLocationDisabled", end - start, "void");
    }

    @Override
    public void onLocationEnabled(boolean isUserInitiated) {
        TraceEventBuilder __builder = new TraceEventBuilder(SplashActivity.class.getSimpleName(), "onLocationEnabled");
        __builder.putBoolean("withUserIntervention", isUserInitiated);
        __builder.emit();
        long start = System.currentTimeMillis();
        long end;

        // Captured before continueWithLocation runs, so the async location callback reports the
        // login state at the time of this call.
        final boolean previouslyLoggedIn = userSession.isPreviouslyLoggedIn();
        // The last location arrives asynchronously and may be null. The callback can run after
        // continueWithLocation has already moved on or finished the activity, and it only records
        // analytics.
        fusedLocationClient.getLastLocation().addOnSuccessListener(location -> {
            lastLocation = location;
            splashTracker.trackGpsLocationFetched(previouslyLoggedIn, lastLocation);
        });
        // Both primer dialogs are closed before the flow goes on, since location is now on.
        dismissDialog("PermissionPrimerDialog");
        dismissDialog("GPSPrimerDialog");
        continueWithLocation();
        setNoNetworkVisibility(View.GONE);
        if (isUserInitiated) {
            splashTracker.trackLocationAccessPopup(true);
            splashTracker.trackSimpleEvent("location_off_ok_clicked");
        }
        end = System.currentTimeMillis();
        TraceLogger.logDuration("SplashActivity", "onLocationEnabled", end - start, "void");
    }

    /**
     * Dismisses the dialog only if a fragment with the tag exists and is visible; otherwise it
     * does nothing.
     */
    private void dismissDialog(String dialogTag) {
        DialogFragment permissionDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(dialogTag);
        if (permissionDialog != null && permissionDialog.isVisible()) {
            permissionDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        TraceEventBuilder __builder = new TraceEventBuilder(SplashActivity.class.getSimpleName(), "onActivityResult");
        __builder.putInt("requestCode", requestCode);
        __builder.putInt("resultCode", resultCode);
        __builder.putObject("intent", intent);
        __builder.emit();
        long start = System.currentTimeMillis();
        long end;

        switch (requestCode) {
            // A successful return from phone verification goes home; before that, the session
            // instance is cleared when Play services are not available. Any other result code
            // leaves the user on the welcome screen.
            case 1231:
                if (resultCode == RESULT_OK) {
                    if (!isGooglePlayAvailable()) {
                        userSession.clearSessionInstance();
                    }
                    proceedToHome();
                }
                break;
            case 2:
                // Hands the settings resolution result back to LocationSettings, which then calls
                // onLocationEnabled or onLocationDisabled.
                locationSettings.setActivityResult(intent, resultCode);
                break;
            case GOOGLE_PLAY_SERVICE_ERROR_DIALOG_REQUEST:
                break;
            default:
                OLog.warn("Unknown request code : %s", requestCode);
                break;

        }
        // A null result intent is swapped for an empty one, so super.onActivityResult always gets
        // a non-null intent.
        if (intent == null) {
            OLog.warn("Intent is null for request code: " + requestCode);
            intent = new Intent();
        }
        super.onActivityResult(requestCode, resultCode, intent);
        end = System.currentTimeMillis();
        TraceLogger.logDuration("SplashActivity", "onActivityResult", end - start, "void");
    }

    /**
     * Shows the Play services error dialog for the code stored under dialog_error. It must be
     * added by a SplashActivity, since onDismiss casts the host to that class.
     */
    public static class PlayServicesErrorFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int errorCode = getArguments().getInt("dialog_error");
            OLog.warn("GoogleApi getErrorDialog called with errorCode - " + errorCode);
            Dialog errDialog = GoogleApiAvailability.getInstance().getErrorDialog(getActivity(),
                    errorCode,
                    GOOGLE_PLAY_SERVICE_ERROR_DIALOG_REQUEST);
            // Not cancelable, so tapping outside or pressing back does not close it; it leaves
            // through its own buttons, and onDismiss then ends the flow.
            errDialog.setCancelable(false);
            return errDialog;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // The isAdded check keeps the cast and callback from running once the fragment is
            // detached from its activity.
            if (isAdded()) {
                ((SplashActivity) getActivity()).cancelLocationFlow();
            }
        }
    }

    /**
     * Builds the terms line as one string with clickable spans over the terms and privacy labels,
     * plus a cookies label for GB. Links come from the configuration when termsLinks is non-null,
     * otherwise from region-specific resources. Each label must appear in termsText, since indexOf
     * would return -1 and give a negative span start.
     */
    private void applyTermsText(ConfigurationResponse termsLinks) {

        String termsText = getString(R.string.ola_t_and_c_link_hint);

        CountryCode REGION_UK = CountryCode.GB;

        if (REGION_UK.name().equalsIgnoreCase(countryCode)) {
            termsText = getString(R.string.ola_t_and_c_link_hint_uk);
        }
        termsConditionsView.setText(termsText);
        SpannableString spannableString = new SpannableString(termsText);
        // indexOf of the text within itself is 0, so the grey color covers the whole string before
        // the link spans are added over parts of it.
        spannableString.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(getBaseContext(), R.color.sub_text_grey)), termsText.indexOf(termsText), termsText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        String text1 = getString(R.string.t_and_c_text);
        String text2 = getString(R.string.privacy_policy_text);
        String text1_link = getString(R.string.ola_t_and_c_link_text);
        String text2_link = getString(R.string.privacy_policy_link);
        // Configuration links take priority. The GB, AU and NZ branches below only choose resource
        // links when termsLinks is null, although GB always swaps in its own label texts.
        if (termsLinks != null) {
            text1_link = termsLinks.termsOfServiceUrl;
            text2_link = termsLinks.privacyPolicyUrl;
        }
        if (REGION_UK.name().equalsIgnoreCase(countryCode)) {
            text1 = getString(R.string.t_and_c_uk_text);
            text2 = getString(R.string.privacy_policy_uk_text);
            String text3 = getString(R.string.cookies_uk_text);
            String text3_link = getString(R.string.cookies_uk_link);

            if (termsLinks == null) {
                text1_link = getString(R.string.t_and_c_uk_link);
                text2_link = getString(R.string.privacy_policy_uk_link);
                text3_link = getString(R.string.cookies_uk_link);
            } else {
                text3_link = termsLinks.cookiePolicyUrl;
            }

            int start3 = termsText.indexOf(text3);
            int end3 = start3 + text3.length();
            UnderlinedUrlSpan clickableLinkSpan = new UnderlinedUrlSpan(text3_link, getBaseContext());
            spannableString.setSpan(clickableLinkSpan, start3, end3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            clickableLinkSpan.setClickListener(new UnderlinedUrlSpan.OnLinkClickListener() {
                @Override
                public void onLinkClicked() {
                    trackTermsClick();
                }
            });

        } else if (CountryCode.AU.name().equalsIgnoreCase(countryCode)) {
            if (termsLinks == null) {
                text1_link = getString(R.string.ola_t_and_c_aus_link);
                text2_link = getString(R.string.privacy_policy_aus_link);
            }
        } else if (CountryCode.NZ.name().equalsIgnoreCase(countryCode)) {
            if (termsLinks == null) {
                text1_link = getString(R.string.ola_t_and_c_nz_link);
                text2_link = getString(R.string.privacy_policy_nz_link);
            }
        }

        // Span ranges run from each label's first match in termsText to that start plus the label
        // length, with exclusive ends so typed text does not extend them.
        int start1 = termsText.indexOf(text1);
        int end1 = start1 + text1.length();
        int start2 = termsText.indexOf(text2);
        int end2 = start2 + text2.length();
        UnderlinedUrlSpan clickableLinkSpan1 = new UnderlinedUrlSpan(text1_link, getBaseContext());
        spannableString.setSpan(clickableLinkSpan1, start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        clickableLinkSpan1.setClickListener(new UnderlinedUrlSpan.OnLinkClickListener() {
            @Override
            public void onLinkClicked() {
                trackTermsClick();
            }
        });

        UnderlinedUrlSpan clickableLinkSpan2 = new UnderlinedUrlSpan(text2_link, getBaseContext());
        spannableString.setSpan(clickableLinkSpan2, start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        clickableLinkSpan2.setClickListener(new UnderlinedUrlSpan.OnLinkClickListener() {
            @Override
            public void onLinkClicked() {
                trackTermsClick();
            }
        });


        termsConditionsView.setText(spannableString);
        // LinkMovementMethod is needed for the clickable spans to receive taps; setting the text
        // alone leaves the links inert.
        termsConditionsView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * One terms tap logs three events: two through Firebase, with different names, and one through
     * Analytics with the legacy fingerprint.
     */
    private void trackTermsClick() {
        FireBaseAnalytics.logEvent("terms_conditions_click");
        Analytics.trackEvent("Terms_Conditions_click", FingerprintUtil.buildLegacyFingerprint());
        FireBaseAnalytics.logEvent("Terms_Conditions_click");
    }

    private void initBranch() {
        Branch.BranchUniversalReferralInitListener branchSessionCallback = new Branch.BranchUniversalReferralInitListener() {
            @Override
            public void onInitFinished(BranchUniversalObject branchLinkData, LinkProperties branchRequest, BranchError error) {
                // A deep link is opened only when init succeeds, link data and its custom metadata
                // exist, and the $android_url entry is non-empty. Each other outcome is reported
                // as a failure with its reason, except null link data, which is only logged.
                if (error != null) {
                    AppLaunchAnalytics.branchInitCallback("failure", error.getMessage(), "");
                    OLog.debug("BranchSDK_Tester :  branch init failed _ 1. Caused by  : " + error.getMessage());
                } else {
                    OLog.debug("BranchSDK_Tester :  branch init complete! _ 1 : " + branchLinkData);
                    if (branchLinkData != null) {
                        ContentMetadata metadata = branchLinkData.getContentMetadata();
                        OLog.debug("BranchSDK_Tester :  metadata _1 : " + (metadata != null ? metadata.convertToJson() : " null"));
                        if (metadata != null && metadata.getCustomMetadata() != null) {
                            String deepLinkUrl = (String) metadata.getCustomMetadata().get("$android_url");
                            if (StringUtils.isNotEmpty(deepLinkUrl)) {
                                AppLaunchAnalytics.branchInitCallback("success", "", deepLinkUrl);
                                DeepLinkHandler.handleDeepLinkString(getBaseContext(), deepLinkUrl);
                            } else {
                                AppLaunchAnalytics.branchInitCallback("failure", "Deeplink url empty", "");
                                OLog.debug("BranchSDK_Tester :  deepLink is empty");
                            }
                        } else {
                            AppLaunchAnalytics.branchInitCallback("failure", "CUSTOM METADATA null", "");
                        }
                    }

                }
            }
        };
        // The session is started with the current intent's data, so a link that launched the
        // activity is matched to this session.
        Branch.sessionBuilder(this).withCallback(branchSessionCallback).withData(getIntent().getData()).init();
    }

    public void proceedToHome() {
        splashTracker.trackAccessibility(getBaseContext());

        // The home screen class is chosen at runtime. The extras mark this as a normal launch
        // coming from the splash.
        Intent intent = new Intent(this, HomeActivityResolver.getHomeActivityClass(this));
        intent.putExtra("isNormal", true);
        intent.putExtra("is_from_splash", true);
        Intent intentFromPush = getIntent();
        boolean isPushLaunch = intentFromPush.getBooleanExtra("PUSH_MESSAGE", false);
        // For a push launch, FILL_IN_DATA lets the launch intent's data replace any data already
        // on the home intent, and the push's request id is reported as opened.
        if (isPushLaunch) {
            OLog.debug("Landing page " + getIntent().getStringExtra("PUSH_LANDING"));
            String requestId = intentFromPush.getStringExtra("requestId");
            intent.fillIn(getIntent(), Intent.FILL_IN_DATA);
            ConnectPushManager.getInstance().trackOpened(requestId);
        }
        // A UPI payment launch only sets RESULT_OK for its caller and never opens the home screen.
        if (isUpiPayment) {
            setResult(RESULT_OK);
        } else {
            startActivity(intent);
            // The fade-out exit animation is used only above API 24; otherwise no exit animation
            // plays.
            overridePendingTransition(0, Build.VERSION.SDK_INT > 24 ? R.anim.fade_out : 0);
        }
        // Both paths release the splash and finish, so the user cannot go back to this screen.
        updateProceedState();
        finish();
    }

}
