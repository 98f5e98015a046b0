package yoda.rearch.models;

/**
 * A drop the user often goes to, as the discovery screen lists it.
 */
public class FrequentDrop {
    public String id;
    public String name;
    public String address;
    public String displayAddress;
    public double lat;
    public double lng;
    public String type;
    public String placeId;
    public boolean isFavourite;
}
