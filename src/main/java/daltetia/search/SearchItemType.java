/*
 * Two search item kinds, each tied to an int code that getValue maps back to a constant.
 */
package daltetia.search;

public enum SearchItemType {
    DEFAULT(0),
    HEADER(1);

    final int ordinal;

    SearchItemType(int i) {
        ordinal = i;
    }

    public static SearchItemType getValue(int value) {
        if (DEFAULT.ordinal == value) {
            return DEFAULT;
        }
        // Any code other than DEFAULT's 0 yields HEADER, so for example 7 or -1 both give HEADER.
        return HEADER;
    }
}
