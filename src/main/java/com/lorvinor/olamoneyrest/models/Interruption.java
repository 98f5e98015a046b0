/*
 * Adds to a network action a page id, a minimum gap in hours and a maximum number of showings.
 */
package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

public class Interruption extends NetworkAction {
    @SerializedName("page_id")
    public String pageId;
    public int interval;
    @SerializedName("max_count")
    public int maxCount;
}
