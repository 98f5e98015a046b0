package com.lorvinor.connect.inapp.interfaces;

public interface InAppMarker {

    /**
     * Empty marker interface for the in-app object handed to
     * {@link ResponseCallback}.
     */
}
