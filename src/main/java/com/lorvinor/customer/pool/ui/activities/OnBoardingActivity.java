/*
 * Offers two ways to finish this onboarding screen: travel with a chosen friend, or register an
 * open group with anyone. On the friend path the user picks a phone contact. If the contact cannot
 * be read, a dialog takes a typed name and number instead. Either way the name and a digits-only
 * number go to PoolFriendsActivity under request code 2. On the anyone path the activity asks
 * PoolRepository to register an open group and waits on registerCallback. The close button and a
 * passing registration both end in finishOnboarding, which saves the onboarding flag in
 * RatingReasonsStore and then finishes. friendName and friendNumber carry the chosen contact from
 * the picker result or dialog to the next activity.
 */
package com.lorvinor.customer.pool.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorvinor.customer.R;
import yoda.analytics.Analytics;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.RatingReasonsStore;
import com.lorvinor.customer.utils.DialogHelper;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.customer.pool.data.PoolRepository;
import com.lorvinor.customer.pool.model.PoolRegisterResponse;
import com.lorvinor.customer.share.ui.ShareLoader;

import java.lang.ref.WeakReference;

public class OnBoardingActivity extends Activity implements View.OnClickListener {
    private static final String logTag = OnBoardingActivity.class.getSimpleName();
    private PoolRepository poolService;
    private String friendName;
    private String friendNumber;
    private ShareLoader progressHelper;
    private DialogHelper errorHelper;
    /**
     * Holds the onboarding-finished flag, which only finishOnboarding writes.
     */
    private RatingReasonsStore userPreferences;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding);
        // The application context must be an OlaApp for this cast to succeed. The repository comes
        // from its data manager.
        poolService = ((OlaApp) getApplicationContext()).getDataManager().getPoolRepository();
        progressHelper = new ShareLoader(this);
        errorHelper = new DialogHelper(this);
        userPreferences = RatingReasonsStore.getInstance(this);
        findViewById(R.id.image_view_close).setOnClickListener(this);
        findViewById(R.id.travel_with_friends).setOnClickListener(this);
        findViewById(R.id.share_with_anyone).setOnClickListener(this);
        findViewById(R.id.travel_with_friends_new).setOnClickListener(this);
        // Only the original friends button is shown. The _new variant is hidden but still wired to
        // the same click handler.
        findViewById(R.id.travel_with_friends).setVisibility(View.VISIBLE);
        findViewById(R.id.travel_with_friends_new).setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_view_close:
                finishOnboarding(false);
                break;
            // Both friend buttons open the contact picker, so whichever of the two is visible
            // behaves the same.
            case R.id.travel_with_friends:
            case R.id.travel_with_friends_new:
                pickContact();
                break;
            case R.id.share_with_anyone:
                // The loader stays up until registerCallback hides it on either outcome. If the
                // activity is already finishing by then, it is not hidden.
                progressHelper.show();
                // The callback is passed wrapped in a WeakReference. The registerCallback field
                // holds the strong reference, so the callback stays reachable as long as this
                // activity does. The four strings are fixed values for the open group, and logTag
                // is passed along with them.
                poolService.registerPoolToGroup(new WeakReference<ResultCallback>(registerCallback),
                        "email", "OPEN", "With anyone", "anyone", logTag);
                Analytics.trackEvent("Carpool Anyone", null);
                break;
        }
    }

    /**
     * Opens a picker limited to phone-number entries under request code 1. The chosen row comes
     * back to onActivityResult.
     */
    private void pickContact() {
        Analytics.trackEvent("Invite friend clicked", null);
        final Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
        try {
            // The phone MIME type makes the picker return a phone data row, which is why the
            // result query can read the NUMBER column from it.
            contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            startActivityForResult(contactPickerIntent, 1);
        } catch (ActivityNotFoundException e) {
            showErrorDialog(getResources().getString(R.string.no_contact_app_found_header),
                    getResources().getString(R.string.no_contact_app_found_message));
        }
    }

    /**
     * Builds an AlertDialog from the one-button layout. Its OK button only dismisses the dialog.
     */
    private void showErrorDialog(String header, String message) {
        LayoutInflater dialogInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = dialogInflater.inflate(R.layout.view_dialog_ok_button, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();
        TextView headerView = (TextView) dialogView.findViewById(R.id.item_header);
        TextView description = (TextView) dialogView.findViewById(R.id.item_message);
        headerView.setText(header);
        description.setText(message);
        dialogView.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Request code 1 is the contact pick started in pickContact. Request code 2 is
     * PoolFriendsActivity, started either from a picked contact or from the manual dialog.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        switch (reqCode) {
            case 1:
                // A cancelled pick, or a result with no data, does nothing and leaves the user on
                // this screen.
                if (resultCode == RESULT_OK && data != null) {
                    Cursor cursor = null;
                    try {
                        Uri result = data.getData();
                        String[] column = {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.DISPLAY_NAME};
                        cursor = getContentResolver().query(result, column, null, null, null);
                        int columnIndex;
                        // On an empty cursor moveToFirst returns false, and the getString call
                        // below then throws CursorIndexOutOfBoundsException. That exception sends
                        // the user to the manual entry dialog.
                        cursor.moveToFirst();
                        columnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        friendNumber = cursor.getString(columnIndex);
                        // A number longer than ten characters loses every non-digit. For example,
                        // "(555) 123-4567" has 14 characters and becomes "5551234567". Shorter
                        // numbers keep their formatting here, but the extra sent below strips
                        // non-digits anyway.
                        if (friendNumber.length() > 10) {
                            friendNumber = friendNumber.replaceAll("[\\D]", "");
                        }

                        columnIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                        friendName = cursor.getString(columnIndex);

                        // The cursor is closed before the next activity starts, since the name and
                        // number are already copied into the fields.
                        cursor.close();
                        Analytics.trackEvent("Carpool Friends Selection Clicked", null);
                        // The friend's name and digits-only number go to PoolFriendsActivity, and
                        // its result comes back here as request code 2.
                        Intent intent = new Intent(this, PoolFriendsActivity.class);
                        intent.putExtra("CONTACT_NAME", friendName);
                        intent.putExtra("CONTACT_NUMBER", friendNumber.replaceAll("[\\D]", ""));
                        Analytics.trackEvent("Carpool Travel with friends", null);
                        startActivityForResult(intent, 2);
                    } catch (SecurityException se) {
                        showEmergencyContactDialog();
                        OLog.e(logTag, se.getMessage());
                    } catch (CursorIndexOutOfBoundsException e) {
                        if (cursor != null) {
                            cursor.close();
                        }
                        showEmergencyContactDialog();
                        OLog.e(logTag, e.getMessage());
                    }
                }
                break;
            case 2:
                // Result code 11 from PoolFriendsActivity closes this screen directly, without
                // calling finishOnboarding, so the onboarding flag is not written on this path.
                if (resultCode == 11) {
                    finish();
                }
                break;
        }
    }

    /**
     * Manual fallback for choosing a friend: a dialog with name and number fields whose submit
     * button is enabled only while both pass validation. Submitting starts the same hand-off to
     * PoolFriendsActivity that a picked contact gets.
     */
    private void showEmergencyContactDialog() {
        LayoutInflater dialogInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = dialogInflater.inflate(R.layout.view_dialog_emergency_contact_input, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();

        final EditText nameEditText = (EditText) dialogView.findViewById(R.id.add_contact_name);
        final EditText numberEditText = (EditText) dialogView.findViewById(R.id.add_contact_number);
        numberEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch sets the field to the prefix alone and moves the cursor to its end when
                // the prefix is missing. Returning false lets the EditText still handle the touch.
                if (!numberEditText.getText().toString().startsWith("+91 ")) {
                    numberEditText.setText("+91 ");
                    Selection.setSelection(numberEditText.getText(), numberEditText.getText().length());
                }
                return false;
            }
        });

        final Button submitButon = (Button) dialogView.findViewById(R.id.button_submit);
        nameEditText.requestFocus();
        nameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Rechecks the submit button whenever the name changes. The number must be exactly 14
            // characters here: the four characters of "+91 " plus ten more.
            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtils.isValidName(nameEditText.getText().toString())
                        && numberEditText.getText().length() == 14) {
                    submitButon.setEnabled(true);
                } else {
                    submitButon.setEnabled(false);
                }
            }
        });

        numberEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keep the country prefix in place and validate only the digits after it
                if (!s.toString().contains("+91 ")) {
                    // This setText re-enters the watcher. On that second pass the text contains
                    // the prefix, so it falls through to validation and no loop forms.
                    numberEditText.setText("+91 ");
                    Selection.setSelection(numberEditText.getText(), numberEditText.getText().length());
                } else if (StringUtils.isValidPhoneNumber(s.toString().substring(4, s.toString().length())) && StringUtils.isValidName(nameEditText.getText().toString())) {
                    submitButon.setEnabled(true);
                } else {
                    submitButon.setEnabled(false);
                }
            }
        });
        // The number sent here keeps the prefix's digits. "+91 " followed by ten typed digits
        // becomes a 12-digit string once non-digits are removed.
        submitButon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                friendName = nameEditText.getText().toString();
                friendNumber = numberEditText.getText().toString();
                Intent intent = new Intent(OnBoardingActivity.this, PoolFriendsActivity.class);
                intent.putExtra("CONTACT_NAME", friendName);
                intent.putExtra("CONTACT_NUMBER", friendNumber.replaceAll("[\\D]", ""));
                Analytics.trackEvent("Carpool Travel with friends", null);
                startActivityForResult(intent, 2);
                // The dialog is dismissed after the next activity starts. Its result still returns
                // to onActivityResult under request code 2.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Saves the flag before finishing. The close button passes false, and a passing registration
     * passes true.
     */
    void finishOnboarding(boolean poolOnboardingFinished) {
        userPreferences.setPoolOnBoardingFinished(poolOnboardingFinished);
        finish();
    }

    /**
     * Handles the result of the open-group registration started in onClick. Both paths return
     * early when the activity is finishing, so no loader call or dialog touches a closing window.
     */
    private ResultCallback registerCallback = new ResultCallback() {

        @Override
        public void onFailure(Throwable error) {
            OLog.d("Pool : Failed to register" );
            if (isFinishing()) return;
            progressHelper.hide();
            errorHelper.showAlert("FAILURE", getString(R.string.generic_failure_desc));
        }

        @Override
        public void onSuccess(Object response) {
            if (isFinishing()) return;
            progressHelper.hide();

            PoolRegisterResponse poolRegisterResponse = (PoolRegisterResponse) response;
            OLog.d("Pool : onSuccess registerPoolToOpenGroup , response : " + new Gson().toJson(poolRegisterResponse));
            // Because && binds tighter than ||, this fails when the response or its status is
            // null. It also fails when neither of two cases holds: status SUCCESS with a non-empty
            // id, or code 1001. So status "success" with id "g1" passes, and status "ERROR" with
            // code 1001 passes. Status "ERROR" with code 0 fails.
            if (poolRegisterResponse == null || poolRegisterResponse.getStatus() == null ||
                    !(poolRegisterResponse.getStatus().equalsIgnoreCase("SUCCESS")
                            && !TextUtils.isEmpty(poolRegisterResponse.getId()))
                    && !(poolRegisterResponse.getCode() == 1001)) {
                errorHelper.showAlert("FAILURE", getString(R.string.generic_failure_desc));
                return;
            }
            // Only a passing response marks onboarding as finished.
            finishOnboarding(true);
        }
    };
}
