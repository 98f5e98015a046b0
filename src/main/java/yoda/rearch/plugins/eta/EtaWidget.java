package yoda.rearch.plugins.eta;

import java.util.ArrayList;
import java.util.List;

import lib.network.api.model.ApiResponse;
import yoda.rearch.WidgetItem;
import yoda.rearch.plugins.ResponsiveWidget;

/**
 * The cab categories that can be booked now near the device, each with its ETA when known.
 */
public class EtaWidget extends ResponsiveWidget {
    @Override
    public List<WidgetItem> getItems() {
        List<WidgetItem> items = new ArrayList<>();
        if (response != null && response.categories != null) {
            for (ApiResponse.Category category : response.categories) {
                if (category.rideNowEnabled) {
                    String eta = response.etaOf(category.id);
                    items.add(new WidgetItem(category.displayName, eta != null ? eta + " away" : "Cabs available now", null));
                }
            }
        }
        return items;
    }
}
