/*
 * Builds a Compose tipping panel from a TippingUiState flow, showing an optional image, a
 * countdown for "T2" packages, a description, a row of preset tip chips and a custom-amount
 * editor. AllocationTippingView reads the state from TippingViewParams and draws each section only
 * when its data is present. User actions go out through TippingListener: chip index selection,
 * custom tip input and submit, CTA visibility and confirm. The finished countdown reaches the same
 * listener through TimerListenerBinding. The custom editor keeps its own remembered state, checks
 * typed digits against the TippingRule LiveData, and returns to its collapsed form through one
 * reset helper.
 */
package com.lorvinor.composeui.allocation

import android.content.Context
import android.graphics.Paint
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.LiveData
import com.lorvinor.composeui.R
import com.lorvinor.composeui.common.CircularTimerView
import com.lorvinor.composeui.common.ImageComposeView as imageComposeView
import com.lorvinor.composeui.models.allocation.tipping.AllocationDriverTipping
import com.lorvinor.composeui.models.allocation.tipping.CustomTip
import com.lorvinor.composeui.models.allocation.tipping.Tip
import com.lorvinor.composeui.models.allocation.tipping.TippingRule
import com.lorvinor.composeui.utility.PrefixVisualTransformation
import com.lorvinor.composeui.utility.debounceClick
import com.lorvinor.composeui.utility.KeyboardVisibilityListener
import com.lorvinor.composeui.utility.ctaTextStyle
import com.lorvinor.composeui.utility.customTipTextStyle
import com.lorvinor.composeui.utility.descriptionTextStyle
import com.lorvinor.composeui.utility.tipChipTextStyle

/**
 * Draws one card per tip. The card equal to selectedTip is black with white text and the others
 * are white with black text. A tap reports the tip's list index, not the Tip itself.
 */
@Composable
fun AllocationDriveTippingList(tippingData: TippingUiState,
                               tippingDataListener: TippingListener,
                               tips: List<Tip>) {

    Row(
        modifier = Modifier
            .padding(top = 20.dp, bottom = 16.dp)
            .fillMaxWidth()
            .wrapContentWidth(Alignment.CenterHorizontally),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Matching is by equality with the items of tips, so if selectedTip is null or not in the
        // list, no chip is highlighted.
        val selectedTipItem = tippingData.selectedTip
        // Remembered for the whole row and reset when the selected tip changes, so after a tap on a
        // new chip every chip stops taking clicks until that choice arrives. This blocks repeat
        // selections while the choice is handled.
        var isTipSelected by remember(selectedTipItem) { mutableStateOf(false) }
        tips.forEachIndexed { index, tipItem ->
            var isTipValueSelected = selectedTipItem == tipItem
            Card(
                modifier = Modifier
                    .wrapContentHeight()
                    .wrapContentWidth()
                    .debounceClick(enabled = !isTipSelected) {
                        // The index is reported before the local flag changes. Tapping the chip
                        // that is already selected sets the flag to !true = false, so the row
                        // keeps taking clicks.
                        tippingDataListener.onTipIndexSelected(index)
                        isTipSelected = !isTipValueSelected
                    },
                shape = RoundedCornerShape(6.dp),
                colors = CardDefaults.cardColors(
                    containerColor = if (isTipValueSelected) Color.Black else Color.White
                ),
                elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
            ) {
                Box(
                    modifier = Modifier.height(40.dp).width(73.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // A fixed zero-amount label is shown when amountLabel is null.
                    Text(
                        text = tipItem.amountLabel ?: "\u20b90",
                        style = tipChipTextStyle(if (selectedTipItem == tipItem) "#FFFFFF" else "#000000")
                    )
                }
            }
        }
    }
}

/**
 * Template "T2", the only type that can also show the timer, gets 10dp top padding and any other
 * type gets 16dp. The two padding modifiers stack, so each side is inset by 20 + 16 = 36dp.
 */
@Composable
fun AllocationTippingDescriptionView(descText: String, template: String) {
    val topPadding = if (template == "T2") 10.dp else 16.dp
    Text(
        text = descText,
        style = descriptionTextStyle(color = Color.Gray),
        textAlign = TextAlign.Center,
        modifier = Modifier
            .padding(start = 20.dp, end = 20.dp, top = topPadding, bottom = 0.dp)
            .padding(horizontal = 16.dp)
    )
}

/**
 * Shows a 64dp square image cropped to fill, with 24dp above and 16dp below. The null arguments
 * are passed to imageComposeView as they are.
 */
@Composable
fun AllocationTippingImageView(url: String, context: Context) {
    val modifier = Modifier
        .padding(top = 24.dp, bottom = 16.dp)
    imageComposeView(
        context, url, null,
        modifier.width(64.dp).height(64.dp),
        null, null, ContentScale.Crop
    )
}

/**
 * Hosts a classic CircularTimerView inside Compose and sizes it to fit its own label.
 */
@Composable
fun AllocationTippingTimerView(tippingData: TippingUiState, tippingDataListener: TippingListener, timerText: String, totalSeconds: Int, remainingSeconds: Int) {
    val timeLeft = tippingData.timeLeft

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        // With no update block, the factory runs only when the view is created, so later changes
        // to timeLeft, timerText or the seconds never reach the view.
        AndroidView(
            factory = { context ->
                CircularTimerView(context = context).apply {
                    // For example, timeLeft 30 and remainingSeconds 10 give 20. When
                    // remainingSeconds exceeds timeLeft, maxOf clamps the result to 0.
                    val remainingTime = maxOf(timeLeft - remainingSeconds, 0)

                    setTimerStyle(
                        fillClockwise = true,
                        timerText = timerText,
                        borderColor = "#16AA51",
                        progressColor = "#16AA51",
                        innerRingColor = "#E6F1EA"
                    )
                    // The first argument is totalSeconds minus remainingSeconds, so 60 and 10 give
                    // 50.
                    setRemainingSeconds(totalSeconds - remainingSeconds, remainingTime)
                    // When the countdown finishes, the binding calls onDismiss on the tipping
                    // listener.
                    setTimerListener(TimerListenerBinding(tippingDataListener))
                    // Size the view to fit its label once it is attached
                    post {
                        val paint = Paint().apply {
                            // The text size is in pixels: 12sp times scaledDensity, so 36px at a
                            // scale of 3.
                            textSize = 12f * context.resources.displayMetrics.scaledDensity
                        }
                        // The label is measured with "00" in place of {time}, so the width fits a
                        // two-digit value.
                        val sampleText = timerText.replace("{time}", "00")

                        val textWidth = paint.measureText(sampleText)

                        val paddingPx = 20 * context.resources.displayMetrics.density
                        // For example, 100px of text plus 20dp of padding (60px at density 3)
                        // gives 160px. The height of 26dp becomes 78px, which matches the Compose
                        // height modifier.
                        val requiredWidth = (textWidth + paddingPx).toInt()

                        layoutParams = ViewGroup.LayoutParams(
                            requiredWidth,
                            (26 * context.resources.displayMetrics.density).toInt()
                        )
                        // The new layoutParams are set after attachment, so a layout pass must be
                        // requested for the size to take effect.
                        requestLayout()
                    }
                }
            },
            modifier = Modifier.height(26.dp).wrapContentWidth()
        )
    }
}

