package yoda.rearch.core;

import android.content.Context;

import yoda.rearch.category.core.ui.CategoryFragment;
import yoda.rearch.core.rideservice.discovery.DiscoveryFragment;
import yoda.rearch.core.rideservice.snaplocation.PickupReviewFragment;
import yoda.rearch.upsell.UpsellFragment;

/**
 * Names the classes that stand for the home screen and its ride-flow screens, so callers that
 * return home or build navigation entries need not name them directly.
 */
public class HomeActivityResolver {

    /**
     * The home activity is the rearch main screen, as RearchUtils decides.
     */
    public static Class getHomeActivityClass(Context context) {
        return RearchUtils.getMainActivityClass(context);
    }

    public static Class getHomeActivity(Context context) {
        return getHomeActivityClass(context);
    }

    public static Class getDiscoveryClass() {
        return DiscoveryFragment.class;
    }

    public static Class getCategoryClass() {
        return CategoryFragment.class;
    }

    public static Class getUpSellClass() {
        return UpsellFragment.class;
    }

    public static Class getPickupReviewClass() {
        return PickupReviewFragment.class;
    }

    /**
     * A missing name gives an empty label; otherwise each word of the name starts upper case.
     */
    public static String toAddressLabel(String name) {
        if (name == null || name.trim().isEmpty()) {
            return "";
        }
        return RearchUtils.capitalizeWords(name);
    }
}
