package com.lorvinor.annotations;

/**
 * Marks a response model that may be kept in the response cache and read back later.
 */
public interface CacheableResponse {
}
