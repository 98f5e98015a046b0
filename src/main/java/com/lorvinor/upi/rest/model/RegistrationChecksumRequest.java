package com.lorvinor.upi.rest.model;

/**
 * POJO for dortarix required params
 */
public class RegistrationChecksumRequest {

    /**
     * POJO for registration request
     */
    public static class RegistrationRequest {

        /**
         * Only currency has a default (INR); the rest stay null until set.
         */
        public String currency = "INR", amount, customerMobileNumber, customerEmail, udfParameters;

    }

    public RegistrationRequest upi;

}
