/*
 * Plain mutable holder for the item the cab plays; every field has a getter and setter and none
 * checks its value. BaseActivity.onItemChanged reads contentId, name, url, imageUrl and
 * itemPosition from it to build the screen's next MediaData and its queue position. PlayCard keeps
 * one as its songItem.
 */
package com.syrolin.playsdk.models;

/**
 * The item the cab plays as the player shows it: its link, image, name, playlist or app, catalogue and content
 * ids, place in the playlist and length, and whether it is live.
 */
public class SongItem {

    /**
     * The raw link; BaseActivity passes it through StringUtils.formatUrl before using it as a
     * MediaData content link.
     */
    private String url;
    private String imageUrl;
    private String catalogId;
    private String name;
    /**
     * Whole units as the sender gives them; no unit is set or converted here.
     */
    private int duration;
    private String playlistName;
    private String appName;
    private String type;
    /**
     * BaseActivity uses this, not catalogId, as the MediaData id.
     */
    private String contentId;
    private String sourceCatalogId;
    /**
     * The item's index in its playlist; onItemChanged copies it to pendingPosition, which
     * onMediaChangeCommand makes the screen's currentIndex.
     */
    private int itemPosition;
    /**
     * False until set, so an item counts as not live unless a sender marks it.
     */
    private boolean liveContent;
    private String microAppId;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getSourceCatalogId() {
        return sourceCatalogId;
    }

    public void setSourceCatalogId(String sourceCatalogId) {
        this.sourceCatalogId = sourceCatalogId;
    }

    public int getItemPosition() {
        return itemPosition;
    }

    public void setItemPosition(int itemPosition) {
        this.itemPosition = itemPosition;
    }

    public boolean isLiveContent() {
        return liveContent;
    }

    public void setLiveContent(boolean liveContent) {
        this.liveContent = liveContent;
    }

    public String getMicroAppId() {
        return microAppId;
    }

    public void setMicroAppId(String microAppId) {
        this.microAppId = microAppId;
    }
}
