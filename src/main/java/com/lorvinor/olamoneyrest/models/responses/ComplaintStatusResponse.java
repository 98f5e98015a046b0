/*
 * Describes one complaint's state, type, creation time and image paths, with detailed and short
 * views held as lists of name/value pairs.
 */
package com.lorvinor.olamoneyrest.models.responses;

import java.util.List;

public class ComplaintStatusResponse {
    private String status;
    public String complaintId;
    public String complaintStatus;
    public String complaintType;
    public long createdAt;
    public String participationType;
    public String transactionHeader;
    public String imagesBasePath;
    public String imagePath;
    public List<KeyValue> detailedKeys;
    public List<KeyValue> shortKeys;


    public static class KeyValue {
        /**
         * Takes the name first and the value second.
         */
        public KeyValue(String n, String v) {
            name = n;
            value = v;
        }
        public String name;
        public String value;
    }
}
