/*
 * Plain holder for a named point given by latitude and longitude doubles.
 */
package yoda.rearch.models;

public class FrequentDropsModel {
    public double lat;
    public double lng;
    public String name;
}
