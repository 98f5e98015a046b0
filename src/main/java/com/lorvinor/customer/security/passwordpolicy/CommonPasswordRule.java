/*
 * Scores a password 0 and reports COMMON_PASSWORD when it is null or appears, ignoring case, in a
 * fixed list of widely used passwords; otherwise it scores 6.
 */
package com.lorvinor.customer.security.passwordpolicy;

import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Common passwords: 6 unless the password, ignoring case, is one of the most used passwords.
 */
class CommonPasswordRule implements PasswordRule {

    private static final Set<String> COMMON_PASSWORDS = new HashSet<>(Arrays.asList(
            "123456", "12345678", "123456789", "1234567890", "password", "password1", "password123",
            "qwerty", "qwerty123", "abc123", "111111", "123123", "iloveyou", "admin", "welcome",
            "letmein", "monkey", "dragon", "football", "baseball", "sunshine", "princess", "passw0rd",
            "p@ssw0rd", "1q2w3e4r", "qwertyuiop", "000000", "654321", "superman", "trustno1"));

    CommonPasswordRule(Context context) {
    }

    @Override
    public int score(String password) {
        // Lower-casing with the English locale makes "PassWord" match "password" whatever the
        // device language, for example avoiding the Turkish dotless i; this works because every
        // list entry is lower case.
        if (password == null || COMMON_PASSWORDS.contains(password.toLowerCase(Locale.ENGLISH))) {
            return 0;
        }
        return 6;
    }

    @Override
    public PasswordStrength.FailureType failureType() {
        return PasswordStrength.FailureType.COMMON_PASSWORD;
    }
}
