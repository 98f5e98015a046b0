/*
 * Checks that SearchResultsAdapter2 counts only the places a SearchResult really holds when its
 * limit is larger: two places with a limit of 5 must give an item count of 2, not 5.
 */
package yoda.rearch.core.rideservice.search;

import static org.junit.Assert.assertEquals;

import com.lorvinor.customer.model.PlaceSuggestion;
import com.lorvinor.customer.model.SearchResult;
import org.junit.Test;

/** Search results: a section with fewer places than its limit lists just those places. */
public class SearchResultsAdapter2Test {

    @Test
    public void sectionShorterThanLimitListsOnlyItsPlaces() {
        SearchResult result = new SearchResult();
        result.getPlaces().add(new PlaceSuggestion("1", "MG Road", "MG Road", null));
        result.getPlaces().add(new PlaceSuggestion("2", "Church Street", "Church Street", null));
        // A limit above the number of places added is the case under test; a limit of 2 or less
        // would not tell the two counts apart.
        result.limit = 5;
        SearchResultsAdapter2 adapter = new SearchResultsAdapter2(null, "PLACES");
        adapter.setSearchResult(result);

        assertEquals(2, adapter.getItemCount());
    }
}
