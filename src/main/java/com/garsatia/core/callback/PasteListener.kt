package com.garsatia.core.callback

import android.text.Editable
import android.text.TextWatcher
import com.garsatia.core.GarsatiaSDK
import com.garsatia.core.util.LogUtils

internal class PasteListener(val pageTitle: String? = null, private val pasteEvent: OnPaste? = null) :
    TextWatcher {

    private lateinit var previous: CharSequence
    private var isPasted: Boolean = false

    /**
     * Growth of two or more characters counts as a paste; smaller growth or a replacement goes to
     * countChanges with the longer text first.
     */
    private fun checkAll(start: CharSequence, end: CharSequence): Boolean {
        val difference = end.length - start.length
        // if the text has been changed in many more characters, this isn't just typing
        if (difference >= 2) {
            return true
        } else if (difference >= 0) {
            return countChanges(end, start)
        } else if (start.startsWith(end) || start.endsWith(end))
        // if text has been removed from the front or back then this is probably someone
        // holding down backspace/delete to delete one or more characters.
            return false
        return countChanges(start, end)
    }

    private fun countChanges(start: CharSequence, end: CharSequence): Boolean {
        // count the difference in letters between start (longer)
        // and end (shorter) texts
        // This will catch paste events

        var numChanges = 0
        var startPosition = 0

        // The shorter text is matched greedily, in order, against the longer one, and unmatched
        // characters count as changes. "abcd" against "abd" gives numChanges 1.
        for (element in start) {
            if (startPosition < end.length && element == end[startPosition])
                startPosition++
            else
                numChanges++
        }
        // Replacing "abc" with "xyz" leaves startPosition at 0, so prefixLength is 4, longer than
        // the shorter text, and with three changes this counts as a paste.
        val prefixLength = start.length - startPosition + 1
        // a paste changes more than one letter, and not as a single removed block
        return (start.length - end.length != numChanges || prefixLength > end.length ||
            start.subSequence(0, prefixLength) != end.subSequence(0, prefixLength) ||
            start.subSequence(prefixLength + numChanges, start.length) != end.subSequence(prefixLength, end.length)) &&
            numChanges > 1
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        // Kept so onTextChanged can compare the text before and after this edit.
        previous = s.subSequence(0, s.length)
        LogUtils.log("Before Text Changed: $s\n" + "cursor: $start before: $count after: $after")
    }

    override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
        LogUtils.log("After Text Changed: $text\n" + "cursor: $start before: $before after: $count")
        isPasted = checkAll(previous, text)
        if (isPasted) {
            GarsatiaSDK.getSharedInstance(object : GarsatiaSuccessCallback<GarsatiaSDK> {
                override fun success(successData: GarsatiaSDK?) {
                    // The whole new text is reported, not only the pasted part.
                    successData?.trackPaste(pageTitle, text.toString())
                }
            })
            pasteEvent?.pasted()
        }
    }

    override fun afterTextChanged(editable: Editable?) {
        // ignored...
    }

    internal interface OnPaste {
        fun pasted()
    }
}
