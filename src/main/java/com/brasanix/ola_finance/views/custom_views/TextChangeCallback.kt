package com.brasanix.ola_finance.views.custom_views

/**
 * Told each time the text of a CustomEditTextView changes.
 */
interface TextChangeCallback {
    fun onTextChanged()
}
