package com.lorvinor.olamoneyrest.models.responses;

import com.lorvinor.olamoneyrest.models.Profile;

/**
 * Profile wrapper. Gson leaves profile null if the key is missing.
 */
public class ProfileResponse {
    public String status;
    public Profile profile;
}
