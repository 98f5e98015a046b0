package com.lorvinor.customer.otp;

/**
 * Told by each OTP digit field which key was pressed, so that it can move the focus between the
 * fields.
 */
public interface FocusManager {

    void onDigitKeyInFilledField(String pressedKey);

    void onDigitKeyInEmptyField();

    void onDeleteKeyInEmptyField();

    void onDeleteKeyInFilledField();
}
