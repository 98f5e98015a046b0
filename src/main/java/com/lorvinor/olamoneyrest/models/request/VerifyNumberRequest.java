/*
 * Wraps one phone number, stored in the mobile field.
 */
package com.lorvinor.olamoneyrest.models.request;

public class VerifyNumberRequest {

    public String mobile;

    public VerifyNumberRequest(String phoneNumber){
        this.mobile = phoneNumber;
    }

}
