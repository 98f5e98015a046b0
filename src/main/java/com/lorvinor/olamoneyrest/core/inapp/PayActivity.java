/*
 * Runs an in-app merchant payment from a bill JSON, a signature and a pass type passed in the
 * launching intent. onCreate validates the bill and shows a loader, and a DebitPaymentPoller that
 * reports back through PaymentResultListener callbacks does the server work. onBreakup picks a
 * screen from the breakup's action string: it either opens a load screen at once or shows an
 * accept, clear-dues or pay-now sheet whose buttons call submitDebit or openLoadScreen on the
 * poller. Load screens and the web view return through onActivityResult, and debit outcomes arrive
 * in onDebitResult, onPaymentError or onAuthRequired, each of which swaps sheets inside the one
 * container view. The fields paymentBreakup, currentViews and paymentInProgress carry state
 * between these callbacks, and the result code stays 104 unless a success path sets 100.
 */
package com.lorvinor.olamoneyrest.core.inapp;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lorvinor.olamoneyrest.AnimRes;
import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.activities.BaseOMActivity;
import com.lorvinor.olamoneyrest.core.activities.WebViewActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;
import com.lorvinor.olamoneyrest.models.Bill;
import com.lorvinor.olamoneyrest.models.ExternalMerchantPaymentBreakup;
import com.lorvinor.olamoneyrest.models.ViewDetails;
import com.lorvinor.olamoneyrest.models.responses.ChargeResponse;
import com.lorvinor.olamoneyrest.models.responses.DebitPaymentResponse;
import com.lorvinor.olamoneyrest.models.responses.WebClientResponse;
import com.lorvinor.olamoneyrest.utils.EventTagger;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaLog;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts both as the screen and as the listener for the poller it creates in onCreate, so every
 * poller callback lands back on this instance.
 */
public class PayActivity extends BaseOMActivity implements PaymentResultListener {

    /**
     * Also the key for the pending nonce that onCreate stores, every tracking call reads and
     * onDestroy removes.
     */
    public static final String TAG = "PayActivity";

    /**
     * Created once in onCreate; every server request (submitDebit, checkStatus, openLoadScreen,
     * requestDetails, startPolling) goes through it.
     */
    private DebitPaymentPoller paymentPoller;
    /**
     * Set only by isValidBill, so it stays 0 if the bill is rejected; sent as a string with every
     * tracking event.
     */
    private double amount;
    /**
     * Set only by isValidBill; stays null when the bill is rejected.
     */
    private String accessToken;
    private ViewGroup container;
    private String signature;
    /**
     * Raw bill string from the "bill" extra, forwarded unchanged to the poller and the web view.
     */
    private String billJson;
    private String passType;
    /**
     * Assigned in onBreakup; the action handlers, onDebitResult and onActivityResult dereference
     * it, so they depend on a breakup having arrived first.
     */
    private ExternalMerchantPaymentBreakup paymentBreakup;
    /**
     * Detail rows shown on the next result, error or failure sheet; each action handler sets it
     * before its request so the follow-up sheet repeats the same rows.
     */
    private List<ViewDetails> currentViews;
    /**
     * True from the moment a debit is submitted until a success result or a code-235 error or auth
     * callback; while true, the accept-sheet close buttons and exitActivity do nothing.
     */
    private boolean paymentInProgress;
    /**
     * Latches on the first session lost or restored callback, so at most one status check is
     * requested per instance.
     */
    private boolean statusRequested;

    /**
     * Accepts the bill only if it parses, all six string fields are non-empty and amount is
     * positive. As a side effect it stores amount and accessToken and tracks the merchant.
     * Malformed JSON is logged and treated as invalid, and a null string returns false before
     * parsing. Example: a bill with every field set but amount 0 is rejected.
     */
    private boolean isValidBill(String data) {
        if (data == null) {
            return false;
        }

        try {
            Bill bill = new Gson().fromJson(data, Bill.class);
            // The amount test is written as !(amount > 0), so NaN is rejected along with zero and
            // negative values.
            if (bill == null
                    || TextUtils.isEmpty(bill.command)
                    || TextUtils.isEmpty(bill.accessToken)
                    || TextUtils.isEmpty(bill.uniqueId)
                    || TextUtils.isEmpty(bill.hash)
                    || TextUtils.isEmpty(bill.currency)
                    || TextUtils.isEmpty(bill.notificationUrl)
                    || !(bill.amount > 0)) {

                return false;
            }
            // Fields are written only after every check has passed, so a rejected bill leaves them
            // at their defaults.
            amount = bill.amount;
            accessToken = bill.accessToken;
            EventTagger.trackMerchantIdentified(accessToken, OlaClient.getInstance(this).getPendingNonce(TAG));
            return true;
        } catch (JsonSyntaxException e) {
            OlaLog.d(TAG, "", e);
        }

        return false;
    }

