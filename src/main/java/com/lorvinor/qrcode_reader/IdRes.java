/*
 * Gathers view ids from the module's R.id into one class of named int constants, so other code
 * reads each id through IdRes instead of R directly; every field holds the same value as the R.id
 * entry it copies.
 */
package com.lorvinor.qrcode_reader;

import com.lorvinor.qrcode_reader.R;

/**
 * Id resource ids used by this module.
 */
public final class IdRes {
    public static final int action_button = R.id.action_button;
    /**
     * Most fields keep the resource's own name, but a few are camelCase over an underscored id:
     * backButton reads R.id.back_button, and errorOk, permissionButton and surfaceView do the same
     * for theirs.
     */
    public static final int backButton = R.id.back_button;
    public static final int back_icon = R.id.back_icon;
    public static final int camera_preview = R.id.camera_preview;
    public static final int center_image = R.id.center_image;
    public static final int content_layout = R.id.content_layout;
    public static final int corner_image_1 = R.id.corner_image_1;
    public static final int corner_image_2 = R.id.corner_image_2;
    public static final int corner_image_3 = R.id.corner_image_3;
    public static final int errorOk = R.id.error_ok;
    public static final int footer = R.id.footer;
    public static final int footer_message = R.id.footer_message;
    public static final int guideline_end = R.id.guideline_end;
    public static final int guideline_start = R.id.guideline_start;
    public static final int hint_text = R.id.hint_text;
    public static final int message_text = R.id.message_text;
    public static final int overlay = R.id.overlay;
    public static final int permissionButton = R.id.permission_button;
    public static final int scan_icon = R.id.scan_icon;
    public static final int scan_mask = R.id.scan_mask;
    public static final int status_text = R.id.status_text;
    public static final int subtitle_text = R.id.subtitle_text;
    public static final int surfaceView = R.id.surface_view;
    public static final int title_text = R.id.title_text;
    public static final int torch = R.id.torch;

    /**
     * Private so the class is never instantiated; it only holds constants.
     */
    private IdRes() {
    }
}
