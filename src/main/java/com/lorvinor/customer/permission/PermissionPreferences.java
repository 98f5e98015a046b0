/*
 * Persists permission flags in the given SharedPreferences and answers from them which permission
 * groups may be requested or count as granted. The location and phone flags default to true when
 * absent, and the override-server-config flag or PermissionController.isPreAndroidM() also makes
 * them count as true. So getPermissionsToRequest and isPermissionGranted rest on the same two
 * checks. Per-permission request marks and the primer-shown mark are separate boolean keys, and
 * every setter writes with apply, which commits asynchronously.
 */
package com.lorvinor.customer.permission;

import android.Manifest;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Misc storage for setting / retrieve permission state
 */

public class PermissionPreferences {
    private static final String KEY_LOCATION_PERMISSION = "key_location_permission";
    private static final String KEY_PHONE_PERMISSION = "key_phone_permission";
    private static final String KEY_OVERRIDE_SERVER_CONFIG = "key_override_server_config";
    private static final String KEY_PREFIX = "key_";
    private static final String PRIMER_ACTION = "key_perm_primer_action";
    private final SharedPreferences preferences;

    PermissionPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * True if the stored flag is true or missing, or if either override applies; it is false only
     * when the flag was saved as false and no override holds.
     */
    private boolean isLocationPermissionGranted() {
        return preferences.getBoolean(KEY_LOCATION_PERMISSION, true) ||
                isOverrideServerConfig() || PermissionController.isPreAndroidM();
    }

    private boolean isPhonePermissionGranted() {
        return preferences.getBoolean(KEY_PHONE_PERMISSION, true) ||
                isOverrideServerConfig() || PermissionController.isPreAndroidM();
    }

    /**
     * Tells a saved value apart from the default, since isLocationPermissionGranted reports true
     * for an absent key too.
     */
    public boolean hasLocationPermissionSaved() {
        return preferences.contains(KEY_LOCATION_PERMISSION);
    }

    public boolean hasPhonePermissionSaved() {
        return preferences.contains(KEY_PHONE_PERMISSION);
    }

    /**
     * The key is the prefix plus the permission name, for example
     * key_android.permission.READ_PHONE_STATE; it reads false until setPermissionRequested runs
     * for that name.
     */
    public boolean isPermissionRequested(String permission) {
        return preferences.getBoolean(KEY_PREFIX + permission, false);
    }

    public boolean isPrimerActionShown() {
        return preferences.getBoolean(PRIMER_ACTION, false);
    }

    /**
     * Get permissions that are to be requested
     */
    String[] getPermissionsToRequest() {

        // With fresh preferences both checks pass, so the result holds the location permissions
        // followed by the phone permissions; with both flags saved false and no override it is
        // empty.
        List<String> permissions = new ArrayList<>();

        if (isLocationPermissionGranted()) {
            Collections.addAll(permissions, PermissionController.LOCATION_PERMISSIONS);
        }

        if (isPhonePermissionGranted()) {
            Collections.addAll(permissions, PermissionController.PHONE_PERMISSIONS);
        }

        return permissions.toArray(new String[permissions.size()]);
    }

    /**
     * Check if permission is granted
     */
    boolean isPermissionGranted(@NonNull String permission) {
        // Both location permissions share one flag; any other name yields false.
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                return isLocationPermissionGranted();
            case Manifest.permission.READ_PHONE_STATE:
                return isPhonePermissionGranted();

            default:
                return false;
        }
    }

    public boolean isOverrideServerConfig() {
        return preferences.getBoolean(KEY_OVERRIDE_SERVER_CONFIG, false);
    }

    void setLocationPermission(boolean granted) {
        preferences.edit().putBoolean(KEY_LOCATION_PERMISSION, granted).apply();
    }

    void setOverrideServerConfig() {
        preferences.edit().putBoolean(KEY_OVERRIDE_SERVER_CONFIG, true).apply();
    }

    void setPhonePermission(boolean granted) {
        preferences.edit().putBoolean(KEY_PHONE_PERMISSION, granted).apply();
    }

    /**
     * Marks the permission as requested.
     */
    public void setPermissionRequested(String permission) {
        preferences.edit().putBoolean(KEY_PREFIX + permission, true).apply();
    }

    /**
     * Marks the primer action as shown.
     */
    public void setPrimerActionShown() {
        preferences.edit().putBoolean(PRIMER_ACTION, true).apply();
    }
}