    /**
     * Binds the action's detail rows into an inflated sheet. It does nothing when the action or
     * its row list is null, which leaves the layout's own contents.
     */
    private void bindActionViews(ExternalMerchantPaymentBreakup breakup, ViewGroup layout, ExternalMerchantPaymentBreakup.ActionViews viewDetails) {
        if (null != viewDetails && null != viewDetails.views) {
            InAppSheet.Builder.bindDetails(layout, viewDetails.views);
        }
    }

    /**
     * Disables the view and dims it to 0.4 alpha so the user can't start a second action while a
     * request runs; a null view is ignored.
     */
    private void disableView(View v) {
        if (null != v) {
            v.setEnabled(false);
            v.setAlpha(0.4f);
        }
    }

    // Maps a load screen request code back to the breakup action that started it
    private String getActionForRequestCode(int requestCode) {
        // Example: 1006 maps to "debit_pay_direct". Any other code falls back to "load_n_pay", so
        // callers always get an action key to look up in the breakup.
        switch (requestCode) {
            case 1001:
                return "load_n_pay";
            case 1002:
                return "clear_pp";
            case 1006:
                return "debit_pay_direct";
            default:
                return "load_n_pay";
        }
    }

    /**
     * Returns the formatted terms string only when both link and text are present, otherwise null;
     * the result is passed straight to openLoadScreen.
     */
    private String getTncText(ExternalMerchantPaymentBreakup.ActionViews viewDetails) {
        String tcLegalText = null;
        if (!TextUtils.isEmpty(viewDetails.tncLink) && !TextUtils.isEmpty(viewDetails.tncText)) {
            tcLegalText = getString(StringIds.tncFormat, viewDetails.tncText, viewDetails.tncLink);
        }
        return tcLegalText;
    }

    /**
     * The web view returns JSON in the intent's data URI. Status "success" sets result 100 and
     * "failed" sets 104; any other status keeps the result already set, which is 104 from
     * onCreate. With no data the result is 104. The activity finishes in every case.
     */
    private void handleWebViewResult(Intent data) {
        Gson gson = new Gson();
        if (data != null && data.getData() != null) {
            WebClientResponse response = gson.fromJson(data.getData().toString(), WebClientResponse.class);
            if (response != null) {
                if ("success".equalsIgnoreCase(response.status)) {
                    setResult(100);
                } else if ("failed".equalsIgnoreCase(response.status)){
                    setResult(104);
                }
            }
        } else {
            setResult(104);
        }

        finish();
    }

    /**
     * The primary button reopens the load screen with the same action and request code, so its
     * result maps back the same way in onActivityResult; any other button finishes the activity.
     */
    private void onLoadFailureClick(ExternalMerchantPaymentBreakup.ActionViews viewDetails, String deferred, String action, int requestCode, View v) {
        if (v.getId() == ViewIds.primaryButton) {
            paymentPoller.openLoadScreen(viewDetails.loadAmount, billJson, signature, deferred, getTncText(viewDetails), action, requestCode);
        } else {
            finish();
        }
    }

    /**
     * Ignored while a debit is in flight, so the sheet stays up until a result callback clears the
     * flag.
     */
    private void onAcceptPayLoadPayClose(ExternalMerchantPaymentBreakup breakup, View v) {
        if (!paymentInProgress) {
            EventTagger.trackInAppCrossClicked(accessToken, String.valueOf(amount), breakup.action, OlaClient.getInstance(PayActivity.this).getPendingNonce(TAG));
            finish();
        }
    }

    /**
     * Stores this action's rows, sets the in-flight flag, starts the spinner and disables the
     * load-and-pay text, then submits the debit with the breakup's action.
     */
    private void onAcceptPayLoadPayActivate(ExternalMerchantPaymentBreakup.ActionViews viewDetails, ProgressButton pb,
                     TextView textView, ExternalMerchantPaymentBreakup breakup, View v) {
        currentViews = viewDetails.views;
        paymentInProgress = true;
        pb.startLoading();
        disableView(textView);
        paymentPoller.submitDebit(billJson, paymentBreakup.action, signature);
        EventTagger.trackActivateAndPayClicked(accessToken, String.valueOf(amount), breakup.action, passType, OlaClient.getInstance(PayActivity.this).getPendingNonce(TAG));
    }

    /**
     * Deferred views are serialized to JSON for the load screen, and request code 1001 makes the
     * result map back to "load_n_pay".
     */
    private void onAcceptPayLoadPayLoad(ExternalMerchantPaymentBreakup.ActionViews viewDetails, ExternalMerchantPaymentBreakup breakup, View v) {
        String deferred = new Gson().toJson(viewDetails.deferredViews);
        currentViews = viewDetails.views;
        paymentPoller.openLoadScreen(viewDetails.loadAmount, billJson, signature, deferred, getTncText(viewDetails), "load_n_pay", 1001);
        EventTagger.trackLoadPayOptionSelected(accessToken, String.valueOf(amount), breakup.action, OlaClient.getInstance(PayActivity.this).getPendingNonce(TAG));
    }

