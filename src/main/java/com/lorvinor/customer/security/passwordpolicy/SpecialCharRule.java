package com.lorvinor.customer.security.passwordpolicy;

/**
 * Special characters: 6 when the password has a character that is neither a letter, a digit nor
 * white space.
 */
class SpecialCharRule implements PasswordRule {

    @Override
    public int score(String password) {
        if (password != null) {
            for (int i = 0; i < password.length(); i++) {
                char c = password.charAt(i);
                if (!Character.isLetterOrDigit(c) && !Character.isWhitespace(c)) {
                    return 6;
                }
            }
        }
        return 0;
    }

    @Override
    public PasswordStrength.FailureType failureType() {
        return PasswordStrength.FailureType.SPECIAL_CHAR_PASSWORD;
    }
}
