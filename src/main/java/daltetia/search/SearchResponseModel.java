/*
 * A plain mutable record for one place or stop in a search list, holding identifiers, display
 * text, coordinates and flags. The adapter reads name, address, nameOnly and isPlaceholder from
 * it.
 */
package daltetia.search;

import com.lorvinor.composeui.models.cancel.CancelViewType;

public class SearchResponseModel {

    public String placeId;
    public String address ;
    public String icon ;
    public Boolean selected ;
    public String type ;
    public String iconUrl ;
    public String name ;
    public CancelViewType cancelInfo ;
    public boolean isPlaceholder ;
    public boolean nameOnly;
    public double latitude;
    public double longitude;
    public String subtitle ;
    public String secondaryText ;
    // A stop's state on the track bar, for example "reached".
    public String status;

}
