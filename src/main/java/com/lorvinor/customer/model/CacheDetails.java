package com.lorvinor.customer.model;

/**
 * The "cache_details" block of the track ride answer; the screens read none of its keys.
 */
public class CacheDetails {
}
