/*
 * Pairs a URL with an int type, which the UrlType annotation limits to EXTERNAL (1) or INTERNAL
 * (2).
 */
package com.lorvinor.olamoneyrest.models;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class StyledStringUrlModel {
    public String url;
    public @UrlType int type;

    public StyledStringUrlModel() {
    }

    public StyledStringUrlModel(String url, @UrlType int type) {
        this.url = url;
        this.type = type;
    }

    /**
     * SOURCE retention makes this a compile-time check only; nothing stops other ints at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UrlType {
        int EXTERNAL = 1;
        int INTERNAL = 2;
    }
}
