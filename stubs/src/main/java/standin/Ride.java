/* Stand-in backend (see Backend): the calls of the ride: search, availability and pricing, booking, allocation, track, cancel, feedback, history. */
package standin;

final class Ride {

    Ride(Backend backend) {
    }
}
