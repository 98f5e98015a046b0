/*
 * Gathers four drawable resource ids as int constants, so other code can refer to those icons
 * through these fields.
 */
package com.ixtatix.mapsorchestrator;

public final class DrawableIds {
    public static final int iconPrimary = R.drawable.ic_currentlocation;
    public static final int iconSecondary = R.drawable.ic_destination_lite;
    public static final int iconTertiary = R.drawable.ic_naveto_new;
    public static final int iconQuaternary=R.drawable.ic_drop_location;
}
