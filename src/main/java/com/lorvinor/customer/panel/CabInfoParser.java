/*
 * parse() rebuilds two maps keyed by category id from a BookingResponse, in the answer's category
 * order, and sets the zone flag. The getters read those maps until the next parse, clear or
 * release. Each CabInfo is linked to the CabCategoryInfo stored under the same id, so the two maps
 * always hold the same keys.
 */
package com.lorvinor.customer.panel;

import android.content.Context;

import com.lorvinor.customer.category.panel.MapHost;
import com.lorvinor.customer.model.BookingResponse;
import com.lorvinor.customer.model.CabCategoryInfo;
import com.lorvinor.customer.model.CabInfo;
import com.lorvinor.customer.model.CategoryConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a cab info answer into the cab info of each category.
 */
public class CabInfoParser {

    private final Context context;
    private final MapHost host;
    /**
     * Insertion order is kept, so getCabInfos follows the answer's category order. A repeated id
     * keeps its first position but the later entry's values.
     */
    private final Map<String, CabInfo> cabInfoByCategory = new LinkedHashMap<>();
    private final Map<String, CabCategoryInfo> categoryInfoByCategory = new LinkedHashMap<>();
    private boolean zoneSelected;

    public CabInfoParser(Context context, MapHost host) {
        this.context = context;
        this.host = host;
    }

    /**
     * Reads the answer: for each category, its cab info (the nearest cab, or an unavailable one
     * when it has no cab) and its category info.
     */
    public void parse(BookingResponse response) {
        // Cleared first, so an answer with no categories leaves empty maps and the flag false, not
        // the previous answer's data.
        clear();
        if (response == null || response.getCabCategories() == null) {
            return;
        }
        // A zonal answer counts only if it also carries the zone's boundary info.
        zoneSelected = response.isZonal() && response.getZoneBoundaryInfo() != null;
        for (CategoryConfig config : response.getCabCategories()) {
            CabCategoryInfo categoryInfo = new CabCategoryInfo(config.getId(), config.getImage_name(), config.getImageUrl());
            categoryInfo.setCategory(config);
            categoryInfoByCategory.put(config.getId(), categoryInfo);
            List<CabInfo> cabs = response.getAllCabs() != null ? response.getAllCabs().get(config.getId()) : null;
            CabInfo cabInfo;
            if (cabs != null && !cabs.isEmpty()) {
                // Takes the first cab listed for the category. This is the response's own object,
                // and setCategoryInfo below changes it.
                cabInfo = cabs.get(0);
            } else {
                // A placeholder stands in for a category with no cabs, or absent from the cab map,
                // so every category still gets an entry.
                cabInfo = new CabInfo();
                cabInfo.unavailable = true;
            }
            cabInfo.setCategoryInfo(categoryInfo);
            cabInfoByCategory.put(config.getId(), cabInfo);
        }
    }

    /** The categories of the answer, in its order. */
    public List<CategoryConfig> getCategories(BookingResponse response) {
        // A new list read straight from the answer; it does not depend on parse().
        return response != null && response.getCabCategories() != null
                ? new ArrayList<>(response.getCabCategories()) : new ArrayList<>();
    }

    public CabInfo getCabInfo(String categoryId) {
        return cabInfoByCategory.get(categoryId);
    }

    public CabCategoryInfo getCategoryInfo(String categoryId) {
        return categoryInfoByCategory.get(categoryId);
    }

    public List<CabInfo> getCabInfos() {
        // A copy, so callers can change it without touching the map.
        return new ArrayList<>(cabInfoByCategory.values());
    }

    /** The answer put the pickup in a zone. */
    public boolean isZoneSelected() {
        return zoneSelected;
    }

    public void clear() {
        cabInfoByCategory.clear();
        categoryInfoByCategory.clear();
        zoneSelected = false;
    }

    /**
     * Does the same as clear(): empties both maps and resets the flag.
     */
    public void release() {
        clear();
    }
}
