/*
 * Bundles permission entries with a from-settings flag, the same pair
 * PermissionResultListener.onPermissionsResult receives.
 */
package com.lorvinor.customer.permission;

import java.util.List;

public class PermissionStatusBatch {

    List<PermissionEntry> statuses;

    boolean fromSettings;

    public PermissionStatusBatch(List<PermissionEntry> statuses, boolean fromSettings) {
        this.statuses = statuses;
        this.fromSettings = fromSettings;
    }
}
