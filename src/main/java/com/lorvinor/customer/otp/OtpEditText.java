/*
 * Turns an EditText into one digit box of a one-time-code entry, reporting each digit and delete
 * keypress to a FocusManager that decides where focus goes. A key listener attached after
 * inflation sorts each key-down into a digit or DEL, notes whether the box was empty, and then
 * lets the normal edit go ahead. An InputConnection wrapper rewrites one-character soft-keyboard
 * deletes into DEL key events so they reach the same listener. Gaining focus moves the cursor to
 * the end of the text.
 */
package com.lorvinor.customer.otp;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import java.util.Random;

public class OtpEditText extends EditText {

    private Random random = new Random();
    /**
     * Receives the key callbacks and must be set before any key reaches the listener, which calls
     * it directly.
     */
    private FocusManager focusManager;

    public OtpEditText(Context context) {
        super(context);
    }

    public OtpEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OtpEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFocusManager(FocusManager focusManager) {
        this.focusManager = focusManager;
    }

    private View.OnKeyListener keyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            // Only key-down is handled, so one press and release is reported once.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {

                String currentText = getText().toString();
                // For DEL, getUnicodeChar is 0, so this one-character string is not a digit and
                // the DEL branch is reached instead.
                String pressedKey = String.valueOf((char) event.getUnicodeChar());

                if (TextUtils.isDigitsOnly(pressedKey)) {
                    if (currentText.length() > 0) {
                        focusManager.onDigitKeyInFilledField(pressedKey);
                    } else {
                        focusManager.onDigitKeyInEmptyField();
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (currentText.length() == 0) {
                        focusManager.onDeleteKeyInEmptyField();
                    } else {
                        focusManager.onDeleteKeyInFilledField();
                    }
                }
            }

            // Returning false leaves the event unconsumed, so the EditText still inserts the digit
            // or deletes the character after the manager has been told.
            return false;
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The listener is attached only here, so instances built in code and never inflated from
        // XML report no keys.
        setOnKeyListener(keyListener);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        // With the cursor at the end, a new digit appends and DEL removes the last character.
        if (focused) {
            setSelection(getText().length());
        }
    }

    private class OtpInputConnection extends InputConnectionWrapper {

        public OtpInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // a single-character backspace is turned into DEL key events so the key listener sees it
            if (beforeLength == 1 && afterLength == 0) {
                // Returns true only if both the down and the up event are accepted.
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }

            // Deletes of any other size go to the wrapped connection unchanged.
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        // Passing true for mutable lets the wrapper's target be replaced later through setTarget.
        return new OtpInputConnection(super.onCreateInputConnection(editorInfo), true);
    }
}
