/*
 * Holds a list of CategoryInfo entries, a default category and a CTA panel template, plus two
 * flags that control follow-up calls.
 */
package yoda.rearch.models;

import daltetia.model.CategoryInfo;

import java.util.List;

public class CabCategoryModel {
    public List<CategoryInfo> categoryList;
    public String defaultCategory;
    public String categoryCtaPanelTemplate;
    /**
     * Starts true, unlike isForceAvailabilityCall, which keeps the primitive default of false.
     */
    public boolean isToEnablePricingCall = true;
    public boolean isForceAvailabilityCall;
}
