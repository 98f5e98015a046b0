package com.lorvinor.upi.rest.model;

/**
 * class to store response of intent checksum api.
 */
public class IntentChecksumResponse extends BaseResponse {

    public IntentResponse response;

    /**
     * POJO for intent
     */
    public static class IntentResponse {
        /**
         * The checksum params arrive at response.upi; either level may be null.
         */
        public IntentDortarixParams upi;
    }
}
