/*
 * Callback passed to askPermission by PermissionDeniedOnceDialogView; it ignores failures and only
 * casts a success result to Permission, doing nothing further.
 */
package com.razorpay.upi.turbo_view;

import androidx.annotation.NonNull;

import com.razorpay.upi.Callback;
import com.razorpay.upi.Permission;

public final class PermissionDeniedOnceCallback implements Callback {

    @Override
    public final void onFailure(@NonNull com.razorpay.upi.Error error) {
    }

    @Override
    public final void onSuccess(@NonNull Object result) {
        Permission permission = (Permission) result;
    }
}
