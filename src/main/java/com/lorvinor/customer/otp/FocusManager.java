package com.lorvinor.customer.otp;

/**
 * Moves the focus between the OTP digit fields. Each field reports the keys pressed in it; the
 * reports turn into moves here, after which the field itself applies the key.
 */
public interface FocusManager {

    void moveToNext();

    void moveToPrevious();

    void deleteAndMovePrevious();

    void inputAndMoveNext(String text);

    /**
     * A digit typed into a field that already holds one goes into the next field.
     */
    default void onDigitKeyInFilledField(String pressedKey) {
        inputAndMoveNext(pressedKey);
    }

    /**
     * A digit typed into an empty field stays there, and the focus moves on.
     */
    default void onDigitKeyInEmptyField() {
        moveToNext();
    }

    /**
     * Delete in an empty field clears the previous one and moves there.
     */
    default void onDeleteKeyInEmptyField() {
        deleteAndMovePrevious();
    }

    /**
     * Delete in a filled field clears that field only.
     */
    default void onDeleteKeyInFilledField() {
    }
}
