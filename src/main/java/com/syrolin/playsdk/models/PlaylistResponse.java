/*
 * One list field, set empty at creation, so a new response's getItems returns an empty list, not
 * null.
 */
package com.syrolin.playsdk.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one playlist.
 */
public class PlaylistResponse {

    private List<ContentItem> items = new ArrayList<ContentItem>();

    public List<ContentItem> getItems() {
        return items;
    }
}
