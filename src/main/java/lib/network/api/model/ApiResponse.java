package lib.network.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * The answer of the plugin screen's poll: the cab check at the device's position (its status, the
 * categories with whether each can be booked now, the default one, and each category's ETA when
 * the server gives one).
 */
public class ApiResponse {
    @SerializedName("status")
    public String status;
    @SerializedName("categories")
    public List<Category> categories;
    @SerializedName("default_category")
    public String defaultCategory;
    @SerializedName("discovery")
    public Discovery discovery;

    public static class Category {
        @SerializedName("id")
        public String id;
        @SerializedName("display_name")
        public String displayName;
        @SerializedName("ride_now_enable")
        public boolean rideNowEnabled;
    }

    public static class Discovery {
        /** By category id. */
        @SerializedName("etas")
        public Map<String, Eta> etas;
    }

    public static class Eta {
        @SerializedName("display_eta")
        public String displayEta;
    }

    /** The category of this id, or null. */
    public Category category(String id) {
        if (categories != null && id != null) {
            for (Category category : categories) {
                if (id.equals(category.id)) {
                    return category;
                }
            }
        }
        return null;
    }

    /** The ETA text of a category, or null when the server gave none. */
    public String etaOf(String id) {
        Eta eta = discovery != null && discovery.etas != null ? discovery.etas.get(id) : null;
        return eta != null ? eta.displayEta : null;
    }
}
