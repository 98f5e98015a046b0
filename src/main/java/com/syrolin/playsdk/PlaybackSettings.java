package com.syrolin.playsdk;

/**
 * The cab player's settings as the app last set or heard them: the volume (0 to 100) and the item of the
 * playlist to start at.
 */
public class PlaybackSettings {

    private int volume = 50;
    private int itemIndex;

    public int getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = (int) Math.max(0, Math.min(100, volume));
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }
}
