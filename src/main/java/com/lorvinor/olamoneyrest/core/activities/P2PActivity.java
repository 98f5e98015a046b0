/*
 * Runs the peer-to-peer transfer screen, which is either a contact picker or a transfer form for
 * one contact, shown in a single fragment container. onCreate and onNewIntent call startFlow, and
 * startFlow either routes at once or first asks the action blocker whether "p2p" is blocked. A
 * blocked state launches an external action, and its result brings control back through
 * onActivityResult. The unblocked callback then resumes routing. Event callbacks later swap
 * between the contact list and the transfer form. The cabs app path can also request biometric
 * authentication on create and on every resume.
 */
package com.lorvinor.olamoneyrest.core.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.events.SessionEvent;
import com.lorvinor.olamoneyrest.core.events.ShowContactFragmentEvent;
import com.lorvinor.olamoneyrest.core.fragments.ContactSelectionFragment;
import com.lorvinor.olamoneyrest.core.fragments.OMContactSelectionFragment;
import com.lorvinor.olamoneyrest.core.fragments.P2PTransferFragment;
import com.lorvinor.olamoneyrest.models.BlockDetail;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;
import com.lorvinor.olamoneyrest.utils.AbstractActionBlocker;
import com.lorvinor.olamoneyrest.utils.BiometricAuthManager;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaLog;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.UUID;

public class P2PActivity extends BaseOMActivity {

    public static final String TAG = "P2PActivity";
    /**
     * Taken from the "type" extra and defaulted to TYPE_P2P when that extra is missing. Both
     * contact selection fragments receive it.
     */
    private RechargeTypeEnum rechargeType;
    /**
     * When the "kyc_shown" extra is true, startFlow routes directly and never asks the action
     * blocker.
     */
    private boolean kycShown;
    private ViewGroup container;
    private boolean biometricRequested = false;
    BiometricAuthManager biometricHelper;

    /**
     * The block check cycle works like this: onBlocked launches the blocking action with request
     * code 303, onActivityResult re-checks the block for that code, and onBlockStateChanged then
     * either resumes routing or closes the activity.
     */
    AbstractActionBlocker actionBlocker = new AbstractActionBlocker() {
        @Override
        protected void onBlocked(BlockDetail detail) {
            Utils.launchActionForResult(P2PActivity.this, null, detail.action, Utils.buildActionAttributes(detail.attr, UUID.randomUUID().toString()), 303);
        }

        @Override
        protected void onBlockStateChanged(boolean isUnblocked, String failReason) {
            if (isUnblocked) {
                resumeRouting(P2PActivity.this);
            } else {
                P2PActivity.this.finish();
            }
        }

        @Override
        public void onClick(View view) {

        }
    };

    private void showContactSelection() {
        // Both branches replace the container and add a back stack entry. The cabs app uses
        // ContactSelectionFragment with commit(), and any other host uses
        // OMContactSelectionFragment with commitAllowingStateLoss().
        if (OMSessionInfo.getInstance().isThisCabsApp()) {
            ContactSelectionFragment fragment = ContactSelectionFragment.newInstance(rechargeType);
            getSupportFragmentManager().beginTransaction().replace(ViewIds.fragmentContainer, fragment, ContactSelectionFragment.class.getSimpleName()).addToBackStack(ContactSelectionFragment.class.getSimpleName()).commit();
        } else {
            OMContactSelectionFragment fragment = OMContactSelectionFragment.newInstance(rechargeType);
            getSupportFragmentManager().beginTransaction().replace(ViewIds.fragmentContainer, fragment, ContactSelectionFragment.TAG).addToBackStack(ContactSelectionFragment.TAG).commitAllowingStateLoss();
        }

    }

