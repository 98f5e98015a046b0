/*
 * Drives a recharge flow through one fragment container: contact selection, then an operator
 * screen for the chosen number, then a plan list that hands its choice back to the operator
 * screen. Screens change on EventBus events received between onStart and onStop, and on a contact
 * returned to onActivityResult. Every onResume starts authorization through OlaClient behind a
 * progress dialog with a 10-second timeout. The auth callbacks, the timeout Runnable, retryCount
 * and waitingForAuth together allow one retry for codes 2 or 10 before the round ends. Back and
 * the Up button share the same fragment-aware handling.
 */
package com.lorvinor.customer.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import com.lorvinor.customer.R;
import yoda.analytics.Analytics;
import com.lorvinor.customer.auth.AuthError;
import com.lorvinor.customer.auth.AuthListener;
import com.lorvinor.customer.auth.AuthToken;
import com.lorvinor.customer.ui.events.ContactPickedEvent;
import com.lorvinor.olamoneyrest.core.events.PlanSelectedEvent;
import com.lorvinor.olamoneyrest.core.events.PlansLoadedEvent;
import com.lorvinor.customer.ui.events.ResetFlowEvent;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.fragments.ContactSelectionFragment;
import com.lorvinor.olamoneyrest.core.fragments.PlanFragment;

import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;
import com.lorvinor.olamoneyrest.utils.AppLogger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

public class MobileActivity extends AppCompatActivity implements AuthListener {

