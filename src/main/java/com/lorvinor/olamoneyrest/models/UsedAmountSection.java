/*
 * Gson-mapped postpaid usage section: the original and allotted limits, the consumed amount, a
 * consumption text and a progress color string.
 */
package com.lorvinor.olamoneyrest.models;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

public class UsedAmountSection extends BaseSection{
    @SerializedName("original_limit")
    public double originalLimit;
    @SerializedName("pp_limit")
    public double allottedPostpaidLimit;

    @SerializedName("pp_emi_consumed")
    public String consumptionText;

    @SerializedName("progress_color")
    public String color;
    @SerializedName("pp_consumed")
    public double consumed;

    public UsedAmountSection() {
        super();
    }

    /**
     * Parses the color string and falls back to Color.GREEN when it is null or Color.parseColor
     * rejects it. For example, "#FF0000" gives red, while "#12345" throws inside parseColor and
     * gives green.
     */
    public int getColor(){
        int color;
        try{
            color = this.color == null ? Color.GREEN : Color.parseColor(this.color);
        }catch (IllegalArgumentException e){
            color = Color.GREEN;
        }
        return color;
    }

}
