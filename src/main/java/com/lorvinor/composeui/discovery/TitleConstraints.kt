/*
 * Pins the category name 12dp in from the card's top and start. The price and arrow constraints
 * are placed relative to it.
 */
package com.lorvinor.composeui.discovery

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope

internal object TitleConstraints : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            start.linkTo(parent.start, 12.dp)
            top.linkTo(parent.top, 12.dp)
        }
    }
}
