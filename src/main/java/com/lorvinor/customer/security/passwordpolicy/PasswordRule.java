package com.lorvinor.customer.security.passwordpolicy;

/**
 * One check of the password policy: its score for a password (0 when the password fails it) and
 * the failure it reports then. The rules' full scores add up to 36 (see PasswordStrength).
 */
interface PasswordRule {

    int score(String password);

    PasswordStrength.FailureType failureType();
}
