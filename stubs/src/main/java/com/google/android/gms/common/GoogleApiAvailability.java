// Stand-in for GoogleApiAvailability of Google Play services (play-services-base). The JVM host has
// no Play services app to check, so the program runs as on a device where Play services are ready:
// every check answers SUCCESS, and the location, sign-in and messaging stand-ins beside this file do
// their work without it.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GoogleApiAvailability {

    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 12451000;

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    GoogleApiAvailability() {
    }

    @NonNull
    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(@NonNull Context context) {
        return ConnectionResult.SUCCESS;
    }

    public int isGooglePlayServicesAvailable(@NonNull Context context, int minApkVersion) {
        return ConnectionResult.SUCCESS;
    }

    public boolean isUserResolvableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED
                || errorCode == ConnectionResult.SERVICE_INVALID;
    }

    @NonNull
    public final String getErrorString(int errorCode) {
        return com.google.android.gms.common.api.CommonStatusCodes.getStatusCodeString(errorCode);
    }

    /** A plain dialog naming the error; null for SUCCESS, as in the library. */
    @Nullable
    public Dialog getErrorDialog(@NonNull Activity activity, int errorCode, int requestCode) {
        return getErrorDialog(activity, errorCode, requestCode, null);
    }

    @Nullable
    public Dialog getErrorDialog(@NonNull Activity activity, int errorCode, int requestCode,
                                 @Nullable DialogInterface.OnCancelListener cancelListener) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(getErrorString(errorCode))
                .setPositiveButton(android.R.string.ok, null);
        if (cancelListener != null) {
            builder.setOnCancelListener(cancelListener);
        }
        return builder.create();
    }

    public boolean showErrorDialogFragment(@NonNull Activity activity, int errorCode, int requestCode) {
        Dialog dialog = getErrorDialog(activity, errorCode, requestCode);
        if (dialog == null) {
            return false;
        }
        dialog.show();
        return true;
    }
}
