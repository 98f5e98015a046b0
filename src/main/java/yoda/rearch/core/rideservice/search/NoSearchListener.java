/*
 * Callbacks for the actions offered when a location search finds no results.
 */
package yoda.rearch.core.rideservice.search;

public interface NoSearchListener {

    void onLocateOnMap();

    void onEnterLater();

    void onRetry();
}
