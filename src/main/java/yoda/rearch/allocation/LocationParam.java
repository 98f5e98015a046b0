/*
 * Plain holder of a location's coordinates, kept as strings, and its address.
 */
package yoda.rearch.allocation;

public class LocationParam {
    public String latitude;
    public String longitude;
    public String address;
}
