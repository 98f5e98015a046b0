/*
 * Runs one authorization-code sign-in and hands its outcome back to the calling activity as a
 * result intent. onCreate restores an AuthRequestState from the saved-instance bundle or the
 * launch extras, and the first onResume builds a PKCE authorize request and passes it, with a
 * Custom Tabs intent, to AuthorizationManager. Later resumes and AuthorizeCallbackListener send
 * success, error, cancellation, back press or the cancel button into handleOperationComplete,
 * which sets the result and finishes. The flags in authRequest are the shared state: once
 * cancelled or backPressed is set, the success, error and cancellation handlers only record a
 * metric and return.
 */
package com.amazon.identity.auth.apay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;

import authrequest.AuthRequestState;

import com.amazon.android.apay.commonlibrary.commonlib.exception.ApayUncaughtExceptionHandler;
import com.amazon.android.apay.commonlibrary.commonlib.utils.InstrumentUtil;
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayError;
import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.Constants;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.Scope;
import com.amazon.identity.auth.device.api.authorization.ScopeFactory;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.amazon.identity.auth.device.authorization.AuthorizationResponseParser;
import com.amazon.identity.auth.device.authorization.InternalAuthManager;
import com.amazon.identity.auth.device.authorization.ServiceConnectionState;
import com.amazon.identity.auth.device.authorization.ThirdPartyAuthorizationHelper;
import com.amazon.identity.auth.device.authorization.api.AuthzConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONObject;

public class AuthActivity extends AppCompatActivity {
    /**
     * Static, so every instance shares it; it is rebuilt each time onResume starts an
     * authorization.
     */
    public static CustomTabsIntent customTabsIntent;
    /**
     * The same Handler must be used to post and to remove showViewTask and delayedCancelTask,
     * because removeCallbacks only clears Runnables posted to this Handler.
     */
    public final Handler handler = new Handler();
    /**
     * Created in onCreate and kept as a field so onDestroy can remove the exact instance that
     * onResume posted.
     */
    public Runnable showViewTask;
    /**
     * Posted on the first resume and removed in onStop and onDestroy, so it only runs if the
     * activity stays in the foreground for the whole delay.
     */
    public Runnable delayedCancelTask;
    /**
     * Set only by the first onResume of this instance. While it is non-null, later resumes forward
     * to it and return early; after recreation it is null again, so onResume reads the
     * authResponse extra instead.
     */
    public RequestContext requestContext;
    /**
     * Null before restoreAuthRequest runs and after onDestroy. Each listener handler reloads it
     * from the intent extras when it finds it null.
     */
    public AuthRequestState authRequest;
    /**
     * Installed as the process default in onCreate; onDestroy puts back the previous default and
     * tears this one down.
     */
    public ApayUncaughtExceptionHandler exceptionHandler;

    private void showContentView() {
        findViewById(com.amazon.identity.auth.device.authorization.a_2.a).setVisibility(View.VISIBLE);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);

        final Bundle userExtrasBundle = getIntent().getExtras();
        // Saved state wins. Otherwise the stitchingId extra is used, which is null when the extras
        // lack that key. A random UUID is used only when the intent has no extras at all.
        final String stitchingId = savedInstanceBundle != null
            ? savedInstanceBundle.getString("stitchingId")
            : getIntent().getExtras() != null ? getIntent().getStringExtra("stitchingId")
                : UUID.randomUUID().toString();

        // finish() only marks the activity as finishing, so onCreate keeps running; onResume then
        // returns at once because isFinishing() is true.
        if (Objects.isNull(userExtrasBundle)) {
            finishWithError("INVALID_REQUEST", "Invalid request", stitchingId);
        }

