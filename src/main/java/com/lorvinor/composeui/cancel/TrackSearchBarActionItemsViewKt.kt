/*
 * Renders the search bar's action icons from the model's state flow, one icon per item in list
 * order. Each icon sends its tap through debounceClick, so the item's onAction passes through the
 * cutter that the modifier remembers for that icon.
 */
package com.lorvinor.composeui.cancel

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.lorvinor.composeui.models.cancel.TrackSearchBarActionItemsModel
import com.lorvinor.composeui.utility.debounceClick

/**
 * The search bar's action icons, in the model's order; a tap runs the item's action.
 */
@Composable
fun TrackSearchBarActionItemsView(trackSearchBarConfigModel: TrackSearchBarActionItemsModel) {
    // collectAsState with no initial value works on a StateFlow, so the row starts from the flow's
    // current list and recomposes each time the flow emits a new one.
    val items by trackSearchBarConfigModel.getActionItems().collectAsState()
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // An empty list draws an empty row. Each item's actionName is also its icon's
        // accessibility description.
        items.forEach { item ->
            Image(
                painter = painterResource(item.actionDrawable),
                contentDescription = item.actionName,
                modifier = Modifier
                    .size(24.dp)
                    .padding(2.dp)
                    .debounceClick { item.onAction() }
            )
        }
    }
}
