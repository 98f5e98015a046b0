package com.lorvinor.olamoneyrest.utils;

import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Setup of the wallet's text inputs.
 */
public final class TextViewUtils {

    private TextViewUtils() {
    }

    /**
     * A phone-number input: the phone keypad and one line.
     */
    public static void configure(TextView input) {
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        input.setSingleLine(true);
    }

    /**
     * Opens the keyboard for input once it has focus.
     */
    public static void showKeyboard(EditText input) {
        Utils.showKeyboardAsync(input);
    }

    /**
     * A search input in the action bar: one line, no suggestions.
     */
    public static void styleInput(EditText input) {
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }
}
