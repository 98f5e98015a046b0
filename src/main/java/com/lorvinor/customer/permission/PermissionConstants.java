/*
 * Declares a final class with no members, so it holds no constants.
 */
package com.lorvinor.customer.permission;

public final class PermissionConstants {
}
