/*
 * Holds a filter's enabled flag, display label and whether it came from a cache; the constructor
 * fixes the values and getters only read them.
 */
package yoda.rearch.core.rideservice.search.model;

public class SearchFilterState {
    private boolean enabled;
    private String label;
    private boolean fromCache;

    public SearchFilterState(boolean enabled, String label, boolean fromCache) {
        this.enabled = enabled;
        this.label = label;
        this.fromCache = fromCache;
    }

    public String getLabel() {
        return label;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public boolean isEnabled(){
        return enabled;
    }

}
