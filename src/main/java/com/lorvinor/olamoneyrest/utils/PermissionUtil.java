package com.lorvinor.olamoneyrest.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtil {
    /**
     * On API 33 and above the list adds the phone-number and SMS permissions. It is evaluated
     * once, when the class loads.
     */
    public static String[] requiredPermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_NUMBERS,
            Manifest.permission.READ_SMS,
            Manifest.permission.SEND_SMS
    } : new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };


    /**
     * Each handled result calls exactly one of these.
     */
    public interface PermissionCallback {
        void onPermissionGranted();
        void onPermissionDenied();
        void onShowRationale();
    }

    /**
     * An empty list counts as not granted; otherwise every entry must be granted.
     */
    public static boolean hasAllPermissions(Activity mActivity, String[] permissionList){
        if (permissionList.length == 0){
            return false;
        }
        for (String permission : permissionList) {
            boolean hasPermission = isPermissionGranted(mActivity,permission);
            if (!hasPermission){
                return false;
            }
        }
        return true;
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // From API 28 the LocationManager is asked directly. Older releases read LOCATION_MODE,
        // where a missing setting counts as off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ) {
            return locationManager != null && locationManager.isLocationEnabled();
        } else {
            return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,Settings.Secure.LOCATION_MODE_OFF) != Settings.Secure.LOCATION_MODE_OFF;
        }
    }

    /**
     * Checks if the app has been granted a specific permission.
     *
     * @param context    The context to be used for the permission check.
     * @param permission The permission to be checked.
     * @return True if the permission has been granted, false otherwise.
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Performs additional actions after handling the result of the permission request.
     *
     * @param context           The context to be used for the permission check.
     * @param permission        The permission that was requested.
     * @param grantResults      The grant results for the corresponding permissions
     *                          in the onRequestPermissionsResult method.
     * @param permissionCallback The callback to notify the result of the permission request.
     */
    public static void handlePermissionResult(Activity context,
                                              String permission,
                                              int[] grantResults,
                                              PermissionCallback permissionCallback) {
        if (context == null || TextUtils.isEmpty(permission) || grantResults.length <= 0) {
            // Handle invalid parameters or empty grantResults
            return;
        }
        // Only grantResults[0] is read; results for any further permissions are ignored.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (permissionCallback != null) {
                permissionCallback.onPermissionGranted();
            }
        } else {
            // Permission denied
            if (ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
                // The rationale should be shown
                if (permissionCallback != null) {
                    permissionCallback.onShowRationale();
                }
            } else {
                if (permissionCallback != null) {
                    permissionCallback.onPermissionDenied();
                }
            }
        }
    }

    /**
     * Checks if the user should be shown a rationale for requesting a specific permission.
     *
     * @param context           The context to be used for the permission check.
     * @param permission        The permission to be checked.
     * @param permissionCallback The callback to notify the result of the permission request.
     */
    public static void checkPermissionRationale(Activity context,
                                                String permission,
                                                PermissionCallback permissionCallback) {
        // Unlike handlePermissionResult, this needs a non-null permissionCallback.
        if (context == null || TextUtils.isEmpty(permission)) {
            // Handle invalid parameters
            return;
        }
        if (isPermissionGranted(context, permission)) {
            permissionCallback.onPermissionGranted();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (context.shouldShowRequestPermissionRationale(permission)) {
                permissionCallback.onShowRationale();
            } else {
                permissionCallback.onPermissionDenied();
            }
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
            permissionCallback.onShowRationale();
        } else {
            permissionCallback.onPermissionDenied();
        }
    }

    /**
     * Opens the app settings page to allow the user to manually grant permissions.
     *
     * @param context The context to be used for starting the settings activity.
     */
    public static void openAppSettings(Context context) {
        if (context != null) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
            // NEW_TASK lets a non-Activity context start the settings screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * The outcome comes back to this activity's onActivityResult with requestCode.
     */
    public static void openAppSettingsForResult(Activity context, int requestCode) {
        if (context != null) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
            context.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Returns null unless coarse or fine location is granted. Only the network provider is
     * queried, and it may itself return null.
     */
    @SuppressLint("MissingPermission")
    public static Location getLastKnownLocation(Context context, LocationManager provider) throws SecurityException{
        if (!(isPermissionGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION) || isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION))) {
            return null;
        }
        return provider.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }
}
