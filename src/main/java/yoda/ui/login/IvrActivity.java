/*
 * Runs an IVR verification step of login: it asks the server to start the call, then polls for the
 * outcome until success, failure or a timeout. onCreate may first fetch a captcha token,
 * triggerIvr sends the request, and its success callback records the start time and begins
 * polling. Each poll result either opens a reactivation or blocked-account screen, plays a success
 * animation and stores the session, shows an error, or schedules another poll on the main-thread
 * handler. The start time is the shared state: it survives recreation through the saved bundle,
 * drives the timeout and decides whether onCreate triggers a new call.
 */
package yoda.ui.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ixtatix.network.ResponseCallback;
import com.ixtatix.network.ResponseListener;
import com.lorvinor.connect.utils.Utils;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.auth.impl.AuthManagerImpl;
import com.lorvinor.customer.cabinfo.FavouritesManager;
import com.lorvinor.customer.model.AuthTokenSession;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.permission.PermissionController;
import com.lorvinor.customer.ui.AccountBlockedActivity;
import com.lorvinor.customer.ui.AccountReactivateActivity;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

import yoda.analytics.Analytics;
import yoda.login.ReCaptchaManager;
import yoda.rearch.payment.BaseAnalyticsParams;
import yoda.ui.login.model.IvrPollResponse;
import yoda.utils.ObjectsUtils;

public class IvrActivity extends AppCompatActivity {

    private UserProfile userInfo;
    private IvrApi ivrApi;

    /**
     * Read from the launching intent in onCreate; verificationId and authKey go into every poll,
     * and dialingCode and verificationId go into the trigger request.
     */
    private String verificationId, dialingCode, authKey;

    private Handler handler;

    /**
     * pollOnResume becomes true once a start time exists, so onResume can restart polling after
     * onPause cancels it; responseReceived becomes true on a SUCCESS poll, and from then on back
     * presses do nothing.
     */
    private boolean pollOnResume = false, responseReceived = false;

    /**
     * Wall-clock time when the trigger call succeeded; 0 means no call has been started, and
     * isTimedOut measures elapsed time from this value.
     */
    private long ivrStartTimeMs = 0;
    /**
     * Defaults are 180 s in total and 5 s between polls, so at most about 36 polls; onCreate
     * overrides both from the configuration when it is present.
     */
    private long pollTimeoutMs = 180000;
    private long pollIntervalMs = 5000;

    private IvrAnimationHelper animationHelper;
    /**
     * True when onCreate received a saved bundle; it is only reported in the trigger analytics
     * event.
     */
    private boolean activityRecreated = false;

    /**
     * Result handed to triggerIvr; null means the request is sent without any captcha fields.
     */
    private ReCaptchaManager.CaptchaDetails captchaResult = null;
    private DataManager dataManager;

    /**
     * On failure shows the server's header and text (or the defaults) and does not poll; on
     * success stamps the start time and sends the first poll at once, with later polls scheduled
     * from checkIvrStatusCallback.
     */
    private final ResponseListener<HttpsErrorCodes, HttpsErrorCodes> triggerIvrCallback =
            new ResponseListener<HttpsErrorCodes, HttpsErrorCodes>() {
                @Override
                public void onFailure(final Throwable throwable, final HttpsErrorCodes errorCodes) {
                    showErrorDialog(errorCodes != null ? errorCodes.getHeader() : null,
                            errorCodes != null ? errorCodes.getText() : null);
                    trackTriggerIvrCalled("failure");
                }

                @Override
                public void onSuccess(final HttpsErrorCodes errorCodes) {
                    pollOnResume = true;
                    ivrStartTimeMs = System.currentTimeMillis();
                    pollIvrStatus();
                    trackTriggerIvrCalled("success");
                }
            };

