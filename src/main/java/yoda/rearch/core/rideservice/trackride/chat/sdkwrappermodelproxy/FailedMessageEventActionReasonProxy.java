/*
 * Maps the chat SDK's failed-message reason onto this package's own enum, constant by constant
 * with matching names. A null reason, and any SDK constant not listed in the switch, map to NONE.
 * The single Companion instance, reached through the static field, carries the conversion.
 */
package yoda.rearch.core.rideservice.trackride.chat.sdkwrappermodelproxy;

import com.sendbird.syncmanager.FailedMessageEventActionReason;

public enum FailedMessageEventActionReasonProxy {
    NONE,
    UPDATE_RESEND_FAILED,
    REMOVE_RESEND_SUCCEEDED,
    REMOVE_RETENTION_EXPIRED,
    REMOVE_EXCEEDED_MAX_COUNT,
    REMOVE_MANUAL_ACTION,
    REMOVE_UNKNOWN;

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public final FailedMessageEventActionReasonProxy fromSdkReason(FailedMessageEventActionReason reason) {
            // Checked first because switching on a null enum throws NullPointerException.
            if (reason == null) {
                return NONE;
            }
            switch (reason) {
                case UPDATE_RESEND_FAILED:
                    return UPDATE_RESEND_FAILED;
                case REMOVE_RESEND_SUCCEEDED:
                    return REMOVE_RESEND_SUCCEEDED;
                case REMOVE_RETENTION_EXPIRED:
                    return REMOVE_RETENTION_EXPIRED;
                case REMOVE_EXCEEDED_MAX_COUNT:
                    return REMOVE_EXCEEDED_MAX_COUNT;
                case REMOVE_MANUAL_ACTION:
                    return REMOVE_MANUAL_ACTION;
                case REMOVE_UNKNOWN:
                    return REMOVE_UNKNOWN;
                default:
                    return NONE;
            }
        }
    }
}
