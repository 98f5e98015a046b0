package com.lorvinor.customer.volley;

/**
 * Marks a request that carries the user's auth token, so an auth failure on it leads to a token
 * refresh.
 */
public interface AuthenticatedRequest {
}
