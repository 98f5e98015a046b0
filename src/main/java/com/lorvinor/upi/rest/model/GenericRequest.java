/*
 * Pairs a UPICommand with a free-form map of request values, both set by the constructor.
 */
package com.lorvinor.upi.rest.model;

import java.util.Map;

public class GenericRequest {
    public UPICommand command;
    public Map<String, Object> request;

    public GenericRequest(UPICommand command, Map<String, Object> request) {
        this.command = command;
        this.request = request;
    }
}
