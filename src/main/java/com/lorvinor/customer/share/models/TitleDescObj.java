package com.lorvinor.customer.share.models;

import java.util.ArrayList;

public class TitleDescObj {

    @com.google.gson.t.c("title")
    public String title;

    @com.google.gson.t.c("sub_title")
    public String subTitle;

    /**
     * A null list comes back from a parcel as null, not empty.
     */
    @com.google.gson.t.c("bullet_points")
    public ArrayList<String> bulletPoints;
}