    private void showTransferFragment(String sessionId, String name, String token, long timestamp, boolean addToBackstack) {
        // A null or empty number only logs, and the current fragment stays in place.
        if (TextUtils.isEmpty(token)) {
            OlaLog.logInfo(TAG, "Empty contact number, cannot show transfer fragment");
        } else {
            // A token of exactly ten characters is treated as a bare phone number and formatted,
            // for example "9876543210". Any other length, such as a number with a country prefix,
            // is passed through unchanged.
            Fragment fragment = P2PTransferFragment.newInstanceWithDetails(sessionId, name, token.length() == 10 ? Utils.formatPhoneNumber(token) : token);
            // A positive timestamp adds p2p_type 4 and the timestamp under "beneficiary" to the
            // factory-created arguments. routeIntent passes 0, so this applies only to
            // SessionEvent transfers.
            if (timestamp > 0) {
                Bundle fragmentArguments = fragment.getArguments();
                if (fragmentArguments != null) {
                    fragmentArguments.putSerializable("p2p_type", 4);
                    fragmentArguments.putLong("beneficiary", timestamp);
                }
            }
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(ViewIds.fragmentContainer, fragment, P2PTransferFragment.class.getSimpleName());
            // The entry is named after the contact selection fragment. routeIntent passes false,
            // so a transfer opened from recents or a deep link becomes the base screen with
            // nothing to pop back to.
            if (addToBackstack) {
                fragmentTransaction.addToBackStack(ContactSelectionFragment.class.getSimpleName());
            }
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected ViewGroup getContentContainer() {
        return container;
    }

    // Lets the action blocker continue the flow once the action is unblocked.
    static void resumeRouting(P2PActivity activity) {
        activity.routeIntent();
    }

    private void startFlow() {
        // kycShown short-circuits the block check. Otherwise routing waits until
        // onBlockStateChanged reports the action as unblocked.
        if (kycShown) {
            routeIntent();
        } else {
            actionBlocker.applyActionBlock("p2p", "p2p");
        }
    }

    private void routeIntent() {
        Intent intent = getIntent();
        // Either flag opens the transfer form directly from the "uri_path", "name" and "number"
        // extras. Otherwise the user first picks a contact.
        boolean isFromRecent = intent.getBooleanExtra("from_recent", false);
        boolean isFromSecondaryCallback = intent.getBooleanExtra("from_deeplink", false);

        if (isFromRecent || isFromSecondaryCallback) {
            showTransferFragment(intent.getStringExtra("uri_path"), intent.getStringExtra("name"), intent.getStringExtra("number"), 0L, false);
        } else {
            showContactSelection();
        }
    }

    @Override
    public void onAuthenticationSucceeded() {

    }

    @Override
    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {

    }

    @Override
    public void onAuthenticationFailed() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Code 303 matches onBlocked, so returning from the blocking action starts a new async
        // block check. Code 304 results go to whichever fragment is in the container, after
        // progress is hidden. super runs for every code.
        if (requestCode == 303) {
            actionBlocker.checkBlockAsync(getApplicationContext());
        } else if (requestCode == 304) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer);
            if (fragment != null) {
                hideProgress();
                fragment.onActivityResult(requestCode, resultCode, result);
            }
        }
        super.onActivityResult(requestCode, resultCode, result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityP2p);
        container = findViewById(ViewIds.fragmentContainer);
        String message = getIntent().getStringExtra("message");
        Bundle b = new Bundle();
        b.putString("message", message);
        P2PTransferFragment f = new P2PTransferFragment();
        f.setArguments(b);

        // Without a show_biometric request in the cabs app, the flow starts immediately. With one,
        // onCreate starts authentication instead and falls back to startFlow only if creating or
        // starting the manager throws.
        if (getIntent() != null) {
            Intent intent = getIntent();
            this.rechargeType = (RechargeTypeEnum) intent.getSerializableExtra("type");
            if (this.rechargeType == null)
                this.rechargeType = RechargeTypeEnum.TYPE_P2P;
            this.kycShown = intent.getBooleanExtra("kyc_shown", false);
            if (intent.hasExtra("show_biometric")) {
                biometricRequested = intent.getBooleanExtra("show_biometric", false);
                if (biometricRequested && OMSessionInfo.getInstance().isThisCabsApp()) {
                    try {
                        biometricHelper = new BiometricAuthManager(this, this);
                        biometricHelper.authenticateActivity(this);
                    } catch (Exception e) {
                        Log.e("Biometric_5", String.valueOf(e.getMessage()));
                        startFlow();
                    }
                } else {
                    startFlow();
                }
            } else {
                startFlow();
            }
        }
        // Covers the case where getIntent() returned null and the block above was skipped.
        if (this.rechargeType == null)
            this.rechargeType = RechargeTypeEnum.TYPE_P2P;
    }

    public void onEventMainThread(ShowContactFragmentEvent event) {
        if (!isFinishing()) {
            // Every back stack entry is popped, so the contact list becomes the only screen
            // instead of stacking on top of an open transfer.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            showContactSelection();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must run before startFlow, because routeIntent reads getIntent() and would
        // otherwise see the old launch extras.
        setIntent(intent);
        startFlow();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Up navigation behaves like back: it pops one fragment, or it finishes the activity when
        // the back stack is empty.
        if (menuItem.getItemId() == android.R.id.home) {
            FragmentManager fManager = getSupportFragmentManager();
            if (fManager.getBackStackEntryCount() > 0) {
                fManager.popBackStack();
            } else {
                finish();
            }
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Authentication is requested again on every resume while the cabs app reports a true app
        // status, and each request builds a new manager.
        if (OMSessionInfo.getInstance().isThisCabsApp() && OMSessionInfo.getInstance().getAppStatus()) {
            biometricHelper = new BiometricAuthManager(this, this);
            biometricHelper.authenticateActivity(this);
        }
    }

    public void onEventMainThread(SessionEvent event) {
        if (!isFinishing()) {
            // Spaces are stripped before the length check, so "98765 43210" becomes "9876543210"
            // and is formatted as a ten digit number. This transfer is added to the back stack
            // above the contact list.
            showTransferFragment(event.sessionId, event.label, event.token.replace(" ", ""), event.timestamp, true);
        }
    }
}
