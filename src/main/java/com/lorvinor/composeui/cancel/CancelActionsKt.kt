package com.lorvinor.composeui.cancel

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.lorvinor.composeui.models.cancel.ActionItemComposeData
import com.lorvinor.composeui.utility.debounceClick
import com.lorvinor.composeui.utility.labelLargeStyle

/**
 * One full-width button of the cancel sheet, coloured by its variant: filled dark for POSITIVE and
 * CONTINUE, outlined for NEGATIVE, grey for NEUTRAL.
 */
@Composable
fun ActionButton(data: ActionItemComposeData, variant: ButtonVariant, onClick: () -> Unit) {
    val (background, content) = when (variant) {
        ButtonVariant.POSITIVE, ButtonVariant.CONTINUE -> Color.Black to Color.White
        ButtonVariant.NEUTRAL -> Color(0xFFF3F4F5) to Color.Black
        ButtonVariant.NEGATIVE -> Color.White to Color.Black
    }
    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp),
        shape = RoundedCornerShape(8.dp),
        colors = ButtonDefaults.buttonColors(containerColor = background, contentColor = content),
        border = if (variant == ButtonVariant.NEGATIVE) BorderStroke(1.dp, Color.Black) else null
    ) {
        Text(text = data.text ?: "", style = labelLargeStyle(null, content))
    }
}

/**
 * The handler of a cancel-sheet button's action; an unknown action closes the sheet.
 */
fun getAction(action: String?, onClose: () -> Unit, onCancel: () -> Unit, onReallot: () -> Unit): () -> Unit {
    return when (CancelAction.fromLabel(action)) {
        CancelAction.CANCEL -> onCancel
        CancelAction.REALLOT -> onReallot
        else -> onClose
    }
}

/**
 * The icon shown before an option of the reasons sheet.
 */
fun cancelOptionIcon(action: String?): ImageVector {
    return when (CancelAction.fromLabel(action)) {
        CancelAction.CLOSE -> Icons.Filled.Close
        CancelAction.REALLOT -> Icons.Filled.Refresh
        else -> Icons.Filled.ArrowForward
    }
}

/**
 * The handler of an option of the reasons sheet: closing is the only action the sheet handles
 * itself; the others do nothing here.
 */
fun cancelOptionClick(action: String?, onClose: () -> Unit): () -> Unit {
    return when (CancelAction.fromLabel(action)) {
        CancelAction.CLOSE -> onClose
        else -> {
            {}
        }
    }
}

/**
 * One option row of the reasons sheet: its icon and text; a tap runs onClick.
 */
@Composable
fun CancelOptionRow(item: ActionItemComposeData, icon: ImageVector, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .debounceClick { onClick() }
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(20.dp))
        Spacer(modifier = Modifier.width(12.dp))
        Text(text = item.text ?: "", style = labelLargeStyle(null, Color.Black))
    }
}
