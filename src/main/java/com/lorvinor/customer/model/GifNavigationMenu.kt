/*
 * Groups an optional menu item, backend menu model and placeholder image resource.
 */
package com.lorvinor.customer.model

import android.view.MenuItem

data class GifNavigationMenu(
        val gifMenuItem: MenuItem? = null,
        val backendMenuModel: NavigationMenuModel? = null,
        val placeholderImage: Int? = null
)
