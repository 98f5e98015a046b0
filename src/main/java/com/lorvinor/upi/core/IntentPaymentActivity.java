/*
 * Handles an incoming UPI link. onCreate sorts the Intent data into a direct pay link or a collect
 * request and takes the session from RestManager; without a logged-in session, onResume opens the
 * splash screen, and any result other than OK closes this screen. On the first onReady, a pay link
 * fetches the user's payment instruments and keeps the account's own VPAs. A single VPA starts the
 * transaction at once, while several show a chooser fragment whose pick comes back as a
 * VpaSelectedEvent over EventBus. A collect request is handed to the pending-transactions flow and
 * this screen closes, and any transaction result Intent is returned as this activity's result.
 */
package com.lorvinor.upi.core;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.lorvinor.customer.auth.impl.AuthManagerImpl;
import com.lorvinor.network.ApiCallback;
import com.lorvinor.upi.R;
import com.lorvinor.upi.rest.RestManager;
import com.lorvinor.upi.rest.model.HttpsErrorCodes;
import com.lorvinor.upi.rest.model.InstrumentDetails;
import com.lorvinor.upi.rest.model.InstrumentListResponse;
import com.lorvinor.upi.rest.model.PaymentGroups;
import com.lorvinor.upi.rest.model.UPIPaymentType;
import com.lorvinor.upi.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

/**
 * Payment screen for intents and pending collect requests.
 */
public class IntentPaymentActivity extends BaseActivity {
    /**
     * Set only in onCreate and read in onReady to choose between the pay and collect flows.
     */
    private UPIPaymentType paymentType;
    private TransactionHandler transactionHandler;
    /**
     * Supplies the token for the instrument request; stays null when the activity is started
     * without data.
     */
    private AuthManagerImpl paymentSession;
    /**
     * Maps each of the user's own VPAs to its instrument id; built by selectVpa and read by the
     * chooser and by the VpaSelectedEvent handler.
     */
    private HashMap<String, String> vpaInstruments;
    /**
     * Keeps the request or hand-off in onReady to a single run if onReady is called again.
     */
    private boolean initiated;
    /**
     * Receives the reply to requestPaymentDetails; both paths dismiss the loader before acting.
     */
    private ApiCallback callback = new ApiCallback() {
        @Override
        public void onFailure(Throwable throwable, String s) {
            // The reply can arrive after the screen has begun closing; no dialog is shown then.
            if (isFinishing()) {
                return;
            }
            dismissLoading();
            // Server-supplied reason and text are used only when a reason is present; otherwise
            // the generic strings are used, and either way the dialog's OK closes the screen.
            HttpsErrorCodes tag = Utils.parseErrorCodes(throwable);
            String reason;
            String text;
            if (tag != null && tag.getReason() != null) {
                reason = tag.getReason();
                text = tag.getText();
            } else {
                reason = getString(R.string.generic_failure_header);
                text = getString(R.string.generic_failure_desc);
            }
            showErrorDialog(reason, text);
        }

        @Override
        public void onSuccess(Object o, String s) {
            if (isFinishing()) {
                return;
            }
            dismissLoading();
            // The reply object is re-read as JSON; if parsing yields null, nothing is shown and
            // the screen stays on the loader-free layout.
            InstrumentListResponse instrument =
                    new Gson().fromJson(o.toString(), InstrumentListResponse.class);
            if (instrument != null) {
                // Any status other than FAILURE, compared case-insensitively and including a
                // missing status, is treated as success.
                if (!"FAILURE".equalsIgnoreCase(instrument.status)) {
                    selectVpa(instrument.paymentsDetails);
                } else {
                    showErrorDialog(instrument.reason, instrument.text);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vpa);
        // Canceled is the default, so every exit without a completed transaction reports cancel to
        // the caller.
        setResult(Activity.RESULT_CANCELED);
        if (getIntent() != null && getIntent().getData() != null) {
            paymentType = getIntent().getData().toString().startsWith("upi://pay") ? UPIPaymentType.INTENT : UPIPaymentType.COLLECT;
            if (paymentType == UPIPaymentType.COLLECT) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancel(1);
            }
            paymentSession = RestManager.getInstance().getSession();
        } else {
            // Without data there is nothing to pay, so the screen closes with the canceled result.
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus registration lasts only from onStart to onStop, so a VpaSelectedEvent is
        // delivered only while the screen is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        if (paymentSession != null && paymentSession.isLoggedIn()) {
            super.onResume();
        } else {
            setLoading(true);
            super.onResume();
            setLoading(false);
            openSplash();
        }
    }

    @Override
    public void onReady() {
        if (!initiated) {
            if (paymentType == UPIPaymentType.INTENT) {
                startPaymentRequest();
            } else {
                showPendingTransactions();
            }
            initiated = true;
        }
    }

    @Override
    public void onLoginRequired() {
        openSplash();
    }

    /**
     * Opens the splash screen by class name within this app's package, with the upi_payment flag;
     * request code 1 is what onActivityResult checks.
     */
    private void openSplash() {
        String currentPackage = getApplicationContext().getPackageName();
        Intent i = new Intent();
        i.setPackage(currentPackage);
        i.setClassName(this, "com.lorvinor.customer.ui.SplashActivity");
        i.putExtra("upi_payment", true);
        startActivityForResult(i, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // Any result other than OK from the login flow, including backing out, ends this
            // screen with the canceled result.
            if (resultCode != Activity.RESULT_OK) {
                finish();
            }
        }
    }

    private void startPaymentRequest() {
        RestManager restClient = RestManager.getInstance();
        // Without a client or a session, the flow ends in the generic error dialog.
        if (restClient != null && paymentSession != null) {
            showLoading();
            restClient.requestPaymentDetails(callback, paymentSession.getToken(), "upi_payment");
        } else {
            showErrorDialog(getString(R.string.generic_failure_header), getString(R.string.generic_failure_desc));
        }
    }

    private void showErrorDialog(String header, String desc) {
        // Only the OK button is wired, and it closes the screen; if no dialog is built, nothing is
        // shown and the screen stays open.
        AlertDialog dialog = Utils.createThreeButtonDialog(this, header, desc, getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                }, null, null, null, null);
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Takes the first payment group typed "vpa" (case-insensitive) and looks up each of its ids,
     * keeping only VPAs that are not third-party, keyed by VPA string. Exactly one match starts
     * the transaction directly and several open the chooser; no match, or any missing data, falls
     * through to the no-VPA alert. Example: groups card and VPA with ids a and b, where b is
     * third-party, leave one entry, so the transaction starts with id a.
     */
    private void selectVpa(InstrumentDetails instrumentDetails) {
        List<String> vpaList = null;
        if (instrumentDetails != null && instrumentDetails.paymentGroups != null &&
                instrumentDetails.paymentGroups.groups != null) {
            for (PaymentGroups.PaymentGroup group : instrumentDetails.paymentGroups.groups) {
                if (group != null && "vpa".equalsIgnoreCase(group.type)) {
                    vpaList = group.instrumentList;
                    break;
                }
            }
            if (vpaList != null && vpaList.size() > 0) {
                // Two ids with the same VPA string collapse into one entry, and the later id wins.
                vpaInstruments = new HashMap<>();
                for (String id : vpaList) {
                    if (instrumentDetails.instrumentList != null) {
                        InstrumentDetails.InstrumentDetail detail =
                                instrumentDetails.instrumentList.get(id);
                        if (detail != null && detail.attributes != null && !detail.attributes.thirdPartyVpa) {
                            vpaInstruments.put(detail.attributes.vpa, id);
                        }
                    }
                }
                if (vpaInstruments.size() > 0) {
                    if (vpaInstruments.size() == 1) {
                        // With a single entry, the loop just picks up its only key.
                        String vpa = null;
                        for (String key : vpaInstruments.keySet()) {
                            vpa = key;
                        }
                        // An empty VPA key falls through to the no-VPA alert instead of starting a
                        // transaction.
                        if (!TextUtils.isEmpty(vpa)) {
                            startTransaction(vpaInstruments.get(vpa));
                            return;
                        }
                    } else {
                        showVpaChooser();
                        return;
                    }
                }
            }
        }
        showErrorDialog(getString(R.string.alert), getString(R.string.no_vpa_message));
    }

    private void showVpaChooser() {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                VpaChooserFragment.newInstance(vpaInstruments), VpaChooserFragment.TAG).commit();
    }

