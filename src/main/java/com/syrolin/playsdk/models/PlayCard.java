package com.syrolin.playsdk.models;

import com.google.gson.annotations.SerializedName;

/**
 * A card the media server shows in the app (an ad, the Wi-Fi card, media), as its answers and the ad browser's
 * extras carry it. As the player card it holds what the cab plays: the last played item, the item playing, its
 * position and length (ms), whether next and previous are possible, and the Wi-Fi and media connection.
 */
public class PlayCard {

    @SerializedName("card_id")
    private String cardId;

    @SerializedName("campaign_id")
    private String campaignId;

    private String type;

    private String title;

    @SerializedName("last_played")
    private LastPlayedData lastPlayed;

    private transient SongItem songItem;
    private transient int itemPosition;
    private transient boolean mediaAvailable;
    private transient boolean nextEnabled;
    private transient boolean previousEnabled;
    private transient int duration;
    private transient int position;
    private transient boolean dxcConnected;
    private transient boolean wifiConnected;

    public String getCardId() {
        return cardId;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public LastPlayedData getLastPlayed() {
        return lastPlayed;
    }

    public SongItem getSongItem() {
        return songItem;
    }

    public void setSongItem(SongItem songItem) {
        this.songItem = songItem;
    }

    public void setItemPosition(int itemPosition) {
        this.itemPosition = itemPosition;
    }

    public void setMediaAvailable(boolean mediaAvailable) {
        this.mediaAvailable = mediaAvailable;
    }

    public boolean isNextEnabled() {
        return nextEnabled;
    }

    public void setNextEnabled(boolean nextEnabled) {
        this.nextEnabled = nextEnabled;
    }

    public boolean isPreviousEnabled() {
        return previousEnabled;
    }

    public void setPreviousEnabled(boolean previousEnabled) {
        this.previousEnabled = previousEnabled;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setDxcConnected(boolean dxcConnected) {
        this.dxcConnected = dxcConnected;
    }

    public void setWifiConnected(boolean wifiConnected) {
        this.wifiConnected = wifiConnected;
    }

    /** Whether the cab's media is connected, as the connection events report it. */
    public boolean getDxcState() {
        return dxcConnected;
    }

    public boolean getWifiState() {
        return wifiConnected;
    }
}
