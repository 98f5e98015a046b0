/*
 * Enumerates four section kinds, NA to ALLOCATION, with no extra data.
 */
package daltetia.cabcategory;

public enum SectionType {
    NA,
    CATEGORY,
    PRICING,
    ALLOCATION
}
