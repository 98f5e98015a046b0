/*
 * Gates entry on phone state and location permissions plus an enabled location service, then
 * forwards to KYC or to the main wallet screen. The first resume only shows an explanatory
 * full-screen dialog. Its button launches the permission request, and later resumes re-run
 * checkPermissions. A denied request sets a flag that stops automatic re-prompting, so only the
 * dialog button asks again. Once everything is granted and location is on, proceedAfterPermissions
 * picks the destination from the session's sim binding data.
 */
package com.lorvinor.olamoneyrest.core.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.dataextraction.DataUtils;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.PermissionUtil;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.Map;

public class PermissionActivity extends AppCompatActivity {

    /**
     * Once set, checkPermissions stops launching the request on resume. The dialog button can
     * still launch it.
     */
    private boolean permissionDenied = false;
    /**
     * Changes what the dialog button does: it opens the system location settings instead of
     * requesting permissions.
     */
    private boolean locationDisabled = false;
    /**
     * Makes the first resume show the explanation rather than prompting straight away.
     */
    private boolean firstResume = true;

    private Dialog permissionDialog;

    private final String[] permissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_NUMBERS
    };

    /**
     * Registered as a field initializer, so registration happens before the activity is started,
     * as the Activity Result API requires.
     */
    private final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionResult);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityPermission);

        registerBackHandler();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The dialog is only created in showDialog, so on the first resume it is null. After that,
        // onPause dismisses a showing dialog and nulls it, so returning from settings or the
        // system prompt goes to checkPermissions.
        if (firstResume && permissionDialog == null) {
            firstResume = false;
            showDialog(getString(StringIds.permissionDialogAction), getString(StringIds.permissionDialogMessage), false);
        } else {
            checkPermissions();
        }
    }

    @Override
    protected void onPause() {
        // A showing dialog is torn down here, and the next onResume rebuilds whatever dialog the
        // current state needs.
        super.onPause();
        dismissDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
    }

    private void registerBackHandler() {

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (permissionDialog != null && permissionDialog.isShowing()) {
                    permissionDialog.dismiss();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is inspected. Even when it is denied the flag is set and the
        // flow still continues to proceedAfterPermissions.
        if (requestCode == 5667) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    permissionDenied = true;
                }
                proceedAfterPermissions();
            }
        }
    }

    private void checkPermissions() {

        boolean hasPermissions = PermissionUtil.hasAllPermissions(this, permissions);

        if (!hasPermissions) {
            // After a denial nothing happens on resume, which avoids looping on the system prompt.
            if (!permissionDenied) {
                permissionLauncher.launch(permissions);
            }
        } else {

            boolean locationEnabled = PermissionUtil.isLocationEnabled(this);

            // All permissions are granted but the location service is off. Setting the flag turns
            // the dialog button into a shortcut to location settings, and the next resume checks
            // again.
            if (!locationEnabled) {
                locationDisabled = true;
                showDialog("Enable Location", "Enable location in phone settings", false);
            } else {
                proceedAfterPermissions();
            }
        }
    }

    private void onPermissionResult(Map<String, Boolean> result) {

        // A single refusal fails the whole set. For example, if only READ_PHONE_NUMBERS is denied,
        // the map contains false.
        if (result.containsValue(false)) {
            permissionDenied = true;
            showDialog(getString(StringIds.permissionDialogAction), getString(StringIds.permissionDialogMessage), false);
        } else {
            proceedAfterPermissions();
        }
    }

    private void proceedAfterPermissions() {

        // Sim binding data present means KYC comes next. Without it the user goes straight to the
        // wallet screen.
        if (OMSessionInfo.getInstance().getSimBindingData() != null) {

            boolean shouldOpenKyc;

            // From Android O the phone state permissions are checked again before KYC opens. If
            // they are missing they are requested instead of opening KYC. Older versions always
            // open KYC.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                shouldOpenKyc = DataUtils.hasPhoneStatePermissions(this);
            } else {
                shouldOpenKyc = true;
            }

            if (shouldOpenKyc) {
                Utils.openKycActivityNewTask(
                        this,
                        OMSessionInfo.getInstance().getSimBindingData().getActionUrl(),
                        "sim_binding");
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    DataUtils.requestPhonePermissions(this);
                }
            }

        } else {
            openOlaMoney();
        }
    }

    private void openOlaMoney() {
        Intent intent = new Intent(this, OlaMoneyActivity.class);
        // CLEAR_TASK with NEW_TASK starts the wallet screen as the root of a fresh task, which
        // removes this activity without an explicit finish().
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void showDialog(String heading, String message, boolean isLocation) {

        // One Dialog instance is reused and only its content view is replaced. It is full screen,
        // and neither back nor an outside touch cancels it.
        if (permissionDialog == null) {
            permissionDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
            permissionDialog.setCancelable(false);
            permissionDialog.setCanceledOnTouchOutside(false);
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(LayoutIds.permissionDialog, null, false);

        TextView msg = view.findViewById(ViewIds.dialogMessage);
        msg.setText(message);

        TextView action = view.findViewById(ViewIds.dialogAction);
        action.setText(heading);

        // The listener captures the current isLocation value, so each rebuild of the content binds
        // the action for that call.
        view.findViewById(ViewIds.dialogAction)
                .setOnClickListener(v -> onDialogAction(isLocation, v));

        permissionDialog.setContentView(view);
        permissionDialog.show();
    }

    private void onDialogAction(boolean isLocation, View view) {

        if (isLocation) {

            PermissionUtil.openAppSettings(this);

        } else {

            // The button either sends the user to location settings or asks for all four
            // permissions again.
            if (locationDisabled) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            } else {
                permissionLauncher.launch(permissions);
            }
        }
    }

    private void dismissDialog() {
        // The field is cleared only when the dialog was showing, so a hidden dialog object is kept
        // for reuse.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }
}
