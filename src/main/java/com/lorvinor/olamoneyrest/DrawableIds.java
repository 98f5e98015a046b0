package com.lorvinor.olamoneyrest;

/**
 * Drawables of the wallet. The fields name the app resources of the same name, in the lower-case, underscored form file names take.
 */
public final class DrawableIds {

    private DrawableIds() {
    }

    public static final int close_button_background = R.drawable.close_button_background;
    public static final int flashOffIcon = R.drawable.flash_off_icon;
    public static final int flashOnIcon = R.drawable.flash_on_icon;
    public static final int ic_back = R.drawable.ic_back;
    public static final int ic_link_arrow = R.drawable.ic_link_arrow;
    public static final int icon_metro_wrapped = R.drawable.icon_metro_wrapped;
    public static final int ola_push = R.drawable.ola_push;
    public static final int om_loader_progress_background = R.drawable.om_loader_progress_background;
    public static final int progressDrawable = R.drawable.progress_drawable;
    public static final int si_sheet_image = R.drawable.si_sheet_image;
}
