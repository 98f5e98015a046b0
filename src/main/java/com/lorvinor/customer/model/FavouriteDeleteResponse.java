package com.lorvinor.customer.model;

/**
 * The answer to deleting a saved place: its status is "SUCCESS" or "FAILURE".
 */
public class FavouriteDeleteResponse {
    private String status;

    public String getStatus() {
        return status;
    }
}