    /**
     * Replaces whatever the container holds with the sheet and slides it in; reached 600 ms after
     * showAcceptPayLoadPay posts it.
     */
    private void showAcceptPayLoadPaySheet(ViewGroup layout) {
        container.removeAllViews();
        container.addView(layout);
        Animation slideUp = AnimationUtils.loadAnimation(container.getContext(), AnimRes.sheetEnter);
        layout.startAnimation(slideUp);
    }

    /**
     * Finishes without checking paymentInProgress; the clear-dues sheet's buttons only open load
     * screens and never submit a debit themselves.
     */
    private void onClearDuesClose(ExternalMerchantPaymentBreakup breakup, View v) {
        EventTagger.trackInAppCrossClicked(accessToken, String.valueOf(amount), breakup.action, OlaClient.getInstance(PayActivity.this).getPendingNonce(TAG));
        finish();
    }

    /**
     * Request code 1002 maps back to "clear_pp"; on result 1003, onActivityResult submits the
     * debit.
     */
    private void onClearDuesClick(ExternalMerchantPaymentBreakup.ActionViews viewDetails, ExternalMerchantPaymentBreakup breakup, View v) {
        String deferred = new Gson().toJson(viewDetails.deferredViews);
        paymentPoller.openLoadScreen(viewDetails.loadAmount, billJson, signature, deferred, getTncText(viewDetails), "clear_pp", 1002);
        EventTagger.trackClearDuesOptionSelected(accessToken, String.valueOf(amount), breakup.action, OlaClient.getInstance(PayActivity.this).getPendingNonce(TAG));
    }

    /**
     * Same load path as the accept sheet's load-and-pay option, using request code 1001.
     */
    private void onClearDuesLoadPay(ExternalMerchantPaymentBreakup.ActionViews viewDetails, ExternalMerchantPaymentBreakup breakup, View v) {
        String deferred = new Gson().toJson(viewDetails.deferredViews);
        paymentPoller.openLoadScreen(viewDetails.loadAmount, billJson, signature, deferred, getTncText(viewDetails), "load_n_pay", 1001);
        EventTagger.trackLoadPayOptionSelected(accessToken, String.valueOf(amount), breakup.action, OlaClient.getInstance(PayActivity.this).getPendingNonce(TAG));
    }

    /**
     * Same swap-and-slide as the other sheets, posted 600 ms after showClearDues inflates the
     * layout.
     */
    private void showClearDuesSheet(ViewGroup layout) {
        container.removeAllViews();
        container.addView(layout);
        Animation slideUp = AnimationUtils.loadAnimation(container.getContext(), AnimRes.sheetEnter);
        layout.startAnimation(slideUp);
    }

    /**
     * The pay-now button is found as an AppCompatTextView, so the spinner starts only if it is
     * really a ProgressButton. Views and the flag are set before the debit is submitted.
     */
    private void onPayNowClick(ExternalMerchantPaymentBreakup.ActionViews viewDetails, String action, View v) {
        if (v instanceof ProgressButton) {
            ((ProgressButton) v).startLoading();
        }
        currentViews = viewDetails.views;
        paymentInProgress = true;
        paymentPoller.submitDebit(billJson, paymentBreakup.action, signature);
        EventTagger.trackPayNowClicked(accessToken, String.valueOf(amount), action, passType, OlaClient.getInstance(PayActivity.this).getPendingNonce(TAG));
    }

    /**
     * Only records the terms tap with the sheet's action.
     */
    private void onPayNowTncClick(String action, View v) {
        EventTagger.trackTncClickedZipcash(accessToken, String.valueOf(amount), action, OlaClient.getInstance(PayActivity.this).getPendingNonce(TAG));
    }

    private void onErrorClose(View v) {
        finish();
    }

    /**
     * Runs from a posted runnable, so it clears whatever the container holds when it runs, then
     * shows the error sheet expanded.
     */
    private void showErrorSheet(InAppSheet.Builder builder) {
        container.removeAllViews();
        builder.build(getBaseContext(), container).showExpanded();
    }

    /**
     * Retry repeats the request that failed: code 235 resubmits the debit and sets the flag again,
     * and code 234 asks for status instead. Other codes only record the retry. Any button other
     * than the primary one finishes the activity.
     */
    private void onNoNetworkClick(int code, View v) {
        if (v.getId() == ViewIds.primaryButton) {
            if (v instanceof ProgressButton) {
                ((ProgressButton) v).startLoading();
            }
            // Finds the secondary button through the primary button's parent, so both buttons must
            // share that parent.
            disableView(((ViewGroup)v.getParent()).findViewById(ViewIds.secondaryButton));
            if (code == 235) {
                paymentInProgress = true;
                paymentPoller.submitDebit(billJson, paymentBreakup.action, signature);
            } else if (code == 234) {
                paymentPoller.checkStatus(billJson, signature);
            }

            // Falls back to an empty action when no breakup has been received.
            String action = (null != paymentBreakup) ? paymentBreakup.action : "";
            EventTagger.trackRetryClicked(accessToken, String.valueOf(amount), action, OlaClient.getInstance(PayActivity.this).getPendingNonce(TAG));
        } else {
            finish();
        }
    }

