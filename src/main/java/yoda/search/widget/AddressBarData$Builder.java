/*
 * Sets default address-bar values: new empty pickup and drop LocationData, both types "fixed",
 * enabled true and an empty recent-locations list, with no members to change or read them.
 */
package yoda.search.widget;

import com.lorvinor.customer.model.LocationData;

import java.util.ArrayList;

public class AddressBarData$Builder {

   private LocationData pickupLocation;
   private LocationData dropLocation;

   private String pickupType;
   private String dropType;

   private boolean enabled;

   private ArrayList<LocationData> recentLocations;

   public AddressBarData$Builder() {
      pickupLocation = new LocationData();
      dropLocation = new LocationData();
      pickupType = "fixed";
      dropType = "fixed";
      enabled = true;
      recentLocations = new ArrayList<>();
   }
}