@Composable
fun AllocationTippingView(newTippingData: TippingViewParams) {
    // collectAsState recomposes on each emission. A null state leaves template null, so the Column
    // stays empty.
    val tippingData = newTippingData.uiState.collectAsState().value
    val data = newTippingData.data
    val context = LocalContext.current
    val template: AllocationDriverTipping? = tippingData?.allocationDriverTipping
    val hintText = context.getString(R.string.enter_tip_amount)

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .imePadding(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        template?.let {
            it.imageUrl?.let { AllocationTippingImageView(it, context) }
            // The timer is drawn only for package type "T2" and only when expiryTime, startTime
            // and lottieUrl are all non-null.
            if (it.tipPackageType == "T2" &&  it.expiryTime != null && it.startTime != null &&  it.lottieUrl != null) {
                // tippingData is non-null here because template was read from it.
                AllocationTippingTimerView(tippingData!!, newTippingData.listener, it.expiryTime!!, it.startTime!!, it.lottieUrl!!)
            }
            // The description needs tipPackageType because that value chooses its top padding.
            // When text is null, a string resource is used instead.
            if (it.tipPackageType != null) {
                AllocationTippingDescriptionView(it.text ?: context.getString(R.string.adding_tip_text), it.tipPackageType!!)
            }
            if (it.tips != null) {
                AllocationDriveTippingList(tippingData!!, newTippingData.listener, it.tips!!)
            }
            // The editor gets the TippingRule LiveData so it can judge each typed amount.
            it.customTip?.let { it1 -> CustomTipInputField(context, newTippingData.listener, it1, hintText, data) }
        }
    }
}

