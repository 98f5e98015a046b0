/*
 * Carries one cab info load over the event bus in one of two shapes. The first constructor fills
 * the category list, the last and default category, the deeplink and refresh flags, and
 * surchargeApplied. The second fills the presenter map and surgeActive. Both set the ETA map and
 * re-allotment info. Whatever the chosen constructor skips stays null or false, so a subscriber
 * must know which shape it got: getCabInfoMap() is null on the first and getCategories() null on
 * the second.
 */
package com.lorvinor.customer.cabs.events;

import com.lorvinor.customer.booking.category.CategoryItem;
import com.lorvinor.customer.model.EtaInfo;
import com.lorvinor.customer.model.ReAllotmentInfo;
import com.lorvinor.customer.presenter.category.CabPresenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Posted on the event bus when the cab info of the pickup has loaded: the category panels, the
 * ETAs by ETA key, the category to select and whether the strip must be rebuilt; for the
 * category tabs, their presenters by category id and whether a surge is on.
 */
public class CabInfoEvent {

    /**
     * Only the first constructor sets this; the second leaves it false.
     */
    public boolean surchargeApplied;

    /**
     * Only the second constructor sets this; the first leaves it false.
     */
    public boolean surgeActive;

    /**
     * Presenters keyed by category id; null unless the event was built with the second
     * constructor.
     */
    private Map<String, CabPresenter> cabInfoMap;

    private List<CategoryItem> categories;
    /**
     * Both constructors keep the caller's map itself, not a copy, so later changes by the poster
     * show through.
     */
    private HashMap<String, EtaInfo> etaInfoMap;
    private ReAllotmentInfo reAllotmentInfo;
    private String lastCategory;
    private String defaultCategory;
    private boolean deeplink;
    private boolean refreshRequired;

    public CabInfoEvent(List<CategoryItem> categories, HashMap<String, EtaInfo> etaInfoMap,
                        ReAllotmentInfo reAllotmentInfo, String lastCategory, String defaultCategory,
                        boolean deeplink, boolean refreshRequired, boolean surchargeApplied) {
        this.categories = categories;
        this.etaInfoMap = etaInfoMap;
        this.reAllotmentInfo = reAllotmentInfo;
        this.lastCategory = lastCategory;
        this.defaultCategory = defaultCategory;
        this.deeplink = deeplink;
        this.refreshRequired = refreshRequired;
        this.surchargeApplied = surchargeApplied;
    }

    public CabInfoEvent(Map<String, CabPresenter> cabInfoMap, HashMap<String, EtaInfo> etaInfoMap,
                        ReAllotmentInfo reAllotmentInfo, boolean surgeActive) {
        this.cabInfoMap = cabInfoMap;
        this.etaInfoMap = etaInfoMap;
        this.reAllotmentInfo = reAllotmentInfo;
        this.surgeActive = surgeActive;
    }

    public Map<String, CabPresenter> getCabInfoMap() {
        return cabInfoMap;
    }

    public List<CategoryItem> getCategories() {
        return categories;
    }

    public HashMap<String, EtaInfo> getEtaInfoMap() {
        return etaInfoMap;
    }

    public ReAllotmentInfo getReAllotmentInfo() {
        return reAllotmentInfo;
    }

    public String getLastCategory() {
        return lastCategory;
    }

    public String getDefaultCategory() {
        return defaultCategory;
    }

    public boolean isDeeplink() {
        return deeplink;
    }

    public boolean isRefreshRequired() {
        return refreshRequired;
    }
}
