package yoda.rearch.map;

/**
 * Has no fields or methods; usable only as a type.
 */
public class RouteOptions {}
