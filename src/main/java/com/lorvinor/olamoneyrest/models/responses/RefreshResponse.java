/*
 * Session refresh reply: a status string and the refreshed session details.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.lorvinor.olamoneyrest.models.RefreshSessionResponse;

public class RefreshResponse {

    public String status;
    public RefreshSessionResponse refreshSessionResponse;
}
