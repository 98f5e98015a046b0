package n1.l.b.f.v;

/**
 * Stand-in for the listener type of an outside event library's registry ({@link n1.l.b.a_2}),
 * under the short name the booking screen calls it by. Not in the tree nor served. The booking
 * screen only registers and unregisters such a listener and implements none, so it has no members.
 */
public interface d {
}
