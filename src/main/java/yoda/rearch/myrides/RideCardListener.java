/*
 * Callback for a click on a ride card, given its list position.
 */
package yoda.rearch.myrides;

public interface RideCardListener {
    void onItemClick(int position);
}