    private void showNoNetworkSheet(InAppSheet.Builder builder) {
        container.removeAllViews();
        builder.build(getBaseContext(), container).showExpanded();
    }

    /**
     * Close is ignored while a debit is in flight.
     */
    private void onAcceptPayClose(ExternalMerchantPaymentBreakup breakup, View v) {
        if (!paymentInProgress) {
            EventTagger.trackInAppCrossClicked(accessToken, String.valueOf(amount), breakup.action, OlaClient.getInstance(PayActivity.this).getPendingNonce(TAG));
            finish();
        }
    }

    private void onAcceptPayTncClick(View v) {
        EventTagger.trackTncClickedZipcash(accessToken, String.valueOf(amount), "accept_pp_pay", OlaClient.getInstance(PayActivity.this).getPendingNonce(TAG));
    }

    /**
     * Same submit sequence as the load-pay variant, but without an alternate text to disable.
     */
    private void onAcceptPayClick(ExternalMerchantPaymentBreakup.ActionViews viewDetails, ProgressButton pb, View v) {
        currentViews = viewDetails.views;
        paymentInProgress = true;
        pb.startLoading();
        paymentPoller.submitDebit(billJson, paymentBreakup.action, signature);
        EventTagger.trackActivateAndPayClicked(accessToken, String.valueOf(amount), "accept_pp_pay", passType, OlaClient.getInstance(PayActivity.this).getPendingNonce(TAG));
    }

    private void showAcceptPaySheet(ViewGroup layout) {
        container.removeAllViews();
        container.addView(layout);
        Animation slideUp = AnimationUtils.loadAnimation(container.getContext(), AnimRes.sheetEnter);
        layout.startAnimation(slideUp);
    }

    /**
     * Uses an empty transaction id when the response has no bill. Finishing keeps the result 100
     * already set in onDebitResult.
     */
    private void onPaymentDoneClick(DebitPaymentResponse response, View v) {
        String transactionId = null != response.bill ? response.bill.transactionId : "";
        EventTagger.trackPaymentDoneClick(accessToken, String.valueOf(amount), paymentBreakup.action, transactionId, OlaClient.getInstance(PayActivity.this).getPendingNonce(TAG));
        finish();
    }

    /**
     * Records whether the user is logged in, then opens the web view with the bill. Request code
     * 20 routes the result to handleWebViewResult.
     */
    private void openWebView() {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("logged out",
                String.valueOf(OlaClient.getInstance(PayActivity.this).isLoggedIn()));

        OMSessionInfo.getInstance().tagEvent("navigate to webview", eventMap);

        Intent i = new Intent(PayActivity.this, WebViewActivity.class);
        i.putExtra("bill", billJson);
        startActivityForResult(i, 20);
    }

    /**
     * Takes the message and retry flag from the "display_message" and "show_retry" extras; retry
     * defaults to true and the message to a resource string. Example: request code 1002 with null
     * data gives action "clear_pp", the default message and a retry-style sheet. The click
     * listener reuses the same action and request code.
     */
    private void showLoadFailure(int requestCode, Intent data) {
        container.removeAllViews();
        String action = getActionForRequestCode(requestCode);
        String message = null;
        boolean showRetry = true;
        if (data != null) {
            message = data.getStringExtra("display_message");
            showRetry = data.getBooleanExtra("show_retry", true);
        }

        if (message == null) {
            message = getResources().getString(StringIds.loadFailedMessage);
        }

        // Looks up the breakup entry for the action derived from the request code, so the breakup
        // must contain that action.
        final ExternalMerchantPaymentBreakup.ActionViews viewDetails = paymentBreakup.actionDetails.get(action);
        final String deferred = new Gson().toJson(viewDetails.deferredViews);
        final InAppSheet.Builder builder = new InAppSheet.Builder(1)
                .setSubtitles(getResources().getString(StringIds.errorTitle), message)
                .setDetails(currentViews);
        // With retry, the title carries the retry text and the button the dismiss text; without
        // it, only a close button label is set.
        if (showRetry) {
            builder.setTitle(getResources().getString(StringIds.retryText))
                    .setButtonText(getResources().getString(StringIds.dismissText));
        } else {
            builder.setButtonText(getResources().getString(StringIds.closeText));
        }
        builder.setClickListener(v -> onLoadFailureClick(viewDetails, deferred, action, requestCode, v));

        builder.build(getBaseContext(), container)
                .showExpanded();
    }

    /**
     * No theme is applied for this screen.
     */
    @Override
    protected void applyTheme() {

    }

