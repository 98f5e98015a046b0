package v2.g.e.d;

/**
 * Stand-in for an outside library's data-store type, under the short name the booking screen
 * declares a field of (the field is never set nor read). Not in the tree nor served; it has no
 * members because no caller uses any.
 */
public class c {
}
