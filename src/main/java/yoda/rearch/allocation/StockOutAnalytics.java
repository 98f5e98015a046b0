/*
 * Sends the stock-out sheet's shown and dismissed events through Analytics.trackEvent. Both
 * methods are static and keep no state, so only the order of the event stream links a dismissal to
 * an earlier showing.
 */
package yoda.rearch.allocation;

import com.lorvinor.customer.utils.StringUtils;

import java.util.HashMap;

import yoda.analytics.Analytics;

/**
 * Events of the stock-out sheet that offers another category when no cab of the booked one is
 * found.
 */
public class StockOutAnalytics {

    public static void reportShown(String source, String sheetType, String categoryId, String fareText, String fareStrikeText) {
        // All five properties pass through StringUtils.safeString before they go into the map.
        HashMap<String, String> analyticsMap = new HashMap<>();
        analyticsMap.put("source", StringUtils.safeString(source));
        analyticsMap.put("sheet_type", StringUtils.safeString(sheetType));
        analyticsMap.put("category_id", StringUtils.safeString(categoryId));
        analyticsMap.put("fare_text", StringUtils.safeString(fareText));
        analyticsMap.put("fare_strike_text", StringUtils.safeString(fareStrikeText));
        Analytics.trackEvent("stock_out_sheet_shown", analyticsMap);
    }

    public static void reportDismissed() {
        Analytics.trackEvent("stock_out_sheet_dismissed");
    }
}
