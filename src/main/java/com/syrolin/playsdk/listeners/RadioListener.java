package com.syrolin.playsdk.listeners;

import com.syrolin.playsdk.models.Playlist;

import java.util.List;

/**
 * Told when the cab's radio service sent its stations.
 */
public interface RadioListener {

    void onStationsLoaded(List<Playlist> stationList);
}
