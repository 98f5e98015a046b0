package com.lorvinor.olamoneyrest;

/**
 * Drawables of the wallet. The fields name the app resources of the same name.
 */
public final class DrawableRes {

    private DrawableRes() {
    }

    public static final int ic_amex = R.drawable.ic_amex;
    public static final int ic_logo = R.drawable.ic_logo;
    public static final int ic_maestro_new = R.drawable.ic_maestro_new;
    public static final int ic_master_new = R.drawable.ic_master_new;
    public static final int ic_no_icon = R.drawable.ic_no_icon;
    public static final int ic_rupay = R.drawable.ic_rupay;
    public static final int ic_visa_new = R.drawable.ic_visa_new;
}
