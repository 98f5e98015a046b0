/*
 * Small record of a booking's tenant, id, state and category with a sort position, plus a shared
 * comparator that orders entries by that position.
 */
package yoda.rearch.models.allocation;

import java.util.Comparator;

public class BookingStateEntry {
    public int sortIndex;
    public String tenant;
    public String bookingId;
    public String state;
    public String category;

    /**
     * Parameters arrive in the order index, id, state, tenant, category, which differs from the
     * field order above.
     */
    public BookingStateEntry(int index, String id, String bookingState, String tenant, String category) {
        sortIndex = index;
        bookingId = id;
        state = bookingState;
        this.tenant = tenant;
        this.category = category;
    }

    public static Comparator<BookingStateEntry> stateComparator = new Comparator<BookingStateEntry>() {
        @Override
        public int compare(BookingStateEntry lhs, BookingStateEntry rhs) {
            // Orders entries ascending by sortIndex: entries with 2 and 5 give -3, so the 2 sorts
            // first.
            return lhs.sortIndex - rhs.sortIndex;
        }
    };
}
