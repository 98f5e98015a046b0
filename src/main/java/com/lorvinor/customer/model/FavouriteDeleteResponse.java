package com.lorvinor.customer.model;

/**
 * The answer to deleting a saved place: its status is "SUCCESS" or "FAILURE", with a reason on
 * failure.
 */
public class FavouriteDeleteResponse {
    private String status;

    /** Why a delete failed, as the server words it. */
    private String reason;

    public String getStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }
}
