package com.lorvinor.customer.olapass.ui;

import com.lorvinor.customer.model.olapass.PackageSelectionResponse;

/** Hears the package a coupon was accepted on, with its prices after the coupon. */
public interface PackageSelectionListener {
    void onPackageSelected(PackageSelectionResponse packageSelectionResponse);
}
