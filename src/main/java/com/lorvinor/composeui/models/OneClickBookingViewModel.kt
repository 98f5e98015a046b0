/*
 * Holds one-tap category suggestions in a state flow and renders them in a ComposeView through
 * OneClickMultipleSuggestionComposeView, which receives this object as its view model. Card clicks
 * come back through onCardClicked, which passes the index to the registered listener and then logs
 * that category's name.
 */
package com.lorvinor.composeui.models

import androidx.compose.ui.platform.ComposeView
import com.lorvinor.composeui.discovery.OneClickMultipleSuggestionComposeView
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class OneClickBookingViewModel {
    private val mutableSuggestions = MutableStateFlow<OneTapCategorySuggestions?>(null)
    val suggestionsFlow: StateFlow<OneTapCategorySuggestions?> = mutableSuggestions

    /**
     * Only one listener is kept, and setListener replaces it. Clicks made before one is set reach
     * no listener.
     */
    private var listener: CardClickListener? = null

    /**
     * The listener is called first. Nothing is logged while the suggestions or their category
     * details are null.
     */
    fun onCardClicked(categoryIndex: Int) {
        listener?.onItemClick(categoryIndex)
        mutableSuggestions.value?.categoryDetails?.let {
            println("Card clicked: ${it[categoryIndex].categoryName}")
        }
    }

    fun setListener(cardListener:CardClickListener) {
        listener = cardListener
    }
    fun bindComposeView(composeView: ComposeView) {
        composeView.setContent {
            OneClickMultipleSuggestionComposeView(viewModel = this)
        }
    }

    fun setSuggestions(newSuggestions: OneTapCategorySuggestions) {
        mutableSuggestions.value = newSuggestions
    }
}