    /**
     * Handles each poll: a network failure, or a response that is null or neither SUCCESS nor
     * FAILURE, schedules another poll; FAILURE shows the generic error; SUCCESS ends polling
     * because nothing schedules a further request.
     */
    public final ResponseCallback<IvrPollResponse, HttpsErrorCodes> checkIvrStatusCallback =
            new ResponseCallback<IvrPollResponse, HttpsErrorCodes>() {
                @Override
                public void onFailure(final Throwable throwable, final HttpsErrorCodes errorCodes) {
                    scheduleNextPoll();
                }

                @Override
                public void onSuccess(final IvrPollResponse response) {
                    if (response != null && "SUCCESS".equalsIgnoreCase(response.status)) {
                        responseReceived = true;
                        userInfo.setIsBannedUser(response.isBanned);
                        //reactivate case
                        if (response.reactivateInfo != null) {
                            // Reactivation is checked before the blocked and normal paths; this
                            // activity is left running without setting a result.
                            Intent intent = new Intent(IvrActivity.this, AccountReactivateActivity.class);
                            intent.putExtra("EXTRA", org.parceler.Parcels.wrap(response.reactivateInfo));
                            intent.putExtra("auth_key", response.authKey);
                            intent.putExtra("source", "not_otp_screen");
                            startActivity(intent);
                            return;
                        }

                        //rtf
                        if (response.rtfInfo != null && "requested".equalsIgnoreCase(response.rtfInfo.status)) {
                            // Only a blocked request whose status is requested diverts here; any
                            // other status falls through to the normal login.
                            final Intent intent = new Intent(IvrActivity.this, AccountBlockedActivity.class);
                            intent.putExtra("header", response.rtfInfo.title);
                            intent.putExtra("text", response.rtfInfo.message);
                            intent.putExtra("rtf_status", "requested");
                            startActivity(intent);
                            return;
                        }

                        // The login data is applied only after the animation ends plus the
                        // helper's 300 ms delay; the activity then returns RESULT_OK to its caller
                        // and finishes.
                        animationHelper.playSuccessAnimation(() -> {
                            userInfo.updateUserInfoOnLogin(response.userId, response.extUserId,
                                    response.referralCode, response.dialingCode, response.phoneNumber,
                                    response.balance, response.emailAddress, true, response.name);
                            final AuthTokenSession authSession = response.session;
                            if (authSession != null) {
                                saveAuthSession(authSession);
                            }
                            dataManager.getSession().update("updateUserInfo-2");
                            dataManager.getSessionInfo().markIsNewInstall(false);
                            PermissionController.INSTANCE.setConfig(response.locationMandatory, response.deviceIdMandatory);
                            FavouritesManager.getInstance(getApplicationContext()).subscribe(null);
                            setResult(RESULT_OK);
                            finish();
                        });
                        return;
                    }

                    if (response != null && "FAILURE".equalsIgnoreCase(response.status)) {
                        showErrorDialog(null, null);
                    } else {
                        scheduleNextPoll();
                    }
                }
            };

    @Override
    public void onBackPressed() {
        // Before a result arrives, the user is asked to confirm; the positive button runs the
        // default back handling. After a SUCCESS poll the press is swallowed.
        if (!responseReceived) {
            new AlertDialog.Builder(IvrActivity.this)
                    .setTitle(R.string.ivr_back_press_question)
                    .setMessage(R.string.ivr_back_press_question_desc)
                    .setNegativeButton(R.string.ivr_back_press_negative_action,
                            (dialog, which) -> dismissDialog(dialog, which))
                    .setPositiveButton(R.string.ivr_back_press_positive_action,
                            (dialog, which) -> onBackConfirmed(dialog, which))
                    .show();
        }
    }

    private void pollIvrStatus() {
        // isTimedOut shows the error dialog itself when time is up, so this method just skips the
        // request. ivrStartTimeMs must already be set: with 0 the elapsed time spans the whole
        // epoch and the check reports a timeout.
        if (!isTimedOut()) {
            HashMap<String, String> data = new HashMap<>();
            data.put("verification_id", verificationId);
            data.put("auth_key", authKey);
            IvrApi nwService = ivrApi;
            // Bound to this activity through enqueueWithLifecycle, unlike the plain enqueue used
            // for the trigger request.
            nwService.getIvrStatus(data).enqueueWithLifecycle("checkIvrStatus", checkIvrStatusCallback, IvrActivity.this);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ivr);
        animationHelper = new IvrAnimationHelper(this);
        animationHelper.setCrossClickListener(this::onBackPressed);
        dataManager = DataManager.getInstance(this);
        if (ObjectsUtils.isNonNull(dataManager.getSessionInfo().getConfigurationResponse())) {
            // Seconds are multiplied by a long, so a configured 120 gives 120000 ms without int
            // overflow.
            pollTimeoutMs = dataManager.getSessionInfo().getConfigurationResponse().ivrPollTimeoutInSec * 1000L;
            pollIntervalMs = dataManager.getSessionInfo().getConfigurationResponse().ivrPollDurationInSec * 1000L;
        }

        userInfo = dataManager.getCurrentRide();
        ivrApi = dataManager.getService(IvrApi.class);
        verificationId = getIntent().getStringExtra("verification_id");
        authKey = getIntent().getStringExtra("auth_key");
        dialingCode = getIntent().getStringExtra("DIALING_CODE");
        // Main-looper handler that carries the delayed polls; onPause clears everything posted to
        // it.
        handler = new Handler(Looper.getMainLooper());
        // A saved bundle means the activity was recreated; the restored start time decides below
        // whether a new call is triggered.
        if (savedInstanceState != null) {
            activityRecreated = true;
            restoreStartTime(savedInstanceState);
        }

        //sent only if starttime=0 (fresh creation)
        if (ivrStartTimeMs == 0) {
            ReCaptchaManager recaptchaManager = ReCaptchaManager.Companion.getInstance();
            if (ObjectsUtils.isNonNull(recaptchaManager)) {
                // triggerIvr runs from the captcha callback, so the request waits for the token;
                // without a manager it is sent at once with no captcha.
                recaptchaManager.fetchToken(this::onCaptchaReady);
            } else {
                captchaResult = null;
                triggerIvr();
            }
        }
        trackScreenState(savedInstanceState != null ? "re_create" : "create");
    }

