/*
 * Holds the cancel reason lists and maps used by the cancellation flow, keyed by category and by
 * allotment stage. Gson fills them from JSON.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

import com.lorvinor.annotations.Validatable;

public class CancelReasons implements Validatable {

    @SerializedName("category_reasons")
    public HashMap<String, ArrayList<String>> cancelReasons;

    @SerializedName("reason_map")
    public HashMap<String, String> reasonMap;

    @SerializedName("reason_map_content")
    public HashMap<String, CancelReasonContent> reasonMapContent;

    @SerializedName("post_allotment")
    public ArrayList<String> postAllotment;

    @SerializedName("pre_allotment")
    public ArrayList<String> preAllotment;

    @SerializedName("soft_allocation")
    public ArrayList<String> softAllotment;

    /**
     * Returns false if any of cancelReasons, reasonMap, preAllotment or postAllotment is null or
     * empty. For example, an empty preAllotment list makes it false. The reasonMapContent and
     * softAllotment fields are not checked.
     */
    @Override
    public boolean isValid() {
        return !(cancelReasons == null || cancelReasons.size() <= 0 || reasonMap == null || reasonMap.size() <= 0 || preAllotment == null || preAllotment.size() <= 0 || postAllotment == null || postAllotment.size() <= 0);
    }
}
