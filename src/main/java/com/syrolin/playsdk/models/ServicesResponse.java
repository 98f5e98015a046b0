package com.syrolin.playsdk.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The cab's answer to the services query: the services it offers, their status and the playlist it played
 * last.
 */
public class ServicesResponse {

    private ArrayList<String> services;

    @SerializedName("service_status")
    private String serviceStatus;

    @SerializedName("last_played_playlist")
    public String lastPlayedPlaylist;

    public ArrayList<String> getServices() {
        return services;
    }

    public String getServiceStatus() {
        return serviceStatus;
    }
}
