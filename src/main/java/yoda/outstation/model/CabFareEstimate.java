package yoda.outstation.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A cab's fares by trip type, as the outstation cab picker reports them to analytics (as JSON). */
public class CabFareEstimate {

    @SerializedName("category_id")
    public String categoryId;

    @SerializedName("fares")
    public List<TripFare> fares;

    public static class TripFare {
        @SerializedName("name")
        public String name;

        @SerializedName("fare")
        public String fare;
    }
}
