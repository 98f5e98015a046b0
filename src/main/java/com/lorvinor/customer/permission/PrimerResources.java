/*
 * Holds the primer dialog's items, keyed by permission name or by labels such as group, together
 * with its call-to-action texts; Parceler serializes it.
 */
package com.lorvinor.customer.permission;

import androidx.annotation.NonNull;

import com.lorvinor.customer.model.permission.PermissionCtaTexts;

import java.util.HashMap;
import java.util.Map;

import org.parceler.Parcel;

/**
 * Primer item data
 */
@Parcel
public class PrimerResources {
    public Map<String, PrimerItem> resourceMap;

    PermissionCtaTexts ctaTexts;

    public PrimerResources() {
        resourceMap = new HashMap<>();
        ctaTexts = new PermissionCtaTexts();
    }

    /**
     * Replaces any existing item and returns whether the key was already present: the first put of
     * a key returns false, a second returns true.
     */
    public boolean put(@NonNull String permission, @NonNull PrimerItem resItem) {
        boolean previousValue = resourceMap.containsKey(permission);
        resourceMap.put(permission, resItem);
        return previousValue;
    }

    public PrimerItem getPrimerItem(String permission) {
        return resourceMap.get(permission);
    }

    public int numOfPrimerItems() {
        return resourceMap.size();
    }

    /**
     * Stores the reference as given; the three CTA getters read its fields, so it must not be
     * null.
     */
    public void addCtaTexts(PermissionCtaTexts ctaTexts) {
        this.ctaTexts = ctaTexts;
    }

    public PermissionCtaTexts getCtaTexts() {
        return ctaTexts;
    }

    public String getAllowPermissionCta() {
        return ctaTexts.allowPermissionCta;
    }

    public String getGoToSettingsCta() {
        return ctaTexts.goToSettingsCta;
    }

    public String getTurnOnGpsCta() {
        return ctaTexts.turnOnGpsCta;
    }
}
