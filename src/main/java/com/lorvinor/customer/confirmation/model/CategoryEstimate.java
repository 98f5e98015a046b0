package com.lorvinor.customer.confirmation.model;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.customer.share.models.FixedRouteDetails;
import com.lorvinor.customer.share.models.OlaShareRideCost;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The estimate of one category: its fares for a personal and a corporate ride (for a normal,
 * a fixed-route and a walk-to-share ride), the cross-sell rules and texts, the merchandising
 * banner and the route details of a shared ride.
 */
public class CategoryEstimate {

    @SerializedName("fares")
    public ArrayList<OlaShareRideCost> fares;

    @SerializedName("fares_corp")
    public ArrayList<OlaShareRideCost> faresCorp;

    @SerializedName("fares_fixed_route")
    public ArrayList<OlaShareRideCost> faresFixedRoute;

    @SerializedName("fares_fixed_route_corp")
    public ArrayList<OlaShareRideCost> faresFixedRouteCorp;

    @SerializedName("fares_walk_to_share_route")
    public ArrayList<OlaShareRideCost> faresWAlkToShareRoute;

    @SerializedName("fares_walk_to_share_route_corp")
    public ArrayList<OlaShareRideCost> faresWAlkToShareRouteCorp;

    @SerializedName("cross_sell_rules")
    public List<Map<String, CrossSellRule>> mCrossSellRules;

    @SerializedName("rule_id")
    public String ruleId;

    @SerializedName("cross_sell_sub_text")
    public String crossSellSubText;

    @SerializedName("estimate_text")
    public String estimateText;

    @SerializedName("estimate_time")
    public String estimateTime;

    @SerializedName("merchandising_text")
    public String mMerchandisingText;

    @SerializedName("merchandising_image_url")
    public String mMerchandisingImageUrl;

    @SerializedName("merchandising_id")
    public String mMerchandisingId;

    @SerializedName("route_details")
    public FixedRouteDetails routeDetails;

    @SerializedName("express_route_details")
    public FixedRouteDetails expressRouteDetails;

    /**
     * The fixed-route fares of a personal ride when fixedRoute is true, else its normal fares.
     */
    public ArrayList<OlaShareRideCost> getFares(boolean fixedRoute) {
        return fixedRoute ? faresFixedRoute : fares;
    }

    /**
     * The fixed-route fares of a corporate ride when fixedRoute is true, else its normal fares.
     */
    public ArrayList<OlaShareRideCost> getFaresCorp(boolean fixedRoute) {
        return fixedRoute ? faresFixedRouteCorp : faresCorp;
    }

    /**
     * The route details of the new express flow when newExpressFlow is true, else the usual ones.
     */
    public FixedRouteDetails getRouteDetails(boolean newExpressFlow) {
        return newExpressFlow ? expressRouteDetails : routeDetails;
    }
}
