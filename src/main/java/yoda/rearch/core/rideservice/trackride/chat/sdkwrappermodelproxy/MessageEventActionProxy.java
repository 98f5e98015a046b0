/*
 * Converts the chat SDK's message event action into this package's enum of the same names; a null
 * action or any unlisted one becomes NONE.
 */
package yoda.rearch.core.rideservice.trackride.chat.sdkwrappermodelproxy;

import com.sendbird.syncmanager.MessageEventAction;

public enum MessageEventActionProxy {
    INSERT,
    UPDATE,
    REMOVE,
    CLEAR,
    NONE;

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public final MessageEventActionProxy fromSdkAction(MessageEventAction action) {
            // Guarded because a switch on a null enum throws NullPointerException.
            if (action == null) {
                return NONE;
            }
            switch (action) {
                case INSERT:
                    return INSERT;
                case UPDATE:
                    return UPDATE;
                case REMOVE:
                    return REMOVE;
                case CLEAR:
                    return CLEAR;
                default:
                    return NONE;
            }
        }
    }
}
