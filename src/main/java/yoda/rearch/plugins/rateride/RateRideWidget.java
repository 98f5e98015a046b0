package yoda.rearch.plugins.rateride;

import android.content.Intent;
import android.net.Uri;

import com.lorvinor.customer.app.OlaApp;

import java.util.Collections;
import java.util.List;

import yoda.rearch.Widget;
import yoda.rearch.WidgetItem;

/**
 * Asks the rider to rate their rides: the row opens Your rides (the app's mr link).
 */
public class RateRideWidget extends Widget {
    @Override
    public List<WidgetItem> getItems() {
        Intent rides = new Intent(Intent.ACTION_VIEW, Uri.parse("rideapp://app/launch?landing_page=mr"))
                .setPackage(OlaApp.appContext.getPackageName());
        return Collections.singletonList(new WidgetItem("Rate your last ride", "Tell us how it went", rides));
    }
}