    /**
     * Called on the main thread when the chooser posts a pick. It removes the chooser if visible,
     * then starts the transaction with the instrument id mapped to the chosen VPA; an empty VPA
     * does nothing further.
     */
    public void onEventMainThread(VpaSelectedEvent event) {
        Fragment vpaFragment = getSupportFragmentManager().findFragmentByTag(VpaChooserFragment.TAG);
        if (vpaFragment != null && vpaFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().remove(vpaFragment).commit();
        }
        if (!TextUtils.isEmpty(event.vpa)) {
            startTransaction(vpaInstruments.get(event.vpa));
        }
    }

    /**
     * Success and failure pass any result Intent back as this activity's result and close the
     * screen; cancel only clears the loader, so the screen stays open.
     */
    private void startTransaction(String instrument) {
        TransactionHandler.Callback callback = new TransactionHandler.Callback() {
            @Override
            public void onSuccess(TransactionHandler.Action action, Object o) {
                setLoading(false);
                if (o instanceof Intent) {
                    setResult(Activity.RESULT_OK, (Intent) o);
                }
                finish();
            }

            @Override
            public void onFailure(TransactionHandler.Action action, Object o) {
                setLoading(false);
                if (o instanceof Intent) {
                    setResult(Activity.RESULT_CANCELED, (Intent) o);
                }
                finish();
            }

            @Override
            public void onCancel(TransactionHandler.Action action, Object o) {
                setLoading(false);
            }
        };
        UPIPaymentParams params = new UPIPaymentParams();
        params.emailId = "";
        params.mobileNo = "";
        // The handler receives only the instrument id and the raw link URI; email and mobile are
        // left blank.
        params.instrumentId = instrument;
        params.data = getIntent().getData();
        transactionHandler = new TransactionHandler(this, callback);
        setLoading(true);
        transactionHandler.execute(TransactionHandler.Action.INTENT_TRANSACTION_INITIATE,
                params);
    }

    /**
     * The handler gets no callback and the screen closes at once, so nothing comes back and the
     * result stays canceled.
     */
    private void showPendingTransactions() {
        UPIPaymentParams params = new UPIPaymentParams();
        params.emailId = "";
        params.mobileNo = "";
        transactionHandler = new TransactionHandler(this, null);
        transactionHandler.execute(TransactionHandler.Action.SHOW_PENDING_TRANSACTIONS,
                params);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * While the chooser is visible, back closes the whole activity rather than only the fragment;
     * super.onBackPressed still runs afterwards.
     */
    @Override
    public void onBackPressed() {
        Fragment vpaFragment = getSupportFragmentManager().findFragmentByTag(VpaChooserFragment.TAG);
        if (vpaFragment != null && vpaFragment.isVisible()) {
            finish();
        }
        super.onBackPressed();
    }
}
