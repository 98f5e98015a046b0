/*
 * Supplies the location permission array from PermissionController on each call.
 */
package com.lorvinor.customer.ui

import com.lorvinor.customer.permission.PermissionController

internal object LocationPermissionsProvider : () -> Array<String> {
    override fun invoke(): Array<String> = PermissionController.LOCATION_PERMISSIONS
}
