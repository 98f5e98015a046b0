package daltetia

import android.text.TextUtils
import android.view.animation.AnimationUtils
import android.widget.TextSwitcher
import android.widget.TextView
import com.lorvinor.customer.daltetia.R
import java.util.regex.Pattern

/**
 * Extension function to get the current text displayed in a TextSwitcher.
 *
 * Returns an empty string if the current view of TextSwitcher is not a TextView.
 *
 * @receiver TextSwitcher whose current displayed text needs to be retrieved.
 * @return String representing the current text in the TextSwitcher.
 */
fun TextSwitcher.getCurrentText(): String {
    // Get casted form of current view of text switcher
    val textView = if (this.currentView is TextView)
        // If currentView is null or not a TextView, the result is "".
        this.currentView as TextView
    else null
    return textView?.text?.toString() ?: ""
}


/**
 * Extension function to validate whether the string is a valid hex color code or not.
 */
fun String?.isHexColor(): Boolean {
    // The string must be "#" plus exactly 6 or 8 hex digits, e.g. "#FF8800" or "#80FF8800". "#F80"
    // is rejected.
    val regexHexColor = "#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})"
    val pattern = Pattern.compile(regexHexColor)
    // matches() requires the entire string to fit the pattern, not just a prefix.
    return this != null && !TextUtils.isEmpty(this) && pattern.matcher(this).matches()
}


/**
 * Extension function to apply slide animations on a [TextSwitcher].
 *
 * It loads the slide-in and slide-out animations defined in animation resources,
 * sets their durations to 400ms, and assigns them to the switcher's
 * `inAnimation` and `outAnimation` properties respectively.
 *
 * This allows smooth sliding text transitions when switching text content.
 */
fun TextSwitcher.applySlideAnimations() {
    val slideIn = AnimationUtils.loadAnimation(this.context, R.anim.slide_in)
    val slideOut = AnimationUtils.loadAnimation(this.context, R.anim.slide_out)

    // 400 ms overrides any duration set in the anim resources.
    slideIn.duration = 400L
    slideOut.duration = 400L

    this.inAnimation = slideIn
    this.outAnimation = slideOut
}

/**
 * Prepares a [TextSwitcher] for sliding text changes; the same set-up as [applySlideAnimations].
 */
fun TextSwitcher.initTextSwitcher() {
    applySlideAnimations()
}
