/*
 * Callbacks for the cab player's events and for connection changes.
 */
package com.syrolin.playsdk.listeners;

import com.syrolin.playsdk.models.SongItem;

/**
 * Told of the cab player's events and of the connection to it.
 */
public interface PlaybackListener {

    /**
     * PlayerReceiver passes the whole serialized error message here, not only an error text.
     */
    void onErrorReceived(String jsonString);

    void onItemChanged(int direction, SongItem songItem);

    void onWifiConnected();

    void onDxcConnected();

    void onConnectionLost();

    void onWifiDisconnected();

    void onPauseRequested();

    void onMediaStopped();

    void onMediaCompleted();

    void next();

    void previous();

    void onStreamEnded();

    void onPlayerReady();

    void onStatusReceived(String message);

    void onMessageReceived(String message);
}
