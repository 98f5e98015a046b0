@file:JvmName("TextExtensionsKt")

package yoda.extensions

import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lorvinor.customer.app.OLog
import com.squareup.phrase.Phrase
import yoda.rearch.payment.PaymentCountdownTimer

/**
 * A kotlin way of using extra functionalities over text
 */
/**
 * Binds a countdown to this TextView and writes the remaining time into the pattern on every tick.
 *
 *  @param futureTime is the future time handed to the countdown timer
 *  @param interval is the time difference between every tick of timer
 *  @param thresholdInterval is the threshold time handed to the countdown timer
 *  @param pattern is the pattern of countdown string
 *  @param patternKey is the key existing in pattern
 *  @param defaultText is the string to show when more than a day is left or the pattern cannot be formatted
 *
 *  @return CountDownTimer object which is updating the registered TextView
 */
fun TextView.bindCountdown(
    futureTime: Long,
    interval: Long,
    thresholdInterval: Long,
    pattern: String,
    patternKey: String,
    defaultText: String
): CountDownTimer {
    val countDownTimer: CountDownTimer =
        object : PaymentCountdownTimer(futureTime, interval, thresholdInterval) {
            override fun onTimeLeft(days: Int, hours: Int, minutes: Int, seconds: Int, exceeds: Boolean) {
                OLog.b("===> $days $hours $minutes $seconds")
                // When at least one whole day remains, the countdown is not formatted and
                // defaultText is shown instead.
                if (days > 0) {
                    text = defaultText
                } else {
                    val fd = formatTime(hours, minutes, seconds)
                    // Phrase throws IllegalArgumentException when the pattern does not match
                    // patternKey. The timer is then cancelled so later ticks do not retry, and
                    // defaultText stays on screen.
                    val updatedText: CharSequence = try {
                        Phrase.from(pattern).put(
                            patternKey,
                            fd
                        ).format()
                    } catch (exception: IllegalArgumentException) {
                        cancel()
                        defaultText
                    }
                    text = updatedText
                    // The red colour is only ever set, never cleared, so once a tick reports
                    // exceeds the text stays red for this view.
                    if (exceeds) {
                        setTextColor(
                            ContextCompat.getColor(
                                context,
                                com.lorvinor.customer.R.color.red_browse_selected
                            )
                        )
                    }
                }
            }

            private fun formatTime(hours: Int, minutes: Int, seconds: Int): String {
                // With hours left the result reads "1 hrs 05 mins" (for 1h 5m) and seconds are
                // dropped. Otherwise it reads "4:07 mins" (for 0h 4m 7s).
                return if (hasHours(hours)) {
                    formatHoursMinutes(hours, minutes)
                } else {
                    formatMinutesSeconds(minutes, seconds)
                }
            }

            private fun hasHours(mHours: Int): Boolean {
                return mHours > 0
            }

            private fun formatHoursMinutes(hours: Int, minutes: Int): String {
                val timeSBuffer = StringBuffer()
                timeSBuffer
                    .append(hours)
                    .append(" ")
                    .append(getDurationUnit("HOUR"))
                    .append(" ")
                    .append(if (minutes < 10) 0 else "")
                    .append(minutes)
                    .append(" ")
                    .append(getDurationUnit("MINUTE"))
                return timeSBuffer.toString()
            }

            private fun formatMinutesSeconds(minutes: Int, seconds: Int): String {
                val timeSBuffer = StringBuffer()
                timeSBuffer
                    .append(minutes)
                    .append(":")
                    .append(if (seconds < 10) 0 else "")
                    .append(seconds)
                    .append(" ")
                    .append(getDurationUnit("MINUTE"))
                return timeSBuffer.toString()
            }

            private fun getDurationUnit(type: String): String {
                val durationUnit: String
                durationUnit = if (type == "HOUR") {
                    "hrs"
                } else if (type == "MINUTE") {
                    "mins"
                } else {
                    ""
                }
                return durationUnit
            }

            override fun onFinish() {
                super.onFinish()
            }
        }
    // The timer is cancelled on detach and nothing restarts it on reattach, so the caller must
    // bind a new countdown.
    addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {}
        override fun onViewDetachedFromWindow(v: View) {
            // Stop the countdown once the view is detached from its window.
            countDownTimer.cancel()
            v.removeOnAttachStateChangeListener(this)
        }
    })
    return countDownTimer
}

/**
 * Sets the clickable substring
 * @param textString    original string
 * @param subString    substring
 * @param handler   Action to perform when clicked
 * @param clickableTextColor    color resource of the clickable substring
 */
fun TextView.setClickableSubstring(
    textString: String?,
    subString: String?,
    handler: () -> Unit,
    clickableTextColor: Int,
    isUnderLined: Boolean = false
) {
    val spannableString = SpannableString(textString ?: "")

    // The span is added only when both strings are non-empty and the substring occurs. Otherwise
    // the plain text is set with no click handling.
    if (textString.isNotNullOrEmpty() && subString.isNotNullOrEmpty()
        && textString!!.contains(subString!!)) {
        spannableString
            .setSpan(object : ClickableSpan(){
                override fun onClick(widget: View) {
                    handler()
                }

                override fun updateDrawState(tp: TextPaint) {
                    super.updateDrawState(tp)
                    tp.isUnderlineText = isUnderLined
                    tp.color = ContextCompat.getColor(context, clickableTextColor)
                }

            }, textString.indexOf(subString,
                0, false),
                textString.indexOf(subString,
                    0, false)+subString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the ClickableSpan never receives touch events.
        movementMethod = LinkMovementMethod.getInstance()

    }
    text = spannableString
}
