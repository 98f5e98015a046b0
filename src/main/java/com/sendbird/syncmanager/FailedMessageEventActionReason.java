package com.sendbird.syncmanager;

/**
 * Why a failed message was updated or removed from a collection; NONE when no reason applies.
 */
public enum FailedMessageEventActionReason {
    NONE,
    UPDATE_RESEND_FAILED,
    REMOVE_RESEND_SUCCEEDED,
    REMOVE_RETENTION_EXPIRED,
    REMOVE_EXCEEDED_MAX_COUNT,
    REMOVE_MANUAL_ACTION,
    REMOVE_UNKNOWN
}
