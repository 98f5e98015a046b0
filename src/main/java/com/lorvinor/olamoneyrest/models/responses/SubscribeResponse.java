/*
 * Subscription reply: a status and the user's attributes.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.lorvinor.olamoneyrest.models.OMAttributes;

public class SubscribeResponse {
    public String status;
    public OMAttributes userAttributes;
}
