package com.lorvinor.customer.permission;

/**
 * A permission with its state.
 */
public class PermissionStatus {

    /** The state of the permission: granted, denied, or -3 when it is still to be asked. */
    public final int result;
    public final String permission;

    public PermissionStatus(String permission, int result) {
        this.permission = permission;
        this.result = result;
    }
}
