package com.lorvinor.connect.inapp.interfaces;

public interface ViewMarker {

    /**
     * Empty marker interface for the in-app view handed to
     * {@link ResponseCallback}.
     */

}
