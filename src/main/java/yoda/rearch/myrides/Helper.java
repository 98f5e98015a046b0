/*
 * Stateless helpers for the rides screens. One picks a drawable for a cab category string. The
 * others build the query maps that MyRidesRepository sends through MyRidesApi, and return null
 * when a required value is out of range so the repository can skip the request.
 */
package yoda.rearch.myrides;

import com.lorvinor.customer.R;

import java.util.HashMap;
import java.util.Map;

import yoda.utils.ObjectsUtils;

public class Helper {
    /**
     * Matching is exact and case-sensitive. "economy_suv" gives icr_cab_suv, while "Economy_SUV",
     * "sedan" or any unknown value keeps the sedan default.
     */
    public static int getCabCategoryIcon(String category) {
        int drawableId = R.drawable.icr_cab_sedan;

        // A switch on a null String throws NullPointerException, so the category has to pass this
        // check before it is switched on.
        if (ObjectsUtils.isNotEmpty(category)) {
            // categories not listed here (including the sedan ones) keep the sedan icon
            switch (category) {
                case "outstation":
                    drawableId = R.drawable.ic_outstation_new;
                    break;
                case "micro":
                    drawableId = R.drawable.icr_cab_micro;
                    break;
                case "lux":
                case "premium":
                case "luxury_suv":
                    drawableId = R.drawable.icr_cab_lux;
                    break;
                case "economy_suv":
                    drawableId = R.drawable.icr_cab_suv;
                    break;
                case "kp":
                case "cool_cab":
                    drawableId = R.drawable.icr_cab_kp_taxi;
                    break;
                case "auto":
                case "auto_saas":
                case "auto_offline":
                    drawableId = R.drawable.icr_cab_auto;
                    break;
                case "erick":
                    drawableId = R.drawable.icr_cab_e_rick;
                    break;
                case "bike":
                    drawableId = R.drawable.icr_cab_bike;
                    break;
                case "local":
                    drawableId = R.drawable.icr_rentaldaily;
                    break;
                case "exec":
                    drawableId = R.drawable.icr_cab_exec;
                    break;
                case "electric_vehicle":
                    drawableId = R.drawable.icr_cab_electric_vehicle;
                    break;
                case "black_cab":
                    drawableId = R.drawable.icr_cab_black;
                    break;
                case "comfort_mini":
                    drawableId = R.drawable.icr_comfort;
                    break;
                case "ebike":
                    drawableId = R.drawable.icr_cab_e_bike;
                    break;
                case "compact":
                    drawableId = R.drawable.icr_cab_mini;
                    break;
                case "ola_sure":
                    drawableId = R.drawable.icr_ola_sure;
                    break;
                case "prime_play":
                    drawableId = R.drawable.icr_cab_prime_play;
                    break;
                case "prime_plus":
                    drawableId = R.drawable.icr_prime_plus;
                    break;
            }

        }
        return drawableId;
    }

    /**
     * Page numbers start at 1. For example, ("past", 2, null) gives {page_key="", page_no="2",
     * tab_id="past"}, and page 0 gives null. Retrofit's QueryMap rejects null values, so tabId
     * must be non-null once this map is sent.
     */
    public static Map<String, String> buildHistoryParams(String tabId, int pageNo, String pageKey) {
        if (pageNo <= 0) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        // A missing page key becomes an empty string rather than null, which keeps the map usable
        // as query parameters.
        params.put("page_key", ObjectsUtils.isNotEmpty(pageKey) ? pageKey : "");
        params.put("page_no", Integer.toString(pageNo));
        params.put("tab_id", tabId);
        return params;
    }

    public static Map<String, String> buildRidesListParams(String userId, int pageNo, String pageKey) {
        // Returns null for a null or empty userId or a page below 1. Otherwise the category is
        // always fixed at "all".
        if (userId == null || userId.length() == 0 || pageNo <= 0) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("category", "all");
        params.put("page_no", Integer.toString(pageNo));
        params.put("page_key", ObjectsUtils.isNotEmpty(pageKey) ? pageKey : "");
        return params;
    }

    /**
     * Nothing is checked here, so nulls are stored as given. Retrofit's QueryMap rejects a null
     * value, so bookingId and carType must be non-null before loadOrderInfo sends this map.
     */
    public static Map<String, String> buildBookingParams(String bookingId, String carType) {
        Map<String, String> params = new HashMap<>();
        params.put("booking_id", bookingId);
        params.put("car_category", carType);
        return params;
    }
}
