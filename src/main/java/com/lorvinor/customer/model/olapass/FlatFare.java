/*
 * Two strings; without @SerializedName, their JSON keys depend on the Gson naming policy in use.
 */
package com.lorvinor.customer.model.olapass;

public class FlatFare {
    public String category;
    public String fare;
}
