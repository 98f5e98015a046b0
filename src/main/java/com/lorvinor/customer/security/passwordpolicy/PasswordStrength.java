package com.lorvinor.customer.security.passwordpolicy;

import android.content.Context;

import java.util.ArrayList;

public class PasswordStrength {
    private FailureType lastFailure = FailureType.NONE;

    private ArrayList<PasswordRule> rules = new ArrayList<>();

    /**
     * Rules run in this order, and the first one scoring zero decides the reported failure, so the
     * common-password check wins over the length and character checks.
     */
    public PasswordStrength(Context context) {
        rules.add(new CommonPasswordRule(context));
        rules.add(new PasswordLengthRule());
        rules.add(new AlphaPasswordRule());
        rules.add(new SpecialCharRule());
        rules.add(new UpperLowerRule());

    }


    /**
     *
     * @param password the password string to evaluate
     * @return           the correct Strength for the
     *                   given password
     */
    public Strength evaluate(String password) {
        // Reset on every call so a failure from an earlier password never carries over.
        lastFailure = FailureType.NONE;
        int score = 0;
        for (PasswordRule rule : rules) {
            if (rule.score(password) == 0) {
                // Only the first zero-scoring rule is kept; later zero scores are ignored.
                if (lastFailure == FailureType.NONE) {
                    lastFailure = rule.failureType();
                }
            }
            score += rule.score(password);
        }

        return strengthFor(score);
    }

    /**
     *
     * @param score the summed rule score
     * @return        the correct strength for the given score
     */
    private Strength strengthFor(int score) {
        Strength strength;
        Strength.failureType = FailureType.NONE;
        // A score of exactly 36 is STRONG, 28 through 35 is GOOD, and anything else is WEAK; for
        // example, 30 gives GOOD and 27 gives WEAK.
        if (score == 36) {
            strength = Strength.STRONG;
        } else if (score < 36 && score >= 28) {
            strength = Strength.GOOD;
        } else {
            strength = Strength.WEAK;
            // The failure type is attached only on the WEAK path.
            strength.failureType = lastFailure;
        }

        return strength;
    }

    public enum Strength {
        WEAK(),
        GOOD(),
        STRONG();

        // Failure of the first rule that scored zero; only set for WEAK results.
        public static FailureType failureType;
    }

    public enum FailureType {
        NONE,
        PASSWORD_LENGTH,
        COMMON_PASSWORD,
        ALPHA_PASSWORD, SPECIAL_CHAR_PASSWORD, UPPER_LOWER_PASSWORD
    }
}
