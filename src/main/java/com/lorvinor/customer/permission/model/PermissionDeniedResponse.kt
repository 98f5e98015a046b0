/*
 * Holds a denied permission and whether the denial is permanent, built directly or through the
 * companion's from, which wraps a bare permission name in a request.
 */
package com.lorvinor.customer.permission.model

internal data class PermissionDeniedResponse(
        val requestedPermission: PermissionRequest,
        val permanentlyDenied:Boolean = false) {

    val permissionName: String?
        get() = requestedPermission.name

    fun isPermanentlyDenied(): Boolean {
        return permanentlyDenied
    }

    companion object {
        fun from(permission: String, permanentlyDenied:Boolean) : PermissionDeniedResponse {
            return PermissionDeniedResponse(requestedPermission = PermissionRequest(name = permission), permanentlyDenied = permanentlyDenied)
        }
    }

    // Only the permission name takes part in equality
    override fun hashCode(): Int {
        return requestedPermission.name.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        // A granted response for the same name is never equal here, but a permanent and a
        // temporary denial for one name are.
        if (other == null || this::class != other::class)
            return false

        other as PermissionDeniedResponse

        if (!requestedPermission.name.equals(other.requestedPermission.name))
            return false

        return true

    }

}
