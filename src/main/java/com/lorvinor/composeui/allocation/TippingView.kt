package com.lorvinor.composeui.allocation

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The allocation screen's tipping view: the template's text and one choice per tip. A tap reports
 * the tip's index to the view model's listener; the selected tip is shown bold. Nothing is drawn
 * while the state or its template is null.
 */
@Composable
fun showTippingView(viewModel: TippingViewModel) {
    val state = viewModel.tippingState.collectAsState().value
    val template = state?.allocationDriverTipping ?: return
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        template.text?.let { Text(text = it) }
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            template.tips?.forEachIndexed { index, tip ->
                Text(
                    text = tip.amountText ?: tip.amount?.toInt()?.toString() ?: "",
                    fontWeight = if (tip == state.selectedTip) FontWeight.Bold else FontWeight.Normal,
                    modifier = Modifier
                        .clickable { viewModel.listener.onTipIndexSelected(index) }
                        .padding(8.dp)
                )
            }
        }
    }
}
