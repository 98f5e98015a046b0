package com.lorvinor.connect.inapp.interfaces;

public interface CampaignMarker {

    /**
     * Empty marker interface.
     */
}
