package daltetia.cabcategory;

/**
 * The screen a cab category is booked from, when it is not the category screen itself.
 */
public enum CabCategorySource {
    ALLOCATION
}