    /**
     * Ignored once finishing. Only code 235 clears the in-flight flag and tracks a failure. Code
     * 234 waits 600 ms and replaces currentViews with rows parsed from a resource JSON template
     * formatted with the amount; for example, 250.0 is inserted as "250.0". Any other code posts
     * the error sheet with no delay.
     */
    @Override
    public void onPaymentError(int actionRequired, String message) {
        if (!isFinishing()) {
            String action = "";
            if (actionRequired == 235) {
                paymentInProgress = false;
                action = (null != paymentBreakup) ? paymentBreakup.action : "";
                EventTagger.trackPaymentSuccessFailureScreen(accessToken, String.valueOf(amount), action, "failed", null, message, passType, OlaClient.getInstance(PayActivity.this).getPendingNonce(TAG));
            }
            long delay = 0;
            if (actionRequired == 234) {
                delay = 600;
                currentViews = new Gson().fromJson(getString(StringIds.failureDetailsJson, String.valueOf(amount)), new TypeToken<List<ViewDetails>>(){}.getType());
            }

            final InAppSheet.Builder builder = InAppSheet.Builder.create(1);
            builder.setSubtitles(getResources().getString(StringIds.errorTitle),
                    TextUtils.isEmpty(message) ? getResources().getString(StringIds.defaultErrorMessage) : message);
            builder.setDetails(currentViews);
            builder.setButtonText(getResources().getString(StringIds.errorButtonText));

            builder.setClickListener(this::onErrorClose);

            container.postDelayed(() -> showErrorSheet(builder), delay);
        }
    }

    /**
     * Every finish path, including those in callbacks, goes through here and suppresses the exit
     * transition by passing 0 for both animations.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Mirrors onPaymentError but tracks "no network" and builds a retry sheet. Its click goes to
     * onNoNetworkClick with the same code, so retry repeats the same kind of request.
     */
    @Override
    public void onAuthRequired(int actionRequired) {
        if (!isFinishing()) {
            String action = "";
            if (actionRequired == 235) {
                paymentInProgress = false;
                action = (null != paymentBreakup) ? paymentBreakup.action : "";
                EventTagger.trackPaymentSuccessFailureScreen(accessToken, String.valueOf(amount), action, "failed", null, "no network", passType, OlaClient.getInstance(PayActivity.this).getPendingNonce(TAG));
            }
            long delay = 0;
            if (actionRequired == 234) {
                delay = 600;
                currentViews = new Gson().fromJson(getString(StringIds.failureDetailsJson, String.valueOf(amount)), new TypeToken<List<ViewDetails>>(){}.getType());
            }

            final InAppSheet.Builder builder = InAppSheet.Builder.create(1)
                    .setTitle(getResources().getString(StringIds.retryText))
                    .setButtonText(getResources().getString(StringIds.dismissText))
                    .setSubtitles(getResources().getString(StringIds.noNetworkTitle), getResources().getString(StringIds.noNetworkMessage))
                    .setDetails(currentViews);

            builder.setClickListener(v -> onNoNetworkClick(actionRequired, v));

            container.postDelayed(() -> showNoNetworkSheet(builder), delay);
        }
    }

    /**
     * Without a session the payment continues in the web view.
     */
    @Override
    public void onResumeWithoutSession() {
        openWebView();
    }

    /**
     * The base exitActivity is reached only when no debit is in flight.
     */
    @Override
    public void exitActivity() {
        if (!paymentInProgress) {
            super.exitActivity();
        }
    }

    /**
     * Shares the statusRequested latch with onSessionRestored, so only the first of the two
     * triggers a status check.
     */
    @Override
    public void onSessionLost() {
        if (!statusRequested) {
            statusRequested = true;
            paymentPoller.checkStatus(billJson, signature);
        }
    }

    @Override
    public void onSessionRestored() {
        if (!statusRequested) {
            statusRequested = true;
            paymentPoller.checkStatus(billJson, signature);
        }
    }

