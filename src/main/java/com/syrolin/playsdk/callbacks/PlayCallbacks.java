package com.syrolin.playsdk.callbacks;

import com.syrolin.playsdk.models.MediaItemlistDataResponse;
import com.syrolin.playsdk.models.RadioStation;

/**
 * What the player screen does when the cab's services or its own pages ask: open the lists, play, and keep
 * the bottom player in step with the cab.
 */
public interface PlayCallbacks {

    void showEta(String eta);

    void refreshHome();

    void showPlayList();

    void onPlayListLoaded(MediaItemlistDataResponse data);

    void playRadio(int pos, RadioStation rs);

    void onRadioStationSelected(String data);

    void onPlayStatusChanged(String data);

    void setBottomStatus(String action);

    void removeBottomFragment();

    void pauseBottomPlayer();

    void resumePlayback();

    void restartPlayback();

    void seekToPosition(String data);
}
