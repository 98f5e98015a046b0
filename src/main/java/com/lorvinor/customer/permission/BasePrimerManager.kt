/*
 * Subclasses must assign permission in init. Reading it earlier throws
 * UninitializedPropertyAccessException.
 */
package com.lorvinor.customer.permission

open class BasePrimerManager {
    protected lateinit var permission: Array<String>
}
