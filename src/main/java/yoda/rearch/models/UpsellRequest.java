package yoda.rearch.models;

/**
 * Upsell chosen on the upsell sheet: the package it is for and the upsell type.
 */
public class UpsellRequest {
    private String packageId;
    private String upsellType;

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setUpsellType(String upsellType) {
        this.upsellType = upsellType;
    }
}
