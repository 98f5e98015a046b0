package com.lorvinor.olamoneyrest.models;

/**
 * Image URL, merchant URL and an int position that is 0 when unset.
 */
public class Partner {
    public String imageUrl;
    public String merchantUrl;
    public int position;
}
