/*
 * Records one HTTP call: its URL, status code, load time and start/end timestamps, stamped with
 * the time the object was built, and renders them all through toString. The apiId counter is
 * static, so every instance shares it and toString prints its current value, not a value fixed per
 * call.
 */
package com.dortedex.axismerchantsdk.analytics;

import java.util.Date;

public class ApiTracker {


    /**
     * Set when the object is constructed, not when the setters run, so it marks when tracking
     * began.
     */
    Date createdDate = new Date();
    String url;
    String loadTime;
    int statusCode;
    long pageLoadStart;
    long pageLoadEnd ;

    /**
     * Bumped by incrementApiId and zeroed by resetApiId; nothing here guards concurrent updates.
     */
    public static int apiId;

    public void setUrl(String url) {
        this.url = url;
    }

    public static void incrementApiId(){
        apiId++;
    }

    public static void resetApiId(){ apiId = 0;}

    @Override
    public String toString() {
        return "ApiTracker{" +
                "at=" + createdDate +
                ", url='" + url + '\'' +
                ", loadTime='" + loadTime + '\'' +
                ", statusCode=" + statusCode +
                ", pageLoadStart=" + pageLoadStart +
                ", pageLoadEnd=" + pageLoadEnd +
                ", apiId=" + apiId +
                '}';
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }


    public void setPageLoadStart(long pageLoadStart) {
        this.pageLoadStart = pageLoadStart;
    }

    public void setLoadTime(String loadTime) {
        this.loadTime = loadTime;
    }

    public void setPageLoadEnd(long pageLoadEnd) {
        this.pageLoadEnd = pageLoadEnd;
    }


}
