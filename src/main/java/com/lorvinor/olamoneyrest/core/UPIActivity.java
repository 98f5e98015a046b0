/*
 * Runs the UPI flow in one fragment container, starting either the payment fragment or the polling
 * fragment according to the landing_page extra. A PollEvent received on the main thread swaps in a
 * polling fragment for that transaction, reusing the amount read at startup. Back handling depends
 * on which fragment is visible. With polling shown, back asks for confirmation before telling the
 * polling fragment to finish, and fragment cancel and dismiss callbacks go through the same
 * checks.
 */
package com.lorvinor.olamoneyrest.core;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.events.PollEvent;
import com.lorvinor.olamoneyrest.core.fragments.UPIFragment;
import com.lorvinor.olamoneyrest.core.fragments.UPIPollingFragment;
import com.lorvinor.olamoneyrest.utils.AlertDialogHelper;
import com.lorvinor.olamoneyrest.utils.TrackingUtils;
import com.lorvinor.upi.utils.Utils;


public class UPIActivity extends OlaMoneyBaseActivity {

    /**
     * Kept as a field because the poll event handler and the back-confirmation tracking both reuse
     * the starting amount.
     */
    private float amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_empty_layout);

        // These defaults apply only when getIntent() is null; with an intent, a missing
        // landing_page extra yields null and neither fragment is added.
        String landingPage = "pay";
        boolean inAppFlow = false;
        String promoCode = null;
        String transactionId = null;
        String transactionType = null;
        long pollingDuration = 0;
        long pollingInterval = 0;

        if (null != getIntent()) {
            landingPage = getIntent().getStringExtra("landing_page");
            amount = getIntent().getFloatExtra("amount", 0.0F);
            promoCode = getIntent().getStringExtra("promo_code");
            transactionId = getIntent().getStringExtra("transaction_id");
            transactionType = getIntent().getStringExtra("transaction_type");
            pollingDuration = getIntent().getLongExtra("polling_duration", 0L);
            pollingInterval = getIntent().getLongExtra("polling_interval", 0L);
            inAppFlow = getIntent().getBooleanExtra("inapp_flow", false);
        }

        if ("pay".equals(landingPage)) {
            // add is enough because the container starts empty; the tag lets handleBackPress and
            // onBackPressed find this fragment later.
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, UPIFragment.newInstance(amount, promoCode), UPIFragment.TAG).commit();
        } else if ("poll".equals(landingPage)) {
            // inAppFlow comes from the intent only on this start path; onEventMainThread always
            // passes false.
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, UPIPollingFragment.newInstance(transactionId, pollingDuration, pollingInterval, true, amount, inAppFlow), UPIPollingFragment.TAG).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow behaves like the system back key after hiding the keyboard.
        if (item.getItemId() == android.R.id.home) {

            Utils.hideKeyboard(UPIActivity.this);

            onBackPressed();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentCancel() {
        handleBackPress();
    }

    @Override
    public void onFragmentDismiss() {
        handleBackPress();
    }

    /**
     * With the payment fragment visible the activity closes at once. With polling visible it goes
     * through onBackPressed so the confirmation dialog appears. If neither is visible, nothing
     * happens.
     */
    private void handleBackPress() {
        UPIFragment fragment = (UPIFragment) getSupportFragmentManager().findFragmentByTag(UPIFragment.TAG);

        if (null != fragment && fragment.isVisible()) {
            finish();
        } else {
            UPIPollingFragment pollingFragment = (UPIPollingFragment) getSupportFragmentManager().findFragmentByTag(UPIPollingFragment.TAG);

            if (null != pollingFragment && pollingFragment.isVisible()) {
                onBackPressed();
            }
        }
    }

    /**
     * Replaces whatever fragment is showing with a polling fragment for the event's transaction,
     * using the amount read in onCreate.
     */
    public void onEventMainThread(PollEvent eventPayLoad) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, UPIPollingFragment.newInstance(eventPayLoad.transactionId, eventPayLoad.pollingDuration, eventPayLoad.pollingInterval, true, amount, false), UPIPollingFragment.TAG).commit();
    }

    @Override
    public void onBackPressed() {
        UPIPollingFragment pollingFragment = (UPIPollingFragment) getSupportFragmentManager().findFragmentByTag(UPIPollingFragment.TAG);

        // OK tells the polling fragment to finish with a result, while the cancel button has a
        // null listener and only closes the dialog.
        if (null != pollingFragment && pollingFragment.isVisible()) {
            AlertDialogHelper.showTwoButtonDialog(this, getString(R.string.alert), pollingFragment.getStatusMessage(), getString(R.string.okay), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    pollingFragment.finishWithResult(true, false, null);

                    // inapp_flow is read again from the intent, so tracking depends on how the
                    // activity was launched, not on which path created the polling fragment.
                    if (null != getIntent() && getIntent().getBooleanExtra("inapp_flow", false)) {
                        String merchantId = getIntent().getStringExtra("merchant_id");
                        String loadType = getIntent().getStringExtra("load_type");
                        TrackingUtils.trackInAppUpiCancel(merchantId, String.valueOf(amount), loadType);
                    }
                }
            }, getString(R.string.cancel), null);
        } else {
            super.onBackPressed();
        }
    }
}
