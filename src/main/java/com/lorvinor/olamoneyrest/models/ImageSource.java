package com.lorvinor.olamoneyrest.models;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ImageSource {
    /**
     * Use this to load image using Glide from url
     */
    public static final int IMAGE_URL = 1;

    /**
     * Use this for image resource
     */
    public static final int IMAGE_RESOURCE = 2;

    /**
     * Use this to set custom drawable
     */
    public static final int CUSTOM_DRAWABLE = 3;

    /**
     * Source retention only: the annotation is dropped at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ResourceType {
    }

}
