/*
 * Implements PermissionManager, holding the given context and a tag set to this class's simple
 * name.
 */
package com.lorvinor.olamoneyrest.presentation.managers

import android.content.Context

class PermissionManagerImpl(appContext: Context) : PermissionManager {
    private val tag: String = PermissionManagerImpl::class.java.simpleName
    private val context: Context = appContext
}