    /**
     * Request 20 comes from the web view. For load screens, currentViews is reset from the action
     * for the request code. Result 1003 submits the debit for 1001 or 1002, or requests details by
     * "transaction_id" for 1006. Any other result shows the failure sheet, except for the three
     * listed breakup actions, where the sheet that offered load-and-pay stays in place.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 20) {
            handleWebViewResult(data);
        } else {
            currentViews = paymentBreakup.actionDetails.get(getActionForRequestCode(requestCode)).views;
            if (resultCode == 1003) {
                if (requestCode == 1001 || requestCode == 1002) {
                    showLoader();
                    paymentPoller.submitDebit(billJson, paymentBreakup.action, signature);
                } else if (requestCode == 1006) {
                    showLoader();
                    String tid = data.getStringExtra("transaction_id");
                    paymentPoller.requestDetails(billJson, tid);
                }

                String action = (null != paymentBreakup) ? paymentBreakup.action : "";
                EventTagger.trackAutoDebitInitiated(accessToken, String.valueOf(amount), action, passType, OlaClient.getInstance(PayActivity.this).getPendingNonce(TAG));
            } else {
                if (!("clear_pp_load_n_pay".equals(paymentBreakup.action) ||
                        "accept_pp_pay_load_n_pay".equals(paymentBreakup.action) ||
                        "accept_pp_pay_direct_pay".equals(paymentBreakup.action))) {
                    showLoadFailure(requestCode, data);
                }
            }
        }
    }

    /**
     * The window feature is requested before setContentView. The result defaults to 104 before any
     * path can finish, and an invalid bill finishes at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // Portrait is requested on every SDK level except Android O (API 26).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(LayoutIds.activityPay);
        setPermissionCheck(false);
        setInternetAlerts(false);
        // The nonce is stored only on a fresh launch, so a recreated activity keeps using the one
        // already stored.
        if (savedInstanceState == null) {
            OlaClient.getInstance(PayActivity.this).putPendingNonce(TAG);
        }

        container = findViewById(ViewIds.sheetContainer);
        paymentPoller = new DebitPaymentPoller(new WeakReference<>(this), this);
        setResult(104);

        if (getIntent() != null) {
            billJson = getIntent().getStringExtra("bill");
            signature = getIntent().getStringExtra("signature");
            passType = getIntent().getStringExtra("pass_type");
        }

        if (isValidBill(billJson)) {
            container.removeAllViews();
            showLoader();
        } else {
            finish();
        }
        EventTagger.trackLoadingScreenLaunch(accessToken, String.valueOf(amount), OlaClient.getInstance(PayActivity.this).getPendingNonce(TAG));
    }

    /**
     * Removes the nonce stored in onCreate, so tracking calls made after this no longer find it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        OlaClient.getInstance(PayActivity.this).removePendingNonce(TAG);
    }

    /**
     * On success it sets result 100 with the bill serialized as "payment_result", shows the done
     * sheet with the response's rows or currentViews as a fallback, and clears the in-flight flag.
     * On pending it stores the response rows and starts polling. Every status, including others,
     * is tracked while the activity is not finishing.
     */
    @Override
    public void onDebitResult(DebitPaymentResponse response, int actionRequired) {
        if (!isFinishing()) {
            if ("success".equalsIgnoreCase(response.status)) {
                container.removeAllViews();
                Intent data = new Intent();
                data.putExtra("payment_result", new Gson().toJson(response.bill, ChargeResponse.class));
                setResult(100, data);
                final InAppSheet.Builder builder = InAppSheet.Builder.create(0);

                List<ViewDetails> details = (response.views == null) ? currentViews : response.views;
                builder.setSubtitle(TextUtils.isEmpty(response.header) ? getString(StringIds.paymentSuccessHeader) : response.header);
                builder.setDetails(details);
                builder.setTitle(getResources().getString(StringIds.doneText));
                builder.setClickListener(v -> onPaymentDoneClick(response, v));
                builder.build(getBaseContext(), container)
                        .showExpanded();
                paymentInProgress = false;
            } else if ("pending".equalsIgnoreCase(response.status)) {
                currentViews = response.views;
                paymentPoller.startPolling(billJson);
            }

            final String transactionId = (null != response.bill) ? response.bill.transactionId : "";
            EventTagger.trackPaymentSuccessFailureScreen(accessToken, String.valueOf(amount), paymentBreakup.action, response.status, transactionId, null, passType, OlaClient.getInstance(PayActivity.this).getPendingNonce(TAG));
        }
    }

    /**
     * Dispatches on the breakup's action. A null or unlisted action shows nothing new, so the
     * loader from onCreate stays on screen.
     */
    @Override
    public void onBreakup(ExternalMerchantPaymentBreakup breakup) {
        paymentBreakup = breakup;
        if (breakup.action != null) {
            switch (breakup.action) {
                case "load_n_pay":
                case "debit_pay_direct":
                    final ExternalMerchantPaymentBreakup.ActionViews viewDetails = breakup.actionDetails.get(breakup.action);
                    String deferred = new Gson().toJson(viewDetails.deferredViews);
                    // Example: "debit_pay_direct" uses 1006 and "load_n_pay" uses 1001, matching
                    // getActionForRequestCode.
                    int requestCode = breakup.action.equals("debit_pay_direct") ? 1006 : 1001;
                    currentViews = viewDetails.views;
                    container.removeAllViews();
                    paymentPoller.openLoadScreen(viewDetails.loadAmount, billJson, signature, deferred, getTncText(viewDetails), breakup.action, requestCode);
                    break;
                case "accept_pp_pay":
                    showAcceptPay(breakup, false);
                    EventTagger.trackActivatePayScreenLaunch(accessToken, String.valueOf(amount), "accept_pp_pay", OlaClient.getInstance(PayActivity.this).getPendingNonce(TAG));
                    break;
                case "accept_pp_pay_load_n_pay":
                    showAcceptPayLoadPay(breakup);
                    EventTagger.trackUpiPayAmountClicked(accessToken, String.valueOf(amount), "accept_pp_pay_load_n_pay", OlaClient.getInstance(PayActivity.this).getPendingNonce(TAG));
                    break;
                case "clear_pp":
                    showClearDues(breakup);
                    EventTagger.trackClearDuesOrLoadPayScreenLaunch(accessToken, String.valueOf(amount), "clear_pp", OlaClient.getInstance(PayActivity.this).getPendingNonce(TAG));
                    break;
                case "clear_pp_load_n_pay":
                    showClearDues(breakup);
                    EventTagger.trackClearDuesOrLoadPayScreenLaunch(accessToken, String.valueOf(amount), "clear_pp_load_n_pay", OlaClient.getInstance(PayActivity.this).getPendingNonce(TAG));
                    break;
                case "debit_pay":
                case "si_pay":
                    showPayNow(breakup, breakup.action);
                    break;
            }
        }
    }

