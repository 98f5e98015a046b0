/*
 * Declares an empty model class with no fields or methods.
 */
package daltetia.search.location;

public class LocationResultItem$UiModel {}
