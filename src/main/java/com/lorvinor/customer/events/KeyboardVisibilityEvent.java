package com.lorvinor.customer.events;

/**
 * Posted on the event bus when the soft keyboard shows or hides.
 */
public class KeyboardVisibilityEvent {

    private final boolean keyboardVisible;

    public KeyboardVisibilityEvent(boolean keyboardVisible) {
        this.keyboardVisible = keyboardVisible;
    }

    public boolean isKeyboardVisible() {
        return keyboardVisible;
    }
}
