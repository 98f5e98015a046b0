/*
 * Renders a centered, horizontally scrolling row of count circular 5 dp dots. The dot at
 * selectedIndex uses selectedColor and every other dot uses unselectedColor. A count of zero draws
 * nothing, and a selectedIndex outside 0 until count leaves every dot unselected.
 */
package com.lorvinor.composeui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun DotsIndicator(
    count: Int,
    selectedIndex: Int,
    selectedColor: Color,
    unselectedColor: Color
) {
    LazyRow(
        modifier = Modifier.fillMaxWidth().wrapContentHeight(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // For example, count 3 and selectedIndex 1 gives dots colored unselected, selected,
        // unselected.
        items(count) { index ->
            if (index == selectedIndex) {
                Box(
                    modifier = Modifier
                        .size(5.dp)
                        .clip(CircleShape)
                        .background(color = selectedColor)
                )
            } else {
                Box(
                    modifier = Modifier
                        .size(5.dp)
                        .clip(CircleShape)
                        .background(color = unselectedColor)
                )
            }
            // Add horizontal space between items
            if (index != count - 1) {
                // Padding of 2 dp on each side gives the empty spacer a total width of 4 dp.
                Spacer(modifier = Modifier.padding(horizontal = 2.dp))
            }
        }
    }
}
