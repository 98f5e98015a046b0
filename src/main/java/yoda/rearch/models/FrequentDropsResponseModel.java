/*
 * Describes one frequent drop place with identifiers, coordinates, a favourite flag, address parts
 * and optional one-tap booking parameters, and joins name and address into a single display line.
 */
package yoda.rearch.models;

import yoda.utils.ObjectsUtils;

public class FrequentDropsResponseModel {

    public int index;
    public String placeId;
    public String entityName;
    public String entityMobile;
    public String name;
    public String displayAddress;
    public String id;
    public double lat;
    public double lng;
    public boolean isFavourite;
    public String address;
    public String flatDetail;
    public String type;
    public OneTapBookingParamResponse oneTapBookingParams = null;

    /**
     * Returns "name, address" when both pass ObjectsUtils.isNotEmpty, only the name or only the
     * address when just one passes, and an empty string when neither does; e.g. "Home" and "12
     * Park Rd" give "Home, 12 Park Rd".
     */
    public String getNamedAddress() {
        StringBuilder builder = new StringBuilder();
        if(ObjectsUtils.isNotEmpty(name)) {
            builder.append(name);
            if(ObjectsUtils.isNotEmpty(address)) {
                builder.append(", ");
                builder.append(address);
            }
        } else {
            if(ObjectsUtils.isNotEmpty(address)) {
                builder.append(address);
            }
        }
        return builder.toString();
    }
}
