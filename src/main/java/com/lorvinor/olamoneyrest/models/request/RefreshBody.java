/*
 * Holds refresh and access tokens in private fields with no getters; only the constructor sets
 * them.
 */
package com.lorvinor.olamoneyrest.models.request;

public class RefreshBody {

    private String refreshToken;
    private String accessToken;

    public RefreshBody(String refreshToken, String accessToken) {
        this.refreshToken = refreshToken;
        this.accessToken = accessToken;
    }

}