    private void restoreStartTime(Bundle savedInstanceState) {
        // A missing key yields 0, which leaves pollOnResume false and lets onCreate trigger a
        // fresh call.
        ivrStartTimeMs = savedInstanceState.getLong("ivr_start_time_in_ms", 0);
        if (ivrStartTimeMs > 0) {
            pollOnResume = true;
        }
    }

    private boolean isTimedOut() {
        // Example: with the 180000 ms default and a start at 1000, this reports a timeout once the
        // clock passes 181000. Because the dialog is shown here, every timed-out path ends on the
        // same error.
        if (System.currentTimeMillis() - ivrStartTimeMs > pollTimeoutMs) {
            showErrorDialog(null, null);
            return true;
        }
        return false;
    }

    /**
     * Returns Unit because it is passed to fetchToken as a Kotlin function.
     */
    private Unit onCaptchaReady(ReCaptchaManager.CaptchaDetails captchaDetails) {
        captchaResult = captchaDetails;
        triggerIvr();
        return Unit.INSTANCE;
    }

    /**
     * The first argument becomes the title and the second the message, each falling back to the
     * login-failed strings when empty. It returns early while the activity is finishing, so no
     * dialog is built for a closing screen.
     */
    private void showErrorDialog(String body, String buttonLable) {
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(IvrActivity.this);
        if (Utils.isStringNotEmpty(body)) {
            builder.setTitle(body);
        } else {
            builder.setTitle(R.string.login_failed);
        }
        if (Utils.isStringNotEmpty(buttonLable)) {
            builder.setMessage(buttonLable);
        } else {
            builder.setMessage(R.string.login_failed_desc);
        }
        // Not cancelable, so the only way out is OK, which also finishes the activity.
        builder.setCancelable(false).setPositiveButton(R.string.ok, (dialog, which) -> onErrorDialogOk(dialog, which)).show();
    }

    private void onErrorDialogOk(DialogInterface dialog, int which) {
        dialog.dismiss();
        IvrActivity.this.finish();
    }

    private void scheduleNextPoll() {
        if (!isTimedOut()) {
            // Runs pollIvrStatus after the interval, and that method checks the timeout again
            // before sending.
            handler.postDelayed(this::pollIvrStatus, pollIntervalMs);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        trackScreenState("destroy");
    }

    /**
     * Logs the lifecycle state together with the current start time, which is 0 before the call
     * starts.
     */
    private void trackScreenState(String state) {
        HashMap<String, String> params = new HashMap<>();
        params.put("screen_state", state);
        params.put("ivr_start_time", String.valueOf(ivrStartTimeMs));
        BaseAnalyticsParams.addBaseParams(params);
        Analytics.logEvent("ivr_screen_state", params);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels pending delayed polls while the screen is in the background; onResume restarts
        // them when pollOnResume is set.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pollOnResume) {
            // Polls at once instead of waiting a full interval.
            pollIvrStatus();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        trackScreenState("save_instance");
        // Saved so that a recreated activity resumes polling the same call instead of starting
        // another.
        outState.putLong("ivr_start_time_in_ms", ivrStartTimeMs);
        super.onSaveInstanceState(outState);
    }

    private static void dismissDialog(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

    private void trackTriggerIvrCalled(String success) {
        final Map<String, String> params = new HashMap<>();
        params.put("status", success);
        params.put("activity_re_created", String.valueOf(activityRecreated));
        Analytics.logEvent("trigger_ivr_api_called", params);
    }

    /**
     * Captcha fields are added only when a result exists; captcha_sdk_initialized is sent as
     * "true" or "false".
     */
    private void triggerIvr() {
        HashMap<String, String> data = new HashMap<>();
        data.put("dialing_code", dialingCode);
        data.put("verification_id", verificationId);
        if (ObjectsUtils.isNonNull(captchaResult)) {
            data.put("captcha_token", captchaResult.getToken());
            data.put("captcha_sdk_initialized", String.valueOf(captchaResult.getCaptchaInitialized()));
        }
        IvrApi nwService = ivrApi;
        nwService.triggerIvr(data)
                .enqueue("trigger_ivr", triggerIvrCallback);
    }

    /**
     * Null or invalid sessions are ignored. The token updates are bracketed by onRefreshStart and
     * onRefreshEnd on the auth manager. Expiry is stored as an absolute time: 3600000 ms from now
     * at clock 1000 becomes 3601000.
     */
    private void saveAuthSession(final AuthTokenSession session) {
        if (session == null || !session.isValid()) {
            return;
        }
        AuthManagerImpl authManager = ((OlaApp) OlaApp.appContext).getAuthManager();
        authManager.onRefreshStart();
        authManager.getStore().setSessionId(session.getAuthToken());
        authManager.getStore().setRefreshToken(session.getRefreshToken());
        OLog.debug("refresh auth token expiry :" + session.getExpiryFromNow());
        authManager.getStore().setSessionExpiry(session.getExpiryFromNow() + System.currentTimeMillis());
        authManager.onRefreshEnd();
    }

    /**
     * Calls the superclass back handling directly, because this class's onBackPressed would only
     * show the confirmation again.
     */
    private void onBackConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        IvrActivity.super.onBackPressed();
    }
}
