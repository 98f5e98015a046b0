package com.lorvinor.customer.cabs.events;

public class EventOfflineFailure
{
    /**
     * Both arguments are ignored; instances carry no state.
     */
    public EventOfflineFailure(String message, FailureType type)
    {
    }

    public enum FailureType
    {
        OFFLINE_NO_HASH,
        OFFLINE_NO_LOC,
    }

}
