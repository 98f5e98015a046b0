package com.lorvinor.customer.permission;

import java.util.List;

/**
 * Invoked when permission is requested
 */

public interface PermissionRequestCallback {
    /**
     * perms lists the permission names being requested at this moment.
     */
    void onPermissionsRequested(final List<String> perms);
}
