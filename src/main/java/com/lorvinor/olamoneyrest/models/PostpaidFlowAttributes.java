/*
 * Plain holder for postpaid flow settings: an int subscribe value, string attributes and a URL.
 */
package com.lorvinor.olamoneyrest.models;

import java.util.HashMap;

public class PostpaidFlowAttributes {
    public int subscribe;
    public HashMap<String, String> attr;
    public String url;
}
