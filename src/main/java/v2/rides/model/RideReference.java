package v2.rides.model;

/**
 * A ride by its booking id and category.
 */
public class RideReference {

    public String bookingId;
    public String categoryId;

    public RideReference(String bookingId, String categoryId) {
        this.bookingId = bookingId;
        this.categoryId = categoryId;
    }
}
