/*
 * Pairs the address type and UI model that are bound together onto the address bar view.
 */
package com.lorvinor.composeui.cancel

import com.lorvinor.composeui.models.cancel.AddressBarData

data class AddressBarUiDetails(val state: AddressBarData.AddressType, val uiModel: AddressBarData.UiModel)
