/*
 * Subscription reply with a status, a message and the user's SI attributes.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.lorvinor.olamoneyrest.models.SiUserInfoResponse;

public class SiSubscribeResponse {
    public String status;
    public SiUserInfoResponse siUserAttributes;
    public String message;
}
