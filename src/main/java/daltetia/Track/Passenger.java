package daltetia.Track;

/**
 * A co-passenger of a shared ride, shown by name on the track search bar.
 */
public class Passenger {

    public String name;
}
