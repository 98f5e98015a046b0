/*
 * Screen that lets a user turn off two-step verification or move on to changing their password.
 * Tapping the clickable row opens a confirm dialog, and its confirm button calls
 * disableTwoStepAuth, which posts the flag as "false" and shows progress until authCallback
 * answers. On success the switch is flipped and the screen closes; on failure an error dialog
 * appears only if the server gave a reason. The switch, the API and the progress dialog are all
 * set in onCreate, and every handler relies on that.
 */
package yoda.ui.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.lorvinor.connect.utils.Utils;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.model.HttpsErrorCodes;

import java.util.HashMap;

import yoda.ui.GreyProgressDialog;
import quanolor.clicklistener.DebounceClickListener;

public class TwoStepVerificationActivity extends AppCompatActivity {

    private SwitchCompat toggleSwitch;
    private AccountApi accountApi;

    private GreyProgressDialog progressDialog;

    /**
     * Shared by every disable request; both paths dismiss progressDialog, so the dialog must
     * already exist, which it does once onCreate has run.
     */
    private com.ixtatix.network.ResponseListener<HttpsErrorCodes, HttpsErrorCodes> authCallback = new com.ixtatix.network.ResponseListener<HttpsErrorCodes, HttpsErrorCodes>() {

        private static void dismissDialog(DialogInterface dialogInterface, int which) {
            dialogInterface.dismiss();
        }

        @Override
        public void onFailure(Throwable throwable, HttpsErrorCodes errorCodes) {
            // A null response body or an empty reason produces no message at all; the user only
            // sees the progress dialog go away.
            if (errorCodes != null && Utils.isStringNotEmpty(errorCodes.getReason())) {

                new AlertDialog.Builder(TwoStepVerificationActivity.this).setTitle(R.string.error_generic_ofd_title).setMessage(errorCodes.getReason()).setPositiveButton(R.string.ok, (dialogInterface, which) -> dismissDialog(dialogInterface, which)).create().show();
            }
            progressDialog.dismiss();
        }

        @Override
        public void onSuccess(HttpsErrorCodes response) {
            // toggle() flips the current state rather than forcing it off, so the switch ends
            // unchecked only if it was checked before the call.
            toggleSwitch.toggle();
            TwoStepVerificationActivity.this.overridePendingTransition(R.anim.slide_in_right_to_left_no_alpha, R.anim.slide_out_right_to_left_no_alpha);
            progressDialog.dismiss();
            TwoStepVerificationActivity.this.finish();
        }
    };

    private void launchVerifyPassword() {
        startActivity(new Intent(this, VerifyPasswordActivity.class));
        overridePendingTransition(R.anim.slide_in_right_to_left_no_alpha, R.anim.slide_out_right_to_left_no_alpha);
    }

    private void onChangePasswordClicked(View view) {
        launchVerifyPassword();
    }

    private void onNavigateBackClicked(View view) {
        onBackPressed();
    }

    private void onGotItClicked(AlertDialog alertDialog, View view) {
        alertDialog.dismiss();
        disableTwoStepAuth();
    }

    private static void onCancelClicked(AlertDialog alertDialog, View view) {
        alertDialog.dismiss();
    }

    private void disableTwoStepAuth() {
        HashMap<String, String> params = new HashMap<>();
        params.put("enable_multifactor_authentication", "false");
        // Progress is shown only after the request is queued, and authCallback is what dismisses
        // it on either outcome.
        accountApi.updateMultiFactorAuth(params).enqueue("update_multi_factor_authentication", authCallback);
        progressDialog.showIfNotShown(getSupportFragmentManager());
    }

    private void showAccountBlockedDialog() {
        AlertDialog alertDialog;
        View view;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_account_blocked, null, false);
        alertDialog = builder.setView(view).create();
        ((TextView) view.findViewById(R.id.header)).setText(getString(R.string.turn_off_2fa_Header));
        ((TextView) view.findViewById(R.id.text)).setText(getString(R.string.turn_off_2fa_desc));
        TextView gotIt = (TextView) view.findViewById(R.id.got_it);
        gotIt.setText(getString(R.string.turn_off_caps));
        // The lambda is cast to DebounceClickListener, so the click is routed through that
        // interface type rather than a bare OnClickListener. Confirming dismisses the dialog
        // before the request starts.
        gotIt.setOnClickListener((DebounceClickListener) clickedView -> onGotItClicked(alertDialog, clickedView));
        // The layout's go_to_support view is reused here as the cancel button, and it only closes
        // the dialog.
        TextView cancel = (TextView) view.findViewById(R.id.go_to_support);
        cancel.setText(getString(R.string.text_cancel_caps));
        cancel.setOnClickListener((DebounceClickListener) clickedView -> onCancelClicked(alertDialog, clickedView));
        alertDialog.show();
    }

    private void onAccountBlockedClicked() {
        showAccountBlockedDialog();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides left to right, the reverse of the transition used when moving forward to the next
        // screen.
        overridePendingTransition(R.anim.slide_in_left_to_right_no_alpha, R.anim.slide_out_left_to_right_no_alpha);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_two_step_verification);
        // Tapping this row does not change the switch directly; it only opens the confirm dialog.
        findViewById(R.id.twoStepClickableView).setOnClickListener((view) -> onAccountBlockedClicked());
        findViewById(R.id.change_password).setOnClickListener((view) -> onChangePasswordClicked(view));
        toggleSwitch = findViewById(R.id.twoStepSwitch);
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener((view) -> onNavigateBackClicked(view));
        accountApi = DataManager.getInstance(this).getService(AccountApi.class);
        progressDialog = new GreyProgressDialog();
    }
}
