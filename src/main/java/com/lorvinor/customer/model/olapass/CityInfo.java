package com.lorvinor.customer.model.olapass;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** The cities passes are sold in and the one the landing page shows. */
public class CityInfo {
    @SerializedName("selected_city")
    public String selectedCity;
    @SerializedName("city_list")
    public ArrayList<String> cityList;
}
