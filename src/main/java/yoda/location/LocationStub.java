/*
 * Empty final class with no members or behaviour in this package.
 */
package yoda.location;

public final class LocationStub {}
