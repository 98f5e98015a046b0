/*
 * Calls Helper's two query builders directly, with no Android runtime, and checks both the keys
 * they fill and the inputs that make them return null.
 */
package yoda.rearch.myrides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Map;
import org.junit.Test;

/** Ride history: the paging query the repository sends for a tab and for the rides list. */
public class HelperTest {

    @Test
    public void historyPagesCarryTheTabAndTheLastPageKey() {
        Map<String, String> first = Helper.buildHistoryParams("past", 1, null);
        // A null page key becomes an empty string rather than a missing entry.
        assertEquals("", first.get("page_key"));
        assertEquals("1", first.get("page_no"));
        assertEquals("past", first.get("tab_id"));
        assertEquals("k9", Helper.buildHistoryParams("past", 2, "k9").get("page_key"));
        // Page number 0 yields null instead of a query.
        assertNull(Helper.buildHistoryParams("past", 0, "k9"));
    }

    @Test
    public void ridesListNeedsAUserAndAPage() {
        Map<String, String> p = Helper.buildRidesListParams("u1", 2, "k2");
        assertEquals("u1", p.get("user_id"));
        assertEquals("all", p.get("category"));
        assertEquals("k2", p.get("page_key"));
        // An empty user id yields null.
        assertNull(Helper.buildRidesListParams("", 2, "k2"));
    }
}
