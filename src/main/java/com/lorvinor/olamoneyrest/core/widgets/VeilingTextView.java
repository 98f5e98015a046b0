package com.lorvinor.olamoneyrest.core.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Entry field for a code. getFocus moves the focus to it and opens the soft keyboard.
 */
public class VeilingTextView extends AppCompatEditText {

    public VeilingTextView(Context context) {
        super(context);
    }

    public VeilingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VeilingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void getFocus() {
        requestFocus();
        // Posted, so the keyboard opens once the view is attached and focused.
        post(() -> {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(VeilingTextView.this, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }
}
