/*
 * Names the bridge actions and maps a string to one by exact, case-sensitive name match;
 * valueOrNull delegates to the Companion's findByName.
 */
package com.lorvinor.paymentsreact.bridge;

public enum BridgeActions {
    INIT_EVENT_EMITTER,
    PROGRESS_DIALOG,
    PAYMENT_INITIATE,
    PAYMENT_OS_INITIATE,
    INITIATE_TRANSACTION,
    PAYMENT_STATUS,
    FAILURE,
    ACTIVITY_RESULT,
    DORTARIX_SDK;

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public final BridgeActions findByName(String value) {
            for (BridgeActions it : values()) {
                if (it.name().equals(value)) {
                    return it;
                }
            }
            // Reached for unknown names and for null, since name().equals(null) is false, so both
            // give null.
            return null;
        }
    }

    public static final BridgeActions valueOrNull(String value) {
        return Companion.findByName(value);
    }
}
