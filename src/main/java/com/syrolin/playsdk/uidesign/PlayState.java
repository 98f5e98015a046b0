package com.syrolin.playsdk.uidesign;

import com.syrolin.playsdk.PlaySdk;

/**
 * The player screen's view of what plays: the kind of media (the SDK's playing mode, shared with the browse
 * screen), how a new item is played (1 at once, 2 shown ready) and whether an item is only shown.
 */
public class PlayState {

    private boolean showingMedia;

    public int getMediaType() {
        return PlaySdk.getInstance().getPlayingMode();
    }

    public void setMediaType(int mediaType) {
        PlaySdk.getInstance().setPlayingMode(mediaType);
    }

    public void setPlayMode(int playMode) {
        PlaySdk.getInstance().setPlayMode(playMode);
    }

    public boolean isShowingMedia() {
        return showingMedia;
    }

    public void setShowingMedia(boolean showingMedia) {
        this.showingMedia = showingMedia;
    }
}
