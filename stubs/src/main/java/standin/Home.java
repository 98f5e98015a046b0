/* Stand-in backend (see Backend): the calls of the main screen: discovery, feed cards, geocoding, profile, side menu and bottom tabs, and the user's favourite places. */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class Home {

    /** The service tabs of the home, in their order: id and title. */
    private static final String[][] TABS = {{"daily", "Daily"}, {"outstation", "Outstation"}, {"rental", "Rental"}};
    /** The bottom tabs of the profile answer: id and title (home first, as NewMainActivity selects it; web is a page
     * of the stand-in, opened in the tab from the config's entry that Account adds). */
    private static final String[][] BOTTOM_TABS = {{"home", "Home"}, {"money", "Money"}, {"insurance", "Insurance"},
            {"web", "Explore"}};

    private final Backend backend;
    /** Each user's favourite places (by user id), in the order saved: a home and a work at most, others as many. */
    private final Map<String, List<Map<String, Object>>> favourites = new ConcurrentHashMap<>();
    private final AtomicInteger favouriteIds = new AtomicInteger(1);

    Home(Backend backend) {
        this.backend = backend;
        backend.on("v1/discovery", this::discovery);
        backend.on("v1/get_homepage_feedcards", this::feedCards);
        backend.on("v3/location/get_reverse_geocode", this::reverseGeocode);
        backend.on("v3/user/getProfile", this::profile);
        backend.on("v3/location/new_search", this::frequentDrops);
        backend.on("v3/favourites/get_all_fav", this::allFavourites);
        backend.on("v4/favourites/create", this::createFavourite);
        backend.on("v3/favourites/delete", this::deleteFavourite);
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            out.put((String) pairs[i], pairs[i + 1]);
        }
        return out;
    }

    private static Map<String, Object> failure(String header, String text) {
        return map("status", "FAILURE", "header", header, "text", text, "reason", text);
    }

    /** A position is given when lat and lng are numbers; 0,0 is the app's own stand-in for "not known yet". */
    private static boolean hasPosition(Request request) {
        double lat = request.number("lat", Double.NaN);
        double lng = request.number("lng", Double.NaN);
        return !Double.isNaN(lat) && !Double.isNaN(lng) && (lat != 0 || lng != 0);
    }

    /** The place text of a position: its coordinates, as the stand-in knows no map. */
    private static String placeOf(double lat, double lng) {
        return String.format(Locale.US, "%.4f %s, %.4f %s", Math.abs(lat), lat >= 0 ? "N" : "S",
                Math.abs(lng), lng >= 0 ? "E" : "W");
    }

    private Object discovery(Request request) {
        if (backend.accounts.user(request) == null) {
            return failure("Not signed in", "Sign in again to book a ride.");
        }
        if (!hasPosition(request)) {
            return failure("No location", "Your pickup location is not known.");
        }
        List<Object> tabs = new ArrayList<>();
        for (String[] tab : TABS) {
            tabs.add(map("id", tab[0], "title", tab[1]));
        }
        Map<String, Object> country = map("code", "IN", "currency_code", "INR", "currency_symbol", "\u20b9",
                "name", "India");
        String city = request.param("city") != null ? request.param("city") : "Stand-in City";
        Map<String, Object> answer = map("status", "SUCCESS", "default_tab", TABS[0][0], "tabs", tabs,
                "city", map("name", city, "country", country));
        String fields = request.param("include_fields");
        if (fields != null && fields.contains("snapped_location")) {
            // The pickup stays where the device is: the stand-in has no road points to snap to.
            answer.put("snapped_location", map("lat", request.number("lat", 0), "lng", request.number("lng", 0),
                    "label", "Pickup"));
        }
        return answer;
    }

    private Object feedCards(Request request) {
        return map("status", "SUCCESS", "content", new ArrayList<>());
    }

    private Object reverseGeocode(Request request) {
        if (!hasPosition(request)) {
            return failure("No location", "No position was given.");
        }
        return map("status", "SUCCESS",
                "formatted_address", "Near " + placeOf(request.number("lat", 0), request.number("lng", 0)));
    }

    private Object profile(Request request) {
        Accounts.User user = backend.accounts.user(request);
        if (user == null) {
            return failure("Not signed in", "Sign in again to see your profile.");
        }
        List<Object> bottomTabs = new ArrayList<>();
        for (String[] tab : BOTTOM_TABS) {
            bottomTabs.add(map("id", tab[0], "title", tab[1]));
        }
        Map<String, Object> details = map("name", user.name, "mobile", user.mobile, "email", user.email,
                "verified", true, "email_verified", true, "dialing_code", user.dialingCode,
                "dialing_number", user.mobile);
        // The insurance entry of the side menu opens the insurance bottom tab.
        Map<String, Object> menuAttributes = map("INSURANCE", map("bottom_nav_id", "insurance"));
        return map("status", "SUCCESS", "profile_details", details, "ext_user_id", user.extId,
                "bottom_nav_enabled", true, "bottom_nav_items", bottomTabs, "side_panel_items_attrs", menuAttributes,
                "tokenization_enabled", user.cardTokenization);
    }

    /** The place search: with no query it is the home's frequent drops, the user's favourite places, which the
     * search also lists under its Favourites section. */
    private Object frequentDrops(Request request) {
        Accounts.User user = backend.accounts.user(request);
        if (user == null) {
            return failure("Not signed in", "Sign in again to search places.");
        }
        List<Map<String, Object>> saved = favouritesOf(user);
        List<Object> sections = new ArrayList<>();
        if (!saved.isEmpty()) {
            sections.add(map("section_type", "FAVOURITES", "section_title", "Favourites", "limit", saved.size(),
                    "list", saved));
        }
        return map("status", "SUCCESS", "source", "inHouse", "results", sections, "has_favourites", !saved.isEmpty(),
                "frequent_drops", saved);
    }

    private List<Map<String, Object>> favouritesOf(Accounts.User user) {
        return favourites.computeIfAbsent(user.id, id -> new ArrayList<>());
    }

    private Object allFavourites(Request request) {
        Accounts.User user = backend.accounts.user(request);
        if (user == null) {
            return failure("Not signed in", "Sign in again to see your favourites.");
        }
        return map("status", "SUCCESS", "favs", favouritesOf(user));
    }

    /** Saves a place: a new home or work takes the place of the one saved before. */
    private Object createFavourite(Request request) {
        Accounts.User user = backend.accounts.user(request);
        if (user == null) {
            return failure("Not signed in", "Sign in again to save a favourite.");
        }
        String type = request.param("type");
        String name = request.param("name");
        if (isBlank(type) || isBlank(name) || !hasPosition(request)) {
            return failure("Not saved", "Give the place a name and a location to save it.");
        }
        String kind = type.toUpperCase(Locale.ROOT);
        List<Map<String, Object>> saved = favouritesOf(user);
        synchronized (saved) {
            if (!"OTHER".equals(kind)) {
                saved.removeIf(favourite -> kind.equals(favourite.get("type")));
            }
            double lat = request.number("lat", 0);
            double lng = request.number("lng", 0);
            String address = isBlank(request.param("address")) ? placeOf(lat, lng) : request.param("address");
            int id = favouriteIds.getAndIncrement();
            saved.add(map("id", id, "place_id", "standin-fav-" + id, "type", kind, "name", name.trim(),
                    "address", address, "lat", lat, "lng", lng));
        }
        return map("status", "SUCCESS", "name", name.trim(), "text", name.trim() + " saved as a favourite");
    }

    private Object deleteFavourite(Request request) {
        Accounts.User user = backend.accounts.user(request);
        if (user == null) {
            return failure("Not signed in", "Sign in again to remove a favourite.");
        }
        String id = request.param("fav_id");
        List<Map<String, Object>> saved = favouritesOf(user);
        synchronized (saved) {
            if (!saved.removeIf(favourite -> String.valueOf(favourite.get("id")).equals(id))) {
                return failure("Not found", "This favourite is not saved.");
            }
        }
        return null;
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
