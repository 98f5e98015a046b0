/*
 * Carries one registration id for a registration request.
 */
package com.lorvinor.olamoneyrest.models.request;

public class GcmRegistrationBody {

    public String registrationId;

    public GcmRegistrationBody(String registrationId) {
        this.registrationId = registrationId;
    }
}
