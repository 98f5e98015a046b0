/*
 * Contract for objects that take a params map and timestamp, check a params map, and report a
 * status string.
 */
package com.lorvinor.customer.model;

import java.util.Map;

public interface OrigParamsTrackable {
    void setOrigParams(Map<String, String> params);
    boolean isValid(Map<String,String> params);
    void setOrigTimeStamp(long l);
    String getStatus();
};
