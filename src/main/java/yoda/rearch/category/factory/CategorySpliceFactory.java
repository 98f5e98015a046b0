/*
 * Maps a category name to a new splice adapter for that category's screen, with the city rides
 * adapter as the fallback.
 */
package yoda.rearch.category.factory;

import yoda.rearch.category.cityrides.view.CityRidesSpliceAdapter;
import yoda.rearch.category.core.BaseCategorySpliceAdapter;
import yoda.rearch.category.outstation.ui.OutstationSpliceAdapter;
import yoda.rearch.category.rental.ui.RentalSpliceAdapter;

public class CategorySpliceFactory {

    public static BaseCategorySpliceAdapter createSpliceAdapter(String categoryName) {
        BaseCategorySpliceAdapter baseCategorySpliceAdapter;
        switch (categoryName) {
            case "outstation":
                baseCategorySpliceAdapter = new OutstationSpliceAdapter();
                break;
            case "rental":
                baseCategorySpliceAdapter = new RentalSpliceAdapter();
                break;
            // "bike_package" and "daily" share the default branch, so they and any unknown name
            // get a CityRidesSpliceAdapter. A null name throws from the switch.
            case "bike_package":
            case "daily":
            default:
                baseCategorySpliceAdapter = new CityRidesSpliceAdapter();

        }
        return baseCategorySpliceAdapter;
    }
}
