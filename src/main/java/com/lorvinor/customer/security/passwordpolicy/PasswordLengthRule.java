/*
 * Maps password length to a score in steps, for example 11 characters score 9 and 7 characters
 * score 0.
 */
package com.lorvinor.customer.security.passwordpolicy;

/**
 * Length: under 8 characters fails; 8-9 scores 6, 10-11 scores 9, 12 or more the full 12.
 */
class PasswordLengthRule implements PasswordRule {

    @Override
    public int score(String password) {
        // Null counts as length 0, so it scores 0.
        int length = password == null ? 0 : password.length();
        if (length < 8) {
            return 0;
        } else if (length < 10) {
            return 6;
        } else if (length < 12) {
            return 9;
        }
        return 12;
    }

    @Override
    public PasswordStrength.FailureType failureType() {
        return PasswordStrength.FailureType.PASSWORD_LENGTH;
    }
}
