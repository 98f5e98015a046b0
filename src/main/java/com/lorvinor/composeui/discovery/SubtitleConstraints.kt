/*
 * Places the price 3dp after topRef's end and 12dp below the card top. Only with a single card is
 * its end also tied 12dp before the card end, so it lies between the title and that edge.
 */
package com.lorvinor.composeui.discovery

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class SubtitleConstraints(
    private val topRef: ConstrainedLayoutReference,
    private val itemCount: Int,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            start.linkTo(topRef.end, 3.dp)
            top.linkTo(parent.top, 12.dp)
            if (itemCount == 1) {
                end.linkTo(parent.end, 12.dp)
            }
        }
    }
}
