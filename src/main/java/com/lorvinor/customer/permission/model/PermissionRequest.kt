/*
 * Names one requested permission; equality compares only that name.
 */
package com.lorvinor.customer.permission.model

data class PermissionRequest(
        val name: String
)
