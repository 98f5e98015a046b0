/*
 * Holds the module's drawable resource ids as named constants, read from the module's own R class,
 * so callers refer to images through this one holder.
 */
package com.lorvinor.composeui;

/**
 * Drawable resource ids used by the compose UI module.
 */
public final class AppIcons {
    public static final int VECTOR_CATEGORY_UPGRADE_BANNER = R.drawable.vector_category_upgrade_banner;
    public static final int VECTOR_DEFAULT_FANCY_NP_ICON = R.drawable.vector_default_fancy_np_icon;
    public static final int allocationImage = R.drawable.allocation_image;
    public static final int defaultImage = R.drawable.default_image;
    public static final int ic_default_icon = R.drawable.ic_default_icon;
    public static final int ic_ola = R.drawable.ic_ola;
    public static final int ic_tab_fallback = R.drawable.ic_tab_fallback;

    /**
     * The constructor is private, so no instance can be made outside the class.
     */
    private AppIcons() {
    }
}
