/*
 * Declares an empty public class with no fields or methods.
 */
package daltetia.Track;

public class RouteInfoModel {
}
