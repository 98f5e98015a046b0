/*
 * Holds the module's layout resource ids from the app's R.layout as static fields under one class.
 */
package com.lorvinor.connect;

import com.lorvinor.customer.R;

/**
 * Layout resource ids used by this module.
 */
public final class LayoutIds {
    /**
     * Field names mix suffixes (LayoutId, Layout, or none for the notification pair), so use each
     * name exactly as declared.
     */
    public static final int bigPictureLayoutId = R.layout.connect_big_picture;
    public static final int etaLayoutId = R.layout.connect_eta;
    public static final int extendedImageLayoutId = R.layout.connect_extended_image;
    public static final int headerImageLayout = R.layout.connect_header_image;
    public static final int imageDialogLayout = R.layout.connect_image_dialog;
    public static final int imageLayoutId = R.layout.connect_image;
    public static final int notificationCollapsed = R.layout.connect_notification_collapsed;
    public static final int notificationExpanded = R.layout.connect_notification_expanded;
    public static final int textDialogLayout = R.layout.connect_text_dialog;

    /**
     * The private constructor blocks instances.
     */
    private LayoutIds() {
    }
}
