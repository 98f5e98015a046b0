/*
 * Pairs a permission name with an int state; PermissionResultListener receives lists of these
 * entries.
 */
package com.lorvinor.customer.permission;

/**
 * Permission entry class
 */

public class PermissionEntry {
    String permissionName;
    public int state;

    public PermissionEntry(String permissionName, int state) {
        this.permissionName = permissionName;
        this.state = state;
    }
}
