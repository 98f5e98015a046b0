/*
 * Holds a granted permission, built directly or through from, which wraps a bare name in a
 * request; equals and hashCode replace the data class ones and use only that name.
 */
package com.lorvinor.customer.permission.model

data class PermissionGrantedResponse(
        val requestedPermission: PermissionRequest) {

    val permissionName: String?
        get() = requestedPermission.name

    companion object {
        fun from(permission: String) : PermissionGrantedResponse {
            return PermissionGrantedResponse(requestedPermission = PermissionRequest(name = permission))
        }
    }

    override fun hashCode(): Int {
        return requestedPermission.name.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        // Only objects of this exact runtime class can match.
        if (other == null || this::class != other::class)
            return false

        other as PermissionGrantedResponse

        if (!requestedPermission.name.equals(other.requestedPermission.name))
            return false

        return true

    }
}
