/*
 * Holds the search bar's action items in a StateFlow and shows them in a ComposeView.
 * setActionItems replaces the whole list at once, and setContent hands this model to
 * TrackSearchBarActionItemsView.
 */
package com.lorvinor.composeui.models.cancel

import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.lorvinor.composeui.cancel.TrackSearchBarActionItemsView
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class TrackSearchBarActionItemsModel {

    /**
     * The list starts empty, so nothing shows until setActionItems is called.
     */
    private val actionItems = MutableStateFlow<List<ActionItemSearchBar>>(emptyList<ActionItemSearchBar>())
    fun getActionItems(): StateFlow<List<ActionItemSearchBar>>{
        return actionItems
    }

    fun setActionItems(actionItems: List<ActionItemSearchBar>) {
        this.actionItems.value = actionItems
    }

    /**
     * This does nothing when composeView is null.
     */
    fun setContent(composeView: ComposeView?) {
        composeView?.run {
            // The composition is disposed when the view tree's lifecycle owner is destroyed, not
            // when the view detaches from its window.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )

            setContent {
                TrackSearchBarActionItemsView(trackSearchBarConfigModel = this@TrackSearchBarActionItemsModel)
            }
        }
    }
}
