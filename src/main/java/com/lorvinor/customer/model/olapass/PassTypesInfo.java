package com.lorvinor.customer.model.olapass;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** The pass types a user can build a pass of (cab, auto, bike), under a header. */
public class PassTypesInfo {
    public String header;
    public ArrayList<PassType> types;

    public static class PassType {
        @SerializedName("type")
        public String passType;
        public String title;
        @SerializedName("sub_title")
        public String subTitle;
    }
}
