package com.lorvinor.customer.model.olapass;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** One page of the user's passes, newest first, and whether another page follows. */
public class PassHistoryResponse {
    @SerializedName("passes")
    public ArrayList<PassItems> passesList;
    @SerializedName("has_next")
    public boolean hasNext;
}