    /**
     * Reads both the "accept_pp_pay" and "load_n_pay" entries. The alternate text falls back to
     * the resource string when the load-and-pay entry or its CTA text is missing. The sheet is
     * shown 600 ms later.
     */
    public void showAcceptPayLoadPay(ExternalMerchantPaymentBreakup breakup) {
        final ViewGroup layout = (ViewGroup) LayoutInflater.from(this).inflate(LayoutIds.sheetAcceptPayLoadPay, container, false);

        final ExternalMerchantPaymentBreakup.ActionViews viewDetails = breakup.actionDetails.get("accept_pp_pay");
        final ExternalMerchantPaymentBreakup.ActionViews viewDetailsLnp = breakup.actionDetails.get("load_n_pay");

        bindActionViews(breakup, layout, viewDetails);
        layout.findViewById(ViewIds.closeButton).setOnClickListener(v -> onAcceptPayLoadPayClose(breakup, v));
        ((TextView) layout.findViewById(ViewIds.headerText)).setText(viewDetails.bodyHeader);
        ((TextView) layout.findViewById(ViewIds.messageText)).setText(viewDetails.bodyMessage);

        final ProgressButton pb = layout.findViewById(ViewIds.ctaButton);
        pb.setText(TextUtils.isEmpty(viewDetails.ctaText) ?
                getResources().getString(StringIds.activateAndPayText) : viewDetails.ctaText);

        final TextView tvCta = layout.findViewById(ViewIds.alternateCtaText);
        tvCta.setText((viewDetailsLnp == null || TextUtils.isEmpty(viewDetailsLnp.ctaText)) ?
                getResources().getString(StringIds.loadAndPayText) : viewDetailsLnp.ctaText);

        pb.setOnClickListener(v -> onAcceptPayLoadPayActivate(viewDetails, pb, tvCta, breakup, v));
        tvCta.setOnClickListener(v -> onAcceptPayLoadPayLoad(viewDetailsLnp, breakup, v));

        container.postDelayed(() -> {
            showAcceptPayLoadPaySheet(layout);
        }, 600);
    }

    @Override
    protected boolean shouldShowProgress() {
        return false;
    }

    /**
     * When the breakup has no "load_n_pay" entry, the load-and-pay text and its divider are
     * hidden, so only the clear-dues CTA remains.
     */
    public void showClearDues(ExternalMerchantPaymentBreakup breakup) {
        final ViewGroup layout = (ViewGroup) LayoutInflater.from(this).inflate(LayoutIds.sheetClearDues, container, false);
        final ExternalMerchantPaymentBreakup.ActionViews viewDetails = breakup.actionDetails.get("clear_pp");
        final ExternalMerchantPaymentBreakup.ActionViews viewDetailsLnp = breakup.actionDetails.get("load_n_pay");

        bindActionViews(breakup, layout, viewDetails);
        layout.findViewById(ViewIds.closeButton).setOnClickListener(v -> onClearDuesClose(breakup, v));
        ((TextView) layout.findViewById(ViewIds.headerText)).setText(viewDetails.bodyHeader);
        ((TextView) layout.findViewById(ViewIds.messageText)).setText(viewDetails.bodyMessage);

        final AppCompatTextView tv = layout.findViewById(ViewIds.ctaButton);
        tv.setText(TextUtils.isEmpty(viewDetails.ctaText) ?
                getResources().getString(StringIds.clearDuesText) : viewDetails.ctaText);

        tv.setOnClickListener(v -> onClearDuesClick(viewDetails, breakup, v));
        final TextView lnpTv = layout.findViewById(ViewIds.loadPayCtaText);
        if (viewDetailsLnp != null) {
            lnpTv.setText(TextUtils.isEmpty(viewDetailsLnp.ctaText) ?
                    getResources().getString(StringIds.loadAndPayText) : viewDetailsLnp.ctaText);
            lnpTv.setOnClickListener(v -> onClearDuesLoadPay(viewDetailsLnp, breakup, v));
        } else {
            lnpTv.setVisibility(View.GONE);
            layout.findViewById(ViewIds.loadPayDivider).setVisibility(View.GONE);
        }

        container.postDelayed(() -> {
            showClearDuesSheet(layout);
        }, 600);
    }

