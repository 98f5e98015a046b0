/*
 * Maps a free-form payment status string onto a fixed set of states, falling back to no_value when
 * the string is empty or matches no constant, and offers yes/no checks built on that mapping.
 */
package yoda.trackride;

import yoda.utils.ObjectsUtils;

public enum PaymentStatus {
    no_value,
    pending,
    in_progress,
    completed,
    failed;

    public static PaymentStatus getPaymentStatus(String status) {
        PaymentStatus paymentStatus = no_value;
        if (ObjectsUtils.isNotEmpty(status)) {
            // Lowercasing with the root locale makes "COMPLETED" or "Completed" match completed
            // whatever the device language.
            status = status.toLowerCase(java.util.Locale.ROOT);
            try {
                paymentStatus = valueOf(status);
            } catch (IllegalArgumentException e) {
                // unknown status, keep no_value
            }
        }
        return paymentStatus;
    }

    public static boolean isPaymentCompleted(String paymentStatus) {
        return completed.equals(getPaymentStatus(paymentStatus));
    }

    public static boolean isPaymentFailed(String paymentStatus) {
        return failed.equals(getPaymentStatus(paymentStatus));
    }

    public static boolean isPaymentInProgress(String paymentStatus) {
        return in_progress.equals(getPaymentStatus(paymentStatus));
    }
}
