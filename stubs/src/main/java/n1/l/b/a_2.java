package n1.l.b;

import n1.l.b.f.v.d;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for an outside event library's listener registry, under the short name the booking
 * screen calls it by. Not in the tree nor served. {@link #a} registers a listener for states of a
 * category (the booking screen: category "all", state "trackride"), and {@link #b} drops it.
 * Only these two are called, so nothing here tells the listeners of a change.
 */
public final class a_2 {

    private static final Map<d, Registration> LISTENERS = new LinkedHashMap<>();

    private a_2() {
    }

    private static final class Registration {
        final String category;
        final String[] states;

        Registration(String category, String[] states) {
            this.category = category;
            this.states = states;
        }
    }

    /** Registers the listener for the states of the category; a null listener is ignored. */
    public static synchronized void a(String category, String[] states, d listener) {
        if (listener != null) {
            LISTENERS.put(listener, new Registration(category, states != null ? states.clone() : new String[0]));
        }
    }

    /** Drops the listener. */
    public static synchronized void b(d listener) {
        if (listener != null) {
            LISTENERS.remove(listener);
        }
    }
}
