/*
 * Holds one screen visit: its name, title and referrer, plus the creation time. Setters return
 * this so calls can be chained. A static viewCount, shared by all instances, is raised with
 * incrementViewCount and cleared with resetViewCount.
 */
package com.dortedex.axismerchantsdk.analytics;

import java.util.Date;

public class ScreenView {

    private Date createdDate = new Date();
    private String screenName;

    public Date getCreatedDate() {
        return createdDate;
    }

    public String getScreenName() {
        return screenName;
    }

    public ScreenView setScreenName(String screenName) {
        this.screenName = screenName;
        return this;
    }

    private String title;

    public ScreenView setTitle(String title) {
        this.title = title;
        return this;
    }

    private String referrer;

    public ScreenView setReferrer(String referrer) {
        this.referrer = referrer;
        return this;
    }

    /**
     * Shared by every instance and updated without synchronisation.
     */
    public static int viewCount;

    public static void incrementViewCount(){
        viewCount++;
    }

    public static void resetViewCount(){ viewCount = 0;}
}
