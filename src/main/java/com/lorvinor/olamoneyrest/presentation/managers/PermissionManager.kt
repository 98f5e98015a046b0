/*
 * Interface for permission handling; it declares no members.
 */
package com.lorvinor.olamoneyrest.presentation.managers

interface PermissionManager {

}
