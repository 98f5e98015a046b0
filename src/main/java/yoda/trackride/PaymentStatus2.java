package yoda.trackride;

import yoda.utils.ObjectsUtils;

public enum PaymentStatus2 {
    no_value,
    pending,
    in_progress,
    completed,
    failed;

    /**
     * Matching ignores case, so "COMPLETED" yields completed. Input that ObjectsUtils.isNotEmpty
     * rejects, or a name like "in-progress" that matches no constant, yields no_value instead of
     * throwing.
     */
    public static PaymentStatus2 getPaymentStatus(String status) {
        PaymentStatus2 paymentStatus = no_value;
        if (ObjectsUtils.isNotEmpty(status)) {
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
