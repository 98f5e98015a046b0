package com.sendbird.syncmanager;

/**
 * What a message event did to the messages of a collection.
 */
public enum MessageEventAction {
    INSERT,
    UPDATE,
    REMOVE,
    CLEAR
}
