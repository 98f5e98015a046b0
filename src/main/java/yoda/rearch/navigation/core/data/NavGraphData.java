/*
 * Builds a lookup table from NavDestination to a NavGraph that records how the screen is opened:
 * as an activity or a fragment, which NavGraphLayer a fragment uses, and optional NavOptions for
 * tags and animations. The constructor fills the map through populateGraphs before any caller can
 * reach getGraph. Nothing in the class changes the map afterwards, so for one instance a
 * destination always yields the same NavGraph object. Each instance builds its own map, so two
 * instances hold distinct NavGraph objects for the same destination.
 */
package yoda.rearch.navigation.core.data;

import com.lorvinor.customer.R;

import java.util.HashMap;

import yoda.rearch.navigation.core.model.NavGraph;
import yoda.rearch.navigation.core.model.NavOptions;

public class NavGraphData {
    /**
     * Keyed by enum constant. A second put with the same key would silently replace the first, so
     * each destination should appear once in populateGraphs.
     */
    private HashMap<NavDestination, NavGraph> graphs = new HashMap<>();

    /**
     * Populating here, inside the constructor, means getGraph never sees a partly filled map.
     */
    public NavGraphData() {
        populateGraphs();
    }

    /**
     * Activity entries set only the target type. Every fragment entry also sets a layer, and some
     * add NavOptions. None of the tag strings read the mutable NavDestination tag; all come from
     * getDefinedClass().getName(), so they are fixed when this runs.
     */
    private void populateGraphs() {
        graphs.put(NavDestination.LOCATION_ERROR, NavGraph.builder()
                .setTargetType(NavTargetType.FRAGMENT)
                .setLayer(NavGraphLayer.CONTAINER)
                .build());
        // DISCOVERY tags itself with its own class name. Five later entries reuse this exact
        // string, each with false as the second argument: CATEGORY_FROM_SEARCH,
        // ALLOCATION_FROM_SEARCH, PENDING_PAYMENT_FROM_ALLOCATION and the two dialog CATEGORY
        // entries.
        graphs.put(NavDestination.DISCOVERY, NavGraph.builder()
                .setTargetType(NavTargetType.FRAGMENT)
                .setNavOptions(new NavOptions.Builder()
                        .setTag(NavDestination.DISCOVERY.getDefinedClass().getName(), false)
                        .build())
                .setLayer(NavGraphLayer.CONTAINER)
                .build());
        // Has no NavOptions, unlike CATEGORY_FROM_SEARCH below, although both open
        // CategoryFragment. The destination constant, not the class, selects the options.
        graphs.put(NavDestination.CATEGORY_FROM_DISCOVERY, NavGraph.builder()
                .setTargetType(NavTargetType.FRAGMENT)
                .setLayer(NavGraphLayer.CONTAINER)
                .build());
        graphs.put(NavDestination.SEARCH, NavGraph.builder()
                .setTargetType(NavTargetType.FRAGMENT)
                .setLayer(NavGraphLayer.CONTAINER)
                .build());
        // The tag is DiscoveryFragment's name, not CategoryFragment's, because it is read from
        // DISCOVERY rather than from this constant.
        graphs.put(NavDestination.CATEGORY_FROM_SEARCH, NavGraph.builder()
                .setTargetType(NavTargetType.FRAGMENT)
                .setLayer(NavGraphLayer.CONTAINER)
                .setNavOptions(new NavOptions.Builder()
                        .setTag(NavDestination.DISCOVERY.getDefinedClass().getName(), false)
                        .build())
                .build());
        graphs.put(NavDestination.ALLOCATION_FROM_SEARCH, NavGraph.builder()
                .setTargetType(NavTargetType.FRAGMENT)
                .setLayer(NavGraphLayer.CONTAINER)
                .setNavOptions(new NavOptions.Builder()
                        .setTag(NavDestination.DISCOVERY.getDefinedClass().getName(), false)
                        .build())
                .build());
        graphs.put(NavDestination.CATEGORY, NavGraph.builder()
                .setTargetType(NavTargetType.FRAGMENT)
                .setLayer(NavGraphLayer.CONTAINER)
                .build());
        graphs.put(NavDestination.ALLOCATION, NavGraph.builder()
                .setTargetType(NavTargetType.FRAGMENT)
                .setLayer(NavGraphLayer.CONTAINER)
                .build());
        // Uses the same class as PENDING_PAYMENT_FROM_DISCOVERY below, but only this entry carries
        // the DiscoveryFragment tag.
        graphs.put(NavDestination.PENDING_PAYMENT_FROM_ALLOCATION, NavGraph.builder()
                .setTargetType(NavTargetType.FRAGMENT)
                .setLayer(NavGraphLayer.CONTAINER)
                .setNavOptions(new NavOptions.Builder()
                        .setTag(NavDestination.DISCOVERY.getDefinedClass().getName(), false)
                        .build())
                .build());
        graphs.put(NavDestination.PENDING_PAYMENT_FROM_DISCOVERY, NavGraph.builder()
                .setTargetType(NavTargetType.FRAGMENT)
                .setLayer(NavGraphLayer.CONTAINER)
                .build());
        // Turns animation off and sets no tag. TRACK_RIDE_FROM_RIDE_LATER opens the same fragment
        // with a tag as well.
        graphs.put(NavDestination.TRACK_RIDE, NavGraph.builder()
                .setTargetType(NavTargetType.FRAGMENT)
                .setNavOptions(new NavOptions.Builder().setAnimated(false).build())
                .setLayer(NavGraphLayer.CONTAINER)
                .build());
        // Combines the DiscoveryFragment tag with animation off. CATEGORY_FROM_RENTAL_DIALOG below
        // calls the same two setters in reverse order.
        graphs.put(NavDestination.CATEGORY_FROM_OUTSTATION_DIALOG, NavGraph.builder()
                .setTargetType(NavTargetType.FRAGMENT)
                .setNavOptions(new NavOptions.Builder()
                        .setAnimated(false)
                        .setTag(NavDestination.DISCOVERY.getDefinedClass().getName(), false)
                        .build())
                .setLayer(NavGraphLayer.CONTAINER)
                .build());
        graphs.put(NavDestination.CATEGORY_FROM_RENTAL_DIALOG, NavGraph.builder()
                .setTargetType(NavTargetType.FRAGMENT)
                .setNavOptions(new NavOptions.Builder().
                        setTag(NavDestination.DISCOVERY.getDefinedClass().getName(), false)
                        .setAnimated(false).
                                build())
                .setLayer(NavGraphLayer.CONTAINER)
                .build());
        graphs.put(NavDestination.FEEDBACK, NavGraph.builder()
                .setTargetType(NavTargetType.FRAGMENT)
                .setLayer(NavGraphLayer.CONTAINER)
                .build());
        // Sets only two animations: slide_up_dialog on enter and noanimation on pop exit. Exit and
        // pop-enter are left unset here.
        graphs.put(NavDestination.CORPORATE_REASON, NavGraph.builder()
                .setTargetType(NavTargetType.FRAGMENT)
                .setNavOptions(new NavOptions.Builder()
                        .setEnterAnim(R.anim.slide_up_dialog)
                        .setPopExitAnim(R.anim.noanimation)
                        .build())
                .setLayer(NavGraphLayer.OVERLAY)
                .build());
        // Goes on the overlay layer, as do PROFILE, HISTORY, RIDE_DETAILS, PARCEL_DETAILS,
        // PAYMENTS, ABOUT and several entries below.
        graphs.put(NavDestination.PAYMENT_OFFER, NavGraph.builder()
                .setTargetType(NavTargetType.FRAGMENT)
                .setLayer(NavGraphLayer.OVERLAY)
                .build());
        graphs.put(NavDestination.OUTSTATION_BOOKING, NavGraph.builder()
                .setTargetType(NavTargetType.FRAGMENT)
                .setLayer(NavGraphLayer.CONTAINER)
                .build());
        graphs.put(NavDestination.PROFILE, NavGraph.builder()
                .setTargetType(NavTargetType.FRAGMENT)
                .setLayer(NavGraphLayer.OVERLAY)
                .build());
        graphs.put(NavDestination.MY_RIDES, NavGraph.builder()
                .setTargetType(NavTargetType.FRAGMENT)
                .setLayer(NavGraphLayer.CONTAINER)
                .build());
        graphs.put(NavDestination.HISTORY, NavGraph.builder()
                .setTargetType(NavTargetType.FRAGMENT)
                .setLayer(NavGraphLayer.OVERLAY)
                .build());
        // An activity target for SelfServeActivity, with no layer. SUPPORT below maps to the same
        // class with the same graph settings.
        graphs.put(NavDestination.COVID_19, NavGraph.builder()
                .setTargetType(NavTargetType.ACTIVITY)
                .build());
        graphs.put(NavDestination.RIDE_DETAILS, NavGraph.builder()
                .setTargetType(NavTargetType.FRAGMENT)
                .setLayer(NavGraphLayer.OVERLAY)
                .build());
        graphs.put(NavDestination.PARCEL_DETAILS, NavGraph.builder()
                .setTargetType(NavTargetType.FRAGMENT)
                .setLayer(NavGraphLayer.OVERLAY)
                .build());
        graphs.put(NavDestination.PAYMENTS, NavGraph.builder()
                .setTargetType(NavTargetType.FRAGMENT)
                .setLayer(NavGraphLayer.OVERLAY)
                .build());
        graphs.put(NavDestination.ABOUT, NavGraph.builder()
                .setTargetType(NavTargetType.FRAGMENT)
                .setLayer(NavGraphLayer.OVERLAY)
                .build());
        // The tag is read from MY_INVITES, giving "yoda.ui.referral.YourInvitesFragment", with
        // false as the second argument.
        graphs.put(NavDestination.OFFER, NavGraph.builder()
                .setTargetType(NavTargetType.FRAGMENT)
                .setLayer(NavGraphLayer.CONTAINER)
                .setNavOptions(new NavOptions.Builder().setTag(NavDestination.MY_INVITES.getDefinedClass().getName(), false).build())
                .build());
        graphs.put(NavDestination.EMERGENCY_CONTACTS, NavGraph.builder()
                .setTargetType(NavTargetType.FRAGMENT)
                .setLayer(NavGraphLayer.CONTAINER)
                .build());
        graphs.put(NavDestination.SHARE_PASS_BENEFITS_CLICKED, NavGraph.builder()
                .setTargetType(NavTargetType.FRAGMENT)
                .setLayer(NavGraphLayer.CONTAINER)
                .build());
        graphs.put(NavDestination.SHARE_PASS_REGISTER, NavGraph.builder()
                .setTargetType(NavTargetType.FRAGMENT)
                .setLayer(NavGraphLayer.CONTAINER)
                .build());
        graphs.put(NavDestination.ALLOCATION_OUTSTATION_RIDE_LATER, NavGraph.builder()
                .setTargetType(NavTargetType.FRAGMENT)
                .setLayer(NavGraphLayer.CONTAINER)
                .build());
        graphs.put(NavDestination.ALLOCATION_RIDE_LATER, NavGraph.builder()
                .setTargetType(NavTargetType.FRAGMENT)
                .setLayer(NavGraphLayer.CONTAINER)
                .build());
        // The only entry that passes true as the second setTag argument. Its tag is
        // "yoda.rearch.history.HistoryFragment", read from HISTORY, and animation is off.
        graphs.put(NavDestination.TRACK_RIDE_FROM_RIDE_LATER, NavGraph.builder()
                .setTargetType(NavTargetType.FRAGMENT)
                .setLayer(NavGraphLayer.CONTAINER)
                .setNavOptions(new NavOptions.Builder().setTag(NavDestination.HISTORY.getDefinedClass().getName(), true)
                        .setAnimated(false).
                                build())
                .build());
        graphs.put(NavDestination.SUPPORT, NavGraph.builder()
                .setTargetType(NavTargetType.ACTIVITY)
                .build());
        graphs.put(NavDestination.GENERIC_WEB_FRAGMENT, NavGraph.builder()
                .setTargetType(NavTargetType.FRAGMENT)
                .setLayer(NavGraphLayer.CONTAINER)
                .build());
        // This entry and the next point at the same activity class with identical graph settings;
        // only the destination constant differs.
        graphs.put(NavDestination.OLA_MONEY, NavGraph.builder()
                .setTargetType(NavTargetType.ACTIVITY)
                .build());
        graphs.put(NavDestination.INSURANCE, NavGraph.builder()
                .setTargetType(NavTargetType.ACTIVITY)
                .build());
        graphs.put(NavDestination.INSURANCE_FRAGMENT, NavGraph.builder()
                .setTargetType(NavTargetType.FRAGMENT)
                .setLayer(NavGraphLayer.CONTAINER)
                .build());
        graphs.put(NavDestination.OLA_MONEY_FRAGMENT, NavGraph.builder()
                .setTargetType(NavTargetType.FRAGMENT)
                .setLayer(NavGraphLayer.CONTAINER)
                .build());
        graphs.put(NavDestination.BBPS_FRAGMENT, NavGraph.builder()
                .setTargetType(NavTargetType.FRAGMENT)
                .setLayer(NavGraphLayer.CONTAINER)
                .build());
        graphs.put(NavDestination.INSTRUMENT_DETAILS, NavGraph.builder()
                .setTargetType(NavTargetType.FRAGMENT)
                .setLayer(NavGraphLayer.OVERLAY)
                .build());
        // Enter and exit both use noanimation. Pop animations are not set.
        graphs.put(NavDestination.UP_SELL_BOTTOM_SHEET, NavGraph.builder()
                .setTargetType(NavTargetType.FRAGMENT)
                .setNavOptions(new NavOptions.Builder()
                        .setEnterAnim(R.anim.noanimation)
                        .setExitAnim(R.anim.noanimation)
                        .build())
                .setLayer(NavGraphLayer.OVERLAY)
                .build());
        graphs.put(NavDestination.DISCOVERY_FROM_PAYMENTS, NavGraph.builder()
                .setTargetType(NavTargetType.FRAGMENT)
                .setLayer(NavGraphLayer.CONTAINER)
                .build());
        graphs.put(NavDestination.PICKUP_REVIEW_FROM_CATEGORY, NavGraph.builder()
                .setTargetType(NavTargetType.FRAGMENT)
                .setLayer(NavGraphLayer.CONTAINER)
                .build());
        graphs.put(NavDestination.BIKE_PACKAGE, NavGraph.builder()
                .setTargetType(NavTargetType.FRAGMENT)
                .setLayer(NavGraphLayer.CONTAINER)
                .build());
        graphs.put(NavDestination.BIDDING_PROCESSLIST, NavGraph.builder()
                .setTargetType(NavTargetType.FRAGMENT)
                .setLayer(NavGraphLayer.OVERLAY)
                .build());
        // Resolves to NewMainActivity, an activity class, so it is registered as an ACTIVITY
        // target with no layer.
        graphs.put(NavDestination.SCAN_QR, NavGraph.builder()
                .setTargetType(NavTargetType.ACTIVITY)
                .build());
        // Uses a slide pair: right-to-left on enter and left-to-right on pop exit. MY_INVITES
        // below uses the same pair on the overlay layer.
        graphs.put(NavDestination.GUARDIAN_ALERT, NavGraph.builder()
                .setTargetType(NavTargetType.FRAGMENT)
                .setNavOptions(new NavOptions.Builder()
                        .setEnterAnim(R.anim.slide_in_right_to_left_no_alpha)
                        .setPopExitAnim(R.anim.slide_out_left_to_right_no_alpha)
                        .build())
                .setLayer(NavGraphLayer.CONTAINER)
                .build());
        graphs.put(NavDestination.SYNC_AND_REFER, NavGraph.builder()
                .setTargetType(NavTargetType.FRAGMENT)
                .setLayer(NavGraphLayer.OVERLAY)
                .build());
        graphs.put(NavDestination.MY_INVITES, NavGraph.builder()
                .setTargetType(NavTargetType.FRAGMENT)
                .setNavOptions(new NavOptions.Builder()
                        .setEnterAnim(R.anim.slide_in_right_to_left_no_alpha)
                        .setPopExitAnim(R.anim.slide_out_left_to_right_no_alpha)
                        .build())
                .setLayer(NavGraphLayer.OVERLAY)
                .build());
        graphs.put(NavDestination.OLA_ELECTRIC_PRE_BOOK_PWA, NavGraph.builder()
                .setTargetType(NavTargetType.ACTIVITY)
                .build());
        graphs.put(NavDestination.OLA_ELECTRIC_PRE_BOOK_PWA_FRAGMENT, NavGraph.builder()
                .setTargetType(NavTargetType.FRAGMENT)
                .setLayer(NavGraphLayer.CONTAINER)
                .build());
        graphs.put(NavDestination.DEEPLINK, NavGraph.builder()
                .setTargetType(NavTargetType.FRAGMENT)
                .setLayer(NavGraphLayer.CONTAINER)
                .build());
        // A destination left out of this method gets no graph. FAVOURITES is the one enum constant
        // without an entry.
        graphs.put(NavDestination.BIKE_PACKAGE_ALLOCATION, NavGraph.builder()
                .setTargetType(NavTargetType.FRAGMENT)
                .setLayer(NavGraphLayer.CONTAINER)
                .build());
    }

    /**
     * A plain HashMap lookup. It returns null for FAVOURITES, for any destination without a put
     * above, and for a null argument, so callers must check the result before using it.
     */
    public NavGraph getGraph(NavDestination destination) {
        return graphs.get(destination);
    }
}
