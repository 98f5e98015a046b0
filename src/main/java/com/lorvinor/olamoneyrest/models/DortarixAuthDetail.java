/*
 * Holds a string map from the Dortarix init response and the Date it expires, both set by the
 * constructor.
 */
package com.lorvinor.olamoneyrest.models;

import java.util.Date;
import java.util.HashMap;

public class DortarixAuthDetail  {
    public HashMap<String, String> dortarixInitResponse;
    public Date expiry;

    public DortarixAuthDetail(HashMap<String, String> dortarixInitResponse, Date expiry) {
        this.dortarixInitResponse = dortarixInitResponse;
        this.expiry = expiry;
    }
}
