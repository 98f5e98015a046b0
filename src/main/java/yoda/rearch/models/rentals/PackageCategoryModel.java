/*
 * Plain data holder that pairs a package id and text with a cab category model and its pricing
 * data.
 */
package yoda.rearch.models.rentals;

import yoda.rearch.models.CabCategoryModel;
import yoda.rearch.models.pricing.PricingResponseData;

public class PackageCategoryModel {

    public String packageId;
    public String packageText;
    public CabCategoryModel cabCatgeoryModel;
    public PricingResponseData pricingResponseData;
}
