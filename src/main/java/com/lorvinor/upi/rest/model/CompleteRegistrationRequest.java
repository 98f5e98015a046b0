package com.lorvinor.upi.rest.model;

import java.util.HashMap;

/**
 * POJO for complete registration request
 */
public class CompleteRegistrationRequest {

    /**
     * Untyped string pairs; while null, Gson leaves the upi key out.
     */
    public HashMap<String, String> upi;
}
