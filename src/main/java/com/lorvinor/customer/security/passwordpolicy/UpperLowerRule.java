package com.lorvinor.customer.security.passwordpolicy;

/**
 * Mixed case: 6 when the password has both an upper case and a lower case letter.
 */
class UpperLowerRule implements PasswordRule {

    @Override
    public int score(String password) {
        boolean upper = false;
        boolean lower = false;
        if (password != null) {
            for (int i = 0; i < password.length(); i++) {
                char c = password.charAt(i);
                upper |= Character.isUpperCase(c);
                lower |= Character.isLowerCase(c);
            }
        }
        return upper && lower ? 6 : 0;
    }

    @Override
    public PasswordStrength.FailureType failureType() {
        return PasswordStrength.FailureType.UPPER_LOWER_PASSWORD;
    }
}