    /**
     * Shows the sheet only when the action has detail rows; otherwise the loader stays. The launch
     * event is tracked in both cases.
     */
    public void showPayNow(ExternalMerchantPaymentBreakup breakup, final String action) {
        final ViewGroup layout = (ViewGroup) LayoutInflater.from(this).inflate(LayoutIds.sheetPayNow, container, false);
        final ExternalMerchantPaymentBreakup.ActionViews viewDetails;

        if (breakup != null) {
            viewDetails = breakup.actionDetails.get(action);
        } else {
            viewDetails = null;
        }

        if (viewDetails != null && viewDetails.views != null) {
            InAppSheet.Builder.bindDetails(layout, viewDetails.views);
            final AppCompatTextView tv = layout.findViewById(ViewIds.primaryButton);
            tv.setText(TextUtils.isEmpty(viewDetails.ctaText) ?
                    getResources().getString(StringIds.payNowText) : viewDetails.ctaText);
            tv.setOnClickListener((v) -> onPayNowClick(viewDetails, action, v));

            // The terms line is shown only when both text and link are present.
            if (!TextUtils.isEmpty(viewDetails.tncText) && !TextUtils.isEmpty(viewDetails.tncLink)) {
                final TextView tvTnc = layout.findViewById(ViewIds.tncText);
                // Html.fromHtml turns the formatted string into spans.
                // Utils.replaceUrlSpansWithListener is given the tap handler, and
                // LinkMovementMethod lets taps on the spans be handled.
                tvTnc.setText(Html.fromHtml(getString(StringIds.tncFormat, viewDetails.tncText, viewDetails.tncLink)), TextView.BufferType.SPANNABLE);
                Utils.replaceUrlSpansWithListener(this, tvTnc, v -> onPayNowTncClick(action, v));
                tvTnc.setVisibility(View.VISIBLE);
                tvTnc.setMovementMethod(LinkMovementMethod.getInstance());
            }

            container.removeAllViews();
            // The sheet content is made visible before the enter animation starts on it.
            Animation slideUp = AnimationUtils.loadAnimation(this, AnimRes.contentEnter);
            container.addView(layout);
            layout.findViewById(ViewIds.sheetContent).setVisibility(View.VISIBLE);
            layout.findViewById(ViewIds.sheetContent).startAnimation(slideUp);
        }

        EventTagger.trackPayNowScreenLaunch(accessToken, String.valueOf(amount), action, OlaClient.getInstance(PayActivity.this).getPendingNonce(TAG));
    }

    /**
     * The terms line is always filled here, without the empty checks used in showPayNow. The sheet
     * is shown 600 ms after inflation through showAcceptPaySheet.
     */
    public void showAcceptPay(ExternalMerchantPaymentBreakup breakup, boolean shouldShowPpDuesRemaining) {
        final ViewGroup layout = (ViewGroup) LayoutInflater.from(this).inflate(LayoutIds.sheetAcceptPay, container, false);

        final ExternalMerchantPaymentBreakup.ActionViews viewDetails = breakup.actionDetails.get("accept_pp_pay");

        bindActionViews(breakup, layout, viewDetails);
        ((View) layout.findViewById(ViewIds.closeButton)).setOnClickListener(v -> onAcceptPayClose(breakup, v));

        ((TextView) layout.findViewById(ViewIds.titleText)).setText(viewDetails.bodyHeader);
        ((TextView) layout.findViewById(ViewIds.messageText)).setText(viewDetails.bodyMessage);
        final TextView tvTnc = layout.findViewById(ViewIds.tncText);
        tvTnc.setText(Html.fromHtml(getString(StringIds.tncFormat, viewDetails.tncText, viewDetails.tncLink)), TextView.BufferType.SPANNABLE);
        Utils.replaceUrlSpansWithListener(this, tvTnc, this::onAcceptPayTncClick);
        tvTnc.setMovementMethod(LinkMovementMethod.getInstance());

        final ProgressButton pb = layout.findViewById(ViewIds.payButton);
        pb.setText(TextUtils.isEmpty(viewDetails.ctaText) ?
                getResources().getString(StringIds.activateAndPayText) : viewDetails.ctaText);
        pb.setOnClickListener(v -> onAcceptPayClick(viewDetails, pb, v));

        container.postDelayed(() -> {
            showAcceptPaySheet(layout);
        }, 600);
    }

    /**
     * Clears the container and shows the builder created with 2 collapsed inside it; onCreate and
     * the 1003 load results call this before their requests.
     */
    public void showLoader() {
        container.removeAllViews();
        InAppSheet.Builder builder = new InAppSheet.Builder(2);
        builder.buildInGroup(container).showCollapsed();
    }
}
