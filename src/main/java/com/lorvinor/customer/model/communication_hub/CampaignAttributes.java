/*
 * Holds campaign workflow progress and a coupon. coupon, code and display are read under their
 * field names, and program_plan stays an unparsed JsonObject in a private field.
 */
package com.lorvinor.customer.model.communication_hub;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class CampaignAttributes {
    @SerializedName("workflow")
    public Workflow workflow;

    public Coupon coupon;

    public static class Workflow {
        @SerializedName("total_tiers")
        public int totalTiers;
        @SerializedName("completed_tiers")
        public int completedTiers;

        @SerializedName("program_plan")
        private JsonObject webContent;
    }

    public static class Coupon {
        public String code;
        public String display;
    }
}
