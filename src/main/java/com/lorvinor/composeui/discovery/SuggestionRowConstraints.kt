/*
 * Places the arrow image in a category card. With one card, it starts 15dp in and sits 3dp under
 * startRef, which CategoryItem sets to the title. Otherwise it follows topRef, the price, by 8dp
 * at 12dp from the top, and is tied 12dp before the card end.
 */
package com.lorvinor.composeui.discovery

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class SuggestionRowConstraints(
    private val itemCount: Int,
    private val startRef: ConstrainedLayoutReference,
    private val topRef: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            if (itemCount == 1) {
                start.linkTo(parent.start, 15.dp)
                top.linkTo(startRef.bottom, 3.dp)
            } else {
                start.linkTo(topRef.end, 8.dp)
                top.linkTo(parent.top, 12.dp)
                end.linkTo(parent.end, 12.dp)
            }
        }
    }
}