        exceptionHandler = new ApayUncaughtExceptionHandler(this, stitchingId);
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);

        // An empty saved bundle is treated like a fresh launch and falls back to the intent
        // extras.
        if (savedInstanceBundle == null || savedInstanceBundle.isEmpty()) {
            restoreAuthRequest(getIntent().getExtras());
        } else {
            restoreAuthRequest(savedInstanceBundle);
        }

        setContentView(com.amazon.identity.auth.device.authorization.b_2.a);

        ((TextView) findViewById(com.amazon.identity.auth.device.authorization.a_2.b))
            .setText(com.amazon.identity.auth.device.authorization.c_2.a);

        // Both tasks are stored in fields so the same instances can be passed later to
        // removeCallbacks.
        showViewTask = () -> showContentView();
        delayedCancelTask = () -> onDelayedCancel(stitchingId);

        InstrumentUtil.addMetricEvent("OnCreateCalled", "LWA_LITE_SDK.AUTH_ACTIVITY_OPERATION", stitchingId);
    }

    @Override
    public final void onSaveInstanceState(@NonNull final Bundle bundle) {
        // Writes the two keys that onCreate and restoreAuthRequest read back. Flags such as
        // authInitiated therefore survive recreation, and onResume does not start a second
        // authorization.
        super.onSaveInstanceState(bundle);
        InstrumentUtil.addMetricEvent("SaveStateSuccess", "LWA_LITE_SDK.AUTH_ACTIVITY_OPERATION", authRequest.stitchingId);
        bundle.putString("stitchingId", authRequest.stitchingId);
        bundle.putParcelable("AuthRequest", authRequest);
    }

    /**
     * Reads the parcelable stored under "AuthRequest". When it is missing, records
     * ExtractStateFailed and finishes with AUTH_FAILURE, and authRequest is left null.
     */
    public final void restoreAuthRequest(@NonNull final Bundle bundle) {
        final String stitchingId = bundle != null ? bundle.getString("stitchingId")
            : getIntent().getExtras() != null ? getIntent().getStringExtra("stitchingId") : UUID.randomUUID().toString();
        AuthRequestState deserializedAuthRequest = bundle == null ? null : bundle.getParcelable("AuthRequest");

        if (Objects.isNull(deserializedAuthRequest)) {
            InstrumentUtil.addMetricEvent("ExtractStateFailed", "LWA_LITE_SDK.AUTH_ACTIVITY_OPERATION", stitchingId);
            finishWithError("AUTH_FAILURE", "NullAuthRequestExtracted", stitchingId);
        }

        authRequest = deserializedAuthRequest;

        InstrumentUtil.addMetricEvent("ExtractStateSuccess", "LWA_LITE_SDK.AUTH_ACTIVITY_OPERATION", stitchingId);
    }

    @Override
    public final void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent() in the following onResume return the redirect intent and its
        // data.
        setIntent(intent);
        // handleSuccess reads this flag to pick CCTAuthSuccess over SSOAuthSuccess, and onResume
        // reads it to skip the delayed content reveal.
        authRequest.newIntentReceived = true;
        InstrumentUtil.addMetricEvent("OnNewIntentCalled", "LWA_LITE_SDK.AUTH_ACTIVITY_OPERATION", authRequest.stitchingId);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // An activity that finished in onCreate (a request with no state) has nothing to resume.
        if (isFinishing()) {
            return;
        }

        final String stitchingId = authRequest.stitchingId;

        // onStop increments stopCount, so a value of 2 or more means the activity has been stopped
        // at least twice before this resume.
        if (authRequest.stopCount > 1) {
            InstrumentUtil.addMetricEvent("AppSwitchDone", "LWA_LITE_SDK.BUSINESS_METRICS", stitchingId);
        }

        // First resume of this request: start the authorization once, then return.
        if (!authRequest.authInitiated) {
            // Wait 12 seconds before Cancel btn is shown
            handler.postDelayed(delayedCancelTask, 12000);

            InstrumentUtil.addMetricEvent("AuthInitialize", "LWA_LITE_SDK.AUTH_OPERATION", authRequest.stitchingId);

            try {
                // 0xFFFFFFFF is opaque white in ARGB.
                final CustomTabColorSchemeParams colorScheme = new CustomTabColorSchemeParams.Builder().setToolbarColor(0xFFFFFFFF).build();
                customTabsIntent = new CustomTabsIntent.Builder().setShowTitle(true).setDefaultColorSchemeParams(colorScheme).build();
                // Limits the Custom Tab intent to a single browser package.
                customTabsIntent.intent.setPackage("com.android.chrome");
                requestContext = RequestContext.create(this, getIntent(), customTabsIntent);
                // AuthorizeCallbackListener forwards every outcome to handleSuccess,
                // handleAuthError or handleCancellation.
                requestContext.registerListener(new AuthorizeCallbackListener());
                // Requests the two fixed scopes plus any from authRequest.scopes, asks for an
                // authorization code without user data, and sends authRequest.codeChallenge with
                // the "S256" method.
                final AuthorizeRequest authorizeRequest = new AuthorizeRequest.Builder(requestContext)
                    .addScopes(buildScopes(authRequest.scopes))
                    .shouldReturnUserData(false)
                    .forGrantType(AuthorizeRequest.GrantType.AUTHORIZATION_CODE)
                    .withProofKeyParameters(authRequest.codeChallenge, "S256")
                    .splitSignInForSubRegion(Constants.AuthConstants.b)
                    .build();

                AuthorizationManager.setRegion(AuthActivity.this, Constants.AuthConstants.a);
                AuthorizationManager.authorize(authorizeRequest);
            } catch (Exception e) {
                // Only the exact message "Invalid API Key" maps to INVALID_API_KEY_ERROR; any
                // other exception finishes with AUTH_FAILURE.
                if (Objects.equals(e.getMessage(), "Invalid API Key")) {
                    finishWithError("INVALID_API_KEY_ERROR", "Invalid API key provided", authRequest.stitchingId);
                } else {
                    finishWithError("AUTH_FAILURE", "Authorisation failed", authRequest.stitchingId);
                }
            }

            // Set even when the try block failed, so a later resume never retries the
            // authorization.
            authRequest.authInitiated = true;

            return;
        }

        final Intent intent = getIntent();

        // Data on the intent means the redirect returned here. AUTH_STATUS=GRANTED is added to the
        // existing extras, or to a new Bundle when there are none, and the result is RESULT_OK.
        if (intent.getData() != null) {
            InstrumentUtil.addMetricEvent("CCTAuthRedirectSuccess", "LWA_LITE_SDK.AUTH_OPERATION", stitchingId);
            String.format("AuthActivity:onResume with data:%s", intent.getData().toString());
            final Bundle customTabGrantedExtrasData = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            customTabGrantedExtrasData.putSerializable("AUTH_STATUS", "GRANTED");
            intent.putExtras(customTabGrantedExtrasData);
            handleOperationComplete(intent, RESULT_OK, authRequest.stitchingId);
        }

        // The activity came back from a stop without a redirect intent, so the view a_2.a is shown
        // after 6000 ms unless onDestroy removes the task first.
        if (authRequest.stopped && Objects.nonNull(authRequest.newIntentReceived) && !authRequest.newIntentReceived) {
            handler.postDelayed(showViewTask, 6000);
        }

        if (requestContext != null) {
            requestContext.onResume();

            return;
        }

        // With no RequestContext in this instance, a result can only arrive as the authResponse
        // extra.
        final String authResponse = getIntent().getStringExtra("authResponse");

        if (Objects.nonNull(authResponse)) {
            try {
                handleAuthResponse(authResponse);
            } catch (final AuthError authError) {
                // Same handling as handleAuthError, inlined because handleAuthResponse can throw
                // AuthError.
                if (Objects.isNull(this.authRequest) && Objects.nonNull(getIntent().getExtras())) {
                    restoreAuthRequest(getIntent().getExtras());
                    InstrumentUtil.addMetricEvent("ListenerInvokedAfterActivityDestroyed", "LWA_LITE_SDK.AUTH_RESPONSE", authRequest.stitchingId);
                }

                final AuthRequestState request = this.authRequest;
                final String stitchingIdFromParam = request.stitchingId;
                final boolean authIsFalseLogged = request.cancelled || request.backPressed;

                if (authIsFalseLogged) {
                    InstrumentUtil.addMetricEvent("FalseLoginFailed", "LWA_LITE_SDK.AUTH_RESPONSE", stitchingIdFromParam);
                } else {
                    InstrumentUtil.addMetricEvent("AuthError", "LWA_LITE_SDK.AUTH_RESPONSE", stitchingIdFromParam);

                    finishWithError("START_BROWSING_ERROR", authError.getMessage(), stitchingIdFromParam);
                }

            } catch (final Exception ex) {
                // Any other failure while parsing or handling the response ends with AUTH_FAILURE.
                finishWithError("AUTH_FAILURE", "Authorisation failed", authRequest.stitchingId);
            }

            return;
        }

        // Default catch to cancel the user
        new Handler().postDelayed(this::cancelIfNotInitialized, 200);
    }

    private void cancelIfNotInitialized() {
        // The isFinishing check keeps an activity that already set its result from being cancelled
        // a second time.
        if (!isFinishing() && (ThirdPartyAuthorizationHelper.serviceStatus == ServiceConnectionState.UNINITIATED)) {
            cancelAuthorization();
        }
    }

    private void finishWithCancel(final String stitchingId) {
        // This can run after onDestroy has cleared authRequest, so the state is reloaded from the
        // intent extras first.
        if (Objects.isNull(this.authRequest) && Objects.nonNull(getIntent().getExtras())) {
            restoreAuthRequest(getIntent().getExtras());
        }
        InstrumentUtil.addMetricEvent("LoginDroppedOff", "LWA_LITE_SDK.BUSINESS_METRICS", authRequest.stitchingId);
        // The argument goes into finishWithError's first parameter, which becomes the metric name
        // and the AmazonPayError message. When called through cancelAuthorization, that value is
        // "AuthCancelled".
        finishWithError(stitchingId, "Auth cancelled", authRequest.stitchingId);
    }

    private void showCancelingThenFinish(final String stitchingId) {
        final TextView throbberView = findViewById(com.amazon.identity.auth.device.authorization.a_2.b);
        throbberView.setText("Canceling your Amazon Pay authorization");

        // The new text stays visible for 1000 ms before the activity finishes.
        new Handler().postDelayed(() -> finishWithCancel(stitchingId), 1000);
    }

    private void onDelayedCancel(final String stitchingId) {
        // Runs 12000 ms after the first resume unless onStop or onDestroy removed it.
        findViewById(com.amazon.identity.auth.device.authorization.a_2.a).setVisibility(View.VISIBLE);
        InstrumentUtil.addMetricEvent("DelayedCancel", "LWA_LITE_SDK.BUSINESS_METRICS", stitchingId);
    }

    @Override
    public final void onStop() {
        // stopped and stopCount feed the AppSwitchDone metric and the delayed reveal in onResume.
        authRequest.stopped = true;
        authRequest.stopCount++;
        // Stops the pending delayed cancel from running while the activity is in the background.
        handler.removeCallbacks(delayedCancelTask);
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        // Listener callbacks that arrive after this point find authRequest null and reload it from
        // the intent extras.
        authRequest = null;

        if (Objects.nonNull(findViewById(com.amazon.identity.auth.device.authorization.a_2.a))) {
            findViewById(com.amazon.identity.auth.device.authorization.a_2.a).setVisibility(View.INVISIBLE);
        }

        handler.removeCallbacks(showViewTask);
        handler.removeCallbacks(delayedCancelTask);
        // Restores the handler that was the default before onCreate installed exceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler.getPrevDefaultExceptionHandler());
        exceptionHandler.tearDown();
        exceptionHandler = null;
        super.onDestroy();
    }

    public void onCancelBtnClick(final View view) {
        // Setting cancelled makes any later listener callback only record a False* metric instead
        // of setting a second result.
        authRequest.cancelled = true;
        InstrumentUtil.addMetricEvent("CancelBtnClick", "LWA_LITE_SDK.AUTH_RESPONSE", authRequest.stitchingId);

        findViewById(com.amazon.identity.auth.device.authorization.a_2.a).setVisibility(View.INVISIBLE);

        final Intent data = new Intent();
        final Bundle customTabsCancelData = new Bundle();
        customTabsCancelData.putSerializable("AUTH_STATUS", "DENIED");
        data.putExtras(customTabsCancelData);
        // A cancel by the user is reported as AUTH_STATUS=DENIED with RESULT_OK, not
        // RESULT_CANCELED.
        handleOperationComplete(data, RESULT_OK, authRequest.stitchingId);
    }

    public final void cancelAuthorization() {
        authRequest.cancelled = true;

        // showCancelingThenFinish changes a TextView, so it is run on the UI thread.
        runOnUiThread(() -> showCancelingThenFinish("AuthCancelled"));
    }

    @Override
    public final void onBackPressed() {

        // super.onBackPressed() is never called, so the activity only closes through
        // handleOperationComplete.
        final AuthRequestState request = this.authRequest;

        // After a cancel, back presses are only recorded, so the finish already scheduled by the
        // cancel is the one that sets the result.
        if (request.cancelled) {
            InstrumentUtil.addMetricEvent("BackBtnClickAfterCancel", "LWA_LITE_SDK.AUTH_RESPONSE", request.stitchingId);

            return;
        }

        InstrumentUtil.addMetricEvent("BackBtnClick", "LWA_LITE_SDK.AUTH_RESPONSE", request.stitchingId);
        authRequest.backPressed = true;

        final Intent data = new Intent();
        final Bundle cctBackPressData = new Bundle();
        cctBackPressData.putSerializable("AUTH_STATUS", "DENIED");
        data.putExtras(cctBackPressData);
        // A back press is reported as AUTH_STATUS=DENIED with RESULT_CANCELED.
        handleOperationComplete(data, RESULT_CANCELED, authRequest.stitchingId);
    }

    /**
     * Every outcome ends here. setResult runs before finish() so the caller receives resultCode
     * and data.
     */
    public final void handleOperationComplete(final Intent data, final int resultCode, final String stitchingId) {
        String.format("AuthActivity:handleOperationComplete invoked with data : %s", data.toString());
        InstrumentUtil.addMetricEvent("AUTHORIZE.OperationCompleted", "AUTHORIZE", stitchingId);
        setResult(resultCode, data);
        InstrumentUtil.addMetricEvent("AuthComplete", "LWA_LITE_SDK.BUSINESS_METRICS", stitchingId);
        finish();
    }

    /**
     * Checks in order: a CAUSE_ID key means cancellation; a missing or false GET_AUTH_CODE, or an
     * empty "code", means AUTH_FAILURE. Otherwise it builds an AuthorizeResult from the code and
     * the InternalAuthManager client id and redirect URI, then passes it to handleSuccess.
     */
    public final void handleAuthResponse(final String responseCode)
        throws AuthError {
        final AuthorizationResponseParser parser = new AuthorizationResponseParser();
        final Bundle resultsBundle = parser.extractResultsBundle(responseCode, null);

        if (resultsBundle.containsKey(AuthzConstants.BUNDLE_KEY.CAUSE_ID.val)) {
            final AuthCancellation cancellation = new AuthCancellation(resultsBundle);
            handleCancellation(cancellation);

            return;
        }

        final boolean returnAuthCode = resultsBundle.getBoolean(AuthzConstants.BUNDLE_KEY.GET_AUTH_CODE.val, false);

        if (!returnAuthCode) {
            InstrumentUtil.addMetricEvent("ReturnAuthCodeFalse", "LWA_LITE_SDK.AUTH_RESPONSE", authRequest.stitchingId);
            finishWithError("AUTH_FAILURE", "Authorisation failed", authRequest.stitchingId);

            return;
        }

        if (TextUtils.isEmpty(resultsBundle.getString("code"))) {
            InstrumentUtil.addMetricEvent("EmptyCode", "LWA_LITE_SDK.AUTH_RESPONSE", authRequest.stitchingId);
            finishWithError("AUTH_FAILURE", "Authorisation failed", authRequest.stitchingId);

            return;
        }

        final Bundle authResponseBundle = new Bundle();
        authResponseBundle.putString(AuthzConstants.BUNDLE_KEY.AUTHORIZATION_CODE.val, resultsBundle.getString("code"));
        authResponseBundle.putString(AuthzConstants.BUNDLE_KEY.CLIENT_ID.val, InternalAuthManager.getInstance(AuthActivity.this).getClientId());
        authResponseBundle.putString(AuthzConstants.BUNDLE_KEY.REDIRECT_URI.val, InternalAuthManager.getInstance(AuthActivity.this).getRedirectURI(AuthActivity.this));
        final AuthorizeResult result = new AuthorizeResult(authResponseBundle);
        handleSuccess(result);
    }

    public final void handleAuthError(final AuthError ex) {
        if (Objects.isNull(this.authRequest) && Objects.nonNull(getIntent().getExtras())) {
            restoreAuthRequest(getIntent().getExtras());
            InstrumentUtil.addMetricEvent("ListenerInvokedAfterActivityDestroyed", "LWA_LITE_SDK.AUTH_RESPONSE", authRequest.stitchingId);
        }

        final AuthRequestState request = this.authRequest;
        final String stitchingId = request.stitchingId;
        // cancelled or backPressed means this activity already produced a result, so the error is
        // only recorded.
        final boolean authIsFalseLogged = request.cancelled || request.backPressed;

        if (authIsFalseLogged) {
            InstrumentUtil.addMetricEvent("FalseLoginFailed", "LWA_LITE_SDK.AUTH_RESPONSE", stitchingId);
            return;
        }

        InstrumentUtil.addMetricEvent("AuthError", "LWA_LITE_SDK.AUTH_RESPONSE", stitchingId);

        finishWithError("START_BROWSING_ERROR", ex.getMessage(), stitchingId);
    }

    public final void handleCancellation(final AuthCancellation cancellation) {
        String.format("LWAAuthorizeListener: onCancel called %s", cancellation.toString());

        if (Objects.isNull(this.authRequest) && Objects.nonNull(getIntent().getExtras())) {
            restoreAuthRequest(getIntent().getExtras());
            InstrumentUtil.addMetricEvent("ListenerInvokedAfterActivityDestroyed", "LWA_LITE_SDK.AUTH_RESPONSE", authRequest.stitchingId);
        }

        final AuthRequestState request = this.authRequest;
        final String stitchingId = request.stitchingId;
        final boolean authIsFalseLogged = request.cancelled || request.backPressed;

        if (authIsFalseLogged) {
            InstrumentUtil.addMetricEvent("FalseLoginCanceled", "LWA_LITE_SDK.AUTH_RESPONSE", stitchingId);
            return;
        }

        InstrumentUtil.addMetricEvent("AuthCancelled", "LWA_LITE_SDK.AUTH_RESPONSE", stitchingId);
        // FAILED_AUTHENTICATION is reported as DENIED; every other cause is reported as FAILURE.
        // Both use RESULT_OK.
        if (cancellation.getCause() == AuthCancellation.Cause.FAILED_AUTHENTICATION) {
            final Intent data = new Intent();
            final Bundle deniedCancellationData = new Bundle();
            deniedCancellationData.putSerializable("AUTH_STATUS", "DENIED");
            data.putExtras(deniedCancellationData);
            handleOperationComplete(data, RESULT_OK, authRequest.stitchingId);
        } else {
            final Intent data = new Intent();
            final Bundle failureData = new Bundle();
            failureData.putSerializable("AUTH_STATUS", "FAILURE");
            data.putExtras(failureData);
            handleOperationComplete(data, RESULT_OK, authRequest.stitchingId);
        }
    }

    public final void handleSuccess(final AuthorizeResult result) {
        String.format("LWAAuthorizeListener:onSuccess invoked: %s", result);

        if (Objects.isNull(this.authRequest) && Objects.nonNull(getIntent().getExtras())) {
            restoreAuthRequest(getIntent().getExtras());
            InstrumentUtil.addMetricEvent("ListenerInvokedAfterActivityDestroyed", "LWA_LITE_SDK.AUTH_RESPONSE", authRequest.stitchingId);
        }

        final AuthRequestState request = this.authRequest;
        final boolean authIsFalseLogged = request.cancelled || request.backPressed;

        if (authIsFalseLogged) {
            InstrumentUtil.addMetricEvent("FalseLoginSuccess", "LWA_LITE_SDK.AUTH_RESPONSE", request.stitchingId);

            return;
        }

        // true means the result came back through onNewIntent and the browser redirect (CCT);
        // false means it arrived without one (SSO).
        final boolean isActivityDestroyed = this.authRequest.newIntentReceived;

        if (Objects.nonNull(isActivityDestroyed) && isActivityDestroyed) {
            InstrumentUtil.addMetricEvent("CCTAuthSuccess", "LWA_LITE_SDK.AUTH_RESPONSE", authRequest.stitchingId);
        } else {
            InstrumentUtil.addMetricEvent("SSOAuthSuccess", "LWA_LITE_SDK.AUTH_RESPONSE", authRequest.stitchingId);
        }

        final Intent data = new Intent();
        final Bundle authSuccessData = new Bundle();
        // The caller reads authCode, lwaClientId, redirectUri and AUTH_STATUS=GRANTED from the
        // result extras.
        authSuccessData.putSerializable("authCode", result.getAuthorizationCode());
        authSuccessData.putSerializable("lwaClientId", result.getClientId());
        authSuccessData.putSerializable("redirectUri", result.getRedirectURI());
        data.putExtras(authSuccessData);
        final Bundle extras = data.getExtras();
        // AUTH_STATUS is added to the Bundle read back from data and then merged into data again.
        extras.putSerializable("AUTH_STATUS", "GRANTED");
        data.putExtras(extras);
        handleOperationComplete(data, RESULT_OK, authRequest.stitchingId);
    }

    /**
     * The first parameter is the metric name and also the AmazonPayError message; error is the
     * metric category; stitchingIdIn is the id. The result carries an "Error" JSON string with
     * ErrorType and Message, or "" if building the JSON throws, and is always RESULT_CANCELED.
     */
    public final void finishWithError(final String stitchingId, final String error, final String stitchingIdIn) {
        InstrumentUtil.addMetricEvent(stitchingId, error, stitchingIdIn);

        final AmazonPayError amazonPayError = new AmazonPayError("AUTH_ERROR", stitchingId);
        Intent intent;
        try {
            final JSONObject errorObject = new JSONObject();
            errorObject.put("ErrorType", amazonPayError.getErrorType());
            errorObject.put("Message", amazonPayError.getErrorMessage());
            intent = new Intent().putExtra("Error", errorObject.toString());
        } catch (Exception e) {
            intent = new Intent().putExtra("Error", "");
        }
        handleOperationComplete(intent, RESULT_CANCELED, stitchingIdIn);
    }

    /**
     * The two fixed scopes always come first, followed by each entry of scopeNames cast to String.
     * A null or empty list yields just the two, and ["x"] yields three.
     */
    public static Scope[] buildScopes(final List scopeNames) {
        final List scopes = new ArrayList();
        scopes.add(ScopeFactory.scopeNamed("payments::conduct_silentpay"));
        scopes.add(ScopeFactory.scopeNamed("profile:user_id"));
        if (!Objects.isNull(scopeNames) && !scopeNames.isEmpty()) {
            final Iterator scopesIterator = scopeNames.iterator();

            while (scopesIterator.hasNext()) {
                scopes.add(ScopeFactory.scopeNamed((String) scopesIterator.next()));
            }
        }

        return (Scope[]) scopes.toArray(new Scope[scopes.size()]);
    }

    /**
     * An inner class holding a reference to this activity, so callbacks that arrive after
     * onDestroy still reach these handlers, which reload authRequest when it is null.
     */
    public final class AuthorizeCallbackListener extends AuthorizeListener {
        @Override
        public final void onSuccess(final AuthorizeResult result) {
            AuthActivity.this.handleSuccess(result);
        }

        @Override
        public final void onError(final AuthError error) {
            AuthActivity.this.handleAuthError(error);
        }

        @Override
        public final void onCancel(final AuthCancellation cancellation) {
            AuthActivity.this.handleCancellation(cancellation);
        }
    }
}
