/*
 * Static binding adapters that pass the layout's values on to CustomEditTextView.
 */
package com.brasanix.ola_finance.views.custom_views

import androidx.databinding.BindingAdapter
import androidx.lifecycle.LiveData

/**
 * The binding adapters of the Aadhaar form's fields.
 */
object CustomViewBindingAdapter {

    @JvmStatic
    @BindingAdapter("state")
    fun bindState(view: CustomEditTextView, state: LiveData<Boolean>?) {
        // Reads the LiveData once; a null LiveData or a null value clears the error.
        view.setErrorState(state?.value == true)
    }

    @JvmStatic
    @BindingAdapter("text")
    fun bindText(view: CustomEditTextView, text: String?) {
        // Leaves equal text alone, so the field's watchers do not fire again.
        if (text != null && text != view.text?.toString()) {
            view.setText(text)
        }
    }

    @JvmStatic
    @BindingAdapter("icon", "caption")
    fun bindIconAndText(view: CustomEditTextView, iconRes: Int, caption: String?) {
        view.setIconAndText(iconRes, caption)
    }
}
