package com.lorvinor.customer.security.passwordpolicy;

/**
 * Letters and numbers: 6 when the password has at least one letter and one digit.
 */
class AlphaPasswordRule implements PasswordRule {

    @Override
    public int score(String password) {
        boolean letter = false;
        boolean digit = false;
        if (password != null) {
            for (int i = 0; i < password.length(); i++) {
                char c = password.charAt(i);
                letter |= Character.isLetter(c);
                digit |= Character.isDigit(c);
            }
        }
        return letter && digit ? 6 : 0;
    }

    @Override
    public PasswordStrength.FailureType failureType() {
        return PasswordStrength.FailureType.ALPHA_PASSWORD;
    }
}
