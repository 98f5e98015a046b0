/*
 * Gson-mapped alert with header, message, category and booking ids, and a Cta list that starts
 * empty.
 */
package yoda.model.blockingalert;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BookingAlert {
    @SerializedName("header") public String header;
    @SerializedName("message") public String message;
    @SerializedName("category_id") public String categoryId;
    @SerializedName("booking_id") public String bookingId;
    @SerializedName("ctas") public ArrayList<Cta> ctas = new ArrayList<>();
}
