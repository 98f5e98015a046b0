/*
 * Enum of category item types, each carrying a fixed integer. getValue turns an integer back into
 * a type, and any integer it does not match yields NON_SELECTION_ITEM.
 */
package daltetia.cabcategory;

/**
 * Category item types, looked up by their fixed integer value.
 */
public enum CategoryType {
    DEFAULT(0),
    HEADER(1),
    NON_SELECTION_ITEM(2),
    PROMO(3),
    NON_SELECTION_OUTSTATION(4),
    PRO_CATEGORY_TEMPLATE(5);

    private final int mOrdinal;

    CategoryType(final int ordinal) {
        mOrdinal = ordinal;
    }

    /**
     * Example: getValue(3) returns PROMO, while getValue(2), getValue(9) or getValue(-1) all
     * return NON_SELECTION_ITEM because that is the fallback branch.
     */
    public static CategoryType getValue(final int ordinal) {
        if (DEFAULT.mOrdinal == ordinal) {
            return DEFAULT;
        } else if (HEADER.mOrdinal == ordinal) {
            return HEADER;
        } else if (PROMO.mOrdinal == ordinal) {
            return PROMO;
        } else if (NON_SELECTION_OUTSTATION.mOrdinal == ordinal) {
            return NON_SELECTION_OUTSTATION;
        } else if (PRO_CATEGORY_TEMPLATE.mOrdinal == ordinal) {
            return PRO_CATEGORY_TEMPLATE;
        } else {
            return NON_SELECTION_ITEM;
        }
    }
}
