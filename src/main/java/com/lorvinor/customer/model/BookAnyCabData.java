package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The "book any cab" offer of the retry screens: its title, the categories it books and the texts
 * shown with them.
 */
public class BookAnyCabData {
    @SerializedName("title")
    public String title;
    @SerializedName("category_list")
    public ArrayList<String> mCategoryList;
    @SerializedName("category_text")
    public String mCategoryText;
    @SerializedName("secondary_text")
    public String mSecondaryText;
}
