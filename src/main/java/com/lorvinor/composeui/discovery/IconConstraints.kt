/*
 * Anchors the car image to the card's bottom-end corner. The bottom margin is verticalOffset in
 * dp, and only a single card gets a 12dp end inset.
 */
package com.lorvinor.composeui.discovery

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope

internal class IconConstraints(
    private val verticalOffset: Float,
    private val itemCount: Int,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            bottom.linkTo(parent.bottom, verticalOffset.dp)
            end.linkTo(parent.end, if (itemCount == 1) 12.dp else 0.dp)
        }
    }
}
