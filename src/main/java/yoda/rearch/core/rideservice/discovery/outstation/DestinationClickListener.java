/*
 * Callback through which both destination adapters report a tapped row's adapter position.
 */
package yoda.rearch.core.rideservice.discovery.outstation;

public interface DestinationClickListener {

    void onDestinationClick(int position);

}
