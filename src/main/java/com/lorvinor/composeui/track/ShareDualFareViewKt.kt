/*
 * Shows a row of fare cards driven by LiveData. showFareCard observes the LiveData as Compose
 * state, and each time its value changes the row recomposes with one ShareFareItem per entry in
 * fareItems. The cards share the row width equally, and each one stacks its fare text above its
 * title text. Nothing is drawn while the LiveData, its current value or its item list is null.
 */
package com.lorvinor.composeui.track

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LiveData

import com.lorvinor.composeui.ComposeUiColors
import com.lorvinor.composeui.models.ShareFareData
import com.lorvinor.composeui.utility.labelMediumStyle
import com.lorvinor.composeui.utility.titleStyle

@Composable
internal fun showFareCard(fareData: LiveData<ShareFareData>?) {
    // The null check sits outside observeAsState, so a null LiveData is never subscribed to.
    if (fareData != null) {
        // No initial value is given, so this stays null until the LiveData first emits, and the
        // first frames can be empty.
        val shareFareData: ShareFareData? by fareData.observeAsState()
        shareFareData?.fareItems?.let { fareItems ->
            Row(
                Modifier
                    .fillMaxHeight()
                    .padding(top = 16.dp),
                Arrangement.spacedBy(8.dp),
                Alignment.CenterVertically,
            ) {
                // Every item gets weight 1f, so two items each take half the row less the 8dp gap;
                // a null item still yields an empty card that takes its share.
                fareItems.forEach {
                    ShareFareItem(
                        it?.fare,
                        it?.title,
                        modifier = Modifier.weight(1f),
                        containerColor = colorResource(ComposeUiColors.c_DCDCDC),
                    )
                }
            }
        }
    }
}

@Composable
private fun ShareFareItem(
    fare: String?,
    subTitle: String?,
    modifier: Modifier = Modifier,
    containerColor: Color,
) {
    Card(
        shape = RoundedCornerShape(6.dp),
        modifier = modifier,
        colors =
            CardDefaults.cardColors(
                containerColor = containerColor,
            ),
    ) {
        Column(modifier = Modifier.padding(8.dp)) {
            // Padding is 3dp at start, top and bottom with none at the end; a null fare or title
            // drops only that line, and the card stays.
            fare?.let {
                Text(
                    text = it,
                    style = titleStyle(),
                    modifier = Modifier.padding(3.dp, 3.dp, 0.dp, 3.dp),
                )
            }
            subTitle?.let {
                Text(
                    text = it,
                    style = labelMediumStyle(),
                    modifier = Modifier.padding(3.dp, 3.dp, 0.dp, 3.dp),
                )
            }
        }
    }
}
