/*
 * Holds the wallet's style and theme resource ids as constants, each copied from the generated
 * R.style class, so other code can name a style through this holder. The private constructor keeps
 * the class from being instantiated. Several fields differ only in case or in underscores
 * (CabsAppTheme and cabsAppTheme, bottomSheetDialogTheme and bottom_sheet_dialog_theme). Each one
 * reads a separate R.style field, so the exact spelling picks the style.
 */
package com.lorvinor.olamoneyrest;

/**
 * Styles and themes of the wallet. The fields name the app resources of the same name.
 */
public final class StyleRes {

    /**
     * Only static constants live here, so no instance is ever needed.
     */
    private StyleRes() {
    }

    /**
     * Upper- and lower-case spellings are different R.style fields, so a caller must use the exact
     * one it means.
     */
    public static final int CabsAppTheme = R.style.CabsAppTheme;
    public static final int DefaultAppTheme = R.style.DefaultAppTheme;
    public static final int ProgressDialogStyle = R.style.ProgressDialogStyle;
    public static final int TransparentProgressDialog = R.style.TransparentProgressDialog;
    public static final int bottomSheetDialogTheme = R.style.bottomSheetDialogTheme;
    public static final int bottomSheetStyle = R.style.bottomSheetStyle;
    public static final int bottomSheetTheme = R.style.bottomSheetTheme;
    public static final int bottom_sheet_dialog_theme = R.style.bottom_sheet_dialog_theme;
    public static final int cabsAppTheme = R.style.cabsAppTheme;
    public static final int cabsTheme = R.style.cabsTheme;
    public static final int defaultTheme = R.style.defaultTheme;
    public static final int dialogTheme = R.style.dialogTheme;
    public static final int error_text_appearance = R.style.error_text_appearance;
    public static final int m = R.style.m;
    public static final int progressDialogStyle = R.style.progressDialogStyle;
    public static final int progressDialogTheme = R.style.progressDialogTheme;
    public static final int progress_dialog = R.style.progress_dialog;
}
