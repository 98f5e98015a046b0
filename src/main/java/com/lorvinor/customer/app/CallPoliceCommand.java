/*
 * Opens the phone dial pad pre-filled with a stored number, first asking for the call permissions
 * when it runs inside a FragmentActivity. The permission launcher is registered in onCreate, so
 * the object must be added as an observer to a lifecycle before call is used from an activity.
 * When the request finishes, the dial pad opens with the context given to the constructor, without
 * looking at the returned entries. From any other context, the dial pad opens at once.
 */
package com.lorvinor.customer.app;

import android.content.Context;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.lorvinor.customer.permission.PermissionController;
import com.lorvinor.customer.permission.PermissionEntry;

import java.util.List;

public class CallPoliceCommand implements DefaultLifecycleObserver {
    private Context context;
    /**
     * Shared permission set from PermissionController; the same array is used both to register the
     * launcher and to launch it.
     */
    private final String[] callPermissions = PermissionController.CALL_PERMISSIONS;
    private ActivityResultLauncher<String[]> permissionLauncher;
    String phoneNumber;
    private ActivityResultRegistry activityResultRegistry;

    public CallPoliceCommand(final String phoneNumber, final ActivityResultRegistry activityResultRegistry, Context context) {
        this.phoneNumber = phoneNumber;
        this.activityResultRegistry = activityResultRegistry;
        this.context = context;
    }

    private void executeCall(final Context context) {
        OLog.k("CallPoliceCommand execute");
        // The number is prefixed with the tel: scheme, so "100" becomes "tel:100".
        PermissionController.launchPhoneNumberInDialPad(context, "tel:" + phoneNumber);
    }

    private void onPermissionResult(List<PermissionEntry> permissionList, boolean shouldShowNativeAlertDialog) {
        executeCall(context);
    }

    public void call(Context context) {
        if (context instanceof FragmentActivity) {
            // permissionLauncher stays null until onCreate has run, so this branch needs the
            // lifecycle to have been created first.
            PermissionController.INSTANCE.requestPermissionsWithoutPrimerLaunch(callPermissions, permissionLauncher);
        } else {
            executeCall(context);
        }
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        // The simple class name is the registry key, so the result goes to whichever launcher is
        // registered under that key.
        permissionLauncher = PermissionController.INSTANCE.requestPermissionsWithoutPrimerRegistry(
                callPermissions,
                activityResultRegistry,
                CallPoliceCommand.class.getSimpleName(),
                (permissionList, shouldShowNativeAlertDialog) -> {
                    onPermissionResult(permissionList, shouldShowNativeAlertDialog);
                }
        );
    }
}
