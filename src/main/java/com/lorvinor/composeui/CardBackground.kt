package com.lorvinor.composeui

import androidx.compose.ui.graphics.Color

/**
 * Background colours of the feed cards' items.
 */
enum class CardBackground(val color: Color) {
    COIN_SLIDER(Color(0xFFF3F4F5)),
}
