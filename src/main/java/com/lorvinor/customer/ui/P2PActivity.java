/*
 * Runs a person-to-person transfer flow in one fragment container: contact selection, then a
 * transfer screen for the chosen number. Screens change on EventBus events received while started,
 * and on a contact returned to onActivityResult. There the number is reduced to 10 digits, and the
 * user's own number, taken from the profile read in onCreate, is refused. Every onResume starts
 * authorization through OlaClient behind a non-cancelable progress dialog with a 10-second
 * timeout. The callbacks, the timeout Runnable, retryCount and waitingForAuth allow one retry for
 * codes 2 or 10 before the round ends.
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
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import com.lorvinor.customer.R;
import yoda.analytics.Analytics;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.auth.AuthError;
import com.lorvinor.customer.auth.AuthListener;
import com.lorvinor.customer.auth.AuthToken;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.ui.events.ContactPickedEvent;
import com.lorvinor.customer.ui.events.ResetFlowEvent;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.fragments.ContactSelectionFragment;
import com.lorvinor.olamoneyrest.core.fragments.P2PTransferFragment;

import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;
import com.lorvinor.olamoneyrest.utils.AppLogger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

public class P2PActivity extends AppCompatActivity implements AuthListener {

    public static final String TAG = P2PActivity.class.getSimpleName();
    private OlaClient olaClient;
    private int retryCount;
    private ProgressDialog progressDialog;
    /**
     * Marks an open authorization round: the timeout reports failure only while this is true, and
     * onAuthFailure clears it when it stops retrying.
     */
    private boolean waitingForAuth;
    private WeakReference<AuthListener> authListenerRef;
    private Handler handler;
    private RechargeTypeEnum rechargeType;
    private UserProfile userProfile;
    /**
     * Fires 10 seconds after each authorize call unless a callback has removed it, and reports
     * code 10 through the weak listener. The first such timeout triggers a retry; the second ends
     * the round.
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
        setContentView(R.layout.activity_p2p);
        if (getIntent() != null) {
            Intent intent = getIntent();
            rechargeType = (RechargeTypeEnum) intent.getSerializableExtra("type");
            // A recent entry opens the transfer screen directly from the "uri_path", "name" and
            // "number" extras, with no back stack entry.
            if (intent.getBooleanExtra("from_recent", false)) {
                String uriString = intent.getStringExtra("uri_path");
                String name = intent.getStringExtra("name");
                String contactNumber = intent.getStringExtra("number");
                showTransferFragment(uriString, name, contactNumber, false);
            } else {
                showInitialFragment();
            }
        }
        // Applied after the first fragment is chosen; later showInitialFragment calls, such as on
        // a reset, use this value.
        if (rechargeType == null)
            rechargeType = RechargeTypeEnum.TYPE_P2P;
        olaClient = OlaClient.getInstance(this);
        if (authListenerRef == null) {
            authListenerRef = new WeakReference<>((AuthListener) this);
        }
        olaClient.addAuthChangeListener(authListenerRef);
        handler = new Handler(Looper.getMainLooper());
        progressDialog = new ProgressDialog(this, R.style.TransparentProgressDialog);
        progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(this, R.drawable.custom_progress_background));
        progressDialog.setCancelable(false);
        // Read once here; onActivityResult uses its phone number to refuse the user's own number.
        userProfile = ((OlaApp) getApplication()).getDataManager().getUserInfo();
    }

    private void showInitialFragment() {
        final ContactSelectionFragment initialTypeFragment = ContactSelectionFragment.newInstance(rechargeType);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, initialTypeFragment,
                ContactSelectionFragment.class.getSimpleName()).commit();
    }

    /**
     * An empty or null number is only logged. A 10-digit number is formatted before it reaches the
     * transfer screen, and other lengths pass as given. With addToBackStack, Back returns to
     * contact selection.
     */
    private void showTransferFragment(final String uriString, final String name, final String
            contactNumber, final boolean addToBackStack) {

        if (TextUtils.isEmpty(contactNumber)) {
            AppLogger.error(TAG, "Empty contact number, cannot show transfer fragment");
        } else {
            final P2PTransferFragment transferFragment =
                    P2PTransferFragment.newInstanceWithDetails(uriString, name, contactNumber.length() == 10 ? StringUtils
                            .formatPhoneNumber(contactNumber) : contactNumber);
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, transferFragment,
                    P2PTransferFragment.TAG);
            if (addToBackStack) {
                transaction.addToBackStack(ContactSelectionFragment.class.getSimpleName());
            }
            // Allowing state loss lets this run from event and result callbacks that can arrive
            // after state was saved.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop, so the event handlers run only while the activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if ((null != progressDialog) && !progressDialog.isShowing())
            progressDialog.show();
        // Each resume starts a fresh round: the counters are reset, authorize is called and the
        // timeout is armed.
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
        if ((null != progressDialog) && progressDialog.isShowing())
            progressDialog.dismiss();
        // Removes all pending Runnables, including the timeout, before the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Pops every back stack entry (null name with inclusive flag 1) and shows contact selection
     * again.
     */
    public void onEventMainThread(ResetFlowEvent resetFlowEvent) {
        if (!this.isFinishing()) {
            getSupportFragmentManager().popBackStack(null, 1);
            showInitialFragment();
        }
    }

    /**
     * Passes on the uri path and name, and strips spaces from the number. Example: "98765 43210"
     * becomes "9876543210", which has 10 digits and so is formatted again in showTransferFragment.
     */
    public void onEventMainThread(ContactPickedEvent contactPickedEvent) {
        if (!this.isFinishing()) {
            showTransferFragment(contactPickedEvent.uriPath, contactPickedEvent.name, contactPickedEvent
                    .number.replace(" ", ""), true);
        }
    }

    /**
     * Up goes through onBackPressed, which this activity does not override, so it pops the back
     * stack or finishes.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean activityHandledBack = false;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            activityHandledBack = true;
        } else {
            activityHandledBack = super.onOptionsItemSelected(item);
        }
        return activityHandledBack;
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        Cursor cursor = null;
        // Request code 1 is the contact pick; any other code or a cancelled pick goes straight to
        // the super call.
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
                        // An empty cursor makes the first getString throw
                        // CursorIndexOutOfBoundsException, which is caught below.
                        cursor.moveToFirst();
                        int numberIndex =
                                cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone
                                        .NUMBER);
                        int nameIndex =
                                cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone
                                        .DISPLAY_NAME);
                        String number = cursor.getString(numberIndex);
                        String name = cursor.getString(nameIndex);
                        AppLogger.debug(TAG, "Contact Number: " + number);
                        // Keeps only digits, then drops a leading "91" from 12 digits or a leading
                        // "0" from 11. Example: "919876543210" and "09876543210" both become
                        // "9876543210".
                        number = number.replaceAll("\\D", "");
                        if (number.length() == 12 && number.startsWith("91")) {
                            number = number.replaceFirst("91", "");
                        }
                        if (number.length() == 11 && number.startsWith("0")) {
                            number = number.replaceFirst("0", "");
                        }
                        // The check uses contains, so the picked number matches if the profile
                        // number appears anywhere in it. The early return skips
                        // super.onActivityResult, but the finally block still closes the cursor.
                        String myContactNumber = userProfile.getPhoneNumber();
                        if (!TextUtils.isEmpty(myContactNumber) && number.contains(myContactNumber)) {
                            Toast.makeText(this, R.string.choose_different_phone, Toast
                                    .LENGTH_SHORT).show();
                            return;
                        }
                        // The tag id is "2" when the contact has no name and "1" otherwise; it
                        // travels in the ContactPickedEvent.
                        String tagId = TextUtils.isEmpty(name) ? "2" : "1";
                        // Only exactly 10 digits continue: an analytics event is sent, the number
                        // is formatted, and it goes to the same handler a bus event reaches.
                        if (number.length() == 10) {
                            Map<String, String> analyticsMap = new HashMap<String, String>();
                            analyticsMap.put("source", "picked from contact list");
                            Analytics.trackEvent("number entered", analyticsMap);
                            number = StringUtils.formatPhoneNumber(number);
                            onEventMainThread(new ContactPickedEvent(tagId, name, number));
                        } else {
                            Toast.makeText(this, R.string.invalid_phone, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (SecurityException ex) {
                    // A SecurityException from the query shows the same toast as an empty cursor.
                    Toast.makeText(this, getString(R.string.failed_pick_contacts), Toast
                            .LENGTH_SHORT).show();
                } catch (CursorIndexOutOfBoundsException e) {
                    //Reading permissions are granted but name and contact details are not saved so cursor is returning empty
                    Toast.makeText(this, getString(R.string.failed_pick_contacts), Toast
                            .LENGTH_SHORT).show();
                } finally {
                    // Closes the cursor on every exit from the try, including the own-number
                    // return.
                    if (cursor != null)
                        cursor.close();
                }
            }
        }
        super.onActivityResult(reqCode, resultCode, data);
    }

    @Override
    public void onAuthSuccess(AuthToken authSuccess) {
        AppLogger.debug(TAG, "AuthCallback onSuccess " + authSuccess.toString());
        // Stores the token and user id on the shared client, then closes the dialog and cancels
        // the timeout.
        olaClient.setAccessToken(authSuccess.getAccessToken());
        olaClient.setUserId(olaClient.getEncryptedId());
        if ((null != progressDialog) && progressDialog.isShowing())
            progressDialog.dismiss();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onAuthFailure(AuthError authError) {
        AppLogger.debug(TAG, "AuthCallback onFailure " + authError.toString());
        olaClient.setUserId(olaClient.getEncryptedId());
        // Allows at most one retry per round, for codes 2 or 10 while the round is open; the retry
        // shows the dialog again and re-arms the timeout. Any other failure closes the round and
        // clears pending callbacks.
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
