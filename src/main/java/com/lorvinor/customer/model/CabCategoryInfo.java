package com.lorvinor.customer.model;

/**
 * The cabs of a category on the map: the category, its cab icon and the cab picked among them.
 */
public class CabCategoryInfo {

    private final String id;
    private final String imageName;
    private final String iconUrl;
    private boolean smoothCab;
    private CategoryConfig category;
    private Object selectDetails;
    public CabInfo selectedCab;

    public CabCategoryInfo(String id, String imageName, String iconUrl) {
        this.id = id;
        this.imageName = imageName;
        this.iconUrl = iconUrl;
    }

    public String getId() {
        return id;
    }

    public String getImageName() {
        return imageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /** Cabs of the category move smoothly between their positions. */
    public void enableSmoothCab(boolean smoothCab) {
        this.smoothCab = smoothCab;
    }

    public boolean isSmoothCab() {
        return smoothCab;
    }

    public void selectCab(CabInfo cab) {
        this.selectedCab = cab;
    }

    public CategoryConfig getCategory() {
        return category;
    }

    public void setCategory(CategoryConfig category) {
        this.category = category;
    }

    public Object getSelectDetails() {
        return selectDetails;
    }
}
