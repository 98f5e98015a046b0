/*
 * Offers one booking row for the poll answer's default category while that category can be booked
 * now. With no answer, no matching category or ride-now off, the list is empty.
 */
package yoda.rearch.plugins.quickbook;

import android.content.Intent;
import android.net.Uri;

import com.lorvinor.customer.app.OlaApp;

import java.util.ArrayList;
import java.util.List;

import lib.network.api.model.ApiResponse;
import yoda.rearch.WidgetItem;
import yoda.rearch.plugins.ResponsiveWidget;

/**
 * Books the poll's default category in one tap: the row opens the app's booking (its bk link).
 */
public class QuickBookWidget extends ResponsiveWidget {
    @Override
    public List<WidgetItem> getItems() {
        List<WidgetItem> items = new ArrayList<>();
        // A null lookup result is treated the same as no answer: no row.
        ApiResponse.Category category = response != null ? response.category(response.defaultCategory) : null;
        if (category != null && category.rideNowEnabled) {
            // Pinned to this app's package, so the link opens only inside the app.
            Intent book = new Intent(Intent.ACTION_VIEW, Uri.parse("rideapp://app/launch?landing_page=bk"))
                    .setPackage(OlaApp.appContext.getPackageName());
            items.add(new WidgetItem("Book " + category.displayName, "Set your drop and ride now", book));
        }
        return items;
    }
}
