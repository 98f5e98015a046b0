/*
 * A value holder filled only through its nested Builder. builder() returns a new Builder, which
 * creates one CabItem up front and writes each setter's value straight into that item's fields.
 * build() hands back the same instance. A field never set stays null, or false for the two flags.
 * The getters only read.
 */
package com.lorvinor.customer.outstation.model;

/**
 * One row of the outstation cab picker (a cab category, or a seat choice of one): its texts, the
 * fare of the chosen trip type, how many are left and whether it can be picked. Made with
 * {@link #builder()}.
 */
public class CabItem {

    private String categoryId;
    private String subCategoryId;
    private String merchandizingText;
    private String cabText;
    private String cabSubText;
    /**
     * Kept as text, not a number. SeatsWidget puts it into a TextView as it stands.
     */
    private String fare;
    private String demandText;
    /**
     * Also text, like its colour below. Nothing here parses either value.
     */
    private String cabsLeft;
    private String cabsLeftColor;
    /**
     * Defaults to false when setIsEnable is never called. The same holds for isMerchandise.
     */
    private boolean isEnable;
    private boolean isMerchandise;

    public static Builder builder() {
        return new Builder();
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getSubCategoryId() {
        return subCategoryId;
    }

    public String getMerchandizingText() {
        return merchandizingText;
    }

    public String getCabText() {
        return cabText;
    }

    public String getCabSubText() {
        return cabSubText;
    }

    public String getFare() {
        return fare;
    }

    public String getDemandText() {
        return demandText;
    }

    public String getCabsLeft() {
        return cabsLeft;
    }

    public String getCabsLeftColor() {
        return cabsLeftColor;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public boolean isMerchandise() {
        return isMerchandise;
    }

    public static class Builder {

        /**
         * A single item per Builder, made when the Builder is made and never replaced. Each
         * build() call returns this same object. A setter called after build() therefore changes
         * the item already handed out, so use one Builder per row.
         */
        private final CabItem item = new CabItem();

        public Builder setCategoryId(String categoryId) {
            item.categoryId = categoryId;
            return this;
        }

        public Builder setSubCategoryId(String subCategoryId) {
            item.subCategoryId = subCategoryId;
            return this;
        }

        public Builder setMerchandizingText(String merchandizingText) {
            item.merchandizingText = merchandizingText;
            return this;
        }

        public Builder setCabText(String cabText) {
            item.cabText = cabText;
            return this;
        }

        public Builder setCabSubText(String cabSubText) {
            item.cabSubText = cabSubText;
            return this;
        }

        public Builder setFare(String fare) {
            item.fare = fare;
            return this;
        }

        public Builder setDemandText(String demandText) {
            item.demandText = demandText;
            return this;
        }

        public Builder setCabsLeft(String cabsLeft) {
            item.cabsLeft = cabsLeft;
            return this;
        }

        public Builder setCabsLeftColor(String cabsLeftColor) {
            item.cabsLeftColor = cabsLeftColor;
            return this;
        }

        public Builder setIsEnable(boolean isEnable) {
            item.isEnable = isEnable;
            return this;
        }

        public Builder setIsMerchandise(boolean isMerchandise) {
            item.isMerchandise = isMerchandise;
            return this;
        }

        public CabItem build() {
            return item;
        }
    }
}