/**
 * Shows a tappable label with an edit icon. A tap expands it into a numeric field of up to four
 * digits and a submit button whose enabled state follows the TippingRule.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun CustomTipInputField(context: Context,tippingDataListener: TippingListener, customTip: CustomTip, hintText: String, data: LiveData<TippingRule>) {
    var inputValue by remember { mutableStateOf(TextFieldValue("")) }
    var isInputFieldSelected by remember { mutableStateOf(false) }
    // This is the label above the field. It starts as customTip.text or the hint and is later
    // replaced by the rule's message.
    var inputAmount by remember { mutableStateOf(customTip.text ?: hintText) }
    // Hex color applied to the amount text
    var inputHint by remember { mutableStateOf("") }
    // Controls both the colour of the submit button and whether it takes clicks.
    var isInputEnabled by remember { mutableStateOf(false) }
    val bringIntoViewRequester = remember { BringIntoViewRequester() }
    // The value stays null until the LiveData holds a rule, and the checks in onValueChange fall
    // back on that case.
    val tippingData = data.observeAsState()
    val focusRequester = remember { FocusRequester() }
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE)  as InputMethodManager

    // Collapses the editor, clears the input, restores the label and colour, and shows the CTA
    // again. Back, keyboard hide, Done and submit all call it.
    fun resetState() {
        isInputFieldSelected = false
        isInputEnabled = false
        inputAmount = customTip.text ?: hintText
        inputHint = ""
        inputValue = TextFieldValue("")
        tippingDataListener.setCtaHidden(false)
    }

    // The effect reruns whenever the flag changes, and it acts only when the flag is true. It runs
    // after composition, so the field that owns focusRequester is already composed when focus is
    // requested.
    LaunchedEffect(isInputFieldSelected) {
        if(isInputFieldSelected) {
            focusRequester.requestFocus()
            inputMethodManager.showSoftInput(null, InputMethodManager.SHOW_IMPLICIT)
            tippingDataListener.setCtaHidden(true)
            bringIntoViewRequester.bringIntoView()
        }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .imePadding(),
        horizontalAlignment = Alignment.CenterHorizontally
        ) {
        Row(
            modifier = Modifier
                .debounceClick {
                    isInputFieldSelected = true
                    tippingDataListener.onConfirm()
                }
            .padding(12.dp, 12.dp, 12.dp, 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = inputAmount,
                style = customTipTextStyle(inputHint, colorResource(id = R.color.custom_tip_text))
            )
            // The edit icon is shown only while the editor is collapsed.
            if (!isInputFieldSelected) {
                Spacer(modifier = Modifier.width(6.dp))
                Image(
                    painter = painterResource(id = R.drawable.ic_edit),
                    contentDescription = context.getString(R.string.edit_tip)
                )
            }
        }
        if (isInputFieldSelected) {
            Spacer(modifier = Modifier.height(16.dp))
            // This handler exists only while the editor is expanded. Back then collapses the
            // editor instead of going to the default back action.
            BackHandler(enabled = isInputFieldSelected) {
                resetState()
            }
            // A shown keyboard keeps the editor open with the CTA hidden. Hiding the keyboard
            // resets the editor, so any typed amount is dropped.
            KeyboardVisibilityListener(
                {
                    isInputFieldSelected = true
                    tippingDataListener.setCtaHidden(true)
                },
                {
                    resetState()
                    tippingDataListener.setCtaHidden(false)
                }
            )
            val interactionSource = remember { MutableInteractionSource() }
            BasicTextField(
                value = inputValue,
                onValueChange = { newValue ->
                    val digitsOnly = newValue.text.filter { it.isDigit() }.take(4)
                    inputValue = newValue.copy(text = digitsOnly, selection = TextRange(digitsOnly.length))
                    tippingDataListener.onCustomTipInput(customTip.config, inputValue.text)
                    if (digitsOnly.isNotBlank() && digitsOnly.toIntOrNull() != null) {
                        // The rule values are read right after the input is reported. With no rule
                        // yet, the button is enabled for any non-blank digits and the label falls
                        // back to customTip.text or the hint.
                        isInputEnabled = tippingData.value?.isValid ?: digitsOnly.isNotBlank()
                        inputHint = tippingData.value?.textColor ?: ""
                        inputAmount = tippingData.value?.message ?: customTip.text ?: hintText
                    } else {
                        isInputEnabled = false
                        inputHint = "#16AA51"
                        inputAmount = customTip.text ?: hintText
                    }
                },
                modifier = Modifier
                    .width(90.dp)
                    .height(52.dp)
                    .background(colorResource(id = R.color.tip_input_background), RoundedCornerShape(5.dp))
                    .focusRequester(focusRequester)
                    .imePadding(),
                textStyle = TextStyle(
                    color = colorResource(id = R.color.tip_primary),
                    fontSize = 24.sp,
                    textAlign = TextAlign.Center
                ),
                keyboardOptions = KeyboardOptions.Default.copy(
                    keyboardType = KeyboardType.Number
                ),
                keyboardActions = KeyboardActions(
                    onDone = {
                        resetState()
                    }
                ),
                singleLine = true,
                visualTransformation = if (inputValue.text.isNotBlank() && !customTip.currencySymbol.isNullOrEmpty()) PrefixVisualTransformation(customTip.currencySymbol!!) else VisualTransformation.None,
                interactionSource = interactionSource,
                decorationBox = { innerTextField ->
                    Box(contentAlignment = Alignment.Center) {
                        innerTextField()
                    }
                }
            )
            Spacer(modifier = Modifier.height(24.dp))
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .padding(horizontal = 16.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(colorResource(id = if (isInputEnabled) R.color.tip_primary else R.color.tip_button_disabled))
                    .debounceClick(enabled = isInputEnabled) {
                        // The amount is submitted only when it parses as an Int. The reset after
                        // it runs either way.
                        if (inputValue.text.isNotBlank() && inputValue.text.toIntOrNull() != null) {
                            tippingDataListener.onCustomTipSubmit(inputValue.text.toInt())
                        }
                        resetState()
                    },
                contentAlignment = Alignment.Center
            ) {
                // The button has no label when buttonText is null.
                if (customTip.buttonText != null) {
                    Text(
                        text = customTip.buttonText!!,
                        style = ctaTextStyle(null, colorResource(id = R.color.tip_button_text))
                    )
                }
            }
            Spacer(modifier = Modifier.height(20.dp))
        }
    }

}
