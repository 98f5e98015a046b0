/*
 * Inflates its layout into itself and forwards text, focus and error state to the inner edit text
 * and input layout. Every text change reaches the single TextChangeCallback, while
 * setTextChangeWatcher and enableAadhaarFormatting add further watchers that stay for the life of
 * the view.
 */
package com.brasanix.ola_finance.views.custom_views

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.brasanix.finance.LayoutIds
import com.brasanix.finance.databinding.CustomEditTextBaseBinding
import com.brasanix.ola_finance.KycRemoteConfig

/**
 * A text field of the Aadhaar form: an edit text in an input layout, with an error state and an
 * optional icon and caption.
 */
class CustomEditTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Declared before the init block that uses it, since Kotlin runs property initializers and
     * init blocks in order. Attaching to this makes the layout's views children of this layout.
     */
    private val binding: CustomEditTextBaseBinding =
        DataBindingUtil.inflate(LayoutInflater.from(context), LayoutIds.customEditTextId, this, true)
    private var textChangeCallback: TextChangeCallback? = null
    private var isErrorState = false

    init {
        orientation = VERTICAL
        binding.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Fires for every change, including setText and clearText, not only typing.
                textChangeCallback?.onTextChanged()
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    val text: Editable?
        get() = binding.editText.text

    fun setText(value: String?) {
        binding.editText.setText(value)
    }

    fun clearText() {
        binding.editText.setText("")
    }

    /**
     * Each call adds one more watcher, and none is ever removed.
     */
    fun setTextChangeWatcher(watcher: TextWatcher) {
        binding.editText.addTextChangedListener(watcher)
    }

    fun setTextChangeCallBack(callback: TextChangeCallback) {
        textChangeCallback = callback
    }

    /**
     * The caption under the field, and the icon at its end (0 for none).
     */
    fun setIconAndText(iconRes: Int, caption: String?) {
        binding.hintText.text = caption
        // With 0, the end drawable is cleared rather than left as it was.
        val icon = if (iconRes != 0) ContextCompat.getDrawable(context, iconRes) else null
        binding.editText.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null)
    }

    fun setErrorState(isError: Boolean) {
        isErrorState = isError
        binding.inputLayout.isErrorEnabled = isError
        binding.editText.isActivated = isError
    }

    /**
     * Reads back the flag last set, not the input layout's state.
     */
    fun isErrorState(): Boolean = isErrorState

    /**
     * Digits only, grouped in fours: "123456789012" reads "1234 5678 9012", 14 characters.
     */
    fun enableAadhaarFormatting() {
        val editText = binding.editText
        editText.inputType = InputType.TYPE_CLASS_NUMBER
        // The allowed characters come from remote config.
        editText.keyListener = DigitsKeyListener.getInstance(KycRemoteConfig.getAadhaarInputDigits())
        // 14 is 12 digits plus the two spaces between the groups.
        editText.filters = arrayOf(InputFilter.LengthFilter(AADHAAR_FORMATTED_LENGTH))
        editText.addTextChangedListener(object : TextWatcher {
            // Replacing the text below calls afterTextChanged again, and this flag makes that
            // inner call return at once.
            private var isFormatting = false

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (isFormatting || s == null) return
                isFormatting = true
                // Non-digits, including the old spaces, are dropped and at most 12 digits are
                // kept: typing a fifth digit into "1234" gives "12345", shown as "1234 5".
                val digits = s.toString().filter { it.isDigit() }.take(AADHAAR_DIGITS)
                val formatted = digits.chunked(4).joinToString(" ")
                // Rewrites only when the grouping differs, so text that is already formatted fires
                // no extra change.
                if (formatted != s.toString()) {
                    s.replace(0, s.length, formatted)
                }
                isFormatting = false
            }
        })
    }

    /**
     * Focus requests on this view go to the edit text, so focusing the field puts the cursor where
     * the keyboard types.
     */
    override fun requestFocus(direction: Int, previouslyFocusedRect: android.graphics.Rect?): Boolean =
        binding.editText.requestFocus(direction, previouslyFocusedRect)

    override fun clearFocus() {
        binding.editText.clearFocus()
        super.clearFocus()
    }

    private companion object {
        const val AADHAAR_DIGITS = 12
        const val AADHAAR_FORMATTED_LENGTH = 14
    }
}
