/*
 * Hosts the credit and wallet screens. onCreate picks the first fragment from the launch_state
 * extra, EventBus events delivered while the activity is started swap fragments, and a sticky
 * payment-start event returns to the offer screen. Each onResume shows a blocking progress dialog
 * and calls authorize on the shared OlaClient. A ten-second timeout on a main-thread handler
 * reports failure code 10, and onAuthFailure retries once for codes 2 and 10. Backing out of the
 * subscribe screen sends a dismiss subscription request whose callback closes the activity.
 */
package com.lorvinor.customer.olamoney;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvinor.customer.R;
import yoda.analytics.Analytics;
import yoda.analytics.AnalyticsTracker;
import com.lorvinor.customer.auth.AuthError;
import com.lorvinor.customer.auth.AuthListener;
import com.lorvinor.customer.auth.AuthToken;
import com.lorvinor.customer.ui.events.PaymentStartEvent;
import com.lorvinor.customer.ui.events.ShowAmountEvent;
import com.lorvinor.customer.ui.events.ShowOfferEvent;
import com.lorvinor.customer.ui.events.ShowPaymentEvent;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.OMAttributes;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.SubscribeError;
import com.lorvinor.olamoneyrest.utils.AppLogger;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OlaCreditActivity extends AppCompatActivity implements AuthListener {

    public static final String TAG = OlaCreditActivity.class.getSimpleName();
    private ProgressDialog progressDialog;
    private OlaClient client;

    /**
     * The client receives this weak reference, so registering does not keep the activity reachable
     * through it. The same reference is added in onCreate and removed in onDestroy.
     */
    private WeakReference<AuthListener> authListener;
    /**
     * Bound to the main looper and used only for the auth timeout.
     * removeCallbacksAndMessages(null) cancels it on success, final failure and onStop.
     */
    private Handler handler;

    /**
     * Segment shown on the subscribe screen, kept for the dismiss analytics in onBackPressed. It
     * is null unless launch_state is 1.
     */
    private String subscriptionType;

    //  auth retry flags
    private int retryCount;
    /**
     * Set each time authorize starts from onResume. The timeout and the retry act only while it is
     * set, and only a final failure clears it.
     */
    private boolean awaitingAuth;

    /**
     * Fires ten seconds after an authorize call unless cancelled, turning the wait into
     * onAuthFailure with code 10, which counts as retryable.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (authListener != null && authListener.get() != null && awaitingAuth) {
                authListener.get().onAuthFailure(new AuthError(10, "timeout"));
            }
        }
    };

    private OlaMoneyCallback subscribeCallback = new OlaMoneyCallback() {
        @Override
        public void onSuccess(OlaResponse response) {
            // Callbacks whose which value is not 165, or that arrive while the activity is
            // finishing, are ignored.
            if (!isFinishing() && response.which == 165) {
                //  dismiss progress dialog if it is visible
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                finish();
            }
        }

        @Override
        public void onFailure(OlaResponse response) {
            if (!isFinishing() && response.which == 165) {
                //  dismiss progress dialog if it is visible
                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                }
                // A SubscribeError payload gets a dialog whose OK button finishes the activity,
                // with a generic message if the server's is empty. Any other payload only gets a
                // toast, and the activity stays open.
                if (response.data != null && response.data instanceof SubscribeError) {
                    final SubscribeError error = (SubscribeError)response.data;
                    String message = error.message;
                    if (TextUtils.isEmpty(message)) {
                        message = getString(R.string.something_went_wrong);
                    }
                    //  show message to user
                    LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogView =
                            inflater.inflate(R.layout.view_dialog_ok_button, null, false);
                    AlertDialog dialog = new AlertDialog.Builder(OlaCreditActivity.this)
                            .setView(dialogView)
                            .create();
                    ((TextView)dialogView.findViewById(R.id.item_header)).setText(getString(R.string.ola_credit));
                    ((TextView)dialogView.findViewById(R.id.item_message)).setText(message);
                    dialogView.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                    //  show dialog
                    dialog.show();
                    // Failure analytics pair the credit status from the error attributes with the
                    // response message, and are sent only when those attributes exist.
                    if (error.mOMAttributes != null) {
                        Map<String,String> analyticsMap = new HashMap<>();
                        analyticsMap.put("old credit status", error.mOMAttributes.credit);
                        analyticsMap.put("new credit status", response.message);
                        Analytics.trackEvent("credit onboarding failure event", analyticsMap);
                    }
                } else {
                    Toast.makeText(OlaCreditActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ola_select_money);

        if (authListener == null) {
            authListener = new WeakReference<AuthListener>(this);
        }
        // The client is shared through getInstance. This activity registers as an auth listener on
        // it and removes itself in onDestroy.
        client = OlaClient.getInstance(this);
        client.addAuthChangeListener(authListener);

        //  init handler
        handler = new Handler(Looper.getMainLooper());

        //  init auth progress dialog
        progressDialog = new ProgressDialog(this, R.style.TransparentProgressDialog);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.custom_progress_background);
        progressDialog.setIndeterminateDrawable(drawable);
        progressDialog.setCancelable(false);

        // launch_state picks the first screen: 3 opens the wallet amount screen, 2 the credit
        // amount screen, and 1 the subscribe screen. Any other value, including a missing extra,
        // opens the offer screen.
        int launchState = 0;
        if (getIntent() != null) {
            launchState = getIntent().getIntExtra("launch_state", 0);
        }
        switch (launchState) {
            case 3:
                //  use values from intent
                int walletBalance = 0, creditBalance = 0;
                long dueDate = 0;
                boolean kycDone = false;
                ArrayList amountSuggestionsList = null;
                if (getIntent() != null) {
                    walletBalance = getIntent().getIntExtra("wallet_balance", 0);
                    creditBalance = getIntent().getIntExtra("credit_balance", 0);
                    amountSuggestionsList = getIntent().getParcelableArrayListExtra("amount_suggestion_list");
                    kycDone = getIntent().getBooleanExtra("kyc_done", false);
                }
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, WalletAmountFragment.newInstance(
                                walletBalance, creditBalance, amountSuggestionsList, kycDone),
                                WalletAmountFragment.TAG)
                        .commit();
                break;

            // The locals declared under case 3 share the switch's scope, so this case reuses them
            // and assigns each one first. dueDate defaults to the current time when the intent
            // lacks due_date.
            case 2:
                //  use values from intent
                walletBalance = 0;
                creditBalance = 0;
                dueDate = System.currentTimeMillis();
                amountSuggestionsList = null;
                kycDone = false;
                if (getIntent() != null) {
                    walletBalance = getIntent().getIntExtra("wallet_balance", 0);
                    creditBalance = getIntent().getIntExtra("credit_balance", 0);
                    dueDate = getIntent().getLongExtra("due_date", dueDate);
                    amountSuggestionsList = getIntent().getParcelableArrayListExtra("amount_suggestion_list");
                    kycDone = getIntent().getBooleanExtra("kyc_done", false);
                }
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, CreditAmountFragment.newInstance(
                                walletBalance, creditBalance, dueDate, amountSuggestionsList, kycDone),
                                CreditAmountFragment.TAG)
                        .commit();
                break;

            case 1:
                String subscriptionType = null;
                long recommendedAmount = 0;
                if (getIntent() != null) {
                    subscriptionType = getIntent().getStringExtra("subscription_type");
                    recommendedAmount = getIntent().getLongExtra("billing_cycle", 0);
                }
                // An empty or missing subscription type falls back to the highfreq_cash segment
                // name.
                if (TextUtils.isEmpty(subscriptionType)) {
                    subscriptionType = OMAttributes.CreditSegmentEnum.highfreq_cash.name();
                }
                this.subscriptionType = subscriptionType;
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, SubscribeFragment.newInstance(subscriptionType, recommendedAmount),
                                SubscribeFragment.class.getSimpleName())
                        .commit();
                break;

            default:
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, OfferFragment.newInstance(false, false), OfferFragment.TAG)
                        .commit();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means fragment-switch events are delivered
        // only while the activity is started.
        EventBus.getDefault().register(this);
        PaymentStartEvent paymentStartEvent = EventBus.getDefault()
                .getStickyEvent(PaymentStartEvent.class);
        // A sticky PaymentStartEvent posted while this activity was stopped is handled on the next
        // start, and removing it makes it run once.
        if (paymentStartEvent != null) {
            //  consume the event
            EventBus.getDefault().removeStickyEvent(PaymentStartEvent.class);
            //  get Offer Fragment
            Fragment offerFragment = getSupportFragmentManager().findFragmentByTag(OfferFragment.TAG);
            // If an offer fragment exists, its arguments get start_payment and the back stack is
            // popped inclusively to the entry named after the OfferFragment class. Otherwise a new
            // offer fragment replaces the current screen.
            if (offerFragment != null) {
                //  pass an argument to start payment and pop back to the offer fragment
                if (offerFragment.getArguments() != null) {
                    offerFragment.getArguments().putBoolean("start_payment", true);
                }
                getSupportFragmentManager().popBackStack(OfferFragment.class.getSimpleName(),
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                //  load offer fragment afresh
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, OfferFragment.newInstance(false, true), OfferFragment.TAG)
                        .commit();
            }
        }
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        // Dropping pending callbacks here cancels the auth timeout, since this handler carries
        // nothing else.
        handler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Authorization restarts on every resume with a fresh retry budget and a new timeout.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        //  make at most 1 auth retry
        retryCount = 0;
        //  the authorize call is made here
        awaitingAuth = true;
        client.authorize();
        //  schedule the timeout
        handler.postDelayed(timeoutRunnable, 10000);
    }

    @Override
    public void onAuthSuccess(AuthToken authSuccess) {
        // Cancels the timeout, stores the new access token, sets the user id from the client's
        // encrypted id and closes the progress dialog.
        if (!isFinishing()) {
            AppLogger.log(TAG, "AuthCallback onSuccess " + authSuccess.toString());
            handler.removeCallbacksAndMessages(null);
            //  set received token
            client.setAccessToken(authSuccess.getAccessToken());
            client.setUserId(client.getEncryptedId());
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    @Override
    public void onAuthFailure(AuthError authError) {
        if (!isFinishing()) {
            // The user id is set on every failure. Example: a first failure with code 2 and
            // retryCount 0 calls authorize again, posts a new timeout and raises retryCount to 1.
            // The next failure of any code takes the else branch.
            client.setUserId(client.getEncryptedId());
            //  retry authorization once on request failure or timeout
            if (awaitingAuth && (authError.getErrorCode() == 2
                || authError.getErrorCode() == 10)
                && retryCount < 1) {
                //  add auth listener again
                if (authListener == null) {
                    authListener = new WeakReference<AuthListener>(OlaCreditActivity.this);
                    client.addAuthChangeListener(authListener);
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
                // The old timeout is cancelled before the new one is posted, so only one is
                // pending per authorize call.
                handler.removeCallbacks(timeoutRunnable);
                client.authorize();
                //  schedule the timeout
                handler.postDelayed(timeoutRunnable, 10000);
                retryCount++;
            } else {
                awaitingAuth = false;
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * EventBus delivers onEventMainThread methods on the main thread, so the fragment transactions
     * here run on the UI thread. This handler sets the result first, then shows the offer screen.
     */
    public void onEventMainThread(ShowOfferEvent showOfferEvent) {
        closeWithResult();
        getSupportFragmentManager().beginTransaction()
                //  replace current fragment with offer fragment
                .replace(R.id.fragment_container, OfferFragment.newInstance(true, false), OfferFragment.TAG)
                .commit();
    }

    /**
     * The transaction goes on the back stack under the OfferFragment tag, so back returns to the
     * previous screen.
     */
    public void onEventMainThread(ShowAmountEvent showAmountEvent) {
        //  show the credit amount screen next
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container,
                        CreditAmountFragment.newInstance(showAmountEvent.walletBalance, showAmountEvent.creditBalance,
                                showAmountEvent.dueDate, showAmountEvent.amountSuggestions, showAmountEvent.kycDone),
                        CreditAmountFragment.TAG)
                .addToBackStack(OfferFragment.TAG)
                .commit();
    }

    public void onEventMainThread(ShowPaymentEvent showPaymentEvent) {
        //  open the screen for selecting amount
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, WalletAmountFragment
                .newInstance(showPaymentEvent.walletBalance, showPaymentEvent.creditBalance,
                        showPaymentEvent.amountSuggestions, showPaymentEvent.kycDone),
                WalletAmountFragment.TAG);
        // Back returns to the previous screen only when the event asks for it; otherwise the
        // wallet screen replaces it for good.
        if (showPaymentEvent.addToBackStack) {
            //  add this transaction to the back stack
            fragmentTransaction.addToBackStack(OfferFragment.TAG);
        }
        fragmentTransaction.commit();
    }

    /**
     * Sets the result for the launcher.
     */
    public void closeWithResult() {
        // Result code 1 is set without finishing; the launcher receives it when the activity
        // closes.
        setResult(1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // The toolbar home button behaves like the system back button.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // going back from the subscribe screen dismisses the subscription
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(SubscribeFragment.class.getSimpleName());
        // While the subscribe screen is visible, back sends a dismiss subscription request instead
        // of popping. The result is set to 1 right away, and subscribeCallback then finishes the
        // activity or shows the error.
        if (currentFragment != null && currentFragment.isVisible()) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            client.subscribe("outstanding", "dismiss", subscribeCallback, new VolleyTag(null, TAG, null));
            closeWithResult();

            Map<String,String> analyticsMap = new HashMap<>();
            analyticsMap.put("credit segment type", this.subscriptionType);
            // The same dismiss event goes to both analytics systems.
            Analytics.trackEvent("credit onboarding dismiss click event", analyticsMap);
            AnalyticsTracker.logEvent("credit onboarding dismiss click event", analyticsMap);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the weak listener reference from the shared client so it stops sending auth
        // callbacks here.
        client.removeAuthChangeListener(authListener);
    }
}
