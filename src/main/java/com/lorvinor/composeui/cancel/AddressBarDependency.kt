/*
 * Supplies the view to host and binds an address type and UI model onto it.
 */
package com.lorvinor.composeui.cancel

import android.view.View
import com.lorvinor.composeui.models.cancel.AddressBarData

interface AddressBarDependency {
    val view: View
    fun bind(view: View, state: AddressBarData.AddressType, uiModel: AddressBarData.UiModel)
}
