package com.lorvinor.customer.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A text watcher that does nothing, so a screen overrides only the callback it needs.
 */
public class DefaultTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
