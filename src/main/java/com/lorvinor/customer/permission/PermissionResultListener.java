package com.lorvinor.customer.permission;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Receives the permission statuses after the user acts on a request
 */

public interface PermissionResultListener {
    /**
     * Receives the same pair of values that PermissionStatusBatch holds.
     */
    void onPermissionsResult(@NonNull List<PermissionEntry> statuses, boolean fromSettings);
}
