package com.lorvinor.upi.rest.model;

/**
 * POJO class for checksum response
 */
public class ChecksumResponse extends BaseResponse {

    /**
     * Stays null unless the parsed body carries a response object.
     */
    public RegisterChecksumResponse response;

    /**
     * POJO for register checksum response
     */
    public class RegisterChecksumResponse {

        public DortarixParams upi;
        /**
         * Field names double as JSON keys; renaming them changes what is parsed.
         */
        public String status, errorCode, errorMessage;
    }

}
