package com.syrolin.playsdk.listeners;

import com.syrolin.playsdk.models.Playlist;

/**
 * Told when the cab's radio starts or changes station.
 */
public interface RadioEventListener {

    void onRadioStationStarted(Playlist playlist, int playlistPosition);

    void onRadioStationChanged(Playlist playlist, int playlistPosition, boolean updatePlayState);
}
