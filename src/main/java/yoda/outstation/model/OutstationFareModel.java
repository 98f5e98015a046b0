/*
 * Gson-mapped fare data: a category id plus a list of trip types, each carrying its price as a
 * string rather than a number.
 */
package yoda.outstation.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OutstationFareModel {

    @SerializedName("category_id")
    public String categoryId;

    @SerializedName("trip_list")
    public List<TripType> tripList;

    public static class TripType {

        @SerializedName("trip_type")
        public String tripType;

        @SerializedName("price")
        public String price;
    }
}
