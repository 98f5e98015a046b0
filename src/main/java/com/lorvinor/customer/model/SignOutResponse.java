/*
 * Carries the status string of a sign-out reply, filled by field name or through setStatus.
 */
package com.lorvinor.customer.model;

public class SignOutResponse {

    String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
