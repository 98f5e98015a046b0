package com.lorvinor.olamoneyrest;

/**
 * Layouts of the wallet screens. The fields name the app resources of the same name, in the lower-case, underscored form file names take.
 */
public final class Layouts {

    private Layouts() {
    }

    public static final int bottomSheetProgressLayout = R.layout.bottom_sheet_progress_layout;
    public static final int plLayout = R.layout.pl_layout;
}
