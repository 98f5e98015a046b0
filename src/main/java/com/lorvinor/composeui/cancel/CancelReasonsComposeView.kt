/*
 * Renders a cancel sheet as one padded column: an optional title, a scrolling list of cancel
 * reasons capped at 378dp tall, then a row for each action item. The reasons come from a map. Each
 * visible reason row sends its click to one of two callbacks, passing the map key and its entry.
 * Action rows take their icon and click handler from the item's action, and onClose goes to the
 * click builder. CancelReasonItem draws one reason row whose background and text colors change
 * while it is pressed.
 */
package com.lorvinor.composeui.cancel

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.lorvinor.composeui.R
import com.lorvinor.composeui.models.cancel.CancelDetailsComposeData
import com.lorvinor.composeui.models.cancel.CancelReasonDetailsComposeData
import com.lorvinor.composeui.utility.itemTextStyle
import com.lorvinor.composeui.utility.titleTextStyle

@Composable
fun CancelReasonsComposeView(
    cancelDetailComposeData: CancelDetailsComposeData,
    onClose: () -> Unit,
    onCustomCancelReasonClick: (String, CancelReasonDetailsComposeData) -> Unit,
    onCancelReasonClick: (String, CancelReasonDetailsComposeData?) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
    ) {
        Spacer(modifier = Modifier.height(24.dp))

        // Title
        cancelDetailComposeData.title?.let { title ->
            Text(
                text = title,
                style = titleTextStyle(null, colorResource(R.color.primary_text))
            )
            // This gap sits inside the title block, so it is left out when there is no title.
            Spacer(modifier = Modifier.height(24.dp))
        }

        // Reason list
        LazyColumn(
            modifier = Modifier
                .heightIn(max = 378.dp)
                .padding(bottom = 16.dp)
        ) {
            // A null map draws an empty list, but the 378dp cap and the bottom padding still
            // apply.
            cancelDetailComposeData.reasonsMap?.let { reasonsMap ->
                val reasonsList = reasonsMap.toList()

                // Rows follow the map's own iteration order. Map keys are unique, so the lazy-list
                // keys are unique too.
                items(reasonsList, key = { it.first }) { pair ->
                    val data = pair.second
                    // An entry with null reason still takes a slot in the list but draws
                    // nothing and cannot be clicked.
                    data.reason?.let { text ->
                        Column {
                            // openTextEnabled is treated as false when it is null, so only an
                            // explicit true calls onCustomCancelReasonClick. An entry with true
                            // calls onCustomCancelReasonClick(key, entry), while false or null
                            // calls onCancelReasonClick(key, entry).
                            CancelReasonItem(
                                text = text,
                                modifier = Modifier.fillMaxWidth(),
                                onClick = {
                                    if (data.openTextEnabled ?: false) {
                                        onCustomCancelReasonClick(pair.first, pair.second)
                                    } else {
                                        onCancelReasonClick(pair.first, pair.second)
                                    }
                                }
                            )
                            Spacer(modifier = Modifier.height(12.dp))
                        }
                    }
                }
            }
        }

        Spacer(modifier = Modifier.height(12.dp))

        // Action items
        cancelDetailComposeData.actionItems?.forEach { actionItem ->
            actionItem?.let {
                // Null action items are skipped, along with the 8dp gap after each of them.
                CancelOptionRow(
                    it,
                    cancelOptionIcon(it.action),
                    cancelOptionClick(it.action, onClose)
                )
                Spacer(modifier = Modifier.height(8.dp))
            }
        }

        Spacer(modifier = Modifier.height(16.dp))
    }
}

@Composable
fun CancelReasonItem(
    text: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // remember keeps the same interaction source across recompositions. Because it is also passed
    // to clickable, isPressed follows presses on this Box.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()

    // The indication is null, so there is no ripple, and the only press feedback is the color
    // swap.
    Box(
        modifier = modifier
            .background(
                color = colorResource(if (isPressed) R.color.pressed_background else R.color.default_background)
            )
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = { onClick() }
            )
            .padding(horizontal = 16.dp, vertical = 14.dp)
    ) {
        val textColor = if (isPressed) {
            colorResource(R.color.pressed_text)
        } else {
            colorResource(R.color.primary_text)
        }
        // Text gets the same modifier as the Box. Reasons longer than two lines are cut off with
        // an ellipsis.
        Text(
            text = text,
            modifier = modifier,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = itemTextStyle(null, textColor)
        )
    }
}
