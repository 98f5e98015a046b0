/*
 * Lets a view holder report which SearchResultAdapter created it.
 */
package yoda.rearch.core.rideservice.search;

public interface OwnedHolder {

  SearchResultAdapter getOwner();
}