    public static final String TAG = MobileActivity.class.getSimpleName();
    private OlaClient olaClient;
    /**
     * Retries made in the current authorization round; onResume resets it to 0 and onAuthFailure
     * retries only while it is below 1.
     */
    private int retryCount;
    private ProgressDialog progressDialog;
    /**
     * True while an authorization round is open; the timeout reports failure only while this
     * holds, and onAuthFailure clears it when it stops retrying.
     */
    private boolean waitingForAuth;
    /**
     * Registered with OlaClient as a weak reference, so the client's listener list does not by
     * itself keep this activity alive; the timeout also calls back through it.
     */
    private WeakReference<AuthListener> authListenerRef;
    private Handler handler;
    private boolean isMobileRecharge;
    private RechargeTypeEnum rechargeType;
    /**
     * Posted 10 seconds after each authorize call; unless a callback has removed it, it reports
     * failure code 10, which onAuthFailure retries once. Example: the first timeout retries and
     * sets retryCount to 1, and a second timeout ends the round.
     */
    private Runnable authTimeout = new Runnable() {
        @Override
        public void run() {
            if (authListenerRef != null && authListenerRef.get() != null && waitingForAuth) {
                authListenerRef.get().onAuthFailure(new AuthError(10, "timeout"));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_recharge);
        if (getIntent() != null) {
            Intent intent = getIntent();
            // The "type" extra picks the flow; isMobileRecharge is true only for
            // TYPE_MOBILE_RECHARGE and is passed on to the operator screen.
            rechargeType = (RechargeTypeEnum) intent.getSerializableExtra("type");
            isMobileRecharge = rechargeType == RechargeTypeEnum.TYPE_MOBILE_RECHARGE;
            // A recent entry skips contact selection and opens the operator screen directly with
            // no back stack entry, so Back leaves the activity from there.
            if (intent.getBooleanExtra("from_recent", false)) {
                String name = intent.getStringExtra("name");
                String contactNumber = intent.getStringExtra("number");
                AppLogger.debug(TAG, "showing operator fragment at onCreate for " + name + "(" + contactNumber + ")");
                showOperatorFragment(name, contactNumber, false);
            } else {
                showInitialFragment();
            }
        }
        olaClient = OlaClient.getInstance(getApplicationContext());
        // Created once, so the reference registered here is the same one removed in onDestroy.
        if (authListenerRef == null) {
            authListenerRef = new WeakReference<>((AuthListener) this);
        }
        olaClient.addAuthChangeListener(authListenerRef);
        // Bound to the main looper, so the timeout runs on the UI thread alongside the dialog and
        // the auth callbacks.
        handler = new Handler(Looper.getMainLooper());
        progressDialog = new ProgressDialog(this, R.style.TransparentProgressDialog);
        progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(this, R.drawable.custom_progress_background));
        // Not cancelable, so the user cannot dismiss it while authorization is pending; only the
        // auth callbacks and onDestroy close it.
        progressDialog.setCancelable(false);
    }
    private void showInitialFragment() {
        final ContactSelectionFragment initialTypeFragment = ContactSelectionFragment.newInstance(rechargeType);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, initialTypeFragment,
                ContactSelectionFragment.TAG).commit();
    }

    /**
     * Replaces the container content with an operator screen for the number; an empty or null
     * number is only logged and the current screen stays. With addToBackStack the entry is named
     * ContactSelectionFragment.TAG, so Back returns to contact selection.
     */
    public void showOperatorFragment(String name, String contactNumber, boolean addToBackStack) {

        if (TextUtils.isEmpty(contactNumber)) {
            AppLogger.error(TAG, "Empty contact number, cannot show operator fragment");
        } else {
            final OperatorFragment operatorFragment =
                    OperatorFragment.newInstance(name, contactNumber, isMobileRecharge, rechargeType);
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, operatorFragment, OperatorFragment.OPERATOR_FRAGMENT_TAG);
            if (addToBackStack) {
                transaction.addToBackStack(ContactSelectionFragment.TAG);
            }
            // Allowing state loss lets this run from event and result callbacks that may arrive
            // after state was saved; such a change can be lost if the activity is later restored.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so the onEventMainThread handlers receive
        // events only while the activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if ((null != progressDialog) && (!progressDialog.isShowing()))
            progressDialog.show();
        // Each resume opens a fresh round: the counters are reset, authorize is called, and the
        // timeout is armed 10 seconds out.
        retryCount = 0;
        waitingForAuth = true;
        olaClient.authorize();
        handler.postDelayed(authTimeout, 10000);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        olaClient.removeAuthChangeListener(authListenerRef);
        // Passing null removes every pending Runnable, including the timeout, so it cannot fire
        // into a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        if ((null != progressDialog) && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * A null name with flag 1, the inclusive pop, removes every back stack entry; contact
     * selection is then shown again.
     */
    public void onEventMainThread(ResetFlowEvent resetFlowEvent) {
        if (!isFinishing()) {
            getSupportFragmentManager().popBackStack(null, 1);
            showInitialFragment();
        }
    }

    /**
     * Spaces are stripped from the number, so "98765 43210" reaches the operator screen as
     * "9876543210". onActivityResult also calls this directly, not only through the bus.
     */
    public void onEventMainThread(ContactPickedEvent contactPickedEvent) {

        if (!isFinishing()) {
            showOperatorFragment(contactPickedEvent.name, contactPickedEvent
                    .number.replace(" ", ""), true);
        }
    }

    /**
     * A null or empty plan map only shows a toast. Otherwise the plan list replaces the operator
     * screen with a back stack entry, so popping it brings the operator screen back.
     */
    public void onEventMainThread(PlansLoadedEvent loadedEvent) {

        if(loadedEvent.plansByCategory ==null || loadedEvent.plansByCategory.isEmpty()) {
            Toast.makeText(this, R.string.no_plans_to_show, Toast.LENGTH_SHORT).show();
        } else {
            final PlanFragment plansFragment = PlanFragment.newInstance(RechargeTypeEnum.TYPE_MOBILE_RECHARGE);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, plansFragment,
                    PlanFragment.TAG).addToBackStack(OperatorFragment.OPERATOR_FRAGMENT_TAG).commitAllowingStateLoss();
        }
    }


    /**
     * Acts only while the plan list is visible. The chosen plan goes into the operator screen's
     * argument bundle under "selected_plan" before onBackPressed pops the plan list, so the value
     * is in place when that screen returns.
     */
    public void onEventMainThread(PlanSelectedEvent planSelectedEvent) {

        //If plan's fragment open, pop it.
        final OperatorFragment operatorFragment =
                (OperatorFragment) getSupportFragmentManager().findFragmentByTag(OperatorFragment.OPERATOR_FRAGMENT_TAG);
        final PlanFragment plansFragment =
                (PlanFragment) getSupportFragmentManager().findFragmentByTag(PlanFragment.TAG);
        if (plansFragment != null && plansFragment.isVisible()) {

            if (null != operatorFragment)
                ((Bundle)operatorFragment.getArguments()).putParcelable("selected_plan",planSelectedEvent.plan);
            onBackPressed();
        }
    }

    /**
     * Up mirrors onBackPressed, but returns false when none of the three tagged screens is
     * visible. Up while the operator panel is open only closes the panel.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean activityHandledBack = false;
        if (item.getItemId() == android.R.id.home) {
            final PlanFragment plansFragment =
                    (PlanFragment) getSupportFragmentManager().findFragmentByTag(PlanFragment.TAG);
            final OperatorFragment operatorFragment =
                    (OperatorFragment) getSupportFragmentManager().findFragmentByTag(OperatorFragment.OPERATOR_FRAGMENT_TAG);
            final Fragment rechargeTypeFragment =
                    getSupportFragmentManager().findFragmentByTag(ContactSelectionFragment.TAG);
            if (operatorFragment != null && operatorFragment.isVisible()) {
                if (operatorFragment.panel.isOpen()) {
                    operatorFragment.panel.close();
                } else {
                    super.onBackPressed();
                }
                activityHandledBack = true;
                StringUtils.hideKeyboard(MobileActivity.this);
            } else if (plansFragment != null && plansFragment.isVisible()) {
                super.onBackPressed();
                activityHandledBack = true;
            } else if (rechargeTypeFragment != null && rechargeTypeFragment.isVisible()) {
                super.onBackPressed();
                activityHandledBack = true;
            }
        } else {
            activityHandledBack = super.onOptionsItemSelected(item);
        }
        return activityHandledBack;
    }

    /**
     * Looks up each screen by tag and acts on the visible one. On the operator screen an open
     * panel is closed instead of navigating, and the keyboard is hidden. Every other case ends in
     * the default back, which pops the back stack or finishes the activity.
     */
    public void onBackPressed() {
        final PlanFragment plansFragment =
                (PlanFragment) getSupportFragmentManager().findFragmentByTag(PlanFragment.TAG);
        final OperatorFragment operatorFragment =
                (OperatorFragment) getSupportFragmentManager().findFragmentByTag(OperatorFragment.OPERATOR_FRAGMENT_TAG);
        final Fragment rechargeTypeFragment =
                getSupportFragmentManager().findFragmentByTag(ContactSelectionFragment.TAG);

        boolean activityHandledBack = false;
        if (operatorFragment != null && operatorFragment.isVisible()) {
            if (operatorFragment.panel.isOpen()) {
                operatorFragment.panel.close();
            } else {
                super.onBackPressed();
            }
            activityHandledBack = true;
            StringUtils.hideKeyboard(MobileActivity.this);
        } else if (plansFragment != null && plansFragment.isVisible()) {
            super.onBackPressed();
            activityHandledBack = true;
        } else if (rechargeTypeFragment != null && rechargeTypeFragment.isVisible()) {
            super.onBackPressed();
            activityHandledBack = true;
        }

        // Reached when no tagged screen is visible, so the default back behavior still runs.
        if (!activityHandledBack) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        Cursor cursor = null;
        // Request code 1 is the contact pick; other codes and cancelled picks go straight to the
        // super call at the end.
        if (reqCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                try {
                    Uri contactData = data.getData();
                    String[] projection = {
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI};

                    cursor = getContentResolver().query(contactData, projection, null, null, null);
                    if (cursor != null) {
                        // On an empty result the first getString throws
                        // CursorIndexOutOfBoundsException, which the handler below catches.
                        cursor.moveToFirst();
                        int numberIndex =
                                cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        int nameIndex =
                                cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                        String number = cursor.getString(numberIndex);
                        String name = cursor.getString(nameIndex);
                        AppLogger.debug(TAG, "Contact Number: " + number);
                        // Keeps only digits, then drops a leading "91" from 12 digits or a leading
                        // "0" from 11 digits. Example: "919876543210" and "09876543210" both
                        // become "9876543210".
                        number = number.replaceAll("\\D", "");
                        if (number.length() == 12 && number.startsWith("91")) {
                            number = number.replaceFirst("91", "");
                        }
                        if (number.length() == 11 && number.startsWith("0")) {
                            number = number.replaceFirst("0", "");
                        }
                        // Only exactly 10 digits proceed: an analytics event is sent, the number
                        // is formatted, and it goes to the same handler a bus ContactPickedEvent
                        // reaches, with a null first argument.
                        if (number.length() == 10) {
                            Map<String, String> analyticsMap = new HashMap<String, String>();
                            analyticsMap.put("source", "picked from contact list");
                            Analytics.trackEvent("number entered", analyticsMap);
                            number = StringUtils.formatPhoneNumber(number);
                            onEventMainThread(new ContactPickedEvent(null, name, number));
                        } else {
                            Toast.makeText(this, R.string.invalid_phone, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (SecurityException ex) {
                    // A SecurityException from the query shows the same failure toast as an empty
                    // cursor.
                    Toast.makeText(this, getString(R.string.failed_pick_contacts), Toast.LENGTH_SHORT).show();
                } catch (CursorIndexOutOfBoundsException e) {
                    //Reading permissions are granted but name and contact details are not saved so cursor is returning empty
                    Toast.makeText(this, getString(R.string.failed_pick_contacts), Toast.LENGTH_SHORT).show();
                } finally {
                    // Runs on every exit from the try, so the cursor is closed whether parsing
                    // succeeded or threw.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        super.onActivityResult(reqCode, resultCode, data);
    }

    /**
     * Stores the token and user id on the shared OlaClient, then closes the dialog and cancels the
     * pending timeout.
     */
    @Override
    public void onAuthSuccess(AuthToken authSuccess) {
        AppLogger.debug(TAG, "AuthCallback onSuccess " + authSuccess.toString());
        olaClient.setAccessToken(authSuccess.getAccessToken());
        olaClient.setUserId(olaClient.getEncryptedId());
        if ((null != progressDialog) && progressDialog.isShowing())
            progressDialog.dismiss();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onAuthFailure(AuthError authError) {
        AppLogger.debug(TAG, "AuthCallback onFailure " + authError.toString());
        // The user id is taken from the client on failure as well as on success.
        olaClient.setUserId(olaClient.getEncryptedId());
        // Retries once, and only for codes 2 or 10 while a round is open; the retry shows the
        // dialog again and re-arms the 10-second timeout. Any other case ends the round: the flag
        // is cleared, the dialog is closed and the pending timeout is removed.
        if (waitingForAuth &&
                (authError.getCode() == 2 || authError.getCode() == 10) &&
                retryCount < 1) {
            if (authListenerRef == null) {
                authListenerRef = new WeakReference<AuthListener>(this);
                olaClient.addAuthChangeListener(authListenerRef);
            }
            if ((null != progressDialog) && !progressDialog.isShowing())
                progressDialog.show();
            olaClient.authorize();
            handler.postDelayed(authTimeout, 10000);
            retryCount++;
        } else {
            waitingForAuth = false;
            if ((null != progressDialog) && progressDialog.isShowing())
                progressDialog.dismiss();
            handler.removeCallbacksAndMessages(null);
        }
    }
}
